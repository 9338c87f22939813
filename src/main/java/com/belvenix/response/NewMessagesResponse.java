package com.belvenix.response;

import java.io.Serializable;

/**
 * One message row: avatar url, username, content and time.
 */
public class NewMessagesResponse implements Serializable {

	private static final long serialVersionUID = 7625841023738724780L;
	public String url;
	public String username;
	public String content;
	public String time;
}
