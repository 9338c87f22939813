/*
 * A video entry of six strings; the like and comment counts stay as text.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One video of a user.
 */
public class UserVideoData implements Serializable {

	private static final long serialVersionUID = 4695486680795548951L;
	public String nickname;
	public String time;
	public String likenum;
	public String commentnum;
	public String title;
	public String content;
}
