package com.belvenix.response;

import java.io.Serializable;

/**
 * The news categories loaded at start.
 */
public class TvTitleResponse implements Serializable {

	private static final long serialVersionUID = 1160685159278608684L;
	public String status;
	public TvTitleData[] data;
}
