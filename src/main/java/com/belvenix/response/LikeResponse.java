package com.belvenix.response;

import java.io.Serializable;

/**
 * The outcome of a like, a like check or a password change: status and message only.
 */
public class LikeResponse implements Serializable {

	private static final long serialVersionUID = 2890023973677762073L;

	public String status;
	public String message;
}
