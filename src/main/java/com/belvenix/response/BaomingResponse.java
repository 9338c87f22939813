package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to signing up for an activity: status and message.
 */
public class BaomingResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
