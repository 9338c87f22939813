package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to a reply or comment.
 */
public class ReplyResponse implements Serializable {

	private static final long serialVersionUID = 1582080087887864860L;
	public String status;
	public String message;
}
