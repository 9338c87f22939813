/*
 * Account menu that routes to the user's record screens. ViewUtils.inject fills every @ViewInject
 * field from the layout. The back button and five rows then share one click listener, and onClick
 * maps each view id to a target activity through IntentUtil.setIntent. The gift and prize rows
 * both open ExchangeRecordActivity.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.util.IntentUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 账号管理
 */
public class ShoppingAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Bound to the tv_buttonright view, which this screen uses to show its title.
	 */
	@ViewInject(R.id.tv_buttonright) TextView tv_title;
	@ViewInject(R.id.buttonleft) Button btn_back;
	//我的兑换
	@ViewInject(R.id.rl_gift) RelativeLayout rl_gift;
	//我的优惠券
	@ViewInject(R.id.rl_coupon) RelativeLayout rl_coupon;
	//我的订单
	@ViewInject(R.id.rl_orders) RelativeLayout rl_orders;
	//我的奖品
	@ViewInject(R.id.rl_prize) RelativeLayout rl_prize;
	//我的积分
	@ViewInject(R.id.rl_points) RelativeLayout rl_points;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_shopping_account;
	}
	
	@Override
	protected void initBase() {
		// Must run before any annotated field is used; until then they are null.
		ViewUtils.inject(this);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_activity_shop_acount);
		tv_title.setVisibility(View.VISIBLE);
		// Attaches this activity as the click listener for each given id.
		setListener(R.id.rl_gift,R.id.rl_coupon,R.id.rl_orders,R.id.rl_prize,R.id.rl_points,R.id.buttonleft);
	}

	private void setListener(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			// Looks each id up with findViewById, so every id passed must exist in the layout.
			findViewById(resId[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft://返回
			finish();
			break;
		case R.id.rl_gift:		//我的兑换
			IntentUtil.setIntent(this, ExchangeRecordActivity.class);
			break;
		case R.id.rl_coupon:	//我的优惠券
			IntentUtil.setIntent(this, MyCouponRecordActivity.class);
			break;
		case R.id.rl_orders:	//我的订单
			IntentUtil.setIntent(this, GrouponMyActivity.class);
			break;
		case R.id.rl_prize: //我的奖品
			IntentUtil.setIntent(this, ExchangeRecordActivity.class);
			break;
		case R.id.rl_points: //我的积分
			IntentUtil.setIntent(this, MyScoreRecordActivity.class);
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
