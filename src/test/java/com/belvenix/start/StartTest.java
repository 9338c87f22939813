/*
 * Drives the app in Robolectric from the package's launcher intent and checks what each screen
 * shows. launch() opens the splash, waits until it has scheduled its next screen, checks the ad
 * picture, moves the looper clock past the ad's duration and returns the frame screen that the
 * splash started. The tests build on that frame: they tap its bottom buttons, read the visible
 * texts, empty a backend table or set backend.down to reach the failure paths, and hand
 * notifications to the push callback to see where a tap on them leads. Each test that changes
 * shared backend state puts it back in a finally block, so that later tests see the full data even
 * when an assertion fails.
 */
package com.belvenix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.AppTest;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.HuDongFragment;
import com.belvenix.response.MemoryCache;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.MainActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.DbHelper;
import com.belvenix.xiangyang.R;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

/** The start: the launcher's splash, the five tabs, the push notification. */
public class StartTest extends AppTest {

	/** The app as its user starts it: the launcher activity, then the screen it opens after the ad's duration. */
	static FrameActivity launch() throws Exception {
		// The intent is resolved from the package's launcher entry, as the system would resolve
		// it, rather than built by hand.
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		MainActivity splash = open(MainActivity.class, launcher);
		// the splash holds its categories until 2 s have passed, then posts the next screen after the ad's duration
		waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		// the stand-in's picture (stubs/data/placeholder.png, 64 px), not the loading image
		assertEquals(64, ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.imageViewAd)).getDrawable()).getBitmap().getWidth());
		// Before the clock has moved past the ad's 1 s, nothing may be started; this checks that
		// the next screen really waits for the duration and isn't opened at once.
		assertNull("waits the ad's duration (1 s)", follow(splash));
		// Moving the clock by exactly the ad's duration runs the posted task; the cast below
		// throws ClassCastException if the splash started any screen other than the frame.
		later(1000);
		return (FrameActivity) follow(splash);
	}

	@Test
	public void launchShowsAdThenNewsTabWithCategories() throws Exception {
		// containsAll ignores order and extra texts; the list is put in the failure message so a
		// failing run shows what was on screen.
		List<String> texts = texts(launch());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("要闻", "本地", "民生", "汉江生态保护取得新成效", "本台新闻热线：12345678")));
	}

	/** Also the check that every screen of the start opens: the splash, the frame and its five tabs. */
	@Test
	public void eachTabShowsItsFirstData() throws Exception {
		FrameActivity frame = launch();
		// Row i goes with buttons[i]. The order ends on bb1, the news tab, so the last click
		// returns to the first tab; that is why the check at the end of the loop exempts i == 4.
		String[][] tabs = { { "新闻综合", "新闻栏目\t|\t点播" }, { "摇积分", "抽奖" }, { "城市马拉松等你来跑", "本台新闻往期回看" }, { "团购", "家乡台", "生活缴费" },
				{ "要闻", "汉江生态保护取得新成效" } };
		// bb4 is the community tab and bb5 the services tab, as the later tests use them.
		int[] buttons = { R.id.imageViewbb2, R.id.imageViewbb3, R.id.imageViewbb4, R.id.imageViewbb5, R.id.imageViewbb1 };
		for (int i = 0; i < tabs.length; i++) {
			// Each tap comes 400 ms after the last, past the 300 ms in which the frame ignores a
			// second tap (see the next test).
			later(400);
			click(frame, buttons[i]);
			List<String> texts = texts(frame);
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList(tabs[i])));
			// The news headline must be gone from each of the other four tabs, which shows that
			// the news tab is hidden and not just left underneath.
			assertTrue("one tab at a time: " + texts, i == 4 || !texts.contains("要闻"));
		}
	}

	@Test
	public void tabTapsWithin300msAndSingleBackAreIgnored() throws Exception {
		FrameActivity frame = launch();
		// This 400 ms separates the taps from the launch; the two clicks below have no clock move
		// between them.
		later(400);
		frame.findViewById(R.id.imageViewbb5).performClick();
		// This second tap falls inside the 300 ms window, so the services tab opened by bb5 stays
		// and the shake tab of bb3 never shows.
		frame.findViewById(R.id.imageViewbb3).performClick();
		settle();
		assertTrue(texts(frame).contains("团购"));
		assertTrue(!texts(frame).contains("摇积分"));
		later(2000);
		// The first back press only shows the toast and leaves the frame open; a second press with
		// no clock move between them finishes it.
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出摇一摇！", toast());
		assertTrue(!frame.isFinishing());
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(frame.isFinishing());
	}

	@Test
	public void communityNoticeOpensItsList() throws Exception {
		FrameActivity frame = launch();
		later(400);
		// The community tab holds the notice view that is clicked below.
		click(frame, R.id.imageViewbb4);
		// the news tab's list header has an ll_notice too
		for (Fragment tab : frame.getSupportFragmentManager().getFragments())
			if (tab instanceof HuDongFragment)
				tab.getView().findViewById(R.id.ll_notice).performClick();
		// follow returns the activity that the frame started.
		Activity list = follow(frame);
		assertEquals(DemandListActivity.class, list.getClass());
		assertTrue(texts(list).containsAll(Arrays.asList("本台新闻往期回看", "本台新闻 5月10日")));
	}

	@Test
	public void servicesAnswerNoShowsItsMessage() throws Exception {
		// rows is the live table and not a copy, so clearing it empties what the app gets; kept
		// holds the rows that the finally block puts back.
		List<Map<String, Object>> rows = backend.Store.table("services");
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(rows);
		rows.clear();
		try {
			FrameActivity frame = launch();
			later(400);
			click(frame, R.id.imageViewbb5);
			// With no service rows, the services tab answers with this toast instead of its grid.
			assertEquals("该地区暂未开通便民服务", toast());
		} finally {
			rows.addAll(kept);
		}
	}

	@Test
	public void splashStaysWithNoticeWhenCategoriesCannotBeHad() throws Exception {
		// With the cache empty, the splash can't fall back to categories stored by an earlier run.
		DbHelper.getDbUtils(context()).deleteAll(MemoryCache.class); // a first start: nothing cached yet
		// The property is cleared in the finally block, so later tests reach the backend again.
		System.setProperty("backend.down", "true");
		try {
			MainActivity splash = open(MainActivity.class);
			waitFor(() -> splash.findViewById(R.id.textView1).getVisibility() == View.VISIBLE);
			// Five seconds is well past the 2 s hold and the 1 s ad, so the null follow below
			// shows that the splash never moves on.
			later(5000);
			String notice = context().getString(R.string.no_titleinfo);
			assertEquals(notice, toast());
			TextView text = (TextView) splash.findViewById(R.id.textView1);
			assertEquals(View.VISIBLE, text.getVisibility());
			assertEquals(notice, text.getText().toString());
			assertNull(follow(splash));
		} finally {
			System.clearProperty("backend.down");
		}
	}

	@Test
	public void pushWithLinkOpensItInWebView() throws Exception {
		// The second push comes after the first is posted and before the first one's intent is
		// read, which shows that each notification keeps its own extras.
		Notification typhoon = push("台风预警", "今晚有大风", "{\"redirect_url\":\"http://media.example/push/typhoon.html\"}");
		// a later push doesn't change where an earlier notification leads
		push("暴雨预警", "明天有暴雨", "{\"redirect_url\":\"http://media.example/push/rain.html\"}");
		// getSavedIntent reads the intent wrapped in the PendingIntent without firing it.
		Intent tapped = shadowOf(typhoon.contentIntent).getSavedIntent();
		assertEquals("http://media.example/push/typhoon.html", tapped.getStringExtra("url"));
		WebViewActivity page = open(WebViewActivity.class, tapped);
		assertEquals("http://media.example/push/typhoon.html", shadowOf(webView(page)).getLastLoadedUrl());
		assertTrue(texts(page).contains("台风预警"));
	}

	@Test
	public void pushWithoutLinkOpensBareWebView() throws Exception {
		// An empty payload, JSON without redirect_url and malformed JSON must each give a
		// WebViewActivity intent with no extras, and the page then loads no URL.
		for (String custom : new String[] { "", "{\"key\":1}", "{not json" }) {
			Intent tapped = shadowOf(push("节目预告", "今晚八点", custom).contentIntent).getSavedIntent();
			assertEquals(WebViewActivity.class.getName(), tapped.getComponent().getClassName());
			assertNull(tapped.getExtras());
			assertNull(shadowOf(webView(open(WebViewActivity.class, tapped))).getLastLoadedUrl());
		}
	}

	/** Hands the push service's notification to the app; the notification the app posts. */
	static Notification push(String title, String content, String custom) {
		// The callback is called directly, as the push service would call it when a message
		// arrives.
		XGPushManager.getNotifactionCallback().handleNotify(new XGNotifaction(title, content, custom));
		List<Notification> posted = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The last of the manager's notifications is taken as the one this push posted; the title
		// check guards that choice.
		Notification last = posted.get(posted.size() - 1);
		assertEquals(title, shadowOf(last).getContentTitle());
		return last;
	}

	static WebView webView(Activity page) {
		// The WebView is the first child of the R.id.webview group, not the view with that id
		// itself.
		return (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
	}
}
