/*
 * Lottery menu screen. initBase sets the title and shows the back button, and one click handler
 * serves all three buttons. Back closes the screen, while the wheel and scratch buttons each pass
 * a numeric code to IntentUtil.showActivity together with this activity.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.util.IntentUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LotteryActivity extends BaseActivity implements View.OnClickListener {
	TextView textViewtitle;
	Button btn_back;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_lottery;
	}

	@Override
	protected void initBase() {
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_lottery);
		btn_back = (Button) findViewById(R.id.buttonleft);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		findViewById(R.id.btn_wheel).setOnClickListener(this);
		findViewById(R.id.btn_scratch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			break;
		case R.id.btn_wheel:
			// The codes 4 and 3 are passed through unchanged. What each one selects is decided
			// inside IntentUtil.
			IntentUtil.showActivity(this, 4);
			break;
		case R.id.btn_scratch:
			IntentUtil.showActivity(this, 3);
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
