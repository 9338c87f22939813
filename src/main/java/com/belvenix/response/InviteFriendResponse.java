/*
 * Holds a status, a message and a nested Serializable Data whose only field is the invitation code
 * string.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The user's invitation code under data.
 */
public class InviteFriendResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String invitation_code;
	}
}
