package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the group-buy goods list; info.num is the page count.
 */
public class GrouponListResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Info info;
	public GrouponListData[] data;

	public static class Info implements Serializable {

		private static final long serialVersionUID = 1L;
		public int num;
	}
}
