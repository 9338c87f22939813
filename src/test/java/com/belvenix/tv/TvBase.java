package com.belvenix.tv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.baidu.cyberplayer.core.BVideoView;
import com.belvenix.AppTest;
import com.belvenix.xiangyang.R;

/** What the TV tests do as the user's finger. */
public abstract class TvBase extends AppTest {

	/** Taps the item at the adapter's position (a list's header counts as position 0), as a finger does. */
	static void tap(AdapterView<?> list, int position) {
		Adapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		settle();
	}

	/** The position of the first item whose view shows the text, waiting for a slow first answer. */
	static int find(AdapterView<?> list, String text) {
		for (int tries = 0; tries < 50; tries++) {
			if (position(list, text) >= 0)
				return position(list, text);
			settle();
		}
		throw new AssertionError(text + " not in the list");
	}

	/** The position of the first item whose view shows the text; -1 if none does. */
	static int position(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(text))
				return i;
		}
		return -1;
	}

	/** The latest toast shows the text (waiting for a slow first answer). */
	static void assertToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
		assertEquals(text, toast());
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	static void scrollToEnd(AbsListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		cameToRest(list);
	}

	/** The tab's child fragment of the given class (MediaFragment's pages). */
	static <T extends Fragment> T page(FragmentActivity frame, Class<T> type) {
		for (Fragment tab : frame.getSupportFragmentManager().getFragments())
			if (tab.isAdded())
				for (Fragment f : tab.getChildFragmentManager().getFragments())
					if (type.isInstance(f))
						return type.cast(f);
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The stream the player was given, once its event thread has handed it over. */
	static String stream(Activity player) throws InterruptedException {
		for (int i = 0; i < 40 && video(player).getVideoPath() == null; i++)
			Thread.sleep(50);
		return video(player).getVideoPath();
	}

	/** The Baidu player view inside the player screen. */
	static BVideoView video(Activity player) {
		return (BVideoView) ((ViewGroup) player.findViewById(R.id.view_holder)).getChildAt(0);
	}
}
