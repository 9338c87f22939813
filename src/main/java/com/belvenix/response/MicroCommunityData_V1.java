package com.belvenix.response;

import java.io.Serializable;

/**
 * One forum group of the micro community, with its forums in program.
 */
public class MicroCommunityData_V1 implements Serializable {

	private static final long serialVersionUID = 6247820925548650723L;

	public String title;
	public Program[] program;

	/**
	 * One forum of a group.
	 */
	public static class Program implements Serializable {

		private static final long serialVersionUID = 3585402580262756600L;

		public String fid;
		public String title;
		public String image;
	}
}
