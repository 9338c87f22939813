package com.belvenix.response;

import java.io.Serializable;

/**
 * A mailing address: zone and street.
 */
public class AddressData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String zone;
	public String street;
}
