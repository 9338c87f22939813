package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the message list; the status key is "Status" here, info.num is the page count.
 */
public class NewMessage implements Serializable {

	private static final long serialVersionUID = 4757833218469350627L;
	public String Status;
	public String message;
	public PagerInfo info;
	public NewMessagesResponse[] data;
}
