/*
 * Lazily creates and returns one shared xUtils DbUtils, built from the first Context passed.
 */
package com.belvenix.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DbHelper {
	private static DbUtils dbUtils;

	

	private DbHelper() {
	}

	public static DbUtils getDbUtils(Context appContext) {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(appContext);
		}
		return dbUtils;
	}


}
