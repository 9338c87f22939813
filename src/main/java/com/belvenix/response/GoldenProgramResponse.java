package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of a program list (golden theatre, special news); info.num is the page count.
 */
public class GoldenProgramResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Info info;
	public CompereData[] data;

	public static class Info implements Serializable {

		private static final long serialVersionUID = 1L;
		public int num;
	}
}
