/*
 * Status and message plus the array of saved ViolationData vehicles.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The user's vehicles.
 */
public class ViolationResponse implements Serializable {

	private static final long serialVersionUID = 5237261952171749375L;
	public String status;
	public String message;
	public ViolationData[] data;
}
