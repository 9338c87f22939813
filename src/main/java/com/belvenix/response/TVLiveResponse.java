/*
 * Status plus the channel array; unlike most responses here, it has no message.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The live TV channels.
 */
public class TVLiveResponse implements Serializable {

	private static final long serialVersionUID = 6595687746668843391L;
	public String status;
	public TVLiveData[] data;
}
