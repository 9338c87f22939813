/*
 * Serializable reply carrying status, message, ServiceData entries and a separate Banner array.
 */
package com.belvenix.response;

import java.io.Serializable;

public class ServiceResponse implements Serializable{

	public String status;
	public String message;
	public ServiceData[] data;
	public Banner[] banner;
}
