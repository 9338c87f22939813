package com.belvenix.response;

import java.io.Serializable;

/**
 * A microbar post with one page of its floors (pinlun); info.num is the page count.
 */
public class MBDF_Response implements Serializable {

	private static final long serialVersionUID = 1595431297382814891L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public PostData data;
	public MBDF_GentiePost[] pinlun;

	/**
	 * The post itself; flage "0" is plain text with pictures, "1" is HTML.
	 */
	public static class PostData implements Serializable {

		private static final long serialVersionUID = 6222468058885819768L;

		public String tid;
		public String fid;
		public String authorid;
		public String avatar;
		public String nickname;
		public String author;
		public String isliked;
		public String dateline;
		public String subject;
		public String flage;
		public String message;
		public String[] imgurl;
	}
}
