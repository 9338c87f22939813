/*
 * Activity with an empty initBase, whose setLayoutId returns 0.
 */
package com.belvenix.shakeshake;

import com.belvenix.base.BaseActivity;

public class OnlineServiceActivity extends BaseActivity {

	@Override
	protected int setLayoutId() {
		return 0;
	}

	@Override
	protected void initBase() {
	}

}
