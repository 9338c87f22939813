package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to an avatar upload; data.avatar is the new picture.
 */
public class UserHeadResponse implements Serializable {

	private static final long serialVersionUID = 6842507195599679451L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 8684163390157765479L;
		public String avatar;
	}
}
