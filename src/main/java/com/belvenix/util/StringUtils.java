/*
 * Removes selected blank characters from strings with a single regular-expression replacement.
 */
package com.belvenix.util;

/**
 * 字符串处理
 */
public class StringUtils {

	/** 去掉空格、制表符、回车和换行 */
	public static String replaceBlank(String str) {
		return str.replaceAll("[ \\t\\r\\n]", "");
	}
}
