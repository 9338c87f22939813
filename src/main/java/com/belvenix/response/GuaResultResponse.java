package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to scratching a card: status and message.
 */
public class GuaResultResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
