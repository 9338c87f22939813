package com.belvenix.shakeshake;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.x5web.lib.utils.X5WebView;

/**
 * 不带分享的网页页面：标题栏显示"title"，加载"url"
 */
public class WebViewNoShareActivity extends BaseActivity implements View.OnClickListener {

	X5WebView webview;
	Button buttonleft;
	TextView textViewtitle;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_webviewnoshare;
	}

	@Override
	protected void initBase() {
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		if (!TextUtils.isEmpty(title)) {
			textViewtitle.setText(title);
		} else {
			textViewtitle.setText(R.string.title_activity_web_view);
		}

		webview = (X5WebView) findViewById(R.id.webview);
		WebSettings ws = webview.getSettings();
		ws.setSupportZoom(true);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyClient());
		// 调用方不带url时只显示空白页
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finishCurrentActivity();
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
		webview.loadUrl("about:blank");
		webview.stopLoading();
		super.onDestroy();
	}

	/**
	 * 每次加载显示一个加载框，页面完成时关闭
	 */
	public class MyClient extends WebViewClient {
		Dialog progressDialog = null;

		@Override
		public void onPageStarted(WebView view, String s, Bitmap bitmap) {
			super.onPageStarted(view, s, bitmap);
			if (progressDialog == null) {
				progressDialog = LoadingDialog.createLoadingDialog(WebViewNoShareActivity.this);
				progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String s) {
			super.onPageFinished(view, s);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			CommonUtil.makeToast(WebViewNoShareActivity.this, R.string.no_network);
		}
	}
}
