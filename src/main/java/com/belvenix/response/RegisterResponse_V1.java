package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to the register step; data.userinfo is the DES-encrypted user JSON.
 */
public class RegisterResponse_V1 implements Serializable {

	private static final long serialVersionUID = 5164206379007942043L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 8942036429605154455L;
		public String userinfo;
	}
}
