/*
 * Shows the logged-in user's message notifications. initBase reuses the search layout, hides the
 * right button and starts GetInfoTask with a request string carrying the login value from
 * ProfileUtil. On success the task appends the response's data array to the list and builds a new
 * MyListAdapter over it. Each row shows the time and the message, styled by whether the entry's
 * flag is "1" or "0".
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.base.BaseAsyncTask;
import com.belvenix.base.BaseResponse;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.response.MsgRemindData;
import com.belvenix.response.MsgRemindResponse;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsgRemindActivity extends BaseActivity{
	Button buttonleft;
	Button  buttonright; 
	TextView textViewtitle;
	ListView listView;
	MyListAdapter adapter;
	List<MsgRemindData> list = new ArrayList<MsgRemindData>();
	MsgRemindResponse msgRemindResponse = new MsgRemindResponse();

	@Override
	protected int setLayoutId() {
		return R.layout.activity_microbar_search;
	}

	@Override
	protected void initBase() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		buttonright=(Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.INVISIBLE);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText("消息通知");
		listView = (ListView) findViewById(R.id.lv_microbar_search);
		String reqData = "&action=xiaoxintx&Uid=" + ProfileUtil.get_LoginState(this);
		String url="http://api.newsportal.example/index.php?m=Api&c=Weiba&a=xiaoxintx";
		GetInfoTask task = new GetInfoTask(this, msgRemindResponse);
		// The two strings go to the task as its parameter array, reqData first and url second.
		NBSAsyncTaskInstrumentation.execute(task, new Object[] { reqData, url });
	}

	class GetInfoTask extends BaseAsyncTask<Object, Void, Void> {

		public GetInfoTask(Activity activity, BaseResponse response) {
			super(activity, response);
		}

		@Override
		public void success(BaseResponse response) {
			MsgRemindResponse msgRemindResponse = (MsgRemindResponse) response;
			// addAll appends, so a second successful run would place its entries after the earlier
			// ones instead of replacing them.
			list.addAll(Arrays.asList(msgRemindResponse.data));
			adapter = new MyListAdapter(list, MsgRemindActivity.this, R.layout.lv_item_msgremind);
			listView.setAdapter(adapter);
		}
	}
	
	class MyListAdapter extends MySuperBaseAdapter<MsgRemindData> {

		public MyListAdapter(List<MsgRemindData> list, Context context,
				int layourId) {
			super(list, context, layourId);
		}

		@Override
		public void convert(ViewHolder holder, MsgRemindData data) {
			holder.setText(R.id.tv_time, data.time);
			TextView msgView=(TextView) holder.getView(R.id.tv_message);
			// Rows are reused, so the first time a message view is seen its original color list
			// and pixel text size are saved in its tag. A "1" row needs them to undo the styling a
			// "0" row applied to the same view.
			if(msgView.getTag()==null){
				msgView.setTag(new Object[]{msgView.getTextColors(), msgView.getTextSize()});
			}
			if(data.flage.equals("1")){
				Object[] defaults=(Object[]) msgView.getTag();
				msgView.setTextColor((ColorStateList) defaults[0]);
				// getTextSize returns pixels, so restoring with COMPLEX_UNIT_PX gives back the
				// exact size. Passing the number in sp would scale it a second time.
				msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) defaults[1]);
				holder.setText(R.id.tv_message, data.message);
			}else if(data.flage.equals("0")){
				TextView text=(TextView) holder.getView(R.id.tv_message);
			    // A "0" entry gets a fixed gray with alpha 0xaa and 15 sp text. Any other flag
			    // value leaves both the style and the message text of a reused row unchanged.
			    text.setTextColor(0xaaaaaaaa);
			    text.setTextSize(15);
				text.setText(data.message);
			}
			Log.v("xingyun", data.message);
		}

	}
}
