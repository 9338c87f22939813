/*
 * Holds one post as strings (tid, author fields, time, pinlun, title, message) plus an imgUrl
 * array that stays null until assigned.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One post in a microbar's list.
 */
public class MicroBarDetailtiezi implements Serializable {

	private static final long serialVersionUID = 5298489976917286433L;

	public String tid;
	public String userUrl;
	public String nickname;
	public String username;
	public String time;
	public String pinlun;
	public String title;
	public String message;
	public String[] imgUrl;
}
