/*
 * Exercises the news tab as a user reaches it from the launcher: the splash hands over to
 * FrameActivity, whose first pager page holds a pull-to-refresh list with a banner carousel and a
 * notice line. Expected counts and titles come from the backend Store's contents table, sorted
 * newest first by newest, so the assertions follow whatever the seed holds. Pulls go through
 * NewsBase.pull, and waits go through idle and later; only the banner test sleeps in wall-clock
 * time. Further tests cover a lost network, screen recreation, a refused topic list and the header
 * carousel fragment on its own.
 */
package com.belvenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.HeadPictureFragment;
import com.belvenix.response.NewsResponse;
import com.belvenix.shakeshake.MainActivity;
import com.belvenix.shakeshake.SpecialSubjectActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Browse a news category from the app's start; a topic's list and the header carousel. */
public class BrowseTest extends NewsBase {

	/** The app from its launcher: the splash waits the ad's second, then the news tab. */
	static View firstCategory() {
		MainActivity splash = show(MainActivity.class, new Intent());
		// Advancing a second passes the splash's wait, so the frame activity has been started when
		// next reads it.
		later(1000);
		FrameActivity frame = (FrameActivity) next(splash);
		ViewPager tabs = (ViewPager) frame.findViewById(R.id.vp_tv);
		// Page 0 of the tab pager is the first category; its view is what the tests search by id.
		return ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		// Sorts in place, newest first, by comparing publishtime as strings, so the order is right
		// only while all times share one zero-padded format; for example "2015-06-08 10:00" comes
		// before "2015-06-07 09:00". A missing time becomes the string "null". The same list
		// object is returned.
		Collections.sort(rows, (a, b) -> String.valueOf(b.get("publishtime")).compareTo(String.valueOf(a.get("publishtime"))));
		return rows;
	}

	static int catRows(String catid) {
		// Counts every seeded content row of the category, which is what the list holds once fully
		// loaded.
		return backend.Store.where("contents", "catid", catid).size();
	}

	@Test
	public void bannerNoticesPagesAndATapOpenTheItem() throws Exception {
		View news = firstCategory();
		PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.listView);
		ListView list = ptr.getRefreshableView();
		// The first page of the category shows 8 rows.
		assertEquals(8, rows(list));

		// the banner turns on a 5 s timer (real time), its caption with it
		List<String> captions = new ArrayList<String>();
		// Banner captions are the recommended rows in newest-first order, so caption i belongs to
		// banner page i, and the radio group needs one dot per caption.
		for (Map<String, Object> row : newest(backend.Store.where("contents", "catid", "1")))
			if (Boolean.TRUE.equals(row.get("recommend")))
				captions.add((String) row.get("title"));
		assertEquals(captions.size(), ((RadioGroup) news.findViewById(R.id.radioGroup_head)).getChildCount());
		ViewPager banner = (ViewPager) news.findViewById(R.id.viewpagegallery);
		int shown = banner.getCurrentItem();
		assertEquals(captions.get(shown), text(news, R.id.tv_news_title));
		// Waits at most 15 s of wall clock, draining the main looper every 100 ms so the timer's
		// posted page change can run, and stops as soon as the page moves.
		for (long end = System.currentTimeMillis() + 15000; banner.getCurrentItem() == shown && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotEquals(shown, banner.getCurrentItem());
		assertEquals(captions.get(banner.getCurrentItem()), text(news, R.id.tv_news_title));

		// Pulling up loads the remaining rows, so the list then holds every row of category 1.
		pull(ptr, true);
		assertEquals(catRows("1"), rows(list));
		// The second pull up returns at once inside pull, because the mode no longer shows the
		// footer once all rows are in; the mode and count checks confirm this.
		pull(ptr, true);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		assertEquals(catRows("1"), rows(list));
		// Pulling down reloads the first page, back to 8 rows.
		pull(ptr, false);
		assertEquals(8, rows(list));

		// the notice line's notice (it turns with the banner's timer)
		news.findViewById(R.id.ll_notice).performClick();
		Intent notice = shadowOf((Activity) news.getContext()).getNextStartedActivity();
		// The notice's url must equal the detail_url of the news_notices row whose title the
		// intent carries.
		assertEquals(backend.Store.find("news_notices", "title", notice.getStringExtra("title")).get("detail_url"), notice.getStringExtra("url"));
		// The first data row sits right after the header views, so its position is the header
		// count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		WebViewActivity page = (WebViewActivity) next((Activity) news.getContext());
		// The page header shows the category name, while the item's title travels as the title
		// extra.
		assertEquals("要闻", ((TextView) page.findViewById(R.id.textviewtitle)).getText().toString());
		assertEquals(newest(backend.Store.where("contents", "catid", "1")).get(0).get("title"), page.getIntent().getStringExtra("title"));
		// The web view loaded exactly the url extra.
		assertEquals(page.getIntent().getStringExtra("url"), shadowOf(page(page.findViewById(R.id.webview))).getLastLoadedUrl());
	}

