package com.belvenix.response;

import java.io.Serializable;

/**
 * The share text of a city event, in data.
 */
public class JoinShareResponse implements Serializable {

	private static final long serialVersionUID = 5259300609014975830L;

	public String status;
	public String message;
	public String data;
}
