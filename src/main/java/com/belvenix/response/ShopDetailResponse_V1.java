/*
 * Wraps status, message and one goods item's details in a nested Data object.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * Details of one goods item of the points shop.
 */
public class ShopDetailResponse_V1 implements Serializable {

	private static final long serialVersionUID = 7702380656831142428L;
	public String status;
	public String message;
	public Data data;

	/**
	 * Every detail is kept as a string, prices and stock included, so numeric use needs parsing
	 * first.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 5490089481974745585L;
		public String name;
		public String att;
		public String ext_price;
		public String real_price;
		public String stock;
		public String gettype;
		public String getaddr;
		public String getarea;
		public String gettime;
		public String starttimeto;
		public String starttimefrom;
		public String isok;
		public String post_info;
		public String detail_url;
	}
}
