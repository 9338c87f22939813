package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's exchange record; info.num is the page count.
 */
public class ExchangeRecordResponse_V1 implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Info info;
	public ExchangeRecordData_V1[] data;

	public static class Info implements Serializable {

		private static final long serialVersionUID = 1L;
		public int num;
	}
}
