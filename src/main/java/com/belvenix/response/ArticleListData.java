package com.belvenix.response;

import java.io.Serializable;

/**
 * One article of a user's article list.
 */
public class ArticleListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title;
	public String time;
	public String tieba;
	public String praise_num;
	public String comment_num;
}
