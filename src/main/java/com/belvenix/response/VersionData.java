/*
 * Holds the latest release; version is an int, so it compares directly with an installed version
 * code.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * 最新版本信息：version 为 versionCode，url 为安装包下载地址
 */
public class VersionData implements Serializable {

	private static final long serialVersionUID = 5730428496137760241L;
	public int version;
	public String versionname;
	public String url;
	public String description;
}
