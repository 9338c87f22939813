package com.belvenix.response;

import java.io.Serializable;

/**
 * One gift of the gift hall.
 */
public class PresentHallData implements Serializable {

	private static final long serialVersionUID = 8338338383199856946L;
	public String img;
	public String title;
	public String link_content;
}
