package com.belvenix.response;

import java.io.Serializable;

/**
 * The anti-fraud news: a title and a link per entry.
 */
public class AgainstSwindleResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data[] data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String title;
		public String link_content;
	}
}
