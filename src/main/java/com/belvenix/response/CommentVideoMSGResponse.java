package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to posting a show with an uploaded video: status and message.
 */
public class CommentVideoMSGResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
