/*
 * Displays a page in the web library's WebView, with a title bar and a share button. initBase
 * reads the url, title, heading and share data from the starting Intent, then sets up the title
 * bar, the share button and the WebView. The share button calls showShare, which passes those same
 * fields to the one-key share dialog. MyClient shows a loading dialog while a page loads and a
 * toast on load errors. The lifecycle methods forward pause, resume and teardown to the WebView.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvenix.base.BaseActivity;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.x5web.lib.utils.X5WebView;

/**
 * 通用网页页面：加载"url"，标题栏显示"fenlei"（分类）或"title"，右上角分享。
 * 推送通知打开时图片、摘要放在"image"、"news_title"里，这里两套都读。
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	X5WebView webview;
	Button buttonleft;
	ImageButton buttonright;
	TextView textViewtitle;

	private String url;
	private String title;
	private String imgUrl;
	private String description;
	private String fenlei;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	protected void initBase() {
		ShareSDK.initSDK(this);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		fenlei = getIntent().getStringExtra("fenlei");
		imgUrl = getIntent().getStringExtra("imgUrl");
		// Falls back from "imgUrl" to "image", and below from "description" to "news_title", so
		// either naming of the extras fills the same fields.
		if (imgUrl == null) {
			imgUrl = getIntent().getStringExtra("image");
		}
		description = getIntent().getStringExtra("description");
		if (description == null) {
			description = getIntent().getStringExtra("news_title");
		}

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(this);
		// initShareButton is protected so subclasses can replace it; WebViewNoShareActivity
		// overrides it with an empty body.
		initShareButton();

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		// The heading prefers "fenlei", then "title", then the default string resource;
		// TextUtils.isEmpty treats an empty extra the same as a missing one.
		if (!TextUtils.isEmpty(fenlei)) {
			textViewtitle.setText(fenlei);
		} else if (!TextUtils.isEmpty(title)) {
			textViewtitle.setText(title);
		} else {
			textViewtitle.setText(R.string.title_activity_web_view);
		}
		// The title text is hidden only when "isShowTitle" is explicitly false; a missing extra
		// keeps it visible.
		if (!getIntent().getBooleanExtra("isShowTitle", true)) {
			textViewtitle.setVisibility(View.GONE);
		}

		webview = (X5WebView) findViewById(R.id.webview);
		WebSettings ws = webview.getSettings();
		ws.setSupportZoom(true);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyClient());
		// 推送内容没有 redirect_url 时不带任何参数，只显示空白页
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	/**
	 * 右上角分享按钮
	 */
	protected void initShareButton() {
		buttonright = (ImageButton) findViewById(R.id.imagebuttonright);
		buttonright.setImageResource(R.drawable.icon_share);
		buttonright.setOnClickListener(this);
		// 推送时传 isshare=true，其余调用方不传，默认可分享
		if (!getIntent().getBooleanExtra("isshare", true)) {
			buttonright.setVisibility(View.GONE);
		}
	}

	/**
	 * 分享标题、链接、图片和摘要；摘要为空时用标题
	 */
	private void showShare() {
		// A null title or url is replaced by an empty string before being handed to the share
		// builder.
		String shareTitle = title == null ? "" : title;
		String shareUrl = url == null ? "" : url;
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(shareTitle);
		oks.setTitleUrl(shareUrl);
		oks.setText(TextUtils.isEmpty(description) ? shareTitle : description);
		oks.setUrl(shareUrl);
		oks.setImageUrl(imgUrl == null ? "" : imgUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finishCurrentActivity();
		} else if (id == R.id.imagebuttonright) {
			showShare();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
	}

	@Override
	protected void onDestroy() {
		// Loading a blank page and stopping clears the displayed page and halts any load in
		// progress before the WebView is released.
		webview.loadUrl("about:blank");
		webview.stopLoading();
		webview.destroy();
		super.onDestroy();
	}

	/**
	 * 每次加载显示一个加载框，页面完成或出错时关闭
	 */
	public class MyClient extends WebViewClient {
		/**
		 * Holds the dialog for the current load. A non-null value means one is already showing, so
		 * repeated onPageStarted calls during redirects do not stack a second dialog.
		 */
		Dialog progressDialog = null;

		@Override
		public void onPageStarted(WebView view, String s, Bitmap bitmap) {
			super.onPageStarted(view, s, bitmap);
			if (progressDialog == null) {
				progressDialog = LoadingDialog.createLoadingDialog(WebViewActivity.this);
				progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String s) {
			super.onPageFinished(view, s);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Reset to null so the next page load creates a fresh dialog.
			progressDialog = null;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Every load error reported here shows the same no-network toast, whatever the error
			// code.
			CommonUtil.makeToast(WebViewActivity.this, R.string.no_network);
		}
	}
}
