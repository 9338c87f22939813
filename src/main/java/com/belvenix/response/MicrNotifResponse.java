/*
 * Adds a PagerInfo block and an array of MicrNotifData to the inherited status.
 */
package com.belvenix.response;

/**
 * @category 微通知 - 消息分页
 * 
 */
public class MicrNotifResponse extends com.belvenix.base.BaseResponse {
	public PagerInfo info;
	public MicrNotifData[] data;
}
