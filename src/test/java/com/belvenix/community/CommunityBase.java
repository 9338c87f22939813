package com.belvenix.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.belvenix.AppTest;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.shakeshake.GalleryActivity;
import com.belvenix.shakeshake.MicrobarDetailFollowActivity;
import com.belvenix.xiangyang.R;

/** What the community tests do as the user: the community tab's tiles, lists, typing. A tall screen shows whole lists. */
@Config(qualifiers = "h1600dp")
public abstract class CommunityBase extends AppTest {

	/** Each test starts from the seed; no pictures chosen. */
	@Before
	public void seed() {
		backend.Store.reset();
		MicrobarDetailFollowActivity.imgPathList.clear();
	}

	/** The app's tab bar on the community tab; tile i (1..9) of HuDongFragment tapped; the screen it opens. */
	static Activity tile(int i) throws Exception {
		FrameActivity frame = open(FrameActivity.class);
		later(400);
		click(frame, R.id.imageViewbb4);
		int id = R.id.class.getField("ll_0" + i).getInt(null);
		frame.findViewById(id).performClick();
		settle();
		return follow(frame);
	}

	/** The texts on the screen once it is laid out. */
	static java.util.List<String> shown(Activity activity) {
		layout();
		return texts(activity);
	}

	/** Taps row position of the list (header rows count). */
	static void tap(android.widget.AbsListView list, int position) {
		layout();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Scrolls the list to its end and lets it come to rest there. */
	static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 2);
		layout();
		cameToRest(list);
	}

	/** A fragment shown in a plain host activity. */
	static <T extends Fragment> T show(T fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
		return fragment;
	}

	/** The screen the given one started, opened with a controller (to pause and resume it later). */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
		settle();
		return c;
	}

	/** In the album the screen opened: the first picture ticked, then "完成". */
	static void pickPicture(Activity from) throws Exception {
		Robolectric.setupContentProvider(Album.class, "media");
		GalleryActivity gallery = started(from, GalleryActivity.class).get();
		tap((GridView) gallery.findViewById(R.id.gridView), 0);
		click(gallery, R.id.buttonright);
		org.junit.Assert.assertTrue(gallery.isFinishing());
	}

	/** The device's media store: one picture, a copy of the stand-in's placeholder. */
	public static class Album extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			java.io.File pic = new java.io.File(getContext().getCacheDir(), "album1.png");
			try {
				java.nio.file.Files.copy(new java.io.File("stubs/data/placeholder.png").toPath(), pic.toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { pic.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
