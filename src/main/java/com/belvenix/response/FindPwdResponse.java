package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to a find-password or register step: status and message.
 */
public class FindPwdResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
