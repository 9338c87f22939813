package com.belvenix.response;

import java.io.Serializable;

/**
 * The live shake task opened by its password: the task name and its prizes.
 */
public class LiveShakeCheckOutResponse implements Serializable {

	private static final long serialVersionUID = 1354803989804068091L;

	public String status;
	public String message;
	public CheckOutData data;

	/**
	 * The task name and its prize list.
	 */
	public static class CheckOutData implements Serializable {

		private static final long serialVersionUID = 2379589067415923409L;

		public LiveShakePresentData[] prize_list;
		public String task_name;
	}
}
