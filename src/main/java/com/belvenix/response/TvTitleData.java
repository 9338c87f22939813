/*
 * Serializable record of three strings: catid, catname and url.
 */
package com.belvenix.response;

import java.io.Serializable;

public class TvTitleData implements Serializable {

	private static final long serialVersionUID = 7606958557102049135L;
	public String catid;
	public String catname;
	public String url;
}
