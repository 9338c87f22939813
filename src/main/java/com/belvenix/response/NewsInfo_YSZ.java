package com.belvenix.response;

import java.io.Serializable;

/**
 * The info part of NewsResponse_YSZ; no code reads its fields.
 */
public class NewsInfo_YSZ implements Serializable {

	private static final long serialVersionUID = 5746829309339566812L;
}
