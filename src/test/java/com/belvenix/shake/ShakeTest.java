/*
 * Runs the shake and prize features through the app's activities and fragments and checks toasts,
 * popup windows and the rows of the backend Store. seed resets the Store and registers an
 * accelerometer before each test. The helpers wrap every open, click and screen change with
 * done(), which waits for the app's AsyncTask queue and then runs what the tasks posted, so
 * assertions see each screen after the server has answered. Tests first tune Store rows such as
 * rates, daily limits and scores, then drive the screens and read back the results.
 */
package com.belvenix.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Api;
import backend.Store;

import com.belvenix.AppTest;
import com.belvenix.app.MyApplication;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.NativeWheelFragment;
import com.belvenix.myfragment.PresentHallFragment;
import com.belvenix.myfragment.ScratchFragment;
import com.belvenix.mywidgets.ScratchTextView;
import com.belvenix.mywidgets.SudokuPopWindow;
import com.belvenix.shakeshake.AdvertisementPresentActivity;
import com.belvenix.shakeshake.AdvertisementShakeActivity;
import com.belvenix.shakeshake.HappyShakeActivity;
import com.belvenix.shakeshake.LiveShakeActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.LotteryActivity;
import com.belvenix.shakeshake.MicroCommunityDetailActivity_V1;
import com.belvenix.shakeshake.MyLiveShakePresentActivity;
import com.belvenix.shakeshake.NativeWheelActivity;
import com.belvenix.shakeshake.PresentHallActivity;
import com.belvenix.shakeshake.ScratchActivity;
import com.belvenix.shakeshake.ShakeActivity;
import com.belvenix.shakeshake.SudokuActivity;
import com.belvenix.shakeshake.UserCenterActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.shakeshake.WheelActivity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

/** The shake and prize jobs, run through the app's screens against the stand-in backend. */
public class ShakeTest extends AppTest {

	@Before
	public void seed() {
		// Tests change rules and scores in the Store, so it is reset before each one to keep them
		// independent.
		Store.reset();
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// Without a registered accelerometer, getDefaultSensor in shake() and the shake screens
		// would find no sensor to use.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	// --- helpers ---

	/** Lets the app's AsyncTasks (one queue for the whole app) finish and runs what they post. */
	static void done() {
		// Two rounds, so that work queued while the first round's results are being handled also
		// gets its turn.
		for (int i = 0; i < 2; i++) {
			CountDownLatch queued = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs its tasks one after another, so this countDown only runs once
			// every task queued before it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
			try {
				queued.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			settle();
		}
	}

	static <T extends Activity> T show(Class<T> screen, Intent intent) {
		T activity = open(screen, intent);
		done();
		return activity;
	}

	static <T extends Activity> T show(Class<T> screen) {
		return show(screen, new Intent());
	}

	static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		done();
	}

	/**
	 * The press starts the next screen, follow picks it up, and a second done() lets that screen's
	 * own loading finish.
	 */
	static Activity tap(Activity from, int id) {
		press(from, id);
		Activity next = follow(from);
		done();
		return next;
	}

	/** The shake tab of the main frame, as the user reaches it. */
	static FrameActivity shakeTab() {
		FrameActivity frame = show(FrameActivity.class);
		try {
			Thread.sleep(350); // the frame ignores tab taps in its first 300 ms of the real clock
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		press(frame, R.id.imageViewbb3);
		return frame;
	}

	/** Two accelerometer readings far apart, then the 2 s + 2 s the screens wait before asking the server. */
	static void shake() {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A resting reading followed by one that differs by 18, 6 and 7.8 on the three axes, a
		// jump big enough for the screens to take as a shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0f, 0f, 9.8f }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 18f, -6f, 2f }).build());
		// 4500 ms covers the 2 s + 2 s wait with 500 ms to spare.
		later(4500);
		done();
	}

	static Map<String, Object> user(int uid) {
		return Store.find("users", "uid", uid);
	}

	static int score(int uid) {
		// Parsing through Double accepts a score stored as 100, "100" or 95.0; any fraction is
		// dropped by the int cast.
		return (int) Double.parseDouble(String.valueOf(user(uid).get("score")));
	}

	static Map<String, Object> rules(String table) {
		// Rule tables keep a single row of settings, and it is changed in place.
		return Store.table(table).get(0);
	}

	/**
	 * Overwrites one field of the first row where key equals value; the screens read the changed
	 * row through the Store.
	 */
	static void set(String table, String key, Object value, String field, Object to) {
		Store.find(table, key, value).put(field, to);
	}

	/** Texts of the popups (and other windows) over the screen. */
	static List<String> windows(Activity activity) {
		List<String> out = new ArrayList<String>();
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
		// The activity's own decor view is skipped, so only popups and other added windows
		// contribute texts.
		for (View v : wm.getViews())
			if (v != activity.getWindow().getDecorView())
				out.addAll(texts(v));
		return out;
	}

	static void scrollToEnd(ListView list) {
		// done() lets the page request fired by reaching the end finish before the caller counts
		// rows.
		list.smoothScrollToPosition(list.getCount() - 1);
		done();
	}

	/** A finger rubbing the card from edge to edge, row after row. */
	static void rub(View card) {
		// All events share one down time and event time t.
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		done();
		// Rows are 10 px apart, each crossed in five steps; for a width of 400 the x values are 0,
		// 100, 200, 300 and 400, even rows going left to right and odd rows mirrored right to
		// left.
		for (int y = 0; y <= card.getHeight(); y += 10)
			for (int x = 0; x <= card.getWidth(); x += card.getWidth() / 4)
				card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (y / 10) % 2 == 0 ? x : card.getWidth() - x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth(), card.getHeight(), 0));
	}

