/*
 * Wraps a status, a message and an array of MoreMicro_oneData categories, null until assigned.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The first-level microbar categories.
 */
public class MoreMicro_oneResponse implements Serializable {

	private static final long serialVersionUID = 6557150784216279430L;

	public String status;
	public String message;
	public MoreMicro_oneData[] data;
}
