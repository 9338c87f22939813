package com.belvenix.response;

import java.io.Serializable;

/**
 * A microbar with its pinned posts and one page of its posts; info.num is the page count.
 */
public class MicroBarDetailResponce implements Serializable {

	private static final long serialVersionUID = 8338232727293865938L;

	public String status;
	public String message;
	public WeibaData data;
	public ShopListPageInfo info;
	public MicroBarDetailtiezi[] Weiba_tiezi;
	public MicroBarDetailzhiding[] Weiba_zhidin;

	/**
	 * The microbar: picture, post count, name and abstract.
	 */
	public static class WeibaData implements Serializable {

		private static final long serialVersionUID = 2178770664046708566L;

		public String imgUrl;
		public String tiezicon;
		public String title;
		public String abstract1;
	}
}
