/*
 * AudioPlayingActivity fills this and keeps data only when status is ok, ignoring case.
 */
package com.belvenix.response;

import java.io.Serializable;

public class MCommentResponse implements Serializable {
	private static final long serialVersionUID = -6999318827228917333L;

	public String status;
	public MCommentData[] data;
}
