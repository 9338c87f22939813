package com.belvenix.response;

import java.io.Serializable;

/**
 * The picture check code; data holds it DES-encrypted.
 */
public class CheckCodeResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public String data;
}
