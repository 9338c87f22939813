package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to exchanging a coupon; data.has_count is the stock left.
 */
public class ExchangeCouponResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String has_count;
	}
}
