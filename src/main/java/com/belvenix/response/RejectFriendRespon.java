package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to rejecting a friend request.
 */
public class RejectFriendRespon implements Serializable {

	private static final long serialVersionUID = 5148460693213066291L;
	public String status;
	public String message;
}
