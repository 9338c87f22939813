package com.belvenix.response;

import java.io.Serializable;

/**
 * The outcome of one shake: status and the message to show.
 */
public class LiveShakeResponse implements Serializable {

	private static final long serialVersionUID = 5263409783273967559L;

	public String status;
	public String message;
}
