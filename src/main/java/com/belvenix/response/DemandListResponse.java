/*
 * Serializable reply holding a status string and an array of NewsResponse entries.
 */
package com.belvenix.response;

import java.io.Serializable;

public class DemandListResponse implements Serializable {
	private static final long serialVersionUID = -8710191594941745513L;
	public String status;
	public NewsResponse[] data;

}
