package com.belvenix.response;

import java.io.Serializable;

/**
 * One prize of a live shake task; num is the count left.
 */
public class LiveShakePresentData implements Serializable {

	private static final long serialVersionUID = 3138687614120307800L;

	public String img;
	public String level;
	public String prize_name;
	public String num;
}
