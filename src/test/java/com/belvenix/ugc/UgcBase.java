package com.belvenix.ugc;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.EditText;

import com.belvenix.AppTest;
import com.belvenix.util.CommonUtil;

/** What the ugc tests share: a phone with an SD card, no draft left by an earlier test, and the host's parts (camera, gallery, dialogs). */
abstract class UgcBase extends AppTest {

	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as the splash screen (MainActivity) sets it
		CommonUtil.takephotopath = CommonUtil.basepath + "/" + CommonUtil.ugcDir + "/" + "takephototemp.jpg";
		File[] drafts = new File(CommonUtil.basepath + "/ugc/stxy").listFiles();
		for (int i = 0; drafts != null && i < drafts.length; i++)
			drafts[i].delete();
	}

	/** A picture at the path, as the camera or the gallery leaves it. */
	static File picture(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/placeholder.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** Answers the screen's last request for a result as the other app (camera, gallery) does. */
	static void answer(Activity screen, int resultCode, Intent data) {
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, resultCode, data);
		settle();
	}

	/** Opens the screen that `from` started for a result. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		return open(screen, new Intent(shadowOf(from).peekNextStartedActivityForResult().intent));
	}

	/** Hands the result of the screen opened with started() back to the screen that asked for it. */
	static void back(Activity from, Activity started) {
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		settle();
	}

	/** Picks an item of the list dialog shown last. */
	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Scrolls the list to its end and lets it come to rest, as the user does. */
	static void scrollToEnd(AbsListView view) throws Exception {
		for (int i = 0; i < 50 && view.getLastVisiblePosition() < view.getCount() - 1; i++)
			view.scrollListBy(view.getHeight());
		AbsListView.OnScrollListener listener = field(view, AbsListView.class, "mOnScrollListener");
		listener.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** A listener or part that the screen keeps to itself and that the platform would call. */
	static <T> T field(Object o, String name) throws Exception {
		return field(o, o.getClass(), name);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
