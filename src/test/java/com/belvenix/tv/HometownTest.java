/*
 * Tests the hometown-channels screen, which is reached through the services tab's grid. hometown()
 * opens it from the frame and reports window focus; the first test drives the letter strip and
 * then taps a city's first channel, and the second checks the live address built from the screen's
 * token. firstTile and scrollTarget both scan ll_moredemand for the TextView that holds the city's
 * name: scrollTarget returns that view's top, and firstTile takes the channel row that follows it
 * as the next child.
 */
package com.belvenix.tv;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.junit.Test;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.shakeshake.HometownChannelActivity;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

/** The hometown channels, from the services tab. */
public class HometownTest extends TvBase {

	static HometownChannelActivity hometown() {
		FrameActivity frame = open(FrameActivity.class);
		// The wait puts the tap outside the 300 ms after the frame opens.
		later(400);
		click(frame, R.id.imageViewbb5);
		AdapterView<?> services = (AdapterView<?>) frame.findViewById(R.id.service_gridview);
		// find gives the position of the grid item that shows the text, and tap performs that
		// item's click.
		tap(services, find(services, "家乡台"));
		HometownChannelActivity home = (HometownChannelActivity) follow(frame);
		home.onWindowFocusChanged(true); // as the system reports once the laid-out window has focus
		return home;
	}

	/** The first channel tile of the city. */
	static View firstTile(Activity home, String city) {
		ViewGroup cities = (ViewGroup) home.findViewById(R.id.ll_moredemand);
		for (int i = 0; i < cities.getChildCount(); i++)
			if (cities.getChildAt(i) instanceof TextView && city.equals(((TextView) cities.getChildAt(i)).getText().toString()))
				return cities.getChildAt(i + 1).findViewById(R.id.imageViewDemand1);
		throw new AssertionError(city);
	}

	@Test
	public void stripMovesToCityAndTileGetsItsLiveAddress() throws Exception {
		HometownChannelActivity home = hometown();
		ViewGroup strip = (ViewGroup) home.findViewById(R.id.ll_sortindex);
		// The strip has one child for each letter, A to Z.
		assertEquals(26, strip.getChildCount());
		// This is the y of the middle of the fourteenth cell (index 13, N), at 13.5/26 of the
		// strip's height; with a height of 520 px, for example, n = 13.5 × 520 / 26 = 270.
		float n = (13 + 0.5f) * strip.getMeasuredHeight() / 26;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, n, 0));
		TextView bubble = (TextView) home.findViewById(R.id.textview_show);
		assertEquals("N", bubble.getText().toString());
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// The scroll must land on the top of the first city's name bar under N.
		assertEquals("the first city under N", scrollTarget(home, "南通"), home.findViewById(R.id.scrollView1).getScrollY());
		// Lifting the finger must hide the letter bubble again.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, n, 0));
		assertEquals(View.GONE, bubble.getVisibility());

		firstTile(home, "襄阳").performClick();
		settle();
		// The tile's click starts the player, and settle lets it happen before follow reads it.
		Activity player = follow(home);
		assertEquals("http://yao.hls.belvenix.com/live/Uk0XFzO/hls/Uk0XFzO_sd.m3u8", player.getIntent().getDataString());
		assertEquals("综合频道", player.getIntent().getStringExtra("title"));
		assertEquals("TV", player.getIntent().getStringExtra("type"));
		assertEquals("126", player.getIntent().getStringExtra("fid"));
		assertEquals("230822", player.getIntent().getStringExtra("tid"));
	}

	/** The top of the city's name bar in the scrolling list. */
	static int scrollTarget(Activity home, String city) {
		ViewGroup cities = (ViewGroup) home.findViewById(R.id.ll_moredemand);
		for (int i = 0; i < cities.getChildCount(); i++)
			if (cities.getChildAt(i) instanceof TextView && city.equals(((TextView) cities.getChildAt(i)).getText().toString()))
				return cities.getChildAt(i).getTop();
		throw new AssertionError(city);
	}

	@Test
	public void liveAddressNeedsTheTokenAsTheAppBuildsIt() throws Exception {
		HometownChannelActivity home = open(HometownChannelActivity.class);
		String live = "http://player.belvenix.com/live.php?token=";
		// The token is URL-encoded into the query, as the app does it, and postLiveURL turns that
		// request into the stream's address.
		String token = home.getLiveURL("Uk0XFzO");
		assertEquals("http://tsl1.hls.belvenix.com/live/Uk0XFzO/hls/Uk0XFzO_sd.m3u8", WAPIUtil.postLiveURL(live + URLEncoder.encode(token, "UTF-8")));
	}
}
