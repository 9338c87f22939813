/*
 * Serializable reply holder: status and message strings plus ADData and ADLinkData objects.
 */
package com.belvenix.response;

import java.io.Serializable;

public class AdResponse implements Serializable{

	public String status;
	public String message;
	public ADData ad;
	public ADLinkData data;
}
