package com.belvenix.response;

import java.io.Serializable;

/**
 * A banner entry of ServiceResponse; no code reads its fields.
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;
}
