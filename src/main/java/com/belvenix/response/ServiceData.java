package com.belvenix.response;

import java.io.Serializable;

/**
 * One entry of the service grid.
 */
public class ServiceData implements Serializable {

	private static final long serialVersionUID = 5934732503919084097L;
	public String key;
	public String name;
	public String img;
	public String link;
}
