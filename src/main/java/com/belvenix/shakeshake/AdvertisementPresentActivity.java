/*
 * Screen listing the prizes of one task, whose id and name arrive as the intent extras task_id and
 * task_name. onCreate reads the extras and builds the title and an empty list bound to
 * LiveShakeAdapter. It then starts GetPresentInfoTask, which posts cflag, tid and the current time
 * in milliseconds to the prize endpoint. On "ok" it appends the returned prizes to presentDatas
 * and refreshes the adapter; on "no" it shows the server's message.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ADShakePrizeData;
import com.belvenix.response.ADShakePrizeResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AdvertisementPresentActivity extends SwipeBackActivity implements
		OnClickListener {

	private static final String tag = "AdvertisementPresentActivity";

	Button buttonleft;
	TextView textViewtitle;
	Button buttonright;
	ListView listView;

	ADShakePrizeResponse adShakePrizeResponse;
	List<ADShakePrizeData> presentDatas;
	LiveShakeAdapter liveShakeAdapter;
	private AsyncImageLoader asyImg;
	
	/**
	 * task_id is sent as tid in the request and task_name becomes the title; either is null if the
	 * extra was not supplied.
	 */
	String task_id, task_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisementpresent);
		Intent intent = getIntent();
		task_id = intent.getStringExtra("task_id");
		task_name = intent.getStringExtra("task_name");
		// initView must run before the task starts, because onPostExecute appends to presentDatas
		// and notifies liveShakeAdapter, both created there.
		initView();
		new GetPresentInfoTask().execute();
	}

	public void initView() {
		asyImg = new AsyncImageLoader();
		presentDatas = new ArrayList<ADShakePrizeData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		// INVISIBLE rather than GONE keeps the right button's space in the layout, so the title
		// stays centred between the two buttons.
		buttonright.setVisibility(View.INVISIBLE);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(task_name);
		// The title is constrained between the left and right buttons and its text centred, so
		// long task names do not overlap them.
		LayoutParams lp = (LayoutParams)textViewtitle.getLayoutParams();
		lp.addRule(RelativeLayout.LEFT_OF,R.id.buttonright);
		lp.addRule(RelativeLayout.RIGHT_OF,R.id.buttonleft);
		textViewtitle.setLayoutParams(lp);
		textViewtitle.setGravity(Gravity.CENTER);
		listView = (ListView) findViewById(R.id.listView);
		liveShakeAdapter = new LiveShakeAdapter();
		listView.setAdapter(liveShakeAdapter);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
	}

	private class GetPresentInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(AdvertisementPresentActivity.this);
			progressDialog.show();
			// A new empty response per run, filled in the background and read in onPostExecute.
			adShakePrizeResponse = new ADShakePrizeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// time_str is the current epoch time in milliseconds as text, so each request carries
			// a different value.
			String presentJSON = "cflag="
					+ ProfileUtil.get_Flag(AdvertisementPresentActivity.this)
					+ "&source=yaoyiyao&tid=" + task_id
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String presentString = WAPIUtil.postParam(
					"http://shake.tvportal.example/hd/api.php/shakegg/getprize", presentJSON);
			WAPIUtil.convertSingleObject(adShakePrizeResponse,
					presentString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (adShakePrizeResponse != null && "ok".equals(adShakePrizeResponse.status)) {
				// Results are appended to the existing list; since the task runs once from
				// onCreate, the list starts empty.
				presentDatas.addAll(Arrays.asList(adShakePrizeResponse.data));
				liveShakeAdapter.notifyDataSetChanged();
			}else if (adShakePrizeResponse != null && "no".equals(adShakePrizeResponse.status)) {
				CommonUtil.makeToast(AdvertisementPresentActivity.this, adShakePrizeResponse.message);
			}
		}
	}

	public class LiveShakeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// presentDatas is set in initView before the adapter is attached, so the null branch
			// covers only an adapter used before that.
			if (presentDatas == null) {
				return 0;
			} else {
				return presentDatas.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LiveShakeAdapter.ViewHolder mViewHolder;
			if (view == null) {
				// A row layout is inflated only when no recycled view is given; its four child
				// views are cached in a ViewHolder stored in the tag.
				mViewHolder = new ViewHolder();
				view = LayoutInflater.from(AdvertisementPresentActivity.this)
						.inflate(R.layout.liveshake_list_item, null);
				mViewHolder.imageViewPic = (ImageView) view
						.findViewById(R.id.imageViewPic);
				mViewHolder.textViewPresentNum = (TextView) view
						.findViewById(R.id.textViewPresentNum);
				mViewHolder.textViewPresentName = (TextView) view
						.findViewById(R.id.textViewPresentName);
				mViewHolder.textViewPresentLeft = (TextView) view
						.findViewById(R.id.textViewPresentLeft);
				view.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}

			asyImg.LoadImage(
					presentDatas.get(position).img,
					mViewHolder.imageViewPic);
			// level is shown in the number view, and the remaining count gets a "剩余:" prefix, so
			// num "5" displays as "剩余:5".
			mViewHolder.textViewPresentNum.setText(presentDatas.get(position).level);
			mViewHolder.textViewPresentName.setText(presentDatas.get(position).prize_name);
			mViewHolder.textViewPresentLeft.setText("剩余:"
					+ presentDatas.get(position).num);

			return view;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewPresentNum;
			public TextView textViewPresentName;
			public TextView textViewPresentLeft;
		}
	}
}
