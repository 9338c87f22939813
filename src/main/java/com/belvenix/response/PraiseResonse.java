package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to a like on a post.
 */
public class PraiseResonse implements Serializable {

	private static final long serialVersionUID = 5297107921973416359L;
	public String status;
	public String message;
}
