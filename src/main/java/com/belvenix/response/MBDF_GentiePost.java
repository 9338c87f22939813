package com.belvenix.response;

import java.io.Serializable;

/**
 * One floor (reply) of a microbar post, with its sub-comments.
 */
public class MBDF_GentiePost implements Serializable {

	private static final long serialVersionUID = 4888315235727562974L;

	public String avatar;
	public String authorid;
	public String floor;
	public String subcommenttotal;
	public String nickname;
	public String author;
	public String message;
	public String dateline;
	public String[] imgurl;
	public MBDF_SubComment[] fpinglun;
}
