/*
 * Serializable record of one won shake prize: picture, task, level, prize name, delivery status
 * and creation time, all as strings.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One prize the user won by shaking.
 */
public class MyLiveShakePresentData implements Serializable {

	private static final long serialVersionUID = 8372503718176655587L;

	public String img;
	public String task_name;
	public String level;
	public String prize_name;
	public String delivery_status;
	public String create_time;
}
