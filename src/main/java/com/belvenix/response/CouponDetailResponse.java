/*
 * Holds a status, a message and one Data object with the coupon's picture, text, costs, stock and
 * end time, all kept as strings.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The details of one coupon under data.
 */
public class CouponDetailResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String imgurl;
		public String name;
		public String description;
		/**
		 * credit, has_count and price are text, so any arithmetic on them needs parsing first.
		 */
		public String credit;
		public String has_count;
		public String price;
		public String stop_time;
		public String moreurl;
	}
}
