/*
 * Drives the news search and article screens through their views in Robolectric and checks what
 * they show and what they store. Each test opens an activity and types or clicks. It then asserts
 * on list rows, toasts, the next started activity, rows kept in backend.Store and web view state.
 * The @Before step clears the CollectionManager singleton so every test builds its collection
 * database on its own application. The static helpers search, results and items are shared by the
 * tests for entering a keyword and reading result or comment items.
 */
package com.belvenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvenix.bean.CollectionManager;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.response.NewsData;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.NewsDetialsActivity;
import com.belvenix.shakeshake.SearchActivity;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Search the news from the news tab, read an article, comment, collect, share, font size. */
public class SearchReadTest extends NewsBase {

	/**
	 * Runs before each test. getDeclaredField also returns non-public fields, so setAccessible is
	 * needed before set can write null into the static collectionManager field.
	 */
	@Before
	public void freshCollections() throws Exception {
		// the collection database is kept by a singleton made with the app of an earlier test
		Field f = CollectionManager.class.getDeclaredField("collectionManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Puts the keyword in the box and fires the search IME action, as the keyboard's search key
	 * would. It then calls idle() so callers assert on the state after the search has run.
	 */
	static void search(SearchActivity s, String keyword) {
		EditText et = (EditText) s.findViewById(R.id.et_search);
		et.setText(keyword);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	static PullToRefreshListView results(SearchActivity s) {
		return (PullToRefreshListView) s.findViewById(R.id.pulltorefresh_listview);
	}

	/** A field of each item of the list's adapter, header and footer rows left out. */
	static List<String> items(ListView list, String field) throws Exception {
		List<String> out = new ArrayList<String>();
		// Adapter positions include header and footer rows, so the loop starts after the headers
		// and stops before the footers. For example, one header, five items and one footer give a
		// count of 7, and only indices 1 to 5 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Reads the named public field of each item by reflection. getField throws
			// NoSuchFieldException if the item has no public field of that name, which fails the
			// test. String.valueOf turns a null value into the text null.
			out.add(String.valueOf(item.getClass().getField(field).get(item)));
		}
		return out;
	}

	@Test
	public void searchPagesAndANewKeywordStartsFromItsFirstPage() throws Exception {
		FrameActivity frame = open(FrameActivity.class);
		frame.findViewById(R.id.bt_search).performClick();
		SearchActivity s = (SearchActivity) next(frame);
		search(s, "襄阳");
		ListView list = results(s).getRefreshableView();
		assertEquals(5, rows(list));
		assertTrue(texts(list).contains("襄阳古城墙修缮工程全面完工"));
		pull(results(s), true);
		assertEquals(7, rows(list));
		assertTrue(items(list, "title").contains("汉江水质连续三年保持二类"));

		// The new keyword must restart paging. Appended results would leave 9 rows here instead of
		// the 2 asserted, in the order shown.
		search(s, "汉江");
		assertEquals(2, rows(list));
		assertEquals("[襄阳汉江大桥夜景亮化启用, 汉江水质连续三年保持二类]", items(list, "title").toString());
	}

	@Test
	public void pullingUpPastTheLastPageShowsTheEnd() throws Exception {
		SearchActivity s = open(SearchActivity.class);
		search(s, "襄阳");
		ListView list = results(s).getRefreshableView();
		pull(results(s), true); // page 2: the last rows
		pull(results(s), true); // page 3 is empty
		pull(results(s), true);
		assertEquals(7, rows(list));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, results(s).getMode());
		// The last adapter position is rendered directly through getView to read the end-of-list
		// text it carries.
		assertTrue(texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).contains("没有更多数据了"));
	}

	@Test
	public void emptyKeywordAndNoMatchShowTheCodesToasts() {
		SearchActivity s = open(SearchActivity.class);
		search(s, "  ");
		assertEquals("请输入查找内容~", toast());
		search(s, "火星探测");
		assertEquals("对不起，没有相关内容", toast());
		assertEquals(0, rows(results(s).getRefreshableView()));
	}

