/*
 * Checks the three web page screens. WebViewActivity loads its url extra and passes title, url,
 * image and text on to the share call. WebViewNoShareActivity, reached through IntentUtil code 43,
 * has no share button. WebViewPagerActivity pages through a list of CompereData, each page loading
 * its own link. Loaded urls are read from the platform WebView that page() takes out of the X5
 * view.
 */
package com.belvenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvenix.response.CompereData;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshake.WebViewNoShareActivity;
import com.belvenix.shakeshake.WebViewPagerActivity;
import com.belvenix.util.IntentUtil;
import com.belvenix.xiangyang.R;

/** The link pages: a page with share, one without, a host's pages swiped. */
public class LinkPagesTest extends NewsBase {

	@Test
	public void pageWithShareTakesTheCallersOrThePushsKeys() {
		// a news banner's extras
		WebViewActivity page = show(WebViewActivity.class, new Intent().putExtra("url", "http://media.example/news/101.html").putExtra("title", "古城墙完工")
				.putExtra("imgUrl", "http://media.example/news/101.jpg").putExtra("description", "城墙步道重新开放"));
		assertEquals("古城墙完工", title(page));
		assertEquals("http://media.example/news/101.html", shadowOf(page(page.findViewById(R.id.webview))).getLastLoadedUrl());
		// Pressing the share button fills OnekeyShare.last, whose fields hold what the page passed
		// on.
		press(page, R.id.imagebuttonright);
		assertEquals("古城墙完工", OnekeyShare.last.title);
		assertEquals("http://media.example/news/101.html", OnekeyShare.last.url);
		assertEquals("http://media.example/news/101.jpg", OnekeyShare.last.imageUrl);
		assertEquals("城墙步道重新开放", OnekeyShare.last.text);

		// a push notification's extras
		WebViewActivity push = show(WebViewActivity.class, new Intent().putExtra("image", "http://media.example/push/1.jpg")
				.putExtra("url", "http://media.example/push/1.html").putExtra("title", "台风预警").putExtra("news_title", "今晚有大风").putExtra("isshare", true));
		// A push supplies the picture under "image" and the share text under "news_title", and
		// these values reach the share call.
		press(push, R.id.imagebuttonright);
		assertEquals("http://media.example/push/1.jpg", OnekeyShare.last.imageUrl);
		assertEquals("今晚有大风", OnekeyShare.last.text);
	}

	@Test
	public void gamesEntryOpensThePageWithoutShare() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Code 43 starts the games page, which next opens and lets load.
		IntentUtil.showActivity(host, 43);
		WebViewNoShareActivity page = (WebViewNoShareActivity) next(host);
		assertEquals("游戏", title(page));
		assertEquals("http://games.tv.example:7337/entertainment/entertainment.html", shadowOf(page(page.findViewById(R.id.webview))).getLastLoadedUrl());
		// A null here means the layout has no share button at all.
		assertNull(page.findViewById(R.id.imagebuttonright));
	}

	@Test
	public void hostPagesSwipeEachLoadingItsLink() {
		ArrayList<CompereData> hosts = new ArrayList<CompereData>();
		for (int i = 1; i <= 3; i++) {
			CompereData d = new CompereData();
			d.title = "主持人" + i;
			d.link_content = "http://media.example/host/" + i + ".html";
			hosts.add(d);
		}
		// index 1 selects the second host, so the pager starts on page 1, which shows host/2.
		WebViewPagerActivity pages = show(WebViewPagerActivity.class, new Intent().putExtra("strURL", hosts).putExtra("index", 1));
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpage);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("http://media.example/host/2.html", shown(pager));
		// Passing false skips the smooth scroll; settle lets the pager lay out page 2.
		pager.setCurrentItem(2, false);
		settle();
		assertEquals("http://media.example/host/3.html", shown(pager));
	}

	/** The link the page the pager shows loaded. */
	static String shown(ViewPager pager) {
		// ViewPager keeps neighbouring pages as children too, so the shown page is the child whose
		// left edge equals the scroll offset, not the child at the current index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX())
				return shadowOf(page((ViewGroup) child)).getLastLoadedUrl();
		}
		// Reached when no child lines up with the offset, for example in the middle of a scroll.
		throw new AssertionError("no page shown");
	}
}
