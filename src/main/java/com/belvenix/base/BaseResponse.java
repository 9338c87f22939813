package com.belvenix.base;

import java.io.Serializable;

/**
 * 接口返回的公共部分：status 为 "ok" 表示成功，否则 message 为提示信息
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 3072586210415316457L;
	public String status;
	public String message;

	public BaseResponse() {
	}
}
