package com.belvenix.response;

/**
 * @category 通知提醒
 * 
 */
public class MsgRemindResponse extends com.belvenix.base.BaseResponse {

	/**
	 * status comes from com.belvenix.base.BaseResponse; only the data array is declared here.
	 */
	public MsgRemindData[] data;
}
