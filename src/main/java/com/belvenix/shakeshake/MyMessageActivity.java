/*
 * Two-tab message screen in which system messages and friend messages share one container.
 * initBase adds both fragments in one transaction, then simulates a click on the system tab so the
 * first state comes from the same code as a user tap. Each tab click swaps the highlight
 * background and text color between the two labels. It then commits a transaction that hides the
 * other fragment and shows its own.
 */
package com.belvenix.shakeshake;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.myfragment.MyFriendsMessageFragment;
import com.belvenix.myfragment.MySystemMessageFragment;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	private final static String tag = "MyMessageActivity";

	Button buttonleft;
	TextView textViewtitle;
	private MySystemMessageFragment systemMsgFragment;
	private MyFriendsMessageFragment friendMsgFragment;
	private TextView tv_sys_msg;
	private TextView tv_friend_msg;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_mymessage;
	}

	@Override
	protected void initBase() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_mymessage);
		tv_sys_msg = (TextView) findViewById(R.id.tv_sys_msg);
		tv_friend_msg = (TextView) findViewById(R.id.tv_friend_msg);
		tv_sys_msg.setOnClickListener(this);
		tv_friend_msg.setOnClickListener(this);
		systemMsgFragment = new MySystemMessageFragment();
		friendMsgFragment = new MyFriendsMessageFragment();
		// Both fragments are added up front and only shown or hidden afterwards, so neither is
		// recreated when the user switches tabs.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, systemMsgFragment)
				.add(R.id.container, friendMsgFragment).commit();
		// Without this call both fragments would stay visible, stacked in the container, until the
		// user picks a tab.
		tv_sys_msg.performClick();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.tv_sys_msg:
			tv_sys_msg.setBackgroundResource(R.drawable.tv_select_bg1);
			tv_sys_msg.setTextColor(activity.getResources().getColor(
					R.color.theme_color));
			tv_friend_msg.setBackgroundResource(R.color.bg_white);
			tv_friend_msg.setTextColor(activity.getResources().getColor(
					R.color.font_normal));
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The hide and the show are committed in one transaction, so the switch is applied as
			// a single step.
			ft.hide(friendMsgFragment);
			ft.show(systemMsgFragment).commit();
			break;
		case R.id.tv_friend_msg:
			tv_friend_msg.setBackgroundResource(R.drawable.tv_select_bg1);
			tv_friend_msg.setTextColor(activity.getResources().getColor(
					R.color.theme_color));
			tv_sys_msg.setBackgroundResource(R.color.bg_white);
			tv_sys_msg.setTextColor(activity.getResources().getColor(
					R.color.font_normal));
			FragmentTransaction ft1 = getSupportFragmentManager()
					.beginTransaction();
			ft1.hide(systemMsgFragment);
			ft1.show(friendMsgFragment).commit();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
