package com.belvenix.response;

import java.io.Serializable;

/**
 * Result of a wheel draw; data.draw is the prize won.
 */
public class WheelResultResponse implements Serializable {

	private static final long serialVersionUID = 8291390212481633736L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 3591076295752532270L;
		public int draw;
	}
}
