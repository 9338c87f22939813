/*
 * Wraps a status string and an array of FMLiveData channels, with no message field.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The live radio channels.
 */
public class FMLiveResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public FMLiveData[] data;
}
