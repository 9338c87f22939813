/*
 * Serializable record of six strings; AudioPlayingActivity shows arrays of these through its
 * CommentListAdapter.
 */
package com.belvenix.response;

import java.io.Serializable;

public class MCommentData implements Serializable {
	private static final long serialVersionUID = 320957364635936354L;
	
	public String headerimg;
	public String nickname;
	public String dateline;
	public String username;
	public String uid;
	public String message;
}
