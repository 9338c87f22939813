package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to a sign-in: points added and the total.
 */
public class SignResponse implements Serializable {

	private static final long serialVersionUID = 6292182238801073718L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1743278916305777683L;
		public String add_credits;
		public String total_credits;
	}
}
