// Stand-in for the system camera's VideoCamera activity: there is no camera, so a video capture
// "records" a copy of stubs/data/sample.mp4 (read relative to the working directory, the project
// root when tests or the start run). Given MediaStore.EXTRA_OUTPUT it writes that file and
// answers its file Uri; otherwise, as a camera app does, it adds the clip to the media store
// (Robolectric's media provider gives it a path on external storage, written here) and answers
// that content Uri, whose _data column the callers look up. It finishes with RESULT_OK.
package com.android.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCamera extends Activity {
	private static final String SAMPLE = "stubs/data/sample.mp4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			if (output == null) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DISPLAY_NAME, "video_" + System.currentTimeMillis() + ".mp4");
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				output = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				Cursor cursor = getContentResolver().query(output, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
				cursor.moveToFirst();
				File file = new File(cursor.getString(0));
				cursor.close();
				file.getParentFile().mkdirs();
				copy(new File(SAMPLE), new FileOutputStream(file));
			} else {
				copy(new File(SAMPLE), new FileOutputStream(output.getPath()));
			}
			setResult(RESULT_OK, new Intent().setData(output));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static void copy(File from, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
