package com.belvenix.response;

import java.io.Serializable;

/**
 * The login result; data holds the user.
 */
public class LoginResponse implements Serializable {

	private static final long serialVersionUID = 5596525662135233194L;

	public String status;
	public String message;
	public UserData data;

	/**
	 * The logged-in user; uid is a number in text.
	 */
	public static class UserData implements Serializable {

		private static final long serialVersionUID = 7898185767939311931L;

		public String uid;
		public String username;
		public String mobile;
		public String nickname;
	}
}
