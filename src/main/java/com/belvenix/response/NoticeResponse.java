/*
 * Serializable holder of a NewsData array only, with no status field.
 */
package com.belvenix.response;

import java.io.Serializable;

public class NoticeResponse implements Serializable {

	private static final long serialVersionUID = 414535476999225777L;

	public NewsData[] data;

}
