package com.belvenix.response;

import java.io.Serializable;

/**
 * One participant of a city event: avatar, name and join time.
 */
public class JoinListData implements Serializable {

	private static final long serialVersionUID = 4314127113185798343L;

	public String avatar;
	public String username;
	public String create_time;
}
