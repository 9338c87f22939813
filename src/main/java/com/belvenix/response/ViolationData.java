/*
 * One saved vehicle: pid, vehicle, vehicle type, frame number, engine number and owner name, all
 * strings.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One vehicle kept for violation search.
 */
public class ViolationData implements Serializable {

	private static final long serialVersionUID = 6117629293784127762L;
	public String pid;
	public String vehicle;
	public String vehicle_type;
	public String frame_no;
	public String engine_no;
	public String owner_name;
}
