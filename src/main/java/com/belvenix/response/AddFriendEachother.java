package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to a friend request: status and message.
 */
public class AddFriendEachother implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
