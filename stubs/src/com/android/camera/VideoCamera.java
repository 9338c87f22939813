// Stand-in for the system camera's VideoCamera activity: there is no camera, so a video capture
// "records" a copy of stubs/data/sample.mp4 (read relative to the working directory, the project
// root when tests or the start run) to the file given as MediaStore.EXTRA_OUTPUT, or else into
// the app's files directory, and finishes with RESULT_OK and the file's Uri as data.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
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
		File file = output != null ? new File(output.getPath())
				: new File(getFilesDir(), "video_" + System.currentTimeMillis() + ".mp4");
		try {
			copy(new File(SAMPLE), file);
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
