// Stand-in for the Tencent MTA statistics StatService: page start/end reports, which do nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
