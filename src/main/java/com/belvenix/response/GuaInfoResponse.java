package com.belvenix.response;

import java.io.Serializable;

/**
 * The scratch card: its text, the drawn number (draw) and the three prizes.
 */
public class GuaInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String content;
		public int draw;
		public Prize first;
		public Prize second;
		public Prize third;
	}

	public static class Prize implements Serializable {

		private static final long serialVersionUID = 1L;
		public String name;
		public String num;
	}
}
