/*
 * Drives PictureDetailActivity with three picture urls: the pager with its "(i/n)title" counter, a
 * double tap that enlarges the image matrix, a single tap that hides the title bar, and saving a
 * picture to external storage under an MD5-named file. The storage state is set through
 * ShadowEnvironment before each save, and each outcome is read from the last toast.
 */
package com.belvenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenix.shakeshake.PictureDetailActivity;
import com.belvenix.util.MD5Util;
import com.belvenix.xiangyang.R;

/** Pictures swiped and zoomed, the "(i/n)" counter, saving one to the pictures folder. */
public class PictureTest extends NewsBase {

	static final String[] PICS = { "http://media.example/forum/p1.jpg", "http://media.example/forum/p2.jpg", "http://media.example/forum/p3.jpg" };

	static PictureDetailActivity pictures() {
		// With id 1 the screen opens on the second picture, hence the counter starts at (2/3).
		return open(PictureDetailActivity.class, new Intent().putExtra("pics", PICS).putExtra("id", 1).putExtra("title", "城墙"));
	}

	static String counter(PictureDetailActivity p) {
		return ((TextView) p.findViewById(R.id.tv_Title)).getText().toString();
	}

	/** The page the pager shows. */
	static View shown(ViewPager pager) {
		// A page counts as shown when its left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	static void tap(View v, long at) {
		// A down and an up at one point 50 ms apart make one tap; two such taps 100 ms apart make
		// a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	static float scale(View photo) {
		float[] m = new float[9];
		((android.widget.ImageView) photo).getImageMatrix().getValues(m);
		// Reads the horizontal scale entry of the 3x3 image matrix.
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void swipeZoomAndSave() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PictureDetailActivity p = pictures();
		assertEquals("(2/3)城墙", counter(p));
		ViewPager pager = (ViewPager) ((ViewGroup) p.findViewById(R.id.main)).getChildAt(0);
		pager.setCurrentItem(2);
		settle();
		assertEquals("(3/3)城墙", counter(p));

		View photo = shown(pager);
		float before = scale(photo);
		long t = SystemClock.uptimeMillis();
		tap(photo, t);
		tap(photo, t + 100);
		// A second of simulated time gives the zoom room to finish; the scale must then exceed one
		// and a half times its old value.
		later(1000);
		assertTrue(scale(photo) + " after " + before, scale(photo) > before * 1.5f);

		press(p, R.id.buttonright);
		assertEquals("图片下载成功！", toast());
		// The file is named by the MD5 of the picture url, so a second save of the same picture
		// finds it; File.length returns 0 for a missing file.
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + MD5Util.getMD5Encoding(PICS[2]) + ".jpg");
		assertTrue(saved.length() > 0);
		// Saving the same picture again reports it as already saved.
		press(p, R.id.buttonright);
		assertEquals("图片已经下载！", toast());
	}

	@Test
	public void tapHidesTheBarsAndSavingNeedsACardAndOneSaveAtATime() {
		PictureDetailActivity p = pictures();
		ViewPager pager = (ViewPager) ((ViewGroup) p.findViewById(R.id.main)).getChildAt(0);
		tap(shown(pager), SystemClock.uptimeMillis());
		// Waiting a second lets the window for a second tap pass, so the single tap counts and the
		// title bar hides.
		later(1000);
		assertEquals(View.INVISIBLE, p.findViewById(R.id.title).getVisibility());

		// Without mounted storage, saving asks for a card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		press(p, R.id.buttonright);
		assertEquals("请插入SD卡！", toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two clicks with no idle between them: the second finds the first save still running and
		// only reports progress, then idle lets the first save finish.
		p.findViewById(R.id.buttonright).performClick();
		p.findViewById(R.id.buttonright).performClick();
		assertEquals("图片下载中...", toast());
		idle();
		assertEquals("图片下载成功！", toast());
	}
}
