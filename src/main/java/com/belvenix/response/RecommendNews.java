package com.belvenix.response;

import java.io.Serializable;

/**
 * One recommended news item of the special news header.
 */
public class RecommendNews implements Serializable {

	private static final long serialVersionUID = 7192066008038269273L;
	public String title;
	public String img;
	public String link_content;
}
