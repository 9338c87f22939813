package com.belvenix.response;

import java.io.Serializable;

/**
 * The details of an activity under data; StartTime and EndTime are epoch seconds.
 */
public class JoinDetailResponse1 implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String Subject;
		public String StartTime;
		public String EndTime;
		public String Addr;
		public String message;
		public String readnum;
		public String messageurl;
		public String Status;
	}
}
