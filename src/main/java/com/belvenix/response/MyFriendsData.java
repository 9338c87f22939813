package com.belvenix.response;

import java.io.Serializable;

/**
 * One friend of the user; messagenum counts the unread messages.
 */
public class MyFriendsData implements Serializable {

	private static final long serialVersionUID = 6747151750370935662L;

	public String fuid;
	public String fusername;
	public String nickname;
	public String avatar;
	public String messagenum;
	public String dateline;
}
