/*
 * BaseActivity screen that only supplies its layout resource; initBase does nothing further.
 */
package com.belvenix.shakeshake;

import com.belvenix.base.BaseActivity;
import com.belvenix.xiangyang.R;

public class AdsInvestmentActivity extends BaseActivity {

	@Override
	protected int setLayoutId() {
		return R.layout.activity_ads_investment;
	}

	@Override
	protected void initBase() {

	}
}
