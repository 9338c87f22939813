package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the coupon list; info.num is the page count.
 */
public class CouponListResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Info info;
	public CouponListData[] data;

	public static class Info implements Serializable {

		private static final long serialVersionUID = 1L;
		public int num;
	}
}
