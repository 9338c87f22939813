package com.belvenix.response;

import java.io.Serializable;

/**
 * One user found by the friend search.
 */
public class AddFriendsData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String avatar;
	public String nickname;
	public String username;
	public String is_friend;
	public String fuid;
}
