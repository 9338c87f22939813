/*
 * Carries status, message and an AddressData array as public fields; the class and its entries are
 * Serializable.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The user's mailing addresses.
 */
public class AddressResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public AddressData[] data;
}
