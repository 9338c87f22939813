/*
 * Serializable record of eight strings overlapping NewsData's fields and adding from and content;
 * its serialVersionUID is public rather than private.
 */
package com.belvenix.response;

import java.io.Serializable;

public class SearchData implements Serializable{

	public static final long serialVersionUID = 705476711768115064L;
	public String title;
	public String from;
	public String content;
	public String publishtime;
	public String photo;
	public String gid;
	public String summary;
	public String detail_url;

}
