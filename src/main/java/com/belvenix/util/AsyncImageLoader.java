/*
 * Loads remote images into Drawables through two cache levels and a pool of six worker threads.
 * Each load method returns a Drawable right away if one is in the soft-reference memory map or in
 * the disk cache under external storage, where the file name is the MD5 of the URL. Otherwise it
 * returns null, downloads on a worker thread, stores the result in memory and on disk, and posts
 * the callback to the Handler's thread. The LoadImage helpers remember the last URL asked for each
 * ImageView, so a late result does not overwrite a newer request.
 */
package com.belvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	/**
	 * Soft references let the garbage collector drop decoded images under memory pressure, so
	 * get() on an entry may return null even when the key is present.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	private Map<String, SoftReference<Drawable>> smallImageCache;

	private ExecutorService executorService = Executors.newFixedThreadPool(6);
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the loader, so
	 * callbacks run on that thread and the loader must be created on a thread with a Looper.
	 */
	private final Handler handler = new Handler();

	// 图片存储根目录
	private String path;

	// 每个ImageView最近一次请求的图片地址
	private Map<ImageView, String> imageViews = new HashMap<ImageView, String>();

	public AsyncImageLoader() {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		smallImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		// bYaoYiYao is checked first, so it wins if both flags are set.
		if (CommonUtil.bYaoYiYao) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/shakeshake";
		} else if (CommonUtil.bHNJSYaoYaoKan) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/shakewatchhnjs";
		} else {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/shakewatch";
		}
	}

	public Map<String, SoftReference<Drawable>> getImageCache() {
		return imageCache;
	}

	public Map<String, SoftReference<Drawable>> getSmallImageCache() {
		return smallImageCache;
	}

	/**
	 * Returns a cached Drawable or null. On null, the callback receives the image later on the
	 * Handler thread, and only if the download succeeds.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {

		// When the key exists but the reference was cleared, the disk copy is skipped and the
		// image is downloaded again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		} else {
			// A disk hit is decoded twice here and is not put into imageCache, so every call with
			// that URL reads the file again.
			if (useTheImage(imageUrl) != null) {
				return useTheImage(imageUrl);
			}
		}

		executorService.submit(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Drawable drawable;
					try {
						drawable = Drawable.createFromStream(in, "image.png");
					} finally {
						in.close();
					}
					// The image is cached before the callback is posted, so requests made after
					// the callback runs are served from memory.
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));

					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable, imageUrl);
						}
					});

					// The disk write happens on the worker thread after the callback is queued, so
					// the image can appear before its file exists.
					saveFile(drawable, imageUrl);

				} catch (Exception e) {
					// A failure inside the submitted task is kept by the Future that submit
					// returns, which is discarded. The callback never fires, and the view keeps
					// whatever it showed.
					throw new RuntimeException(e);
				}
			}
		});

		return null;
	}

	public Drawable loadSmallDrawable(final String imageUrl,
			final ImageCallback callback) {
		if (smallImageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = smallImageCache
					.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		} else {
			if (useTheSmallImage(imageUrl) != null) {
				return useTheSmallImage(imageUrl);
			}
		}

		executorService.submit(new Runnable() {
			public void run() {
				// Thumbnails are cut to 140 by 100 pixels.
				final int width = 140;
				final int height = 100;
				final int options = 2;
				try {

					InputStream is = new URL(imageUrl).openStream();
					BitmapDrawable bd;
					try {
						bd = new BitmapDrawable(is);
					} finally {
						is.close();
					}

					// The full-size image is saved to the "image" directory and the thumbnail to
					// "smallimage", so both loaders can find them on disk later.
					saveFile(bd, imageUrl);

					Bitmap originalBm = bd.getBitmap();
					Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(
							originalBm, width, height, options);
					final Drawable drawable = new BitmapDrawable(thumbBitmap);
					saveSmallImage(drawable, imageUrl);
					smallImageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));

					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable, imageUrl);
						}
					});

				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		return null;
	}

	public Drawable loadImageFromUrl(String imageUrl) {
		try {
			InputStream is = new URL(imageUrl).openStream();
			try {
				return Drawable.createFromStream(is, "image.png");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Example: a reused list row asks for A and then B. If A arrives last, the map already holds
	 * B, so A is ignored.
	 */
	public void LoadImage(String sUrl, ImageView iv) {
		iv.setImageResource(R.drawable.loading_thumb);
		// An empty URL leaves the placeholder but keeps the view's earlier map entry. A pending
		// load for that earlier URL can still set its image.
		if (sUrl == null || "".equals(sUrl)) {
			return;
		}

		imageViews.put(iv, sUrl);
		Drawable cacheImage = loadDrawable(sUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable,
					String imageUrl) {
				if (imageViews.get(iv).equals(imageUrl)) {
					iv.setImageDrawable(imageDrawable);
				}
			}
		});

		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Same as the two-argument form, except the placeholder is optional, so the current image can
	 * stay visible while loading.
	 */
	public void LoadImage(String sUrl, ImageView iv, boolean bSetDefPic) {
		if (bSetDefPic) {
			iv.setImageResource(R.drawable.loading_thumb);
		}
		if (sUrl == null || "".equals(sUrl)) {
			return;
		}

		imageViews.put(iv, sUrl);
		Drawable cacheImage = loadDrawable(sUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable,
					String imageUrl) {
				if (imageViews.get(iv).equals(imageUrl)) {
					iv.setImageDrawable(imageDrawable);
				}
			}
		});

		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
		}
	}

	/**
	 * There is no empty-URL check here, and the image is decoded downsampled through
	 * loadDetailDrawable.
	 */
	public void LoadDetailImage(String sUrl, ImageView iv, boolean bSetDefPic) {
		if (bSetDefPic) {
			iv.setImageResource(R.drawable.loading_thumb);
		}

		imageViews.put(iv, sUrl);
		Drawable cacheImage = loadDetailDrawable(sUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable,
					String imageUrl) {
				if (imageViews.get(iv).equals(imageUrl)) {
					iv.setImageDrawable(imageDrawable);
				}
			}
		});

		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
		}
	}

	/**
	 * The cache lookup matches loadDrawable. A download is first measured, then decoded with a
	 * sample size so that the larger side lands near 480 wide or 800 high.
	 */
	public Drawable loadDetailDrawable(final String imageUrl,
			final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		} else {
			if (useTheImage(imageUrl) != null) {
				return useTheImage(imageUrl);
			}
		}

		executorService.submit(new Runnable() {
			public void run() {
				try {

					Bitmap bitmap = null;
					

						// 缩放到480*800
						URL url = new URL(imageUrl);
						InputStream is = url.openStream();
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// With inJustDecodeBounds set, the first decode returns no pixels and only
						// fills outWidth and outHeight.
						opts.inJustDecodeBounds = true;
						byte[] data = null;
						if (is != null){
							// The whole response is buffered in memory because the bytes are
							// decoded twice: once for bounds and once for pixels.
							data = readStream(is);
						}
						if (data != null){
							bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, opts);
						}

						final float hh = 800f;// 这里设置高度为800f
						final float ww = 480f;// 这里设置宽度为480f
						int width = opts.outWidth;
						int height = opts.outHeight;

						// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
						opts.inSampleSize = 1;
						// Example: 1920x1080 is wider than tall, so 1920/480 gives 4. For
						// 720x1280, 1280/800 = 1.6 truncates to 1. Results below 1 are treated by
						// BitmapFactory as 1.
						if (width > height) {
							opts.inSampleSize = (int) (width / ww);
						} else {
							opts.inSampleSize = (int) (height / hh);
						}
						Log.e("loadDetailDrawable", "opts.inSampleSize = "
								+ opts.inSampleSize);

						// Do the actual decoding with the sample size set
						opts.inJustDecodeBounds = false;
						if (data != null){
							bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, opts);
						}

						final Drawable drawable = new BitmapDrawable(bitmap);
						imageCache.put(imageUrl, new SoftReference<Drawable>(
								drawable));

						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(drawable, imageUrl);
							}
						});

						saveFile(drawable, imageUrl);

				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		return null;
	}
	
	 /**
	  * Copies the stream in 1 KB chunks until read returns -1 and closes the input stream as well.
	  */
	 private byte[] readStream(InputStream inStream) throws Exception{  
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	        byte[] buffer = new byte[1024];  
	        int len = 0;  
	        while( (len=inStream.read(buffer)) != -1){  
	            outStream.write(buffer, 0, len);  
	        }  
	        outStream.close();  
	        inStream.close();  
	        return outStream.toByteArray();  
	    } 

	/**
	 * No placeholder and no latest-URL check here: any thumbnail that finishes loading is set on
	 * the view.
	 */
	public void LoadSmallImage(String sUrl, ImageView iv) {
		iv.getImageMatrix();

		Drawable cacheImage = loadSmallDrawable(sUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable,
					String imageUrl) {
				iv.setImageDrawable(imageDrawable);
			}
		});

		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
		}
	}

	private void saveFile(Drawable dw, String url) {
		String dir = "image";
		saveFile(dw, url, dir);
	}

	private void saveSmallImage(Drawable dw, String url) {
		String dir = "smallimage";
		saveFile(dw, url, dir);
	}

	/**
	 * Writes the bitmap as PNG to path/dir/MD5(url). Directories and the file are created only
	 * when external storage is mounted. Any error, including a Drawable that is not a
	 * BitmapDrawable, is logged rather than thrown.
	 */
	private void saveFile(Drawable dw, String url, String dir) {
		try {
			BitmapDrawable bd = (BitmapDrawable) dw;
			Bitmap bm = bd.getBitmap();

			String fileName = MD5Util.getMD5Encoding(url);
			File file = new File(path + "/" + dir + "/" + fileName);

			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

			if (sdCardExist) {

				File maiduo = new File(path);
				File ad = new File(path + "/" + dir);
				if (!maiduo.exists()) {
					maiduo.mkdir();
				}
				if (!ad.exists()) {
					ad.mkdir();
				}

				if (!file.exists()) {
					file.createNewFile();
				}
			}

			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// PNG is lossless, so the quality value 100 does not change the output.
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
		} catch (Exception e) {
			Log.e("saveFile", "save image failed", e);
		}
	}

	public Drawable useTheImage(String Url) {
		String dir = "image";

		return useTheImage(Url, dir);
	}

	public Drawable useTheSmallImage(String Url) {
		String dir = "smallimage";

		return useTheImage(Url, dir);
	}

	/**
	 * Returns null when the file is missing, decoding fails or decoding runs out of memory.
	 */
	private Drawable useTheImage(String Url, String dir) {
		BitmapDrawable drawable = null;
		Bitmap bitmap = null;

		final String imageSDCardPath = path + "/" + dir + "/"
				+ MD5Util.getMD5Encoding(Url);
		File file = new File(imageSDCardPath);
		if (file.exists()) {

			try {
				bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imageSDCardPath,
						null);
			} catch (OutOfMemoryError e) {
				Log.e("OutOfMemoryError", "OutOfMemoryError-----");
			}

			if (bitmap != null) {
				drawable = new BitmapDrawable(bitmap);
			}
		}

		return drawable;
	}

	/**
	 * Reads only the full-size "image" copy. Unlike useTheImage, an OutOfMemoryError here is not
	 * caught.
	 */
	public Bitmap getBitmapByUrl(String url) {
		Bitmap bitmap = null;
		final String dir = "image";
		final String imageSDCardPath = path + "/" + dir + "/"
				+ MD5Util.getMD5Encoding(url);
		File file = new File(imageSDCardPath);
		if (file.exists()) {
			bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imageSDCardPath,
					null);
		}
		return bitmap;
	}

	/**
	 * Fades the view in from 10% to full opacity over 300 ms.
	 */
	void startAni(View v) {
		Animation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(300);
		v.startAnimation(animation);
	}
}
