package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to deleting a car: status and message.
 */
public class DeleteCarInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
