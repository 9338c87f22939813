package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to a violation search; data.linkurl is the result page.
 */
public class SearchCarInfoResponse implements Serializable {

	private static final long serialVersionUID = 1622838976667021384L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 489813601660987302L;
		public String linkurl;
	}
}
