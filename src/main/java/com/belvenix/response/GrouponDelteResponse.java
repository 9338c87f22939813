package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to deleting or cancelling a group-buy order: status and message.
 */
public class GrouponDelteResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
