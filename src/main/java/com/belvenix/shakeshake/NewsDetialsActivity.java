/*
 * Shows a news article, taken from a NewsData intent extra, in an X5 web view, together with a
 * comment bar, a collection toggle, a share sheet and an optional font-size popup. initBase first
 * builds the views and the popup, then reads the intent extras and marks the collection state, and
 * only then loads the detail URL. Each finished page load reveals the comment bar and fetches
 * comments into the list that backs the comment adapter. The share and collection actions read the
 * url, title, imgUrl, description and fenlei fields captured in initBase. The lifecycle callbacks
 * pause, resume and tear down the web view.
 */
package com.belvenix.shakeshake;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belvenix.adapter.CommentListAdapter;
import com.belvenix.base.BaseActivity;
import com.belvenix.bean.CollectionManager;
import com.belvenix.callback.CommentClickListener;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.NoScrollListView;
import com.belvenix.network.HttpCallBack;
import com.belvenix.network.MyHttpUtils;
import com.belvenix.response.MCommentData;
import com.belvenix.response.MCommentResponse;
import com.belvenix.response.NewsData;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.view.CommentView;
import com.belvenix.xiangyang.R;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.x5web.lib.utils.X5WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NewsDetialsActivity extends BaseActivity implements
		OnClickListener, PlatformActionListener {

	/**
	 * Tag for the log calls made in MyClient.
	 */
	private static final String TAG = "WebViewActivity";
	X5WebView webview;
	Button buttonleft;
	private NoScrollListView lv_comment;
	private List<MCommentData> list;
	private CommentListAdapter adapter;

	private Resources mRes;
	private CommentView commentView;

	/**
	 * Stays null when the "data" extra is missing or cannot be cast; in that case no URL is loaded
	 * and comment sending and fetching are refused.
	 */
	private NewsData newsData;
	private String url;
	private String imgUrl;
	private String description;
	private String title;
	private String fenlei;
	/**
	 * Read from the intent with a default of false; onPageFinished uses it to decide whether to
	 * reveal bt_font.
	 */
	private boolean fontSettingEnabled;
	TextView textViewtitle;
	private ImageButton buttonright;
	private ImageButton bt_font;
	private WebSettings ws;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_news_details;
	}

	@Override
	protected void initBase() {
		// Assigned before initView because the comment adapter built there, and every later toast
		// and listener, uses activity as its context.
		activity = this;
		initView();
		initPopWindow();

		// A failed cast is caught and shown as a toast; newsData then stays null and the block
		// below is skipped, leaving an empty page.
		try {
			newsData = (NewsData) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
			CommonUtil.makeToast(activity, "传递数据解析出错~");
		}

		if (newsData != null) {
			url = newsData.detail_url;
			title = newsData.title;
			fenlei = getIntent().getStringExtra("fenlei");
			imgUrl = newsData.photo;
			description = newsData.summary;
			// Defaults to true, so the title bar is hidden only when the caller passes false
			// explicitly.
			boolean isShowTitle = getIntent().getBooleanExtra("isShowTitle", true);
			fontSettingEnabled = getIntent().getBooleanExtra("fontSettingEnabled", false);
			if (!isShowTitle) {
				textViewtitle.setVisibility(View.GONE);
			}

			// 是否已收藏
			if (CollectionManager.getInstance(this).hasData(url)) {
				commentView.setCollected(true);
			}
			// Loading starts the MyClient callbacks, which drive the loading dialog and the
			// comment fetch.
			webview.loadUrl(url);
		}
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {

		super.onNewIntent(intent);
		// Later getIntent() calls return the new intent; nothing in this method reloads the page
		// or rereads the extras.
		setIntent(intent);

	}

	@SuppressLint("NewApi")
	public void initView() {
		// ShareSDK is initialised here, once per creation, before showShare can be reached from
		// the share button.
		ShareSDK.initSDK(this);
		mRes = this.getApplication().getResources();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (ImageButton) findViewById(R.id.imagebuttonright);
		buttonright.setImageResource(R.drawable.icon_share);
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		lv_comment = (NoScrollListView) findViewById(R.id.lv_comment);
		commentView = (CommentView) findViewById(R.id.view_comment);

		list = new ArrayList<MCommentData>();
		adapter = new CommentListAdapter(list, activity, R.layout.listview_item_comment);
		lv_comment.setAdapter(adapter);

		// The title shows the category passed as "fenlei" and otherwise falls back to the default
		// title string; TextUtils.isEmpty already covers the null case.
		fenlei = getIntent().getStringExtra("fenlei");
		if (fenlei != null && !TextUtils.isEmpty(fenlei)) {
			textViewtitle.setText(fenlei);
		} else {
			textViewtitle.setText(R.string.title_activity_web_view);
		}

		webview = (X5WebView) findViewById(R.id.webview);
		ws = webview.getSettings();
		// 支持缩放
		ws.setSupportZoom(true);
		ws.setDomStorageEnabled(true);
		// 支持js
		ws.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new MyChrome());
		webview.setWebViewClient(new MyClient());

		// 长按图片时打开图片详情
		webview.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				com.tencent.smtt.sdk.WebView.HitTestResult result = ((com.tencent.smtt.sdk.WebView) v)
						.getHitTestResult();
				if (null == result)
					return false;
				int type = result.getType();
				if (type == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE
						|| type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					String imgurl = result.getExtra();
					Intent intent = new Intent(activity,
							PictureDetailActivity.class);
					String[] strOrig = new String[] { imgurl };
					intent.putExtra("pics", strOrig);
					intent.putExtra("id", 0);
					intent.putExtra("title", "");
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
				// Returning false in every case leaves the long press unconsumed, so the web
				// view's own handling still runs.
				return false;
			}
		});
		bt_font = (ImageButton) findViewById(R.id.bt_font);
		bt_font.setOnClickListener(this);
		commentView.setCommentClickListener(commentListener);
	}

	/**
	 * Places the popup at the button's screen x, and at its screen y minus ScreenUtil.dp2px of
	 * 250; for example, a button at y 1800 with dp2px returning 750 gives a popup top at 1050.
	 */
	private void showPopUp(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - ScreenUtil.dp2px(NewsDetialsActivity.this, 250.0F));
	}

	/**
	 * Built once in initPopWindow and reused for every font button press.
	 */
	private PopupWindow popupWindow;

	private void initPopWindow() {
		View popView = LayoutInflater.from(NewsDetialsActivity.this).inflate(R.layout.popwindow_web_font_setting, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popView.findViewById(R.id.bt_largest).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		popView.findViewById(R.id.bt_large).setOnClickListener(
				fontSizeClickListener);
		popView.findViewById(R.id.bt_middle).setOnClickListener(
				fontSizeClickListener);
		popView.findViewById(R.id.bt_small).setOnClickListener(
				fontSizeClickListener);
		popView.findViewById(R.id.bt_largest).setOnClickListener(
				fontSizeClickListener);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Maps the four popup buttons to WebSettings.TextSize values (largest to LARGEST, large to
	 * LARGER, middle to NORMAL, small to SMALLER); any other id only dismisses the popup.
	 */
	OnClickListener fontSizeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_largest:
					webview.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
					break;
				case R.id.bt_large:
					webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
					break;
				case R.id.bt_middle:
					webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
					break;
				case R.id.bt_small:
					webview.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
					break;
			}
			popupWindow.dismiss();
		}
	};

	// 评论点击事件处理
	CommentClickListener commentListener = new CommentClickListener() {

		@Override
		public void onSendClick() {
			// Comments are tied to the article gid, so without newsData or a gid the send is
			// refused with a toast.
			if (newsData != null && newsData.gid != null) {
				commentView.sendComment(activity, newsData.gid);
			} else {
				CommonUtil.makeToast(activity,
						mRes.getString(R.string.toast_content_not_comment));
			}
		}

		@Override
		public void onCollectionClick() {
			// Toggles by URL: the first tap saves url, imgUrl, title, description and fenlei, and
			// a second tap deletes the entry by url. A null or empty url only shows a toast.
			if (url != null && url.length() != 0) {
				if (!CollectionManager.getInstance(activity).hasData(url)) {
					CollectionManager.getInstance(activity).saveData(url,
							imgUrl, title, description, fenlei);
					commentView.setCollected(true);
					CommonUtil.makeToast(activity, mRes
							.getString(R.string.toast_collect_success));
				} else {
					CollectionManager.getInstance(activity).deleteData(url);
					commentView.setCollected(false);
					CommonUtil.makeToast(activity, mRes
							.getString(R.string.toast_collect_cancel));
				}
			} else {
				CommonUtil.makeToast(activity,
						mRes.getString(R.string.toast_content_not_collect));
			}

		}
	};

	/**
	 * Fetches comments for the article gid and replaces the list contents on success. Any
	 * exception during parsing is caught and ignored, so the previous comments stay on screen.
	 */
	private void getCommentData() {
		if (newsData != null && newsData.gid != null) {
			MyHttpUtils.getComment(activity, new HttpCallBack() {
				@Override
				public void onSuccess(String data) {
					try {
						MCommentResponse response = new MCommentResponse();
						WAPIUtil.convertSingleObject(response, data);
						// An empty data array leaves the old list untouched; a null data array
						// throws here and lands in the same catch.
						if (response != null && response.data.length > 0) {
							list.clear();
							list.addAll(Arrays.asList(response.data));
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(String data) {
					CommonUtil.makeToast(activity, mRes
							.getString(R.string.toast_comment_getlist_failure));
				}
			}, newsData.gid, false);
		}
	}

	/**
	 * Nulls in title, imgUrl, url and description are replaced with "" in the fields themselves,
	 * so after a share a later collection tap sees an empty url rather than null.
	 */
	private void showShare() {

		if (this.title == null) {
			this.title = "";
		}

		if (this.imgUrl == null) {
			this.imgUrl = "";
		}

		if (this.url == null) {
			this.url = "";
		}
		if (this.description == null) {
			this.description = "";
		}

		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(this.title);
		oks.setTitleUrl(this.url);

		// The share text is the title, or the description when the title is empty.
		if (TextUtils.isEmpty(this.title)) {
			oks.setText(this.description);
		} else {
			oks.setText(this.title);
		}

		oks.setUrl(this.url);
		oks.setComment("我是测试评论文本");
		oks.setImageUrl(this.imgUrl);
		oks.setUrl(this.url);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(this.url);
		// The customize callback rewrites the text for Sina Weibo only; this activity receives the
		// result callbacks that show the toasts.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.setCallback(this);
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the title-bar back button, the share button and the font button by view id.
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finishCurrentActivity();
		} else if (id == R.id.imagebuttonright) {
			showShare();
		} else if (id == R.id.bt_font) {
			showPopUp(v);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers here is paired with resumeTimers in onResume; resume runs the two calls in
		// the reverse order of pause.
		webview.onPause();
		webview.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.resumeTimers();
		webview.onResume();
	}

	@Override
	protected void onDestroy() {
		// The web view is blanked, stopped and stripped of child views before destroy(), and all
		// of this happens before super.onDestroy.
		webview.loadUrl("about:blank");
		webview.stopLoading();
		webview.removeAllViews();
		webview.destroy();
		super.onDestroy();
	}

	/**
	 * This and the two methods below are the PlatformActionListener results for showShare; each
	 * one only shows a toast.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		CommonUtil.makeToast(this, "分享取消！");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		CommonUtil.makeToast(this, "分享成功！");
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		CommonUtil.makeToast(this, "分享错误！");
	}

	/**
	 * For Sina Weibo the text becomes title + shake_alter_content + url; for example, title "T"
	 * and url "u" give "T", then the prefix string, then "u". By the time this runs, showShare has
	 * already turned a null url into "", so the null branch only appends nothing.
	 */
	private class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) {
				String detialUrl;
				if (url == null) {
					url = "";
					detialUrl = "";
				} else {
					detialUrl = getString(R.string.shake_alter_content) + url;
				}
				paramsToShare.setText(title + detialUrl);
			}

		}

	}

	/**
	 * Handles full-screen web content by swapping the web view out of its parent for the custom
	 * view, and swapping it back on hide; myView and myCallback record what is currently shown.
	 */
	public class MyChrome extends WebChromeClient {
		private View myView = null;
		private IX5WebChromeClient.CustomViewCallback myCallback = null;

		@Override
		public void onShowCustomView(View view,
				IX5WebChromeClient.CustomViewCallback customViewCallback) {
			super.onShowCustomView(view, customViewCallback);
			// If a callback is already held, that callback is told the view is hidden and then
			// cleared, and no further view is added.
			if (this.myCallback != null) {
				this.myCallback.onCustomViewHidden();
				this.myCallback = null;
			} else {
				ViewGroup parent = (ViewGroup) webview.getParent();
				parent.getClass().getName();
				parent.removeView(webview);
				parent.addView(view);
				this.myView = view;
				this.myCallback = customViewCallback;

			}
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			Thread.currentThread().getId();
			if (this.myView != null) {
				if (this.myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				// myView's parent is the container that held the web view, so the web view goes
				// back to the same place.
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(this.myView);
				parent.addView(webview);
				myView = null;
			}
		}

	}

	/**
	 * Shows a loading dialog from page start until page finish, and reports load errors with a
	 * toast.
	 */
	public class MyClient extends WebViewClient {
		Dialog progressDialog = null;

		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			super.onPageStarted(webView, s, bitmap);

			// Redirects can fire onPageStarted several times, but the null check means only one
			// dialog is created per load.
			if (progressDialog == null) {
				progressDialog = LoadingDialog.createLoadingDialog(NewsDetialsActivity.this);
				progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Every finished page reveals the comment bar, and the font button when enabled, and
			// fetches comments again. This includes redirects and error pages.
			commentView.setVisibility(View.VISIBLE);
			if (fontSettingEnabled) {
				findViewById(R.id.bt_font).setVisibility(View.VISIBLE);
			}

			getCommentData();

			// The dialog is cleared after dismissal so that the next page start creates a fresh
			// one.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
			// Only logs the URL; the base class decides whether the web view handles the load.
			Log.i(TAG, "shouldOverrideUrlLoading = " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String discription, String failingUrl) {
			super.onReceivedError(view, errorCode, discription, failingUrl);
			Log.e(TAG, "onReceivedError");
			webview.loadUrl("");
			CommonUtil.makeToast(NewsDetialsActivity.this,
					R.string.no_network);
		}
	}

}
