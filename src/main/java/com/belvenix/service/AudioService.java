/*
 * Plays one audio stream through a single MediaPlayer and promotes the service to the foreground
 * while it plays. Clients bind to get the ForgroundServiceBinder, register an IAudioPrepare
 * callback with setCallback, then call playMusic. Preparation runs asynchronously; once it
 * finishes, the callback fires, playback starts and a notification leading back to
 * VideoViewPlayingActivity is posted. The static audioSource, isPausing and isShowProgress fields
 * are shared with activities and reset by stopCurrentMusic.
 */
package com.belvenix.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.belvenix.shakeshake.VideoViewPlayingActivity;
import com.belvenix.xiangyang.R;

import java.io.IOException;

public class AudioService extends Service {

	private static final int NOTIFICATION_ID = 291;
	private MediaPlayer mediaPlayer;
	public static String audioSource = "";
	public static boolean isPausing = false;
	public static boolean isShowProgress = true;

	/**
	 * Releases the player and drops the reference so the next playMusic builds a fresh one, then
	 * restores the shared static flags to their defaults.
	 */
	private void stopCurrentMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPausing = false;
		isShowProgress = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCurrentMusic();
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The single binder instance handed to every client that binds.
	 */
	public ForgroundServiceBinder binder = new ForgroundServiceBinder();

	public class ForgroundServiceBinder extends Binder {

		private IAudioPrepare audioPrepare;

		/**
		 * Throws whatever reset, setDataSource or prepareAsync throw; sound starts only later, in
		 * onPrepared.
		 */
		public void playMusic(final Context context, final String audioSource,
				final String tid, final String fid, boolean mIsHwDecode, final String titleString,
				final String type) throws IllegalArgumentException,
				SecurityException, IllegalStateException, IOException {

			// A different source releases the old player first; the same source keeps the existing
			// player, reset so that it can take the source again.
			if (!AudioService.audioSource.equals(audioSource)) {
				stopCurrentMusic();
			}
			// Stored before the player is touched, so a failing setDataSource still leaves the new
			// source recorded.
			AudioService.audioSource = audioSource;
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			// reset returns a reused player to the idle state, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioSource);
			mediaPlayer.prepareAsync();

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@SuppressLint("NewApi")
						@Override
						public void onPrepared(MediaPlayer mp) {
							// The callback is invoked without a null check, so setCallback must
							// run before preparation completes.
							audioPrepare.getPrepareStatus(true);
							mp.start();

							Intent notificationIntent = new Intent(context,
									VideoViewPlayingActivity.class);
							notificationIntent
									.setAction(Intent.ACTION_MAIN);
							notificationIntent
									.addCategory(Intent.CATEGORY_LAUNCHER);

							// Null or empty extras are skipped, so the reopened activity sees them
							// as absent.
							notificationIntent.setData(Uri.parse(audioSource));
							if (titleString != null && !"".equals(titleString)) {
								notificationIntent.putExtra("title",
										titleString);
							}
							if (type != null && !"".equals(type)) {
								notificationIntent.putExtra("type",
										type);
							}

							if (fid != null && !"".equals(fid)) {
								notificationIntent.putExtra("fid",
										fid);
							}
							if (tid != null && !"".equals(tid)) {
								notificationIntent.putExtra("tid",
										tid);
							}
		
							
							// FLAG_UPDATE_CURRENT refreshes the extras when a PendingIntent for an
							// equal intent already exists.
							PendingIntent pendingIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT); 
							CharSequence tickerText = titleString;
							int icon = R.drawable.ic_launcher;
							long when = System.currentTimeMillis();
							
							// The displayed time is set ten seconds after the current time.
							Notification notification = new Notification.Builder(context).setAutoCancel(true).setContentTitle("视听襄阳").setContentText(tickerText)
									.setContentIntent(pendingIntent).setSmallIcon(icon).setWhen(when+10000)
									.build();
							// The fixed NOTIFICATION_ID means each new track replaces the earlier
							// notification.
							startForeground(NOTIFICATION_ID, notification);
						}
					});
		}

		/**
		 * Releases the player and removes the foreground notification without stopping the service
		 * itself.
		 */
		public void stopMusic() {
			stopCurrentMusic();
			stopForeground(true);
		}

		/**
		 * A no-op when nothing has been played yet or after stopMusic.
		 */
		public void pauseMusic() {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		}

		public void restartMusic() {
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		}

		/**
		 * Must be set before a prepared event arrives, because onPrepared calls it directly.
		 */
		public void setCallback(IAudioPrepare audioPrepare) {
			this.audioPrepare = audioPrepare;
		}
	}
}
