/*
 * Shows a web page in a WebView under a title bar, taking both the page and the title from the
 * starting Intent's "url" and "title" extras. initBase finds the views and configures the WebView.
 * Links clicked inside the page load back into the same WebView. The back key steps back through
 * page history before leaving, and the left button closes the screen. onDestroy destroys the
 * WebView before the base class teardown runs.
 */
package com.belvenix.shakeshake;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.xiangyang.R;

/**
 * 便民服务网页：标题栏显示 "title"，下面的网页打开 "url"，页面里的链接仍在本页打开
 */
public class ServiceWebViewActivity extends BaseActivity implements View.OnClickListener {
	Button buttonleft;
	TextView textViewtitle;
	WebView webView;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_servicewebview;
	}

	@Override
	protected void initBase() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(getIntent().getStringExtra("title"));

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading the link here and returning true keeps navigation inside this WebView instead of
		// handing the URL to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finishCurrentActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			// Consuming the key stops the activity from finishing while page history remains; the
			// base handling runs only when canGoBack is false.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
