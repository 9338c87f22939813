package com.belvenix.news;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ThreadPoolExecutor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvenix.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** What the news tests do as the user's finger and the browser engine. */
public abstract class NewsBase extends AppTest {

	/** Settles, also waiting out the AsyncTasks still at work in the background (a slow answer). */
	static void idle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		do {
			settle();
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
	}

	static <T extends Activity> T show(Class<T> screen, Intent intent) {
		T activity = open(screen, intent);
		idle();
		return activity;
	}

	/** The screen the given one started, opened, its loading done; null if none. */
	static Activity next(Activity from) {
		Activity a = follow(from);
		idle();
		return a;
	}

	static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Pulls the list down (or up, where its mode shows the footer), as a drag past the edge ends. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void pull(PullToRefreshBase ptr, boolean up) throws Exception {
		if (up ? !ptr.getMode().showFooterLoadingLayout() : !ptr.getMode().showHeaderLoadingLayout())
			return;
		PullToRefreshBase.OnRefreshListener2 listener = field(ptr, PullToRefreshBase.class, "mOnRefreshListener2");
		if (up)
			listener.onPullUpToRefresh(ptr);
		else
			listener.onPullDownToRefresh(ptr);
		later(1000);
		idle();
	}

	/** The platform WebView inside an X5 WebView. */
	static WebView page(View x5) {
		return (WebView) ((ViewGroup) x5).getChildAt(0);
	}

	/** The page in the X5 WebView has loaded. */
	static void loaded(View x5) {
		WebView page = page(x5);
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		idle();
	}
}
