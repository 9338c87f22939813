package com.belvenix.response;

import java.io.Serializable;

/**
 * The forum groups of the micro community.
 */
public class MicroCommunityResponse_V1 implements Serializable {

	private static final long serialVersionUID = 1586365450632298867L;

	public String status;
	public String message;
	public MicroCommunityData_V1[] data;
}
