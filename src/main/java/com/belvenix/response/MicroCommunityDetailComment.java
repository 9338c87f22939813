/*
 * Holds one reply's author id, avatar, username, nickname, content and dateline, each kept as a
 * plain string.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One reply to a micro community post.
 */
public class MicroCommunityDetailComment implements Serializable {

	private static final long serialVersionUID = 7137281641742337428L;

	public String authorid;
	public String avatar;
	public String username;
	public String nickname;
	public String content;
	public String dateline;
}
