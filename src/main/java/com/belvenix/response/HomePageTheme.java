package com.belvenix.response;

import java.io.Serializable;

/**
 * One theme cell of the community grid; img holds a drawable id in decimal.
 */
public class HomePageTheme implements Serializable {

	private static final long serialVersionUID = 1L;
	public String img;
	public String title;
}
