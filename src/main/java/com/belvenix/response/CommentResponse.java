package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to posting a comment: status and message.
 */
public class CommentResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
