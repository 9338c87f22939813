/*
 * Wraps a status, a message and an array of MoreMicro_twoData entries, null until assigned.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The microbars of one category.
 */
public class MoreMicro_twoResponse implements Serializable {

	private static final long serialVersionUID = 4632810402812824169L;

	public String status;
	public String message;
	public MoreMicro_twoData[] data;
}
