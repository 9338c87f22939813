/*
 * A status string plus a ChannelData array; unlike most neighbors, it is not Serializable.
 */
package com.belvenix.response;

public class ChannelListResponse{

	public String status;
	public ChannelData[] data;

}
