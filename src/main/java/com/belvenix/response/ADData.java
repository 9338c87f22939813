package com.belvenix.response;

import java.io.Serializable;

/**
 * Start-up ad: image URL and display duration.
 */
public class ADData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String image;
	public String duration;
}
