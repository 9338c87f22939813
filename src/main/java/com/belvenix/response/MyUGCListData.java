package com.belvenix.response;

import java.io.Serializable;

/**
 * One of the user's own tips or anti-fraud posts.
 */
public class MyUGCListData implements Serializable {

	private static final long serialVersionUID = 6329219855377351291L;
	public String tid;
	public String fid;
	public String title;
	public String nickname;
	public String username;
	public String dateline;
}
