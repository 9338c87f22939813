package com.belvenix.response;

import java.io.Serializable;

/**
 * A tip's text and attachments (picture and voice URLs, video and its thumbnail) and the
 * station's reply.
 */
public class MyUGCDetailData implements Serializable {

	private static final long serialVersionUID = 8730356046917527264L;
	public String tid;
	public String fid;
	public String title;
	public String message;
	public String nickname;
	public String username;
	public String dateline;
	public String[] pics;
	public String[] records;
	public String videoaddr;
	public String videothumb;
	public String reply;
}
