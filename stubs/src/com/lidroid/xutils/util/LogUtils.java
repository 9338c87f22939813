// Stand-in for the xUtils LogUtils: logs at debug level, tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	public static void d(String content) {
		String className = Thread.currentThread().getStackTrace()[3].getClassName();
		Log.d(className.substring(className.lastIndexOf('.') + 1), content);
	}
}
