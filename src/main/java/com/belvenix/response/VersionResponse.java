/*
 * Status and message strings plus one VersionData describing the newest release.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * 检查更新接口（api_get_version）的返回
 */
public class VersionResponse implements Serializable {

	private static final long serialVersionUID = -2961094825873240513L;
	public String status;
	public String message;
	public VersionData data;
}
