/*
 * Shows a swipeable series of web pages, one WebView per entry of the serializable "strURL" list
 * from the intent, opening at the "index" extra. initBase creates all the WebViews up front and
 * gives them to WebViewPagerAdapter. The adapter attaches a view when the pager asks for that page
 * and loads its link only on the first visit. Page changes switch swipe-back edge tracking, and
 * onDestroy detaches and destroys every WebView. Nothing is set up when the intent carries no
 * list.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CompereData;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class WebViewPagerActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String tag = "WebViewPagerActivity";
	Button buttonleft;
	TextView textViewtitle;
	List<Object> m_strURL;
	ViewPager viewpage;
	List<WebView> m_List;
	WebViewPagerAdapter webViewPagerAdapter;
	SwipeBackLayout mSwipeBackLayout;
	int index;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_webviewpager;
	}

	@Override
	protected void initBase() {
		 // instantiateItem later casts each entry to CompereData, so the list has to contain only
		 // CompereData objects.
		 m_strURL = (List<Object>) getIntent().getSerializableExtra("strURL");
		index = getIntent().getIntExtra("index", 0);
		if (m_strURL != null) {
			m_List = new ArrayList<WebView>();
			mSwipeBackLayout = getSwipeBackLayout();
			buttonleft = (Button) findViewById(R.id.buttonleft);
			buttonleft.setVisibility(View.VISIBLE);
			buttonleft.setOnClickListener(this);
			textViewtitle = (TextView) findViewById(R.id.textviewtitle);
			textViewtitle.setText(R.string.title_activity_webviewpager);
			viewpage = (ViewPager) findViewById(R.id.viewpage);

			// Builds one WebView per entry, none loaded yet; loading waits for instantiateItem.
			for (int i = 0; i < m_strURL.size(); i++) {
				WebView w = new WebView(this);
				w.getSettings().setJavaScriptEnabled(true);
				w.setWebChromeClient(new WebChromeClient());
				w.setWebViewClient(new WebViewPagerClient());
				w.setVerticalScrollBarEnabled(false);
				m_List.add(w);
			}

			webViewPagerAdapter = new WebViewPagerAdapter(m_List);
			viewpage.setAdapter(webViewPagerAdapter);
			viewpage.setOnPageChangeListener(onPageChangeListener);
			// Called after the listener is attached. ViewPager clamps an index past the end to the
			// last page.
			viewpage.setCurrentItem(index);
		}
	};

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int i) {
			NBSEventTraceEngine.onPageSelectedEnter(i, this);
			// 只有第一页允许边缘滑动返回
			if (i == 0) {
				mSwipeBackLayout.setEdgeTrackingEnabled(1);
			} else {
				mSwipeBackLayout.setEdgeTrackingEnabled(0);
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view.getId() == R.id.buttonleft) {
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onDestroy() {
		// m_List is null when the intent had no list, so the guard skips cleanup then. Each
		// WebView is removed from its pager parent before destroy().
		if (m_List != null) {
			for (WebView w : m_List) {
				if (w.getParent() instanceof ViewGroup) {
					((ViewGroup) w.getParent()).removeView(w);
				}
				w.destroy();
			}
			m_List.clear();
		}
		super.onDestroy();
	}

	public class WebViewPagerAdapter extends PagerAdapter {
		List<WebView> ivList;

		public WebViewPagerAdapter(List<WebView> ls) {
			ivList = ls;
		}

		@Override
		public int getCount() {
			return (ivList == null) ? 0 : ivList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The WebView stays in ivList with its loaded page, so coming
			// back to the page reattaches it without reloading.
			if (ivList != null) {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.removeView(ivList.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (ivList == null)
				return null;

			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(ivList.get(position));
			WebView webView = ivList.get(position);
			// getUrl() is null until a load has started, which makes this the first-visit check.
			// position indexes both ivList and m_strURL, which have the same size.
			String url = webView.getUrl();
			if (url == null) {
				url = ((CompereData) m_strURL.get(position)).link_content;
				webView.loadUrl(url);
			}

			return ivList.get(position);
		}
	}

	public class WebViewPagerClient extends WebViewClient {

		/**
		 * Each WebView has its own client, and this field is never reset to null. So each page
		 * shows the loading dialog only for its first page start.
		 */
		Dialog progressDialog = null;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (progressDialog == null) {
				progressDialog = LoadingDialog
						.createLoadingDialog(WebViewPagerActivity.this);
				progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Later page finishes dismiss the same dialog again, which has no further effect.
			progressDialog.dismiss();
		}
	}
}
