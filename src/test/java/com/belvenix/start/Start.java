package com.belvenix.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenix.AppTest;

/**
 * The start command (README): the stand-in backend, then the manifest's launcher activity in
 * Robolectric, following each activity it starts; the last screen is drawn to target/screen.png and
 * its texts are printed, one a line. The normal test run skips it (pom: surefire excludes).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity screen = open((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		System.out.println("start: " + screen.getClass().getSimpleName());
		// follows each screen started; the splash holds its answer 2 s, then starts the next one after the
		// ad's duration on the looper clock; a later screen is drawn once it has settled
		Activity launched = screen;
		for (int quiet = 0; quiet < (screen == launched ? 10000 : 2000);) {
			Activity next = follow(screen);
			if (next != null) {
				screen = next;
				quiet = 0;
				System.out.println("start: " + screen.getClass().getSimpleName());
			} else {
				later(500);
				quiet += 500;
			}
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + screen.getClass().getSimpleName() + " drawn to " + png.getAbsolutePath() + ", its texts:");
		print(decor);
	}

	/** The texts of the views that are on the screen, in order. */
	private static void print(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
