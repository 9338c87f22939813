package com.belvenix.response;

import java.io.Serializable;

/**
 * The users found by the friend search.
 */
public class AddFriendsResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public AddFriendsData[] data;
}
