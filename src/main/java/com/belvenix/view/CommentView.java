/*
 * A comment bar inflated from view_comment, with a text field, a send button and a collect button.
 * Clicks on either button are only forwarded to the registered CommentClickListener; posting is
 * done separately by sendComment, which checks the login state and the input, then submits through
 * MyHttpUtils.comment and clears the field on success. setCollected and setCollectVisibility let
 * the host show the collect state or hide the button.
 */
package com.belvenix.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvenix.callback.CommentClickListener;
import com.belvenix.network.HttpCallBack;
import com.belvenix.network.MyHttpUtils;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CommentView extends LinearLayout implements View.OnClickListener{
	private EditText et_content;
	private ImageButton ib_send,ib_collection;
	
	private CommentClickListener listener;
	private Resources mRes;
	
	public CommentView(Context context) {
		super(context);
		// Both constructors inflate with attachToRoot true, so the layout's views are children of
		// this LinearLayout before init finds them by id.
		LayoutInflater.from(context).inflate(R.layout.view_comment, this, true);
		init();
	}
	
	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_comment, this, true);
		init();
	}
	
	private void init() {
		mRes = getResources();

		et_content = (EditText) findViewById(R.id.et_content);
		
		ib_send = (ImageButton) findViewById(R.id.btn_send);
		ib_send.setOnClickListener(this);
		
		ib_collection = (ImageButton) findViewById(R.id.btn_collection);
		ib_collection.setOnClickListener(this);
	}
	
	public void setCommentClickListener(CommentClickListener listener) {
		this.listener = listener;
	}
	
	public String getComment() {
		return et_content.getText().toString();
	}
	
	public void setCollected(boolean collected) {
		ib_collection.setImageResource(collected?R.drawable.ic_star_light:R.drawable.ic_star_default);
	}
	
	public void setCollectVisibility(int visibility) {
		ib_collection.setVisibility(visibility);
	}
	
	public void sendComment(final Activity activity, String gid) {
		int login_status = ProfileUtil.get_LoginState(activity);
		// A login state of zero or below counts as logged out: the user gets a toast and is sent
		// to LoginActivity, and nothing is posted.
		if (login_status <= 0) { 
			CommonUtil.makeToast(activity, mRes.getString(R.string.toast_comment_not_login));
			IntentUtil.setIntent(activity, LoginActivity.class);
			return;
		}

		String content = getComment();
		
		// Rejects empty text and text that is only whitespace, e.g. "   " trims to length 0.
		if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
			CommonUtil.makeToast(activity, mRes.getString(R.string.toast_comment_not_input));
			return;
		}
		
		// The login state is read again and its value is sent as the user id with the comment.
		final int uid = ProfileUtil.get_LoginState(activity);
		final String nickname = ProfileUtil.get_UserName(activity);

		if (uid < 0 || TextUtils.isEmpty(nickname)) {
			CommonUtil.makeToast(activity, mRes.getString(R.string.toast_comment_login_again));
			IntentUtil.setIntent(activity, LoginActivity.class);
			return;
		}

		HttpCallBack callback = new HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				// Only a successful post clears and unfocuses the field, so the text stays after a
				// failure.
				et_content.setText("");
				et_content.clearFocus();
				CommonUtil.makeToast(activity, mRes.getString(R.string.toast_comment_success));
			}

			@Override
			public void onFailure(String data) {
				CommonUtil.makeToast(activity, mRes.getString(R.string.toast_comment_failure));
			}
		};
		MyHttpUtils.comment(activity, callback, content, uid+"", gid, nickname);
	}
	
	@Override
	public void onClick(View v) {
		// Click handling sits between the trace engine's enter and exit calls; with no listener
		// set, a click does nothing else.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_send:
			if (listener != null) {
				listener.onSendClick();
			}
			break;
		case R.id.btn_collection:
			if (listener != null) 			
				listener.onCollectionClick();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
