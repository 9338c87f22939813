package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to joining an activity; data is only checked for presence.
 */
public class JoinActivityResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public String data;
}
