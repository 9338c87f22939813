package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to the second register step.
 */
public class RegisterStep2Response_V1 implements Serializable {

	private static final long serialVersionUID = 7002082310865778654L;
	public String status;
	public String message;
}
