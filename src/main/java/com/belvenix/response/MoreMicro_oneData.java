/*
 * Pairs a category's gid with its name; both are strings, gid included.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One first-level microbar category.
 */
public class MoreMicro_oneData implements Serializable {

	private static final long serialVersionUID = 6933726114080735696L;

	public String gid;
	public String name;
}