	@Test
	public void aPullShowsTheBannerThatTheServerNowGives() throws Exception {
		// four pictures, the last one shown; then the station takes one off and the list is pulled
		List<Map<String, Object>> rows = newest(backend.Store.where("contents", "catid", "1"));
		// Scans from the oldest row toward newer ones for the first unrecommended row; the loop
		// has no lower bound, so at least one such row must exist. Marking it adds one banner page
		// before the screen is built.
		Map<String, Object> added = null;
		for (int i = rows.size() - 1; added == null; i--)
			if (!Boolean.TRUE.equals(rows.get(i).get("recommend")))
				added = rows.get(i);
		added.put("recommend", true);
		View news = firstCategory();
		ViewPager banner = (ViewPager) news.findViewById(R.id.viewpagegallery);
		// Showing the last page and then removing the recommendation before the pull leaves the
		// current index at the edge of the smaller banner.
		banner.setCurrentItem(3);
		added.put("recommend", false);
		pull((PullToRefreshListView) news.findViewById(R.id.listView), false);

		List<String> captions = new ArrayList<String>();
		for (Map<String, Object> row : rows)
			if (Boolean.TRUE.equals(row.get("recommend")))
				captions.add((String) row.get("title"));
		// The adapter must shrink to the new caption count.
		assertEquals(captions.size(), banner.getAdapter().getCount());
		// Banner pages use their position as view id; the tapped page's title must match the
		// caption at the current index, so that index must be valid for the new list.
		banner.findViewById(banner.getCurrentItem()).performClick();
		Intent opened = shadowOf((Activity) news.getContext()).getNextStartedActivity();
		assertEquals(captions.get(banner.getCurrentItem()), opened.getStringExtra("title"));
	}

	@Test
	public void noNetworkShowsTheCodesToast() throws Exception {
		View news = firstCategory();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network tells the app's connectivity check that nothing is connected.
		shadowOf(cm).setActiveNetworkInfo(null);
		PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.listView);
		pull(ptr, false);
		assertEquals("网络不可用，请检查网络设置", toast());
		pull(ptr, true);
		assertEquals("网络不可用，请检查网络设置", toast());
		// Neither failed pull changes the 8 rows already shown.
		assertEquals(8, rows(ptr.getRefreshableView()));
	}

	@Test
	public void newsListComesBackWhenTheSystemRecreatesTheScreen() {
		MainActivity splash = show(MainActivity.class, new Intent());
		later(1000);
		// Builds the frame from the intent the splash started, through setup, so the test holds
		// the controller that recreate needs.
		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		idle();
		// a crash in the background kills the app on a device
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects uncaught exceptions instead of letting them end the run; the old handler is
		// restored in finally so later tests see the usual one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			frame.recreate();
			idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// The list of crashes doubles as the failure message.
		assertEquals(crashes.toString(), 0, crashes.size());
		ListView list = ((PullToRefreshListView) frame.get().findViewById(R.id.listView)).getRefreshableView();
		assertEquals(8, rows(list));
	}

	@Test
	public void aPullEndsWhenTheServerRefusesTheList() {
		// Category id 999 makes the server refuse the list, hence the failure toast right after
		// opening.
		SpecialSubjectActivity topic = show(SpecialSubjectActivity.class,
				new Intent().putExtra("url", "http://news-api.example:8080/v1/getcontentlist.php?id=999&vs=1").putExtra("title", "专题"));
		assertEquals("获取新闻失败...", toast());
		PullToRefreshListView ptr = (PullToRefreshListView) topic.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.listView);
		// setRefreshing(false) enters the refreshing state without scrolling; after a second and
		// an idle, the list must have left that state.
		ptr.setRefreshing(false);
		later(1000);
		idle();
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void topicListOpensItsItems() {
		SpecialSubjectActivity topic = show(SpecialSubjectActivity.class,
				new Intent().putExtra("url", "http://news-api.example:8080/v1/getcontentlist.php?id=2&vs=1").putExtra("title", "本地专题"));
		assertEquals("本地专题", ((TextView) topic.findViewById(R.id.textviewtitle)).getText().toString());
		View sub = topic.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		// A topic list hides the notice line.
		assertEquals(View.GONE, sub.findViewById(R.id.ll_notice).getVisibility());
		ListView list = ((PullToRefreshListView) sub.findViewById(R.id.listView)).getRefreshableView();
		// The topic list shows every row of category 2.
		assertEquals(catRows("2"), rows(list));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		WebViewActivity page = (WebViewActivity) next(topic);
		// The opened page keeps the topic title passed in.
		assertEquals("本地专题", ((TextView) page.findViewById(R.id.textviewtitle)).getText().toString());
	}

	@Test
	public void headerCarouselOpensTheTappedPicture() {
		List<NewsResponse> heads = new ArrayList<NewsResponse>();
		// The two heads differ only in their number, so the asserts can tell which one opened.
		for (String n : new String[] { "1", "2" }) {
			NewsResponse h = new NewsResponse();
			h.title = "头图" + n;
			h.photo = "http://media.example/head/" + n + ".jpg";
			h.detail_url = "http://media.example/head/" + n + ".html";
			heads.add(h);
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HeadPictureFragment head = new HeadPictureFragment(heads);
		// commitNow attaches the fragment synchronously, so its view exists right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, head).commitNow();
		settle();
		assertEquals(2, ((RadioGroup) head.getView().findViewById(R.id.radioGroup_head)).getChildCount());
		ViewGroup pager = (ViewGroup) head.getView().findViewById(R.id.viewpagegallery);
		// Pages carry their position as view id; id 1 is the second head.
		pager.findViewById(1).performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://media.example/head/2.html", opened.getStringExtra("url"));
		assertEquals("头图2", opened.getStringExtra("title"));
		// The tap started exactly one activity.
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
