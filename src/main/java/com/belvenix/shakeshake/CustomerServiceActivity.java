/*
 * Shows the customer-service screen: on creation it fetches a list of forum entries and lays them
 * out as a grid of image cells, and for a logged-in user it checks for new replies to pick the
 * right-hand button's look. Two AsyncTasks do the network calls in the background and update views
 * in onPostExecute. LoadMoreDemandTask fills moreDemandItemInfos, which the shared onClickListener
 * later reads by index to open a forum list. The grid draws only the program array of the entry at
 * list index 3, four cells per row, and each cell's tag encodes "3#programIndex" so a click maps
 * back to its program.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MicroCommunityData_V1;
import com.belvenix.response.MicroCommunityResponse_V1;
import com.belvenix.response.MyReplyResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CustomerServiceActivity extends SwipeBackActivity implements OnClickListener {

	private static final String tag = CustomerServiceActivity.class
			.getSimpleName();
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	private AsyncImageLoader asyImg;
	/**
	 * Filled by LoadMoreDemandTask on its background thread and read in its onPostExecute; null
	 * until that task has run.
	 */
	MicroCommunityResponse_V1 moreDemandResponse;
	/**
	 * Receives the response's data array on each successful load; its indices are the first half
	 * of each grid cell tag.
	 */
	List<MicroCommunityData_V1> moreDemandItemInfos;
	int[] bg_rid = { R.drawable.mctitle_bg_green, R.drawable.mctitle_bg_blue,
			R.drawable.mctitle_bg_red, R.drawable.mctitle_bg_purple,
			R.drawable.mctitle_bg_yellow, };
	LinearLayout ll_moredemand;
	LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunity_v1);
		// initView sets up the list, inflater and ll_moredemand that LoadMoreDemandTask's
		// onPostExecute later uses.
		initView();
		new LoadMoreDemandTask().execute();
	}

	public void initView() {

		moreDemandItemInfos = new ArrayList<MicroCommunityData_V1>();
		asyImg = new AsyncImageLoader();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(R.drawable.myugc_btn);
		buttonright.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_kefu);
		
		ll_moredemand = (LinearLayout) findViewById(R.id.ll_moredemand);
		inflater = LayoutInflater.from(this);
		// A non-negative login state counts as logged in; the same value is sent as uid by
		// GetMyReplyInfoTask, so the reply check and the right button appear only then.
		if (ProfileUtil.get_LoginState(this) >= 0) {
			buttonright.setVisibility(View.VISIBLE);
			new GetMyReplyInfoTask().execute();
		} else {
			buttonright.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			// overridePendingTransition comes right after finish or startActivity so the slide
			// animation applies to that transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonright:
			Intent intent = new Intent(this, MyContentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		}
	}

	/**
	 * Shared by every grid image; each image's tag is "listIndex#programIndex", so "3#5" gives i =
	 * 3 and j = 5 and opens the sixth program of the fourth entry, passing its title and fid to
	 * MicroCommunityListActivity.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			String s[] = tag.split("#");
			int i = Integer.valueOf(s[0]);
			int j = Integer.valueOf(s[1]);
			Log.i(tag, "onClickListener == tag ==" + tag + "--index[0] = "
					+ s[0] + "--index[1] = " + s[1]);
			
			Intent intent = new Intent(CustomerServiceActivity.this, MicroCommunityListActivity.class);
			intent.putExtra("title", moreDemandItemInfos.get(i).program[j].title);
			intent.putExtra("id", moreDemandItemInfos.get(i).program[j].fid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); //百度统计
		com.tencent.stat.StatService.onResume(this);//腾讯统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); //百度统计
		com.tencent.stat.StatService.onPause(this);//腾讯统计
	}

	/**
	 * Asks the server whether the user has new replies and picks the right button's drawable from
	 * the answer.
	 */
	private class GetMyReplyInfoTask extends
			AsyncTask<Object, Void, Void> {

		MyReplyResponse myReplyResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created before the background work so convertSingleObject has an object to fill in
			// doInBackground.
			myReplyResponse = new MyReplyResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The request body is a query-string fragment with the client flag, the login state as
			// uid and the current time in milliseconds.
			String cryptParam = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CustomerServiceActivity.this) + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(CustomerServiceActivity.this))
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String jsonResponse = WAPIUtil.postParam("http://shake.example/"
					+ "plugin.php?id=cutv_shake:api_get_wb_notice_v2",
					cryptParam);
			WAPIUtil.convertSingleObject(myReplyResponse, jsonResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Status "ok" with newcomment exactly "0" keeps the plain button; any other newcomment
			// value, or missing data, switches to the myugc_p_btn drawable. Status "no" shows the
			// server message, and any other status changes nothing.
			if (myReplyResponse != null
					&& "ok".equals(myReplyResponse.status)) {
				if (myReplyResponse.data != null
						&& "0".equals(myReplyResponse.data.newcomment)) {
					// 没有新的回复信息
					buttonright.setBackgroundResource(R.drawable.myugc_btn);
				} else {
					buttonright.setBackgroundResource(R.drawable.myugc_p_btn);
				}

			} else if (myReplyResponse != null
					&& "no".equals(myReplyResponse.status)) {
				CommonUtil.makeToast(CustomerServiceActivity.this, myReplyResponse.message);
			}
		}
	}
	
	private class LoadMoreDemandTask extends
	AsyncTask<Object, Void, Void> {

		/**
		 * Shown in onPreExecute and dismissed at the start of onPostExecute, whatever the
		 * response.
		 */
		Dialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(CustomerServiceActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// op=listforum with no uid, so this request is made for logged-out users too.
			String cryptParam = "&source=yaoyiyao&op=listforum&cflag=" + ProfileUtil.get_Flag(CustomerServiceActivity.this) + "&time_str=" + Long.toString(System.currentTimeMillis());
			String jsonResponse = WAPIUtil.postParam("http://shake.example/" + "plugin.php?id=cutv_shake:api_get_weishequ", cryptParam);
			// A new response object on each run, filled on the background thread; AsyncTask makes
			// it visible to onPostExecute on the UI thread.
			moreDemandResponse = new MicroCommunityResponse_V1();
			WAPIUtil.convertSingleObject(moreDemandResponse, jsonResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (moreDemandResponse != null && "ok".equals(moreDemandResponse.status)){
				// 得到对应的MicroCommunityData_V1数据
				moreDemandItemInfos.addAll(Arrays.asList(moreDemandResponse.data));
				
				int itemCount = moreDemandItemInfos.size();
				// Only the entry at index 3 is laid out, so the response must carry at least four
				// entries; count is the number of its programs.
				int count = moreDemandItemInfos.get(3).program.length;
				// Rows hold four cells: count = 10 gives row = 13/4 - 1 = 2 and rest = 2, so rows
				// 0 and 1 are full and row 2 shows programs 8 and 9; count = 8 gives row = 1 and
				// rest = 0. With count = 0, row is -1 and no rows are added.
				int row = (count+3)/4-1;//最后一行的下标
				int rest = count%4;//最后一行的个数，0表示满行
				 
				for (int i = 0; i <= row; i++) {						
					View v = inflater.inflate(R.layout.microcommunitygridviewitem, null);
		
					ImageView img1 = (ImageView) v.findViewById(R.id.imageViewDemand1);
					TextView title1 = (TextView) v.findViewById(R.id.textViewDemand1);
					// Each cell's tag is "3#" plus its program index, which onClickListener splits
					// to find the program.
					img1.setTag("3#"+i*4);
					img1.setOnClickListener(onClickListener);

					ImageView img2 = (ImageView) v.findViewById(R.id.imageViewDemand2);
					TextView title2 = (TextView) v.findViewById(R.id.textViewDemand2);
					img2.setTag("3#"+(i*4+1));
					img2.setOnClickListener(onClickListener);
					
					ImageView img3 = (ImageView) v.findViewById(R.id.imageViewDemand3);
					TextView title3 = (TextView) v.findViewById(R.id.textViewDemand3);
					img3.setTag("3#"+(i*4+2));
					img3.setOnClickListener(onClickListener);
					
					ImageView img4 = (ImageView) v.findViewById(R.id.imageViewDemand4);
					TextView title4 = (TextView) v.findViewById(R.id.textViewDemand4);
					img4.setTag("3#"+(i*4+3));
					img4.setOnClickListener(onClickListener);
					
					// Only the last row can be partial: cells past rest are set INVISIBLE, which
					// keeps their width so the remaining cells stay in the same columns.
					if(i==row){
						if(rest==3){
							img4.setVisibility(View.INVISIBLE);
							title4.setVisibility(View.INVISIBLE);
							title1.setText(moreDemandItemInfos.get(3).program[i*4].title);
							title2.setText(moreDemandItemInfos.get(3).program[i*4+1].title);
							title3.setText(moreDemandItemInfos.get(3).program[i*4+2].title);
					
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4].image, img1);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+1].image, img2);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+2].image, img3);
						}else if(rest==2){
							img4.setVisibility(View.INVISIBLE);
							img3.setVisibility(View.INVISIBLE);
							title4.setVisibility(View.INVISIBLE);
							title3.setVisibility(View.INVISIBLE);
							title1.setText(moreDemandItemInfos.get(3).program[i*4].title);
							title2.setText(moreDemandItemInfos.get(3).program[i*4+1].title);
						
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4].image, img1);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+1].image, img2);
						}else if(rest==1){
							img4.setVisibility(View.INVISIBLE);
							img3.setVisibility(View.INVISIBLE);
							img2.setVisibility(View.INVISIBLE);
							title4.setVisibility(View.INVISIBLE);
							title3.setVisibility(View.INVISIBLE);
							title2.setVisibility(View.INVISIBLE);
							title1.setText(moreDemandItemInfos.get(3).program[i*4].title);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4].image, img1);
						}else if(rest==0){
							title1.setText(moreDemandItemInfos.get(3).program[i*4].title);
							title2.setText(moreDemandItemInfos.get(3).program[i*4+1].title);
							title3.setText(moreDemandItemInfos.get(3).program[i*4+2].title);
							title4.setText(moreDemandItemInfos.get(3).program[i*4+3].title);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4].image, img1);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+1].image, img2);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+2].image, img3);
							asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+3].image, img4);
						}
						// imageView1 is made visible only in the last row.
						ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
						iv.setVisibility(View.VISIBLE);
					}else{
						title1.setText(moreDemandItemInfos.get(3).program[i*4].title);
						title2.setText(moreDemandItemInfos.get(3).program[i*4+1].title);
						title3.setText(moreDemandItemInfos.get(3).program[i*4+2].title);
						title4.setText(moreDemandItemInfos.get(3).program[i*4+3].title);
						asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4].image, img1);
						asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+1].image, img2);
						asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+2].image, img3);
						asyImg.LoadImage(moreDemandItemInfos.get(3).program[i*4+3].image, img4);
					}
					// Rows are appended in order, so row i sits below row i - 1.
					ll_moredemand.addView(v);
				}
			}else if(moreDemandResponse != null && "no".equals(moreDemandResponse.status)){
				// A "no" status shows the server message; any other status leaves the grid empty.
				CommonUtil.makeToast(CustomerServiceActivity.this, moreDemandResponse.message);
			}
		}
		
	}
	
}
