package com.belvenix.response;

import java.io.Serializable;

/**
 * The community page: recommended entries, notices, themes and the start-up ad.
 */
public class HomePageInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public Data[] data;
	public GongGaoData[] gonggao;
	public HomePageTheme[] theme;
	public ADData ad;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String title;
		public String img;
		public String linktype;
		public String link_content;
	}
}
