package com.belvenix.response;

import java.io.Serializable;

/**
 * The ad shake tasks under data.list, with the title in data.task_name.
 */
public class ADShakeCheckOutResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public ADShakeTaskListResponse[] list;
		public String task_name;
	}
}
