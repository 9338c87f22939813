package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of a user's articles; info.num is the page count.
 */
public class UserArticleResponse implements Serializable {

	private static final long serialVersionUID = 1971485490568679921L;
	public String status;
	public String message;
	public PagerInfo info;
	public ArticleListData[] data;
}
