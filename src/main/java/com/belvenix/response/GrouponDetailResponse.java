/*
 * Holds one goods' detail: a status, a message and a Data object whose arrays use three nested
 * types, Image for pictures, ArrSpec for spec names with their options, and Spec for stock and
 * price per spec. Every nested type is Serializable, which serializing a filled object requires.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The details of one group-buy goods: pictures, spec choices (arr_spec) and the stock per spec (_specs).
 */
public class GrouponDetailResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String default_image;
		public String goods_name;
		public String price;
		public String ordercount;
		public String credits;
		public String end_time;
		public String paytype;
		public String description;
		public String max_per_user;
		public Image[] _images;
		public ArrSpec[] arr_spec;
		/**
		 * spec_id, stock and group_price stay strings, so parse them before comparing or counting.
		 */
		public Spec[] _specs;
	}

	public static class Image implements Serializable {

		private static final long serialVersionUID = 1L;
		public String image_url;
	}

	public static class ArrSpec implements Serializable {

		private static final long serialVersionUID = 1L;
		public String name;
		public String[] item;
	}

	public static class Spec implements Serializable {

		private static final long serialVersionUID = 1L;
		public String spec;
		public String stock;
		public String spec_id;
		public String group_price;
	}
}
