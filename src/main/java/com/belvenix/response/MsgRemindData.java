package com.belvenix.response;

import java.io.Serializable;

/**
 * One reminder; flage "1" is unread, "0" read.
 */
public class MsgRemindData implements Serializable {

	private static final long serialVersionUID = 3953660033101712715L;

	public String time;
	public String flage;
	public String message;
}
