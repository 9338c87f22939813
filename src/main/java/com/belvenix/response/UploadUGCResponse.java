package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to an uploaded tip or anti-fraud post.
 */
public class UploadUGCResponse implements Serializable {

	private static final long serialVersionUID = 5842899114069948185L;
	public String status;
	public String message;
}
