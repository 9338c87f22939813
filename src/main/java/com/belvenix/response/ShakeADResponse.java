/*
 * Holds a status and a nested Data object whose only field is the ad link; there is no message
 * field.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * A shake ad; data.link is its page.
 */
public class ShakeADResponse implements Serializable {

	private static final long serialVersionUID = 2553525355807491366L;
	public String status;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 3441330262470337804L;
		public String link;
	}
}