	@Test
	public void readCommentCollectShareAndFont() throws Exception {
		loggedIn();
		SearchActivity s = open(SearchActivity.class);
		search(s, "古城墙");
		ListView list = results(s).getRefreshableView();
		// Clicking at position getHeaderViewsCount() targets the first data row rather than a
		// header.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		NewsDetialsActivity d = (NewsDetialsActivity) next(s);
		// An article opened from search shows 搜索 in its title bar, and its web view loads the
		// article's detail URL.
		assertEquals("搜索", ((TextView) d.findViewById(R.id.textviewtitle)).getText().toString());
		assertEquals("http://media.example/news/101.html", shadowOf(page(d.findViewById(R.id.webview))).getLastLoadedUrl());
		loaded(d.findViewById(R.id.webview));
		ListView comments = (ListView) d.findViewById(R.id.lv_comment);
		assertTrue(items(comments, "message").containsAll(Arrays.asList("希望晚上也能开放。", "城墙修得真漂亮，周末去走走。")));

		((EditText) d.findViewById(R.id.et_content)).setText("城墙步道适合夜跑");
		press(d, R.id.btn_send);
		assertEquals("评论成功", toast());
		assertEquals("", ((EditText) d.findViewById(R.id.et_content)).getText().toString());
		// The sent comment must be stored under the article's gid, 101, the same id as in the
		// loaded URL.
		Map<String, Object> kept = backend.Store.where("news_comments", "message", "城墙步道适合夜跑").get(0);
		assertEquals("101", kept.get("gid"));

		press(d, R.id.btn_collection);
		assertEquals("收藏成功", toast());
		// A second detail activity is built from a copy of the first one's extras, so it shows the
		// same article again. Its first comment is the one just sent, and its star is the lit
		// drawable left by the earlier collect.
		NewsDetialsActivity d2 = show(NewsDetialsActivity.class, new Intent().putExtras(d.getIntent()));
		loaded(d2.findViewById(R.id.webview));
		assertEquals("opened again, the article shows the sent comment", "城墙步道适合夜跑", items((ListView) d2.findViewById(R.id.lv_comment), "message").get(0));
		ImageButton star = (ImageButton) d2.findViewById(R.id.btn_collection);
		assertEquals(R.drawable.ic_star_light, shadowOf(star.getDrawable()).getCreatedFromResId());

		press(d2, R.id.imagebuttonright);
		assertEquals("襄阳古城墙修缮工程全面完工", OnekeyShare.last.title);
		assertEquals("http://media.example/news/101.html", OnekeyShare.last.url);
		// Calls the share callback directly, as a completed share would, so the success toast can
		// be checked.
		OnekeyShare.last.callback.onComplete(null, 0, null);
		assertEquals("分享成功！", toast());

		press(d2, R.id.bt_font);
		// The font choices appear in a popup. Choosing large must dismiss it and set the web
		// view's text size to LARGER.
		PopupWindow font = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		font.getContentView().findViewById(R.id.bt_large).performClick();
		assertFalse(font.isShowing());
		assertEquals(WebSettings.TextSize.LARGER, page(d2.findViewById(R.id.webview)).getSettings().getTextSize());
	}

	@Test
	public void commentNeedsLoginTextAndAnArticle() {
		NewsData news = new NewsData();
		news.gid = "102";
		news.detail_url = "http://media.example/news/102.html";
		NewsDetialsActivity d = show(NewsDetialsActivity.class, new Intent().putExtra("data", news));
		((EditText) d.findViewById(R.id.et_content)).setText("好看");
		press(d, R.id.btn_send);
		assertEquals("请先登录再评论", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		((EditText) d.findViewById(R.id.et_content)).setText("   ");
		press(d, R.id.btn_send);
		assertEquals("请输入评论内容", toast());

		// Reuses the same NewsData with only gid cleared, so the missing id is the sole cause of
		// the refusal: the text is non-blank and the user is logged in.
		news.gid = null;
		NewsDetialsActivity noGid = show(NewsDetialsActivity.class, new Intent().putExtra("data", news));
		((EditText) noGid.findViewById(R.id.et_content)).setText("好看");
		press(noGid, R.id.btn_send);
		assertEquals("该内容不能评论", toast());
	}
}
