package com.belvenix.response;

import java.io.Serializable;

/**
 * One comment on a floor of a microbar post.
 */
public class MBDF_SubComment implements Serializable {

	private static final long serialVersionUID = 380779969003981214L;

	public String authorid;
	public String nickname;
	public String author;
	public String message;
	public String dateline;
}
