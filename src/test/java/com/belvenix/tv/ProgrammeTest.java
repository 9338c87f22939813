/*
 * Tests the programme list screens by tapping rows and checking the intents that the taps start.
 * tapRow taps the row showing a text and returns the started intent, which the shadow records
 * without running it. assertPage checks that an intent opens WebViewActivity with the given url
 * and title extras. host() puts a fragment into a plain FragmentActivity, so that the fragment
 * versions of the lists are checked the same way as the activities.
 */
package com.belvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belvenix.myfragment.ProgramFragment;
import com.belvenix.myfragment.ProgramSuggestionListFragment;
import com.belvenix.shakeshake.DemandActivity;
import com.belvenix.shakeshake.GoldenProgramActivity;
import com.belvenix.shakeshake.JuShuoHaoKanActivity;
import com.belvenix.shakeshake.MicroCommunityDetailActivity;
import com.belvenix.shakeshake.ProgramActivity;
import com.belvenix.shakeshake.ProgramSuggestionActivity;
import com.belvenix.shakeshake.ProgramSuggestionDetailActivity;
import com.belvenix.shakeshake.ProgramSuggestionListActivity;
import com.belvenix.shakeshake.VideoViewPlayingActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.xiangyang.R;

/** The programme screens the host starts: guide, golden theatre, 鞠说好看, reviews, the placeholder on-demand screen. */
public class ProgrammeTest extends TvBase {

	/** Taps the row showing the text and returns what it started. */
	static Intent tapRow(Activity screen, ListView list, String text) {
		tap(list, find(list, text));
		return shadowOf(screen).getNextStartedActivity();
	}

	static void assertPage(Intent page, String url, String title) {
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));
		assertEquals(title, page.getStringExtra("title"));
	}

	static FragmentActivity host(Fragment f) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its views exist, and settle then lets its
		// data load.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		settle();
		return host;
	}

	@Test
	public void guidePagesAndOpensIntroduction() throws Exception {
		ProgramActivity guide = open(ProgramActivity.class);
		ListView list = (ListView) guide.findViewById(R.id.listViewProgram);
		find(list, "襄阳新闻");
		// Only the first page of five is loaded, so the sixth programme isn't listed yet.
		assertEquals("five a page", -1, position(list, "体育新干线"));
		scrollToEnd(list);
		assertEquals("the last page: no more loading", 0, list.getFooterViewsCount());
		assertPage(tapRow(guide, list, "体育新干线"), "http://media.example/prog/6.html", "节目简介");

		FragmentActivity host = host(new ProgramFragment());
		ListView inFragment = (ListView) host.findViewById(R.id.listViewProgram);
		assertPage(tapRow(host, inFragment, "百姓关注"), "http://media.example/prog/2.html", "节目简介");
	}

	@Test
	public void goldenTheatreAndJuShuoOpenTheirIntroductions() throws Exception {
		Activity golden = open(GoldenProgramActivity.class);
		ListView list = (ListView) golden.findViewById(R.id.listViewGoldenProgram);
		// The golden-theatre list leaves out the 鞠说好看 rows, which only its own screen shows.
		assertEquals(-1, position(list, "鞠说好看：本周新剧"));
		assertPage(tapRow(golden, list, "黄金剧场：古城往事"), "http://media.example/prog/8.html", "黄金剧场简介");
		Activity jushuo = open(JuShuoHaoKanActivity.class);
		list = (ListView) jushuo.findViewById(R.id.listViewGoldenProgram);
		assertPage(tapRow(jushuo, list, "鞠说好看：本周新剧"), "http://media.example/prog/9.html", "鞠说好看简介");
	}

	@Test
	public void reviewsAreTheProgrammeForumsThreads() throws Exception {
		Activity reviews = open(ProgramSuggestionListActivity.class);
		ListView list = (ListView) reviews.findViewById(R.id.listView);
		find(list, "小区门口的路灯坏了一个月");
		// Threads of other forums must not show among the reviews.
		assertEquals("not a programme forum", -1, position(list, "今天摇到了二十积分"));
		Intent thread = tapRow(reviews, list, "建议增加本地新闻的时长");
		assertEquals(MicroCommunityDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("2", thread.getStringExtra("tid"));
		assertEquals("101", thread.getStringExtra("fid"));

		FragmentActivity host = host(new ProgramSuggestionListFragment());
		thread = tapRow(host, (ListView) host.findViewById(R.id.listView), "今晚的新闻直播间讲了什么？");
		assertEquals("1", thread.getStringExtra("tid"));

		// the columns list shows its rows' numbers; a row opens the reviews
		Activity columns = open(ProgramSuggestionActivity.class);
		// Rows of the columns list show their numbers, so the row is found by the text "4".
		Intent next = tapRow(columns, (ListView) columns.findViewById(R.id.listView), "4");
		assertEquals(ProgramSuggestionListActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = open(ProgramSuggestionDetailActivity.class);
		ListView rows = (ListView) detail.findViewById(R.id.pulltorefresh_listview);
		assertTrue(position(rows, "0") >= 0 && position(rows, "9") >= 0);
	}

	@Test
	public void placeholderOnDemandShowsNoticeTabsAndPlaysItsStream() throws Exception {
		DemandActivity demand = open(DemandActivity.class);
		// The wait lets the delayed notice toast show.
		later(1000);
		assertToast("功能完善中,敬请期待！");
		assertTrue(texts(demand).containsAll(Arrays.asList("第一现场", "第五现场", "深圳新闻联播20140321")));
		Intent play = tapRow(demand, (ListView) demand.findViewById(R.id.listViewLive), "深圳新闻联播20140321");
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://live.example/live/Gm65w7e/hls/rm75c70_sd.m3u8", play.getDataString());
	}
}
