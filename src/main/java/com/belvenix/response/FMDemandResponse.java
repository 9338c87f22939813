/*
 * Reply holder of a status string and FMDemandData groups; not Serializable.
 */
package com.belvenix.response;

public class FMDemandResponse{
	public String status;
	public FMDemandData[] data;

}