	static <T extends Fragment> T host(T fragment) {
		// A plain FragmentActivity hosts the fragment; commitNow adds it at once, so done() can
		// then wait for the loading it starts.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		done();
		return fragment;
	}

	// --- 1. shake for points ---

	@Test
	public void shakeForPointsAddsToTheUsersPoints() throws Exception {
		loggedIn();
		// A points list holding only 5 makes every shake win exactly 5 points.
		rules("shake_rules").put("points", Arrays.asList(5));
		int before = score(UID);
		// The flag is cleared first, so the later check proves it was the shake that set it.
		MyApplication.userCenterChanged = false;
		Activity screen = tap(shakeTab(), R.id.tv_shake_score);
		assertTrue(screen instanceof ShakeActivity);

		shake();

		// The toast gives both this shake's points and the running total, which is 5 after the
		// first shake.
		assertEquals("恭喜！摇得5点积分，继续加油！累计摇得积分5", toast());
		assertEquals(before + 5, score(UID));
		assertTrue(MyApplication.userCenterChanged);
		Activity centre = show(UserCenterActivity.class);
		// The user centre reads the new total, before + 5.
		assertEquals("积分：" + (before + 5), ((TextView) centre.findViewById(R.id.tv_points)).getText().toString());
	}

	@Test
	public void shakeForPointsRules() {
		// logged out: the tile sends the user to log in
		ProfileUtil.save_LoginState(context(), -1);
		Activity next = tap(shakeTab(), R.id.tv_shake_score);
		assertEquals("请先登录才能参与摇积分！", toast());
		assertTrue(next instanceof LoginActivity);

		// nothing won, then the day's shakes used up: the listener is armed again after each answer
		loggedIn();
		// With 0 as the only prize, the first shake wins nothing but still counts toward the daily
		// limit.
		rules("shake_rules").put("points", Arrays.asList(0));
		int before = score(UID);
		show(ShakeActivity.class);
		shake();
		assertEquals("哎呀！摇得0点积分，再接再厉！", toast());
		// A limit of 1 is already used up by that first shake, so the second is refused.
		rules("shake_rules").put("daily", 1);
		shake();
		assertEquals("今天的摇积分次数已用完，明天再来吧！", toast());
		// Neither the empty win nor the refusal changed the score.
		assertEquals(before, score(UID));
	}

	// --- 2. live-show shake ---

