package com.belvenix.response;

import java.io.Serializable;

/**
 * One user who liked a show; is_friend is "0", "1" or "2".
 */
public class MyShowLikeListData implements Serializable {

	private static final long serialVersionUID = 8053460185740037503L;

	public String uid;
	public String username;
	public String nickname;
	public String headerimg;
	public String is_friend;
}
