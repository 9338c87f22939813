package com.belvenix.response;

import java.io.Serializable;

/**
 * The answer to a video upload: the encoded file and its thumbnail under data.
 */
public class CommentVideoResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String encode_file;
		public String image;
	}
}