	@Test
	public void liveShakeOpensTheTaskOfThePasswordAndDrawsAPrize() {
		loggedIn();
		set("live_tasks", "id", 1, "rate", 100);
		Activity live = tap(shakeTab(), R.id.tv_live_shake);
		((EditText) live.findViewById(R.id.editTextEnter)).setText("8888");
		// The password 8888 belongs to task 1, whose title and prizes the screen then shows.
		press(live, R.id.buttonClose);

		assertEquals("《欢乐周末》直播摇大奖", ((TextView) live.findViewById(R.id.textviewtitle)).getText().toString());
		List<String> drawer = texts(live.findViewById(R.id.listViewShake));
		// The drawer lists the task's prize levels with the number of each prize left.
		assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("一等奖", "液晶电视一台", "剩余:1", "剩余:10")));

		shake();
		assertTrue(toast(), toast().startsWith("恭喜您摇中"));
		List<Map<String, Object>> won = Store.where("shake_prizes", "uid", String.valueOf(UID));
		// The user's latest prize row is the one this shake created.
		Map<String, Object> prize = won.get(won.size() - 1);
		assertEquals("《欢乐周末》直播摇大奖", prize.get("task_name"));
		assertTrue(toast().contains(String.valueOf(prize.get("prize_name"))));
		int left = 0;
		for (Map<String, Object> p : Store.where("live_prizes", "task_id", 1))
			left += ((Number) p.get("num")).intValue();
		// The remaining counts over all of task 1's prize rows add up to 13 after this one win.
		assertEquals(13, left);
	}

	@Test
	public void liveShakePasswordAndShakeRules() {
		loggedIn();
		Activity live = show(LiveShakeActivity.class);
		press(live, R.id.buttonClose);
		// An empty password only prompts for one.
		assertEquals(live.getString(R.string.enterliveshakepws), toast());

		((EditText) live.findViewById(R.id.editTextEnter)).setText("1234");
		press(live, R.id.buttonClose);
		assertEquals("口令错误，请核对电视屏幕上的口令！", toast());
		// After a wrong password the message box stays visible, so the user can try again.
		assertEquals(View.VISIBLE, live.findViewById(R.id.rl_ShowMsgBox).getVisibility());

		set("live_tasks", "id", 2, "rate", 0);
		set("live_tasks", "id", 2, "times", 1);
		((EditText) live.findViewById(R.id.editTextEnter)).setText("2046");
		// Task 2, opened by 2046, is set to always miss and to allow one draw a day, so the second
		// shake is refused.
		press(live, R.id.buttonClose);
		shake();
		assertEquals("很遗憾，这次没有摇中，再接再厉！", toast());
		shake();
		assertEquals("您今天在本活动的摇奖次数已用完，明天再来吧！", toast());
	}

	// --- 3. gift shake and a task's prizes ---

	@Test
	public void giftShakeListsTheSponsorTasksAndTheirPrizes() {
		loggedIn();
		set("ad_tasks", "task_id", "11", "rate", 0);
		Activity ad = tap(shakeTab(), R.id.tv_shake_gift);
		assertTrue(ad instanceof AdvertisementShakeActivity);
		assertEquals("清风空调 摇出清凉夏天", ((TextView) ad.findViewById(R.id.textviewtitle)).getText().toString());
		ListView tasks = (ListView) ad.findViewById(R.id.listViewShake);
		// Both running and ended sponsor tasks are listed, each with its status.
		assertTrue(texts(tasks).containsAll(Arrays.asList("清风空调 摇出清凉夏天", "进行中", "好味来面包 早餐摇摇乐", "已结束")));

		shake();
		assertEquals("很遗憾，这次没有摇中，再接再厉！", toast());

		// The first row is task 11; its prize screen lists only that task's prizes.
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		Activity prizes = follow(ad);
		assertTrue(prizes instanceof AdvertisementPresentActivity);
		List<String> shown = texts(prizes);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("清风空调 摇出清凉夏天", "清风变频空调", "剩余:1", "凉席一套", "剩余:20")));
		assertFalse(shown.contains("面包礼券100元"));

		// An id with no task behind it gives the not-found toast.
		show(AdvertisementPresentActivity.class, new Intent().putExtra("task_id", "99").putExtra("task_name", "旧活动"));
		assertEquals("活动不存在！", toast());
	}

	// --- 4. my prizes ---

	@Test
	public void myPrizesOfBothKinds() {
		loggedIn();
		// The right button on each shake screen opens my prizes, filtered by kind: live-show
		// prizes here, sponsor prizes below.
		Activity mine = tap(show(LiveShakeActivity.class), R.id.buttonright);
		assertTrue(mine instanceof MyLiveShakePresentActivity);
		List<String> shown = texts(mine.findViewById(R.id.listView));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("《欢乐周末》直播摇大奖", "电影票两张", "已发货")));
		assertFalse(shown.contains("蛋糕一份"));

		mine = tap(show(AdvertisementShakeActivity.class), R.id.buttonright);
		shown = texts(mine.findViewById(R.id.listView));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("好味来面包 早餐摇摇乐", "蛋糕一份", "未发货")));
		assertFalse(shown.contains("电影票两张"));
	}

	@Test
	public void myPrizesComeInPagesAndNeedALogin() {
		// Copies the logged-in user's row as uid 9101, a user who owns no prizes yet, so the 12
		// rows inserted below are the only ones and give a page of 10 plus 2.
		Map<String, Object> u = new LinkedHashMap<String, Object>(user(UID));
		u.put("uid", 9101);
		Store.insert("users", u);
		for (int i = 1; i <= 12; i++)
			Store.insert("shake_prizes", Api.map("kind", "shake", "uid", 9101, "task_name", "第" + i + "场", "level", "三等奖",
					"prize_name", "奖品" + i, "img", "http://media.example/shake/p.jpg", "delivery_status", "未发货", "create_time", "2024-07-01 20:00"));
		ProfileUtil.save_LoginState(context(), 9101);
		Activity mine = show(MyLiveShakePresentActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		// The first page holds 10 prizes; the rest of the count is the loading footer.
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		scrollToEnd(list);
		assertEquals(12, list.getCount());
		// After the second page all 12 are shown and the footer is gone.
		assertEquals(0, list.getFooterViewsCount());

		ProfileUtil.save_LoginState(context(), -1);
		show(MyLiveShakePresentActivity.class);
		assertEquals("请先登录！", toast());
	}

	// --- 5. prize wheel ---

	@Test
	public void wheelSpinsToTheDrawAndShowsThePrize() {
		loggedIn();
		// 100 points are enough for a draw; with rate 100 on draw 1, the wheel lands on first
		// prize.
		user(UID).put("score", 100);
		set("wheel_prizes", "draw", 1, "rate", 100);
		Activity lottery = tap(shakeTab(), R.id.tv_lottery);
		assertTrue(lottery instanceof LotteryActivity);
		Activity wheel = tap(lottery, R.id.btn_wheel);
		assertTrue(wheel instanceof NativeWheelActivity);
		List<String> shown = texts(wheel);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("一等奖：平板电脑", "二等奖：蓝牙音箱", "*每次抽奖消耗10积分，您今天还有3次抽奖机会")));

		wheel.findViewById(R.id.buttonStart).performClick();
		wheel.findViewById(R.id.buttonStart).performClick(); // ignored while the wheel spins
		done();
		// Only one draw is recorded despite the two presses.
		assertEquals(1, Store.table("wheel_draws").size());
		assertTrue(windows(wheel).toString(), windows(wheel).contains("恭喜您！\n抽中一等奖！"));
		// 100 minus the 10 points a spin costs leaves 90.
		assertEquals(90, score(UID));
		// The first prize's stock drops to 0 after this draw.
		assertEquals(0, ((Number) Store.find("wheel_prizes", "draw", 1).get("num")).intValue());
	}

	@Test
	public void wheelRules() {
		ProfileUtil.save_LoginState(context(), -1);
		Activity next = tap(show(LotteryActivity.class), R.id.btn_wheel);
		assertEquals("请先登录才能参与大转盘！", toast());
		assertTrue(next instanceof LoginActivity);

		loggedIn();
		user(UID).put("score", 5);
		Activity wheel = show(NativeWheelActivity.class);
		press(wheel, R.id.buttonStart);
		// 5 points are below the 10 a spin costs, so the draw is refused.
		assertEquals("积分不足，每次抽奖需要10积分！", toast());
		user(UID).put("score", 10);
		press(wheel, R.id.buttonStart); // a refused draw lets the user try again
		assertEquals(1, Store.table("wheel_draws").size());
		// With exactly 10 points the draw goes through and leaves 0.
		assertEquals(0, score(UID));
	}

	// --- 6. scratch card ---

	@Test
	public void scratchCardRevealsTheDrawThenANewCard() {
		loggedIn();
		user(UID).put("score", 100);
		Activity scratch = tap(tap(shakeTab(), R.id.tv_lottery), R.id.btn_scratch);
		assertTrue(scratch instanceof ScratchActivity);
		assertTrue(texts(scratch).containsAll(Arrays.asList("一等奖：智能手机", "*每次刮奖消耗5积分，您今天还有3次刮奖机会")));
		// Opening the screen already created a card for the user, with its draw fixed in advance.
		Map<String, Object> card = Store.find("gua_cards", "uid", String.valueOf(UID));
		String[] names = { "一等奖", "二等奖", "三等奖", "谢谢参与" };
		ViewGroup rubbler = (ViewGroup) scratch.findViewById(R.id.ll_rubbler);
		ScratchTextView view = (ScratchTextView) rubbler.getChildAt(0);
		int draw = ((Number) card.get("draw")).intValue();
		// draw runs from 1 to 4 and picks the name written under the coating, with 4 meaning no
		// prize.
		assertEquals(names[draw - 1], view.getText().toString());

		rub(view);
		done();
		assertEquals(true, card.get("used"));
		assertEquals(95, score(UID));
		// Draws 1 to 3 bring the prize popup; draw 4 brings the thanks popup.
		String popup = draw < 4 ? "恭喜您！\n抽中" + names[draw - 1] + "！" : "谢谢参与！\n大奖等着您！";
		assertTrue(windows(scratch).toString(), windows(scratch).contains(popup));
		later(2000);
		done();
		// Two seconds after the result a new card replaces the old view, and the user gets a
		// second card row.
		assertTrue(rubbler.getChildAt(0) != view);
		assertEquals(2, Store.where("gua_cards", "uid", String.valueOf(UID)).size());
	}

	@Test
	public void scratchCardWithNoDrawsLeft() {
		loggedIn();
		user(UID).put("score", 100);
		// A daily allowance of 0 makes the screen refuse at once.
		rules("gua").put("daily", 0);
		Activity scratch = show(ScratchActivity.class);
		assertEquals("您今天的刮奖次数已用完，明天再来吧！", toast());
		assertTrue(texts(scratch).contains("*每次刮奖消耗5积分，您今天还有0次刮奖机会"));
		// No card is created when no draws are left.
		assertNull(Store.find("gua_cards", "uid", String.valueOf(UID)));
	}

	// --- 7. screens the host starts ---

	@Test
	public void giftHall() {
		Activity hall = show(PresentHallActivity.class);
		ListView list = (ListView) hall.findViewById(R.id.listViewCompere);
		// rows(list) counts only the hall's own rows, which must be the 4 seeded gifts.
		assertEquals("the hall's rows only", 4, rows(list));
		assertTrue(texts(list).containsAll(Arrays.asList("台历一本（200积分）", "电影票两张（1000积分）")));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Tapping the second gift starts WebViewActivity with that gift's page as its url extra.
		Intent web = shadowOf(hall).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://media.example/gift/2.html", web.getStringExtra("url"));

		// The fragment version of the hall shows the same gift list.
		PresentHallFragment f = host(new PresentHallFragment());
		assertTrue(texts(f.getView()).contains("保温杯（800积分）"));
	}

	@Test
	public void scratchAndWheelFragments() {
		loggedIn();
		user(UID).put("score", 100);
		ScratchFragment scratch = host(new ScratchFragment());
		// The fragment lists each prize with its quantity, as in "智能手机。奖品数量：1".
		assertTrue(texts(scratch.getView()).toString(), texts(scratch.getView()).contains("智能手机。奖品数量：1"));
		View card = ((ViewGroup) scratch.getView().findViewById(R.id.ll_rubbler)).getChildAt(0);
		assertEquals(View.VISIBLE, card.getVisibility());
		rub(card);
		done();
		assertEquals(true, Store.find("gua_cards", "uid", String.valueOf(UID)).get("used"));
		// Scratching costs 5 points: 100 leaves 95.
		assertEquals(95, score(UID));

		set("wheel_prizes", "draw", 1, "rate", 0);
		set("wheel_prizes", "draw", 2, "rate", 0);
		set("wheel_prizes", "draw", 3, "rate", 100);
		NativeWheelFragment wheel = host(new NativeWheelFragment());
		assertTrue(texts(wheel.getView()).contains("50元话费。奖品数量：30"));
		assertEquals("no label on the plate but the popup's", Arrays.asList("开始"), texts(wheel.getView().findViewById(R.id.rl_wheel)));
		press(wheel.getActivity(), R.id.buttonStart);
		assertTrue(windows(wheel.getActivity()).contains("恭喜您！\n抽中三等奖！"));
		// The spin takes another 10 points: 95 leaves 85.
		assertEquals(85, score(UID));
	}

	@Test
	public void happyShakeSudokuAndWebWheel() throws Exception {
		ProfileUtil.save_LoginState(context(), -1);
		// The first thread of forum 310 should head the happy-shake list and open with its own
		// tid.
		Map<String, Object> thread = Store.where("forum_threads", "fid", "310").get(0);
		Activity happy = show(HappyShakeActivity.class);
		ListView list = (ListView) happy.findViewById(R.id.listView);
		assertTrue(texts(list).contains(String.valueOf(thread.get("title"))));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(happy).getNextStartedActivity();
		assertEquals(MicroCommunityDetailActivity_V1.class.getName(), detail.getComponent().getClassName());
		assertEquals(thread.get("tid"), detail.getStringExtra("tid"));
		// Posting needs a login, so the right button leads to the login screen.
		assertTrue(tap(happy, R.id.buttonright) instanceof LoginActivity);
		assertEquals("请先登录才能发帖！", toast());

		Activity sudoku = show(SudokuActivity.class);
		sudoku.findViewById(R.id.buttonStart).performClick();
		// The selector shows as soon as the game starts; after done() its animation has ended.
		assertEquals(View.VISIBLE, sudoku.findViewById(R.id.imageViewSelect).getVisibility());
		done();
		assertTrue(sudoku.findViewById(R.id.imageViewSelect).getAnimation().hasEnded());

		// The toast count is taken first, so exactly one result toast is proved despite the two
		// presses below.
		int toasts = ShadowToast.shownToastCount();
		SudokuPopWindow grid = new SudokuPopWindow(sudoku);
		grid.showAtLocation(sudoku.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		grid.getContentView().findViewById(R.id.buttonStart).performClick();
		grid.getContentView().findViewById(R.id.buttonStart).performClick(); // ignored while it runs
		done();
		assertTrue(toast(), toast().matches("恭喜！抽中(数码相机|拖鞋|腕表|化妆组合套装|代金券|Iphone5S|洗衣液|玩具公仔)！"));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		loggedIn();
		Activity web = show(WheelActivity.class);
		String url = ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webview)).getUrl();
		// The web wheel is loaded with the logged-in user's uid and username in its query.
		assertEquals("http://api-legacy.example/plugin.php?id=app_plate&uid=1&username=13800000001", url);
		try (InputStream page = new URL(url).openStream()) {
			// The \A delimiter makes next() return the whole page, which must show the day's
			// remaining draws.
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("您今天还有3次抽奖机会"));
		}
	}
}
