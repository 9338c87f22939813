/*
 * Robolectric tests for the TV tab of FrameActivity. They cover live channels, on-demand
 * categories, radio and the player screen, and check the stream each player is handed, its title,
 * its comments, its ad and its orientation. Each test reaches a screen by tapping through the
 * TvBase helpers and reads the player's stream with stream(), which polls the BVideoView until it
 * has a path. failedLoadsShowTheirToasts changes the backend's categories table and the
 * backend.down system property, and undoes both in finally blocks so later tests see full data and
 * a working backend.
 */
package com.belvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvenix.myfragment.FMSubFragment;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.TVSubFragment;
import com.belvenix.network.HttpCallBack;
import com.belvenix.network.MyHttpUtils;
import com.belvenix.shakeshake.ChannelListActivity;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.VideoViewPlayingActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.xiangyang.R;

/** Live TV, on demand, radio and the player's full screen, from the TV tab. */
public class WatchTest extends TvBase {

	/**
	 * Runs later(400) before the click so the work queued in that time has run. The returned frame
	 * is the one page() searches for the tab's child fragments.
	 */
	static FrameActivity tvTab() {
		FrameActivity frame = open(FrameActivity.class);
		later(400);
		click(frame, R.id.imageViewbb2);
		return frame;
	}

	/**
	 * The found view is cast without a check. A wrong id throws ClassCastException, and a fragment
	 * with no view yet fails in getView().
	 */
	static AdapterView<?> view(android.support.v4.app.Fragment f, int id) {
		return (AdapterView<?>) f.getView().findViewById(id);
	}

	@Test
	public void liveTileOpensPlayerWithItsStreamTitleCommentsAndAd() throws Exception {
		// The nanoTime suffix makes the comment text unique for each run, so the contains() check
		// further down can only match the comment posted here. The callback ignores both outcomes,
		// and settle() lets the post finish before the tab loads.
		String said = "直播评论" + System.nanoTime();
		MyHttpUtils.comment(context(), new HttpCallBack() {
			public void onSuccess(String data) {
			}

			public void onFailure(String data) {
			}
		}, said, String.valueOf(UID), "2", USERNAME);
		settle();
		FrameActivity frame = tvTab();
		AdapterView<?> grid = view(page(frame, TVSubFragment.class), R.id.gridview);
		// containsAll ignores order and extra tiles, so the grid only needs to include these three
		// channels.
		assertTrue(texts(grid).containsAll(Arrays.asList("新闻综合", "公共生活", "科教影视")));
		tap(grid, find(grid, "公共生活"));

		Activity player = follow(frame);
		// stream() polls up to 40 times at 50 ms each, about 2 s. If no path is set by then it
		// returns null, which fails this equality.
		assertEquals("http://media.example/live/tv2.m3u8", stream(player));
		assertEquals("公共生活频道", title(player));
		ListView comments = (ListView) player.findViewById(R.id.listView);
		// Polls until the comment posted at the start shows in the player's list; assertTrue fails
		// if it never appears.
		assertTrue(waitFor(() -> texts(comments).contains(said)));
		// Position 0 of the comments adapter is the ad row, built with getView so it carries the
		// adapter's click listener. Clicking it must start WebViewActivity with the ad page in the
		// "url" extra.
		View ad = comments.getAdapter().getView(0, null, comments);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		Intent page = shadowOf(player).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://media.example/ad/summer.html", page.getStringExtra("url"));
	}

	@Test
	public void onDemandCategoryColumnEpisodesPageAndPlay() throws Exception {
		FrameActivity frame = tvTab();
		ListView categories = (ListView) view(page(frame, TVSubFragment.class), R.id.lv_tv);
		// Position 0 holds the live grid and is disabled. find() still skips it because its texts
		// never equal a category label.
		assertFalse("the live grid above the rows is no row to tap", categories.getAdapter().isEnabled(0));
		// texts() holds whole strings, so the tab-separated label must match the row text exactly.
		tap(categories, find(categories, "新闻栏目\t|\t点播"));

		ChannelListActivity columns = (ChannelListActivity) follow(frame);
		// The expected title has a space after the second tab that the row label lacks, so these
		// two strings are not interchangeable.
		assertEquals("新闻栏目\t|\t 点播", title(columns));
		assertTrue(texts(columns).containsAll(Arrays.asList("本台新闻", "每晚七点半播出", "百姓关注")));
		ListView columnList = (ListView) columns.findViewById(R.id.lv_channel);
		tap(columnList, find(columnList, "本台新闻"));

		DemandListActivity episodes = (DemandListActivity) follow(columns);
		ListView list = (ListView) episodes.findViewById(R.id.listViewDemandList);
		// find() waits here for the first page to load before rows are counted.
		find(list, "本台新闻 5月10日");
		// The first page shows 8 rows. The first scrollToEnd loads the rest, giving 10, and the
		// second adds nothing because the list ends at 10.
		assertEquals("one page of the stand-in's 8", 8, rows(list));
		scrollToEnd(list);
		assertEquals(10, rows(list));
		scrollToEnd(list);
		assertEquals("past the last page nothing more", 10, rows(list));
		tap(list, find(list, "本台新闻 5月1日"));

		Activity player = follow(episodes);
		// The tapped episode's tid travels in the player's intent alongside its stream and title.
		assertEquals("http://media.example/vod/4108.mp4", stream(player));
		assertEquals("本台新闻 5月1日", title(player));
		assertEquals("4108", player.getIntent().getStringExtra("tid"));
	}

