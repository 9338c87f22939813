/*
 * Holds one post's tid and fid, its title, author names, dateline and newcomment value, all as
 * plain strings.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One post in a forum's list.
 */
public class MicroCommunityListData implements Serializable {

	private static final long serialVersionUID = 8776398243537885670L;

	public String tid;
	public String fid;
	public String title;
	public String username;
	public String nickname;
	public String dateline;
	public String newcomment;
}
