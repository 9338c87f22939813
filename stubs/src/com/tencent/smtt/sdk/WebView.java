// Stand-in for the X5 browser's WebView: a FrameLayout holding a platform WebView, which does the
// work; the X5 clients, settings and hit test results are wired to the platform ones.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebView extends FrameLayout {
	private final android.webkit.WebView mWebView;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new android.webkit.WebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebSettings getSettings() {
		return new WebSettings(mWebView.getSettings());
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public String getUrl() {
		return mWebView.getUrl();
	}

	public void stopLoading() {
		mWebView.stopLoading();
	}

	public void destroy() {
		mWebView.destroy();
	}

	public void onPause() {
		mWebView.onPause();
	}

	public void onResume() {
		mWebView.onResume();
	}

	public void pauseTimers() {
		mWebView.pauseTimers();
	}

	public void resumeTimers() {
		mWebView.resumeTimers();
	}

	/**
	 * Clears the views of the page, not the platform WebView itself.
	 */
	@Override
	public void removeAllViews() {
		mWebView.removeAllViews();
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		mWebView.setVerticalScrollBarEnabled(enabled);
	}

	/**
	 * A long press lands on the platform WebView; the listener is handed this X5 WebView.
	 */
	@Override
	public void setOnLongClickListener(final OnLongClickListener l) {
		mWebView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return l.onLongClick(WebView.this);
			}
		});
	}

	public HitTestResult getHitTestResult() {
		android.webkit.WebView.HitTestResult result = mWebView.getHitTestResult();
		return result == null ? null : new HitTestResult(result.getType(), result.getExtra());
	}

	public void setWebViewClient(final WebViewClient client) {
		mWebView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		mWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onShowCustomView(View view, final CustomViewCallback callback) {
				client.onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
					@Override
					public void onCustomViewHidden() {
						callback.onCustomViewHidden();
					}
				});
			}

			@Override
			public void onHideCustomView() {
				client.onHideCustomView();
			}
		});
	}

	public static class HitTestResult {
		public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
		public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

		private final int mType;
		private final String mExtra;

		HitTestResult(int type, String extra) {
			mType = type;
			mExtra = extra;
		}

		public int getType() {
			return mType;
		}

		public String getExtra() {
			return mExtra;
		}
	}
}
