package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to a shake: points won and the total.
 */
public class ShakeScoreResponse implements Serializable {

	private static final long serialVersionUID = 3108004352695171109L;
	public String status;
	public String message;
	public int add_score;
	public String total_score;
}
