/*
 * Shows a payment page from the "payment_url" extra in a WebView under a fixed title, keeping
 * every clicked link inside the same view. The left button finishes the activity with a slide-out
 * animation, and nothing is returned to the caller. onResume and onPause report to two analytics
 * services. onDestroy destroys the WebView and then releases CommonUtil's shared toast.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 易宝支付页面：打开团购订单的 "payment_url"，离开即关闭，不回传结果
 */
public class YeePayWebViewActivity extends SwipeBackActivity implements View.OnClickListener {
	Button buttonleft;
	TextView textViewtitle;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yeepaywebview);

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText("在线支付");

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL ourselves keeps the payment flow in this
				// WebView rather than an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("payment_url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			// Must follow finish so the exit uses these animations instead of the default
			// transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
		// Drops CommonUtil's shared Toast so the next makeToast call builds a new one.
		CommonUtil.freeToast();
	}
}
