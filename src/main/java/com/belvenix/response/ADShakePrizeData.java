package com.belvenix.response;

import java.io.Serializable;

/**
 * One prize of an ad shake task.
 */
public class ADShakePrizeData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String img;
	public String level;
	public String prize_name;
	public String num;
}
