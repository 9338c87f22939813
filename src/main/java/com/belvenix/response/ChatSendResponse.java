/*
 * Holds a status, a message and an array of nested Data chat entries, each Serializable so the
 * whole object can go through Java serialization.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The chat messages returned after sending one.
 */
public class ChatSendResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	/**
	 * Each entry keeps every value as text, dateline and fromuid included.
	 */
	public Data[] data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String fromusername;
		public String avatar;
		public String dateline;
		public String fromuid;
		public String message;
	}
}