	@Test
	public void failedLoadsShowTheirToasts() throws Exception {
		// the stand-in has no video categories: it answers "no"
		List<Map<String, Object>> categories = backend.Store.table("categories");
		// The removed rows are copied into a new list so the finally block still holds them to put
		// back.
		List<Map<String, Object>> video = new ArrayList<Map<String, Object>>(backend.Store.where("categories", "type", "video"));
		// With no video categories, the tab's on-demand load fails and shows this toast.
		categories.removeAll(video);
		try {
			tvTab();
			assertToast("获取电视点播信息失败");
		} finally {
			// The rows are restored even if the assertion fails, but they return at the end of the
			// table rather than at their old positions.
			categories.addAll(video);
		}
		// a category the stand-in doesn't have
		open(DemandListActivity.class, new Intent().putExtra("title", "点播").putExtra("tid", "999")
				.putExtra("url", "http://tvapi.example:8080/v1/getcontentlist.php?id=999").putExtra("type", "TV"));
		// Category 999 has no contents, so the list gets an empty answer and shows the empty-data
		// toast.
		assertToast("获取数据为空");
		// While backend.down is set, backend calls fail, so the column list shows its failure
		// toast. The property is cleared in finally.
		System.setProperty("backend.down", "true");
		try {
			open(ChannelListActivity.class, new Intent().putExtra("type", 0)
					.putExtra("categorylist", "http://tvapi.example:8080/v1/getcategorylist.php?parentid=11").putExtra("title", "新闻栏目"));
			assertToast("获取栏目列表失败");
		} finally {
			System.clearProperty("backend.down");
		}
	}

	@Test
	public void radioLiveAndOnDemandPlayWithoutPicture() throws Exception {
		FrameActivity frame = tvTab();
		// bt_audio switches the tab to its radio page, FMSubFragment, which page() then finds
		// among the tab's child fragments.
		click(frame, R.id.bt_audio);
		FMSubFragment fm = page(frame, FMSubFragment.class);
		AdapterView<?> grid = view(fm, R.id.gridview);
		tap(grid, find(grid, "交通广播"));
		Activity live = follow(frame);
		assertEquals("http://media.example/live/fm1038.m3u8", stream(live));
		assertEquals("交通广播", title(live));
		// Radio has no picture, so the video view stays INVISIBLE.
		assertEquals(View.INVISIBLE, video(live).getVisibility());
		// the picture is hidden: a tap on it shows or hides the controller
		View controller = ((ViewGroup) live.findViewById(R.id.controller_holder)).getChildAt(0);
		// Each tap on view_holder toggles the controller. It starts visible, so the first tap must
		// hide it (GONE) and the second show it again.
		live.findViewById(R.id.view_holder).performClick();
		assertEquals(View.GONE, controller.getVisibility());
		live.findViewById(R.id.view_holder).performClick();
		assertEquals(View.VISIBLE, controller.getVisibility());

		// The same fm fragment serves the on-demand radio categories; only intents are followed,
		// so the live player left open does not get in the way.
		ListView categories = (ListView) view(fm, R.id.lv_tv);
		tap(categories, find(categories, "新闻广播\t|\t点播"));
		Activity columns = follow(frame);
		ListView columnList = (ListView) columns.findViewById(R.id.lv_channel);
		tap(columnList, find(columnList, "早间新闻"));
		DemandListActivity episodes = (DemandListActivity) follow(columns);
		ListView list = (ListView) episodes.findViewById(R.id.listViewDemandList);
		tap(list, find(list, "早间新闻 5月10日"));
		Activity player = follow(episodes);
		assertEquals("http://media.example/aod/5001.mp3", stream(player));
		assertEquals("radio", player.getIntent().getStringExtra("type"));
		// An on-demand radio stream, marked by the "radio" type extra, also plays with the picture
		// hidden.
		assertEquals(View.INVISIBLE, video(player).getVisibility());
	}

	@Test
	public void fullScreenButtonAndBackSwitchOrientation() throws Exception {
		// The intent is built directly, with the extras the tab would pass, so the test does not
		// depend on tapping a tile.
		Intent intent = new Intent(context(), VideoViewPlayingActivity.class).setData(Uri.parse("http://media.example/live/tv1.m3u8"))
				.putExtra("title", "新闻综合频道").putExtra("type", "TV").putExtra("fid", "0").putExtra("tid", "1");
		VideoViewPlayingActivity player = open(VideoViewPlayingActivity.class, intent);
		// the system starts it as the manifest says; Robolectric doesn't apply screenOrientation itself
		player.setRequestedOrientation(context().getPackageManager().getActivityInfo(player.getComponentName(), 0).screenOrientation);
		// The full-screen button is the second child of the controller's first child. A change to
		// that layout makes this click land on another view.
		View full = ((ViewGroup) ((ViewGroup) player.findViewById(R.id.controller_holder)).getChildAt(0)).getChildAt(1);

		// The button toggles: the first click goes to full screen, the second back, and the third
		// to full screen again so Back can be checked.
		full.performClick();
		assertFullScreen(player, true);
		full.performClick();
		assertFullScreen(player, false);
		full.performClick();
		// In full screen, Back's ACTION_DOWN alone returns to portrait and keeps the player open.
		// The next Back needs DOWN then UP, because Activity's default handling finishes the
		// activity on key-up.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFullScreen(player, false);
		assertFalse(player.isFinishing());
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue("Back in portrait leaves the player", player.isFinishing());
	}

	/**
	 * Checks four things together: the requested orientation, the comment list, the comment bar
	 * (GONE in full screen, VISIBLE otherwise) and FLAG_FULLSCREEN on the window.
	 */
	static void assertFullScreen(Activity player, boolean full) {
		assertEquals(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		int shown = full ? View.GONE : View.VISIBLE;
		assertEquals(shown, player.findViewById(R.id.listView).getVisibility());
		assertEquals(shown, player.findViewById(R.id.view_comment).getVisibility());
		assertEquals(full, (player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
