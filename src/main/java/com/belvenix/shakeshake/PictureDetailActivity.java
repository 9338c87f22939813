/*
 * Full-screen swipeable viewer for the image URLs passed in the "pics" extra, opening at the "id"
 * index, with a "(n/total)title" caption kept in step with the current page. ViewPagerAdapter
 * builds a zoomable PhotoView per page that shows a placeholder while AsyncImageLoader fetches the
 * image; when a page is destroyed its loaded bitmap is recycled and its cache entry dropped.
 * Tapping an image toggles the title bar and caption. The download button runs SaveImage to store
 * the current image under DCIM/Camera, named by the MD5 of its URL, then asks the media scanner to
 * index the file; bLoading lets only one download run at a time.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.gallery.HackyViewPager;
import com.belvenix.gallery.PhotoView;
import com.belvenix.gallery.PhotoViewAttacher;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.MD5Util;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureDetailActivity extends Activity implements View.OnClickListener {

	private static final String tag = "PictureDetailActivity";
	String title;
	HackyViewPager viewPager;
	RelativeLayout rl_title, rl_Main;
	Button buttonleft, buttonright;
	String[] strArray;
	ViewPagerAdapter viewPagerAdapter;
	TextView textViewtitle;
	TextView tv_Title;

	/**
	 * Index of the page on screen; set from the intent and from onPageSelected, and used by the
	 * download button to pick the URL.
	 */
	int curIndex;
	/**
	 * Set when a download starts and cleared in SaveImage.onPostExecute.
	 */
	boolean bLoading;
	boolean bShowButton;

	private AsyncImageLoader asyImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_detail);
		initView();
	}

	public void initView() {
		// getCount and the caption use strArray.length, so callers must supply the pics extra.
		strArray = this.getIntent().getStringArrayExtra("pics");
		curIndex = this.getIntent().getIntExtra("id", 0);
		title = this.getIntent().getStringExtra("title");
		bLoading = false;
		bShowButton = true;

		asyImg = new AsyncImageLoader();
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_picdetail);

		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_Main = (RelativeLayout) findViewById(R.id.main);
		tv_Title = (TextView) findViewById(R.id.tv_Title);
		tv_Title.getBackground().setAlpha(100);
		// Example: curIndex 0, five pictures and title "A" give "(1/5)A".
		tv_Title.setText("(" + (curIndex + 1) + "/" + strArray.length + ")"
				+ title);

		viewPager = new HackyViewPager(this);
		// Inserted at index 0 so the pager is drawn first and the title bar and caption from the
		// layout sit on top of it.
		rl_Main.addView(viewPager, 0);

		viewPagerAdapter = new ViewPagerAdapter();

		viewPager.setOnPageChangeListener(onPageChangeListener);

		viewPager.setAdapter(viewPagerAdapter);

		// Called after setAdapter, because a ViewPager with no adapter has no pages to move to.
		viewPager.setCurrentItem(curIndex);

		// Gap of 10 dp between pages, converted to pixels for this screen.
		viewPager.setPageMargin(CommonUtil.dip2px(this, 10.0F));

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(R.drawable.pic_download_btn);
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setOnClickListener(this);
	}

	android.support.v4.view.ViewPager.OnPageChangeListener onPageChangeListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps curIndex in step so the download saves the page actually on screen.
			curIndex = position;

			tv_Title.setText("(" + (curIndex + 1) + "/" + strArray.length + ")"
					+ title);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float x, float y) {
			bShowButton = !bShowButton;
			if (bShowButton) {
				rl_title.setVisibility(View.VISIBLE);
				tv_Title.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE, so the layout does not shift when the bars come
				// back.
				rl_title.setVisibility(View.INVISIBLE);
				tv_Title.setVisibility(View.INVISIBLE);
			}
		}
	};

	public class ViewPagerAdapter extends PagerAdapter {
		/**
		 * One placeholder shared by every page; destroyItem compares against it by identity so
		 * this shared drawable is never recycled.
		 */
		Drawable defauleDrawable;

		public ViewPagerAdapter() {
			defauleDrawable = getResources().getDrawable(
					R.drawable.loading_thumb);
		}

		@Override
		public int getCount() {
			return strArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view is its own key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			PhotoView imageView = (PhotoView) object;
			container.removeView(imageView);

			Drawable drawable = imageView.getDrawable();

			// Pages still showing the placeholder are skipped; any other drawable is treated as
			// the loaded BitmapDrawable.
			if (drawable != defauleDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable != null) {
					Bitmap bmp = bitmapDrawable.getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						// Recycling frees the bitmap's pixel memory, and the cache entry is
						// removed so a recycled bitmap is not handed back when the page is
						// rebuilt.
						bmp.recycle();
						System.gc();
						if (asyImg.getImageCache().containsKey(
								strArray[position])) {
							asyImg.getImageCache().remove(strArray[position]);
						}
					}
				}
			}

		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnViewTapListener(onViewTapListener);
			photoView.setImageDrawable(defauleDrawable);
			asyImg.LoadDetailImage(strArray[position], photoView, false);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		} else if (id == R.id.buttonright) {

			// Downloads start only when external storage is mounted; otherwise the user is asked
			// to insert an SD card.
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				
				// A second tap during a download only shows a toast instead of starting another
				// task.
				if (!bLoading) {
					bLoading = true;
					new SaveImage().execute(strArray[curIndex]);

				} else
					CommonUtil.makeToast(this, "图片下载中...");
			} else
				CommonUtil.makeToast(this, "请插入SD卡！");
		}
	}

	private class SaveImage extends AsyncTask<String, Void, String> {
		String SDFile;

		public SaveImage() {
			SDFile = "";
		}

		@Override
		protected String doInBackground(String... params) {
			// Failure message by default; it is replaced only when the copy finishes or the file
			// already exists.
			String ret = "图片下载失败！";
			try {
				String imgurl = params[0];
				String sdcard = Environment.getExternalStorageDirectory()
						.toString();

				File path = new File(sdcard + "/DCIM/Camera/");
				if (!path.exists()) {
					path.mkdirs();
				}

				// The name is the MD5 of the URL, so the same URL always maps to the same file,
				// and a repeat download reports the image as already saved without touching the
				// network.
				File file = new File(sdcard + "/DCIM/Camera/"
						+ MD5Util.getMD5Encoding(imgurl) + ".jpg");

				if (!file.exists()) {
					// make data network connection
					InputStream is = null;
					URL url = new URL(imgurl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(20 * 1000);

					// Only a 200 response yields a body; any other code leaves the stream null.
					if (conn.getResponseCode() == 200) {
						is = conn.getInputStream();
					}

					// no body: don't leave an empty file behind
					if (is == null) {
						return ret;
					}

					byte[] buffer = new byte[4096];
					int len = 0;
					FileOutputStream outStream = null;
					try {
						outStream = new FileOutputStream(file);
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						// Closed and nulled here so the finally block does not close it again;
						// SDFile is set only after the whole body has been written.
						outStream.close();
						outStream = null;
						SDFile = file.getAbsolutePath();
					} finally {
						if (outStream != null) {
							try {
								outStream.close();
							} catch (Exception e) {
							}
						}
						// SDFile still empty means the copy failed part way, so the partial file
						// is deleted rather than being taken later as an already saved image.
						if ("".equals(SDFile)) {
							file.delete();
						}
						try {
							is.close();
						} catch (Exception e) {
						}
						conn.disconnect();
					}

					// If the copy throws, the finally block cleans up and the exception reaches
					// the outer catch, so the failure message is returned.
					ret = "图片下载成功！";
				} else {
					ret = "图片已经下载！";
				}

			} catch (Exception e) {
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before the toast so the next tap can start another download.
			bLoading = false;

			CommonUtil.makeToast(PictureDetailActivity.this, result);

			// Only a newly written file is scanned; for an existing file SDFile stays empty.
			if (!"".equals(SDFile))
				scanFileAsync(PictureDetailActivity.this, SDFile);
		}
	}

	public void scanFileAsync(Context ctx, String filePath) {
		// The broadcast asks the media scanner to index the file so it shows up in gallery apps.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		ctx.sendBroadcast(scanIntent);
	}

	public void scanDirAsync(Context ctx, String dir) {
		// Same request as scanFileAsync but for a whole directory, using the action string defined
		// below.
		Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
		scanIntent.setData(Uri.fromFile(new File(dir)));
		ctx.sendBroadcast(scanIntent);
	}

	public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	@Override
	protected void onResume() {
		// onResume and onPause report to both analytics services in pairs so their session timing
		// covers this screen.
		super.onResume();
		/** 百度统计 */
		StatService.onResume(this);
		/** Tencent Stat 统计 */
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 百度统计 */
		StatService.onPause(this);
		/** Tencent Stat 统计 */
		com.tencent.stat.StatService.onPause(this);
	}

}
