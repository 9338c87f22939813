package com.belvenix.response;

import java.io.Serializable;

/**
 * One vote of the vote list.
 */
public class VoteData implements Serializable {

	private static final long serialVersionUID = 3000096898121021727L;
	public String title;
	public String link_content;
}
