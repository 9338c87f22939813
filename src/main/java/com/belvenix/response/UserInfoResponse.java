/*
 * Status plus a nested Data object whose fields, avator included, are all strings, so issign and
 * credits arrive as text.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The user's avatar, sign-in state, points and nickname.
 */
public class UserInfoResponse implements Serializable {

	private static final long serialVersionUID = 1696765133847930550L;
	public String status;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 2672559634819836914L;
		public String avator;
		public String issign;
		public String credits;
		public String nickname;
	}
}
