package com.belvenix.response;

import java.io.Serializable;

/**
 * The likers of a show; no caller fills or reads it yet.
 */
public class MyShowLikeListResponse implements Serializable {

	private static final long serialVersionUID = 4524728652749047231L;
}
