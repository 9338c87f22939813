package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's group-buy orders; info.num is the page count.
 */
public class GrouponMyResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Info info;
	public MyGrouponData[] data;

	public static class Info implements Serializable {

		private static final long serialVersionUID = 1L;
		public int num;
	}
}
