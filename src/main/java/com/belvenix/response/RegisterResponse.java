package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to a register step or a code request.
 */
public class RegisterResponse implements Serializable {

	private static final long serialVersionUID = 6245231754717049760L;
	public String status;
	public String message;
}
