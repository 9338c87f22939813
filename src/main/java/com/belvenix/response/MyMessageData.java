package com.belvenix.response;

import java.io.Serializable;

/**
 * One message to the user (friend request, text or link).
 */
public class MyMessageData implements Serializable {

	private static final long serialVersionUID = 561226911684087736L;

	public String nid;
	public String authorid;
	public String author;
	public String nickname;
	public String content_type;
	public String note;
	public String from_link;
	public String status;
	public String dateline;
}
