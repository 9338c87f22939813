package com.belvenix.response;

import java.io.Serializable;

/**
 * The user's profile (get) or the outcome of saving it.
 */
public class MyDataResponse implements Serializable {

	private static final long serialVersionUID = 6886330002992976849L;

	public String status;
	public String message;
	public UserData data;

	/**
	 * The profile; sex 1 is male, 2 female.
	 */
	public static class UserData implements Serializable {

		private static final long serialVersionUID = 1199307235928941811L;

		public int sex;
		public String nickname;
		public String realname;
		public String blood_type;
		public String place;
		public String height;
		public String weight;
		public String interest;
		public String oneword;
		public String age;
		public String school;
		public String job;
		public String mail;
		public String star;
	}
}
