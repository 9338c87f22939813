package com.belvenix.response;

import java.io.Serializable;

/**
 * Whether the user has new replies, in data.newcomment.
 */
public class MyReplyResponse implements Serializable {

	private static final long serialVersionUID = 3910672481469173041L;

	public String status;
	public String message;
	public ReplyData data;

	/**
	 * newcomment is "0" when nothing is new.
	 */
	public static class ReplyData implements Serializable {

		private static final long serialVersionUID = 5245336508549240476L;

		public String newcomment;
	}
}
