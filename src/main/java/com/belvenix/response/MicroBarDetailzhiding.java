package com.belvenix.response;

import java.io.Serializable;

/**
 * One pinned post of a microbar.
 */
public class MicroBarDetailzhiding implements Serializable {

	private static final long serialVersionUID = 1821507391339067001L;

	public String tid;
	public String title;
}
