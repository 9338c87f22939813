package com.belvenix.response;

import java.io.Serializable;

/**
 * One notice of the community page.
 */
public class GongGaoData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title;
	public String tid;
	public String linktype;
	public String link_content;
}
