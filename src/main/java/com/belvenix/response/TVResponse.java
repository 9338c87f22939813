package com.belvenix.response;

import java.io.Serializable;

/**
 * The TV list kept in WAPIUtil.g_TVResponse; no code reads its fields.
 */
public class TVResponse implements Serializable {

	private static final long serialVersionUID = 7340448093788269362L;
}
