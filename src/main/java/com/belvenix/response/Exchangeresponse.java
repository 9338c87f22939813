package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to buying in the points shop: stock left, share token and an error code.
 */
public class Exchangeresponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String rest_num;
	public String op_token;
	public int code;
}
