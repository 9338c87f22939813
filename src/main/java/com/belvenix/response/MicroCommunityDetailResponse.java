package com.belvenix.response;

import java.io.Serializable;

/**
 * A micro community post with one page of its replies; info.num is the page count.
 */
public class MicroCommunityDetailResponse implements Serializable {

	private static final long serialVersionUID = 1688608623450000525L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public PostData post;
	public MicroCommunityDetailComment[] comment;

	/**
	 * The post itself.
	 */
	public static class PostData implements Serializable {

		private static final long serialVersionUID = 8114007191382241104L;

		public String authorid;
		public String avatar;
		public String username;
		public String nickname;
		public String title;
		public String content;
		public String dateline;
		public ImgData[] imgs;
	}

	/**
	 * One picture of a post: the thumbnail and the original.
	 */
	public static class ImgData implements Serializable {

		private static final long serialVersionUID = 3185174502953697400L;

		public String thumb;
		public String orig;
	}
}
