package com.belvenix.response;

import java.io.Serializable;

/**
 * One news or on-demand item: title, picture, video url, id and detail page.
 */
public class NewsResponse implements Serializable {

	private static final long serialVersionUID = 3395531460152721603L;
	public String title;
	public String photo;
	public String video_downurl;
	public String gid;
	public String detail_url;
}
