package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to exchanging a gift: status and message.
 */
public class ExchangeReponse_V1 implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
