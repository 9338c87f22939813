package com.belvenix.response;

import java.io.Serializable;

/**
 * The buyer's address and points for a group buy; address is "addressfail" when none is set.
 */
public class GrouponAddrScoreRespon implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public String address;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String realname;
		public String mobile;
		public String address_zone;
		public String address_street;
		public String credits;
		public int ratio;
	}
}
