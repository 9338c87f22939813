/*
 * Tests commenting on the player screen and background audio. play() builds the intent that every
 * test uses, with the stream's URI as data and the title, type, fid and tid extras. playing()
 * builds the video screen through the full lifecycle, hands its stream to the player and waits
 * until it is prepared. The tests then drive pause, resume and destroy through the
 * ActivityController and read private fields by reflection to see what the screen and AudioService
 * hold.
 */
package com.belvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.EditText;

import com.belvenix.service.AudioService;
import com.belvenix.shakeshake.AudioPlayingActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.VideoViewPlayingActivity;
import com.belvenix.xiangyang.R;

/** Commenting on what plays, and background audio. */
public class PlayerTest extends TvBase {

	static Intent play(Class<? extends Activity> screen, String source, String tid) {
		return new Intent(context(), screen).setData(Uri.parse(source)).putExtra("title", "新闻广播").putExtra("type", "radio").putExtra("fid", "0")
				.putExtra("tid", tid);
	}

	static void send(Activity player, String text) {
		((EditText) player.findViewById(R.id.et_content)).setText(text);
		click(player, R.id.btn_send);
	}

	@Test
	public void commentShowsInThePlayersList() throws Exception {
		loggedIn();
		// The tid from nanoTime gives each run a fresh thread for the comment.
		Intent intent = play(VideoViewPlayingActivity.class, "http://media.example/live/fm906.m3u8", "radio-" + System.nanoTime());
		Activity player = open(VideoViewPlayingActivity.class, intent);
		String said = "这期节目真好听";
		send(player, said);
		assertToast("评论成功");
		// A comment that is sent clears the input field.
		assertEquals("", ((EditText) player.findViewById(R.id.et_content)).getText().toString());

		// Opening the same intent again loads the comments back from the backend, which shows that
		// the comment was stored.
		Activity again = open(VideoViewPlayingActivity.class, intent);
		assertTrue(waitFor(() -> texts(again.findViewById(R.id.listView)).containsAll(Arrays.asList(said, USERNAME))));
	}

	@Test
	public void commentNeedsTidTextAndLogin() throws Exception {
		// There is no login yet, so the first send must be refused with the login toast.
		Activity player = open(VideoViewPlayingActivity.class, play(VideoViewPlayingActivity.class, "http://media.example/live/fm906.m3u8", "7"));
		send(player, "你好");
		assertToast(context().getString(R.string.toast_comment_not_login));
		assertEquals(LoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		send(player, "  ");
		assertToast(context().getString(R.string.toast_comment_not_input));
		// A null tid reaches the screen as a missing extra, and the screen then refuses all
		// comments.
		Activity noTid = open(VideoViewPlayingActivity.class, play(VideoViewPlayingActivity.class, "http://media.example/live/fm906.m3u8", null));
		send(noTid, "你好");
		assertToast("该内容无法评论！");
	}

	/** The player screen, its stream handed to the player and reported prepared. */
	static ActivityController<VideoViewPlayingActivity> playing(String source, String type) throws Exception {
		ActivityController<VideoViewPlayingActivity> screen = Robolectric.buildActivity(VideoViewPlayingActivity.class,
				play(VideoViewPlayingActivity.class, source, "7").putExtra("type", type)).setup();
		stream(screen.get());
		// The wait is both in real time and on the looper clock, since the player's events run on
		// a thread of its own (mHandlerThread, read below).
		Thread.sleep(200);
		later(500);
		return screen;
	}

	@Test
	public void leavingTheScreenStopsAVideoButNotTheRadio() throws Exception {
		// a TV video 30 s in: leaving stops it, coming back goes on from 30 s
		ActivityController<VideoViewPlayingActivity> tv = playing("http://media.example/vod/4108.mp4", "TV");
		video(tv.get()).seekTo(30000);
		// The lock that the screen took to keep the display on.
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		tv.pause();
		// A position of 0 means the video was stopped, not paused.
		assertEquals("stopped", 0, video(tv.get()).getCurrentPosition());
		assertFalse("the screen may turn off while the app is away", screenOn.isHeld());
		tv.resume();
		assertTrue(screenOn.isHeld());
		// waitFor gives the resumed player time to seek back; the assertion after it reports the
		// actual position if it didn't.
		waitFor(() -> video(tv.get()).getCurrentPosition() == 30000);
		assertEquals(30000, video(tv.get()).getCurrentPosition());

		// the radio plays on while the screen is away, and coming back leaves it playing: the
		// player's event thread is not left waiting for the stream to end
		ActivityController<VideoViewPlayingActivity> radio = playing("http://media.example/live/fm906.m3u8", "RADIO");
		video(radio.get()).seekTo(30000);
		radio.pause();
		assertEquals(30000, video(radio.get()).getCurrentPosition());
		radio.resume();
		later(500);
		// A stack trace without handleMessage means the event thread is idle, not stuck inside a
		// handler.
		Thread events = field(radio.get(), "mHandlerThread");
		assertFalse(Arrays.toString(events.getStackTrace()).contains("handleMessage"));

		// closing the screen stops the radio
		radio.pause().stop().destroy();
		assertEquals("stopped", 0, video(radio.get()).getCurrentPosition());
	}

	@Test
	public void audioPlaysInServiceWithNotificationAndReplays() throws Exception {
		String source = "http://media.example/live/fm906.m3u8";
		// This gives the shadow player a 60 s length and a 100 ms preparation for this source,
		// which it needs in order to prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 100));
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		Intent bind = new Intent(context(), AudioService.class);
		// Robolectric binds a service only to a binder it is given
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(context(), AudioService.class), service.onBind(bind));

		ActivityController<AudioPlayingActivity> screen = Robolectric.buildActivity(AudioPlayingActivity.class,
				play(AudioPlayingActivity.class, source, "11")).setup();
		later(500);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(service)).getState());
		Notification shown = shadowOf(service).getLastForegroundNotification();
		assertNotNull(shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("新闻广播", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent back = shadowOf(shown.contentIntent).getSavedIntent();
		// The notification's intent opens the video player with the same source as its data.
		assertEquals("the notification leads to the player of that source", source, stream(open(VideoViewPlayingActivity.class, back)));

		// the same source again: the service takes it without failing (a device's player refuses a
		// source in a state that can't take one) and plays it
		shadowOf(player(service)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		service.binder.playMusic(context(), source, "11", "0", false, "新闻广播", "radio");
		later(500);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(service)).getState());

		screen.pause().stop().destroy();
		// Leaving the screen releases the service's player and leaves its field null.
		assertNull("leaving the screen stops the audio", player(service));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	static MediaPlayer player(AudioService service) throws Exception {
		return field(service, AudioService.class, "mediaPlayer");
	}
}
