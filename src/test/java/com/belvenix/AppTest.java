package com.belvenix;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

import androidx.test.platform.app.InstrumentationRegistry;

/** Runs the app's own screens in Robolectric against the stand-in backend. */
@RunWith(AppRunner.class)
public abstract class AppTest {

	/** The seeded user of stubs/data/user.json. */
	public static final int UID = 1;
	public static final String USERNAME = "13800000001";
	public static final String PASSWORD = "123456";

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	private static final List<Activity> started = new ArrayList<Activity>();
	private static final List<Activity> resumed = new ArrayList<Activity>();
	private static final List<Activity> alive = new ArrayList<Activity>();

	/** Keeps count of the screens a test opens, however it opens them. */
	@Before
	public void trackScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				alive.add(a);
			}

			public void onActivityStarted(Activity a) {
				started.add(a);
			}

			public void onActivityResumed(Activity a) {
				resumed.add(a);
			}

			public void onActivityPaused(Activity a) {
				resumed.remove(a);
			}

			public void onActivityStopped(Activity a) {
				started.remove(a);
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
				alive.remove(a);
			}
		});
	}

	/**
	 * Closes the screens the test left open, once the work they started is done: their timers
	 * would go on ticking, and their late answers arrive, in later tests.
	 */
	@After
	public void closeScreens() {
		settle();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		for (Activity a : new ArrayList<Activity>(alive)) {
			try {
				if (resumed.contains(a))
					instrumentation.callActivityOnPause(a);
				if (started.contains(a))
					instrumentation.callActivityOnStop(a);
				instrumentation.callActivityOnDestroy(a);
			} catch (RuntimeException e) {
				// a screen that fails to close is left as it is
			}
		}
		alive.clear();
		started.clear();
		resumed.clear();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets background work (AsyncTasks) finish and runs what it posts to the main looper, until all is quiet. */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < end) {
			quiet = main.isIdle() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			main.idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Moves the main looper's clock on, settling as it goes. */
	public static void later(long millis) {
		for (long step = 0; step < millis; step += 500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - step)));
			settle();
		}
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(context(), screen));
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(context(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** The screen that the given one started last, opened as the host opens it; null if none. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try {
			return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text shown under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the screen's title bar. */
	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textviewtitle)).getText().toString();
	}

	/** The list's own rows, without its headers and footers. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Lets a frame pass, so that lists lay out their rows. */
	public static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
	}

	/** Waits (up to 10 s) for work that takes real time in the background; whether it came. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			settle();
		}
		return done.call();
	}

	/** Presses the positive button of the dialog shown last. */
	public static void yes() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses the button of the dialog shown last. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	/** Picks an item of the list dialog shown last. */
	public static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	/** Opens the screen that `from` started for a result. */
	public static <T extends Activity> T forResult(Activity from, Class<T> screen) {
		return open(screen, new Intent(shadowOf(from).peekNextStartedActivityForResult().intent));
	}

	/** Hands the result of the screen opened by forResult back to the one that asked. */
	public static void back(Activity from, Activity started) {
		answer(from, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Hands the screen's last request for a result the answer another app gives. */
	public static void answer(Activity screen, int resultCode, Intent data) {
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, resultCode, data);
		settle();
	}

	/** A picture file at the path, a copy of the stand-in's placeholder image. */
	public static File picture(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.copy(new File(backend.Store.dir(), "placeholder.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** Tells the list's scroll listener that the list came to rest where it now stands. */
	public static void cameToRest(AbsListView list) throws Exception {
		AbsListView.OnScrollListener listener = field(list, AbsListView.class, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** The value of the object's field, however private. */
	public static <T> T field(Object o, String name) throws Exception {
		return field(o, o.getClass(), name);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Keeps the seeded user as logged in, as the login screen does after a good answer. */
	public static void loggedIn() {
		ProfileUtil.save_LoginState(context(), UID);
		ProfileUtil.save_uid(context(), String.valueOf(UID));
		ProfileUtil.save_UserName(context(), USERNAME);
		ProfileUtil.save_UserMobile(context(), USERNAME);
	}
}
