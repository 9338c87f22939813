package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to a group-buy order; data.is_payment is 1 when it goes on to the payment page.
 */
public class GrouponBuyResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public int is_payment;
		public String payment_url;
		public String order_no;
		public String error_code;
	}
}
