/*
 * Holds a status, a message and one Data object with the activity's picture, subject, counts,
 * state, time span, text, text link and uid, all as strings.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The details of a city activity under data; astatus is "0", "1" or "2".
 */
public class JoinDetailResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String imgUrl;
		public String subject;
		public String credit;
		/**
		 * count, peoplenum and readnum are text, so parse them before any arithmetic.
		 */
		public String count;
		public String peoplenum;
		public String readnum;
		public String astatus;
		public String starttime;
		public String endtime;
		public String message;
		public String message_url;
		public String uid;
	}
}
