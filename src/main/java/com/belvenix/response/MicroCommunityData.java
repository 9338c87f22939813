package com.belvenix.response;

import java.io.Serializable;

/**
 * One forum of the micro community.
 */
public class MicroCommunityData implements Serializable {

	private static final long serialVersionUID = 1123850908813075163L;

	public String id;
	public String title;
	public String image;
}
