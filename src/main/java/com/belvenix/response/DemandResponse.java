/*
 * Serializable reply: a status string plus DemandListData records, which nest their own
 * ChannelData arrays.
 */
package com.belvenix.response;

import java.io.Serializable;

public class DemandResponse implements Serializable {
	private static final long serialVersionUID = 458338043185153952L;
	public String status;
	public DemandListData[] data;
}
