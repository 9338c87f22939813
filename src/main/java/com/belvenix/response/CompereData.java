package com.belvenix.response;

import java.io.Serializable;

/**
 * One entry of a compere, program or message list: picture, title and link.
 */
public class CompereData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String img;
	public String title;
	public String link_content;
}
