package com.belvenix.response;

import java.io.Serializable;

/**
 * One ad shake task of the list in ADShakeCheckOutResponse.
 */
public class ADShakeTaskListResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String task_id;
	public String task_name;
	public String task_img;
	public String status;
}
