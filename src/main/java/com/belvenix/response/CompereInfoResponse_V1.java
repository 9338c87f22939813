/*
 * Serializable reply holder: a status string and an array of CompereData_V1 records.
 */
package com.belvenix.response;

import java.io.Serializable;

public class CompereInfoResponse_V1 implements Serializable {

	public String status;
	public CompereData_V1[] data;
}
