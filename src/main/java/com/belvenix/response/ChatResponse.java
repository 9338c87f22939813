package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the chat with a friend; info.num is the page count.
 */
public class ChatResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Info info;
	public Data[] data;

	public static class Info implements Serializable {

		private static final long serialVersionUID = 1L;
		public int num;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String fromusername;
		public String avatar;
		public String dateline;
		public String fromuid;
		public String message;
	}
}
