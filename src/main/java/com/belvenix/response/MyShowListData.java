/*
 * Serializable record of one show post: thread, forum and author ids, author names and avatar,
 * text, media links, posting time, and like and comment counts kept as strings.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One show (a video post).
 */
public class MyShowListData implements Serializable {

	private static final long serialVersionUID = 1552644967253315462L;

	public String tid;
	public String fid;
	public String uid;
	public String username;
	public String nickname;
	public String headerimg;
	public String subject;
	public String message;
	public String image;
	public String video;
	public String dateline;
	public String likecount;
	public String commentcount;
}
