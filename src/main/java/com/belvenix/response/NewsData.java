/*
 * Serializable record of twelve public strings, the element type of several response arrays;
 * values such as isspecial and publishtime are held as text, so callers parse them.
 */
package com.belvenix.response;

import java.io.Serializable;

public class NewsData implements Serializable {

	private static final long serialVersionUID = 4062682569038747223L;

	public String title;
	public String specialName;
	public String video_downurl;
	public String video_playurl;
	public String publishtime;
	public String photo;
	public String subtitle;
	public String docfrom;
	public String gid;
	public String summary;
	public String isspecial;
	public String detail_url;

}
