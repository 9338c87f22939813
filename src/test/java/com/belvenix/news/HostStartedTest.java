/*
 * Opens screens directly with the extras their callers pass and checks what each lists and where
 * its taps and back key lead: hot news read from the news_hot table, programmes of kind "juchang",
 * and the message reminders. Most expected rows come from the Store seed; the reminders are
 * checked against three fixed titles.
 */
package com.belvenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.shakeshake.HotNewsActivity;
import com.belvenix.shakeshake.NewsActivity;
import com.belvenix.shakeshake.SpecialNewsActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.xiangyang.R;

/** The screens the host starts with their callers' extras: hot news, the golden theatre list, message reminders. */
public class HostStartedTest extends NewsBase {

	@Test
	public void hotNewsListsTheStandInsItemsAndOpensThem() {
		// IntentUtil.showActivity(31) from a tab starts it with GOTOTYPE 1
		HotNewsActivity hot = show(HotNewsActivity.class, new Intent().putExtra("GOTOTYPE", 1));
		ListView list = (ListView) hot.findViewById(R.id.listView);
		// The count matches the news_hot rows one to one, so this list has no extra header or
		// footer rows.
		assertEquals(backend.Store.table("news_hot").size(), list.getAdapter().getCount());
		assertTrue(texts(list).contains("热点：襄阳高铁东站客流创新高"));
		// Position 0 is the first hot item; its url and title are passed on to the web page.
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(hot).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://media.example/hot/1.html", opened.getStringExtra("url"));
		assertEquals("热点：襄阳高铁东站客流创新高", opened.getStringExtra("title"));

		// Back on this screen starts FrameActivity.
		hot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(FrameActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goldenTheatreListOpensTheProgrammeAndTheBanner() {
		SpecialNewsActivity list = show(SpecialNewsActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// The first programme of kind juchang in Store order must be listed; the first data row,
		// past the headers, opens its link_content.
		Map<String, Object> first = backend.Store.where("programmes", "kind", "juchang").get(0);
		assertTrue(texts(rows).contains(first.get("title")));
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(first.get("link_content"), opened.getStringExtra("url"));
		// The page title is a fixed label, not the programme's own title.
		assertEquals("黄金剧场简介", opened.getStringExtra("title"));
		// the banner is the code's own sample
		list.findViewById(R.id.viewpagegallery).findViewById(0).performClick();
		// The banner page with view id 0 carries the title 新闻.
		assertEquals("新闻", shadowOf(list).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void messageRemindersShowTheSeededCityEvents() throws Exception {
		NewsActivity news = show(NewsActivity.class, new Intent());
		assertEquals("消息提醒", ((TextView) news.findViewById(R.id.textviewtitle)).getText().toString());
		// the route is the city activity list (an empty q): its three seeded events
		ListView list = (ListView) news.findViewById(R.id.listview);
		// Footer views are excluded so that only the event rows are counted.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("城市定向越野赛", "江边健步走", "端午包粽子")));
	}
}
