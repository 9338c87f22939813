package com.belvenix.response;

import java.io.Serializable;

/**
 * The decrypted user of a new registration.
 */
public class RegisterUserInfo implements Serializable {

	private static final long serialVersionUID = 8185295593819111025L;
	public String uid;
	public String username;
	public String password;
}
