/*
 * Status, message and a Data object holding the rules text and three Prize slots, first to third.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The prize wheel: the rules text and the three prizes.
 */
public class WheelInfoResponse implements Serializable {

	private static final long serialVersionUID = 7697567732992572519L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 7280424530237316346L;
		public String content;
		public Prize first;
		public Prize second;
		public Prize third;
	}

	/**
	 * The first, second and third slots all use this type; num is a string, so a count must be
	 * parsed before use.
	 */
	public static class Prize implements Serializable {

		private static final long serialVersionUID = 1746706075930725257L;
		public String name;
		public String num;
	}
}
