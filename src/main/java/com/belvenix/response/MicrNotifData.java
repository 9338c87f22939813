package com.belvenix.response;

import java.io.Serializable;

/**
 * One microbar notice: a reply to the user's post.
 */
public class MicrNotifData implements Serializable {

	private static final long serialVersionUID = 3655632407433498186L;

	public String username;
	public String myusername;
	public String pinlunmessage;
	public String time;
	public String yuantie;
	public String Weibatitle;
	public String imgUrl;
}
