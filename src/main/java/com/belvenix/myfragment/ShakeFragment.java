/*
 * Sets up a shake screen with four entry links, each opening a screen chosen by a numeric code
 * through IntentUtil. The centre background and the top banner are sized from the screen width, so
 * their proportions do not depend on the layout file.
 */
package com.belvenix.myfragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.base.BaseFragment;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ShakeFragment extends BaseFragment implements View.OnClickListener {
	@Override
	protected int setLayoutId() {
		return R.layout.fragment_shake;
	}
	@Override
	protected void initBase(View view) {
		((TextView)view.findViewById(R.id.textviewtitle)).setText("摇一摇");
		view.findViewById(R.id.tv_shake_score).setOnClickListener(this);
		view.findViewById(R.id.tv_shake_gift).setOnClickListener(this);
		view.findViewById(R.id.tv_live_shake).setOnClickListener(this);
		view.findViewById(R.id.tv_lottery).setOnClickListener(this);
		View v = view.findViewById(R.id.shakeBg);
		// A square five eighths of the screen width, centred; on a 720px-wide screen that is 450
		// by 450.
		int ws = ScreenUtil.getScreenWidth(activity)*5/8;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ws, ws);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		v.setLayoutParams(lp);
		View v_top = view.findViewById(R.id.v_shake_top);
		int w = ScreenUtil.getScreenWidth(activity);
		// Keeps a 720:335 aspect ratio; a 1080px width gives 1080*335/720 = 502 after integer
		// division.
		int h = w*335/720;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		v_top.setLayoutParams(params);
	}
	/**
	 * All setup is done in initBase, so there is nothing left to load here.
	 */
	@Override
	protected void doBase() {
		
	}
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.tv_shake_score:
			IntentUtil.showActivity(activity, 1);
			break;
		case R.id.tv_shake_gift:
			IntentUtil.showActivity(activity, 27);
			break;
		case R.id.tv_live_shake:
			IntentUtil.showActivity(activity, 26);
			break;
		case R.id.tv_lottery:
			IntentUtil.showActivity(activity, 44);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
