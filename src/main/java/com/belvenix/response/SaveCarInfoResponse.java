/*
 * Carries only the status and message strings of the save; no data comes back.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to saving a vehicle.
 */
public class SaveCarInfoResponse implements Serializable {

	private static final long serialVersionUID = 7141306296209444244L;
	public String status;
	public String message;
}
