/*
 * Tests for the tip lists: the public UGCListActivity paged by pull-up, its failure toasts without
 * a network or a backend, MyUGCListActivity paged by scrolling with one tip's details, and the
 * login and ownership checks on the user's own tips. pullUp() calls the list's own refresh
 * listener, read by reflection, then advances time so both the answer and the list's end-of-data
 * message arrive. Each seeding step is guarded so the rows are added once.
 */
package com.belvenix.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.belvenix.response.NewsData;
import com.belvenix.shakeshake.MyUGCDetailActivity;
import com.belvenix.shakeshake.MyUGCListActivity;
import com.belvenix.shakeshake.NewsDetialsActivity;
import com.belvenix.shakeshake.UGCListActivity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Api;
import backend.Store;

/** Browse the tips; my tips and one tip's details. */
public class TipListTest extends UgcBase {

	/**
	 * The catid that the seeded contents use for the tip category.
	 */
	static final String TIPS = "17244";

	/**
	 * Calls the pull-up handler directly instead of dragging. The refreshable view inside the
	 * pull-to-refresh widget takes the new rows.
	 */
	static void pullUp(UGCListActivity list) throws Exception {
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = field(list, "onRefreshListener2");
		refresh.onPullUpToRefresh((PullToRefreshListView) list.findViewById(R.id.pulltorefresh_listview));
		later(1000); // the answer, then the list's 300 ms end-of-data message
	}

	@Test
	public void browseTipsInPagesAndOpenOne() throws Exception {
		// published tips in the tip category: the start area's list (8 a page) then has two pages
		if (Store.find("contents", "gid", "ugc-1") == null)
			for (int i = 1; i <= 8; i++)
				Store.insert("contents", Api.map("gid", "ugc-" + i, "catid", TIPS, "title", "网友报料第" + i + "条", "photo", "http://media.example/ugc/" + i + ".jpg",
						"publishtime", "2024-04-0" + i + " 08:00", "isspecial", "no", "specialName", ""));
		UGCListActivity list = open(UGCListActivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
		// pageOne is the adapter's count, headers and footers included, so the next check compares
		// counts taken the same way.
		int pageOne = rows.getAdapter().getCount();
		assertTrue(texts(list).contains("长虹路路灯不亮了"));
		pullUp(list);
		// The pull-up must add exactly two to that count.
		assertEquals(pageOne + 2, rows.getAdapter().getCount());

		rows.performItemClick(null, 2, 0);
		// peek leaves the intent queued so follow() can still start the detail screen from it.
		Intent detail = shadowOf(list).peekNextStartedActivity();
		assertEquals("新闻报料", detail.getStringExtra("fenlei"));
		assertEquals("长虹路路灯不亮了", ((NewsData) detail.getSerializableExtra("data")).title);
		assertTrue(follow(list) instanceof NewsDetialsActivity);
	}

	@Test
	public void tipListWithoutNetworkOrServer() throws Exception {
		UGCListActivity list = open(UGCListActivity.class);
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// The saved network info is put back after the no-network check, so the later pulls reach
		// the backend.
		shadowOf(cm).setActiveNetworkInfo(null);
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = field(list, "onRefreshListener2");
		refresh.onPullDownToRefresh((PullToRefreshListView) list.findViewById(R.id.pulltorefresh_listview));
		later(600);
		// A pull-down with no active network shows no_network once 600 ms of queued work has run.
		assertEquals(list.getString(R.string.no_network), toast());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		System.setProperty("backend.down", "true");
		try {
			pullUp(list);
			// With the backend down, the pull-up shows the error toast instead of adding rows.
			assertEquals("获取报料出错了~", toast());
		} finally {
			System.setProperty("backend.down", "false");
		}
		// the failed page doesn't block the next one: it loads more rows or ends the list
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
		int before = rows.getAdapter().getCount();
		int footers = rows.getFooterViewsCount();
		pullUp(list);
		// The test passes if either the row count or the footer count grows, covering both "more
		// rows" and "end of list".
		assertTrue(rows.getAdapter().getCount() > before || rows.getFooterViewsCount() > footers);
	}

	@Test
	public void myTipsInPagesAndOneTip() throws Exception {
		// the second seeded user's tips, more than a page
		if (Store.where("baoliao", "username", "13800000002").isEmpty())
			for (int i = 1; i <= 11; i++)
				Store.insert("baoliao", Api.map("tid", 1000 + i, "fid", "1", "uid", 2, "username", "13800000002", "nickname", "小李",
						"title", "我的第" + i + "条报料", "message", "报料内容" + i, "dateline", "2026-04-" + (10 + i) + " 10:00",
						"pics", java.util.Arrays.asList("http://media.example/ugc/p" + i + ".jpg"), "records", java.util.Collections.emptyList(),
						"videoaddr", "", "videothumb", "", "tel", "", "reply", i == 11 ? "记者已前往核实。" : ""));
		// Saving uid 2's login state and user name makes that user the logged-in one for this test
		// only.
		ProfileUtil.save_LoginState(context(), 2);
		ProfileUtil.save_UserName(context(), "13800000002");
		MyUGCListActivity mine = open(MyUGCListActivity.class);
		ListView rows = (ListView) mine.findViewById(R.id.listView);
		// The footer is left out of the count, so the first page shows 10 of the 11 tips, with the
		// newest first.
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		assertTrue(texts(mine).contains("我的第11条报料"));
		scrollToEnd(rows);
		// After the last page the adapter holds exactly the 11 tips and no footer.
		assertEquals(11, rows.getAdapter().getCount());

		// Row 0 is the eleventh tip, the only one with a reply, which the detail screen shows
		// after its reply prefix.
		rows.performItemClick(null, 0, 0);
		MyUGCDetailActivity detail = (MyUGCDetailActivity) follow(mine);
		List<String> shown = texts(detail);
		assertTrue(shown.contains("报料内容11"));
		assertTrue(shown.contains("回复：记者已前往核实。"));
	}

	@Test
	public void myTipsNeedTheUserAndTheirOwnTip() throws Exception {
		open(MyUGCListActivity.class);
		// Opened logged out, the list toasts a login request.
		assertEquals("请先登录", toast());
		loggedIn();
		// Tip 3 is not the logged-in user's, so the detail screen refuses it with a toast.
		open(MyUGCDetailActivity.class, new Intent().putExtra("tid", "3").putExtra("fid", "1").putExtra("type", 0));
		assertEquals("只能查看自己的报料", toast());
	}
}
