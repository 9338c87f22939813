/*
 * Shows one of the user's own submissions: type 0 is a news tip, any other type an anti-fraud
 * report. onCreate reads tid, fid and type from the intent, then fetches the detail from the
 * endpoint for that type. On an "ok" reply with data, showDetail fills in the text and builds a
 * view for each picture and voice clip, plus the video thumbnail and the reply when present. Each
 * built view carries its URL in its tag for its click listener: pictures open
 * ShopDetailPicActivity, clips go to any app that plays audio, and the video opens
 * MyShowVideoPlayActivity.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MyUGCDetailResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 我的报料详情：type 0 为报料，1 为反诈骗举报。显示标题、内容、图片、语音、视频和回复。
 */
public class MyUGCDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	Button buttonleft;
	TextView textViewtitle;
	TextView textViewTitle;
	TextView textViewName;
	TextView textViewTime;
	TextView textViewContent;
	TextView textViewReply;
	LinearLayout ll_picture;
	LinearLayout ll_record;
	LinearLayout ll_video;

	String tid;
	String fid;
	/**
	 * 0 when the intent has no "type" extra; it picks both the title and the request URL.
	 */
	int type;

	/**
	 * Replaced in onPreExecute before each request, filled in the background, then read by
	 * showDetail.
	 */
	MyUGCDetailResponse myUGCDetailResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myugcdetail);
		initView();
		// Runs after initView, since the request needs tid, fid and type and its result fills the
		// views found there.
		new GetMyUGCDetailTask().execute();
	}

	public void initView() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		type = intent.getIntExtra("type", 0);

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(type == 0 ? "报料详情" : "举报详情");

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewReply = (TextView) findViewById(R.id.textViewReply);
		ll_picture = (LinearLayout) findViewById(R.id.ll_picture);
		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/**
	 * 显示报料内容及附件
	 */
	public void showDetail() {
		textViewTitle.setText(myUGCDetailResponse.data.title);
		// Only null falls back to username; an empty nickname is shown as is.
		if (myUGCDetailResponse.data.nickname != null) {
			textViewName.setText(myUGCDetailResponse.data.nickname);
		} else {
			textViewName.setText(myUGCDetailResponse.data.username);
		}
		textViewTime.setText(myUGCDetailResponse.data.dateline);
		textViewContent.setText(myUGCDetailResponse.data.message);

		//图片
		if (myUGCDetailResponse.data.pics != null) {
			for (String pic : myUGCDetailResponse.data.pics) {
				ImageView imageView = new ImageView(this);
				// Each picture is full width and 200dp high, cropped to fill.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(this, 200));
				params.topMargin = ScreenUtil.dp2px(this, 8);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The tag holds the picture URL that onClickPicListener passes on.
				imageView.setTag(pic);
				imageView.setOnClickListener(onClickPicListener);
				// A new loader for each picture.
				new AsyncImageLoader().LoadImage(pic, imageView);
				ll_picture.addView(imageView);
			}
		}

		//语音
		if (myUGCDetailResponse.data.records != null) {
			for (int i = 0; i < myUGCDetailResponse.data.records.length; i++) {
				Button button = new Button(this);
				// Clips are numbered from 1, e.g. "语音1", "语音2".
				button.setText("语音" + (i + 1));
				button.setTag(myUGCDetailResponse.data.records[i]);
				button.setOnClickListener(onClickRecordListener);
				ll_record.addView(button);
			}
		}

		//视频
		if (myUGCDetailResponse.data.videoaddr != null && !"".equals(myUGCDetailResponse.data.videoaddr)) {
			// The video thumbnail view comes from the layout, and its section is made visible only
			// when there is a video address.
			ImageView imageView = (ImageView) findViewById(R.id.imageViewVideo);
			imageView.setTag(myUGCDetailResponse.data.videoaddr);
			imageView.setOnClickListener(onClickVideoListener);
			new AsyncImageLoader().LoadImage(myUGCDetailResponse.data.videothumb, imageView);
			ll_video.setVisibility(View.VISIBLE);
		}

		//回复
		if (myUGCDetailResponse.data.reply != null && !"".equals(myUGCDetailResponse.data.reply)) {
			textViewReply.setText("回复：" + myUGCDetailResponse.data.reply);
			textViewReply.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 点击图片显示大图
	 */
	View.OnClickListener onClickPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyUGCDetailActivity.this, ShopDetailPicActivity.class);
			// Opens the large-picture screen with type "shop".
			intent.putExtra("type", "shop");
			intent.putExtra("pic", (String) v.getTag());
			startActivity(intent);
		}
	};

	/*
	 * 语音播放
	 */
	View.OnClickListener onClickRecordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse((String) v.getTag()), "audio/*");
			startActivity(intent);
		}
	};

	/*
	 * 视频播放
	 */
	View.OnClickListener onClickVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyUGCDetailActivity.this, MyShowVideoPlayActivity.class);
			// The video URL goes as the intent data, which MyShowVideoPlayActivity plays.
			intent.setData(Uri.parse((String) v.getTag()));
			startActivity(intent);
		}
	};

	private class GetMyUGCDetailTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each request so old data is never shown.
			myUGCDetailResponse = new MyUGCDetailResponse();
			progressDialog = LoadingDialog.createLoadingDialog(MyUGCDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String httpUrl;
			String postParam = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(MyUGCDetailActivity.this)
					+ "&tid=" + tid
					+ "&fid=" + fid
					+ "&username=" + ProfileUtil.get_UserName(MyUGCDetailActivity.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis());

			// Type 0 uses the tip endpoint; every other value uses the anti-fraud one.
			if (type == 0) {
				httpUrl = WAPIUtil.WAPI_POST_MYUGCDETAIL_URL;
			} else {
				httpUrl = WAPIUtil.WAPI_POST_MYAGAINSTSWINDLEDETAIL_URL;
			}
			String postResult = WAPIUtil.postParam(httpUrl, postParam);
			WAPIUtil.convertSingleObject(myUGCDetailResponse, postResult);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Needs both an "ok" status and data, since showDetail reads data without checking it.
			if ("ok".equals(myUGCDetailResponse.status) && myUGCDetailResponse.data != null) {
				showDetail();
			} else if ("no".equals(myUGCDetailResponse.status)) {
				// Only "no" shows the server's message; any other failure just closes the dialog.
				CommonUtil.makeToast(MyUGCDetailActivity.this, myUGCDetailResponse.message);
			}
		}
	}
}
