/*
 * Holds app-wide static state and helpers. The state covers storage paths under basepath, flags
 * and share fields set elsewhere, and a single reused Toast. The helpers cover unit conversion,
 * simple string checks, resolving gallery Uris to file paths, bitmap and video thumbnail handling,
 * small text files, file size formatting, and downloading images into basepath subdirectories.
 * Image helpers share one naming rule through imageFile, so existImage and saveImage agree on
 * where a URL's file lives. Several file operations catch exceptions and print or log them instead
 * of reporting failure to the caller.
 */
package com.belvenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.widget.Toast;

import com.belvenix.shakeshake.VideoViewPlayingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 公共方法与全局变量
 */
public class CommonUtil {
	private static final String tag = "CommonUtil";

	/** 本地存储根目录 */
	public static String basepath = Environment.getExternalStorageDirectory().getPath() + "/shakeshake";
	// 以下目录相对于 basepath，调用处写法有 basepath+"/"+dir 与 basepath+dir 两种，故以"/"开头
	public static String ugcDir = "/ugc";
	public static String againstDir = "/against";
	public static String userheadDir = "/userhead";
	public static String sendPicDir = "/sendpic";
	public static String bgDir = "/bg";
	public static String adDir = "/ad";

	/** 拍照临时文件，由 MainActivity 设置 */
	public static String takephotopath;
	public static String takephotoagainstpath;
	public static String takephotouserheadpath;
	public static String userheadpath;

	/** 版本标识 */
	public static boolean bYaoYiYao = true;
	public static boolean bHNJSYaoYaoKan = false;
	public static boolean bAiShenZhen = false;

	/** 头像是否已修改 */
	public static boolean bChangeHead = false;
	/** 按返回键的时间 */
	public static long lTimeMill = 0;
	public static String shareToken;
	public static String shareTID;

	/**
	 * One Toast shared by all callers; reusing it replaces the text of a visible toast instead of
	 * queueing another.
	 */
	private static Toast toast;

	public static void makeToast(Activity activity, String text) {
		if (toast == null) {
			// Built on the application context so the cached Toast does not keep the calling
			// activity alive.
			toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public static void makeToast(Activity activity, int resId) {
		makeToast(activity, activity.getString(resId));
	}

	/** 释放共用的Toast（已显示的提示照常消失） */
	public static void freeToast() {
		toast = null;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/** 网络是否可用 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** 是否为手机号码 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits, starting with 1 and then a digit from 3 to 9; a null argument
		// throws NullPointerException.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** 为空或全为0 */
	public static boolean isZeroString(String str) {
		// Null counts as zero, as does a string made only of '0' characters of any length.
		return str == null || str.matches("0*");
	}

	/** 是否为1-9的一位数字 */
	public static boolean isNUM(String str) {
		return str.matches("[1-9]");
	}

	/** 是否为一个英文字母 */
	public static boolean isChar(String str) {
		return str.matches("[a-zA-Z]");
	}

	/** 由图库返回的Uri取文件路径（含4.4以上的文档Uri） */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		// Document ids have the form "type:id". External storage documents map straight to a path
		// under the storage root, using the part after the colon. Media documents become a query
		// on the matching media table by _id; for example, "image:42" queries the images table
		// with _id=42. Other authorities, and Uris that are not documents, query the original Uri.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				selectionArgs = new String[] { split[1] };
			}
		}
		return queryDataColumn(context, contentUri, selection, selectionArgs);
	}

	/** Uri转文件路径，取不到时返回null */
	public static String uri2filePath(Activity activity, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return queryDataColumn(activity, uri, null, null);
	}

	/**
	 * Reads the DATA column of the first row, and returns null when the query throws, finds no row
	 * or lacks the column. The finally block closes the cursor on every path.
	 */
	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/** 在SD卡上建目录，参数为相对SD卡根目录的路径（也可为完整路径） */
	public static void createSDCardDir(String path) {
		String root = Environment.getExternalStorageDirectory().getPath();
		// A path already under the storage root is used as is; anything else is appended directly
		// to the root, so relative paths need a leading "/".
		File dir = new File(path.startsWith(root) ? path : root + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 把图片以JPEG格式存到 dir/fileName */
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			try {
				// Writes JPEG at quality 90; the stream is closed in finally even if compression
				// throws, and any exception is only printed.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 按采样率压缩图片 */
	public static Bitmap compressPic(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 取图片缩略图，bExtract 为 true 时裁成 width x height */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height, boolean bExtract) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// The sample size is the smaller of the two whole-number ratios, with a minimum of 1.
		// Example: a 4000x3000 image for 200x200 gives min(20, 15) = 15, and the decoder may round
		// this down to a power of two.
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bExtract) {
			// OPTIONS_RECYCLE_INPUT recycles the full-size decode, so only the returned cropped
			// bitmap is usable afterwards.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/** 生成视频缩略图并存到 dir/fileName */
	public static void createVideoThumbnail(String videoPath, String dir, String fileName) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);
		// Nothing is saved when no thumbnail can be created for the video.
		if (bitmap != null) {
			saveBitmap(bitmap, dir, fileName);
		}
	}

	/** 把视频路径写入文本文件 */
	public static void saveVideoPath(String txtFile, String videoPath) {
		try {
			File file = new File(txtFile);
			// Creates any missing parent directories; an existing file is overwritten, and the
			// writer is closed in finally.
			file.getParentFile().mkdirs();
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				writer.write(videoPath);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取文本文件中保存的视频路径，没有时返回"" */
	public static String getVideoPath(String txtFile) {
		String videoPath = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(txtFile), "UTF-8"));
			// Only the first line is read; if the file is missing or unreadable, the initial value
			// is returned.
			String line = reader.readLine();
			if (line != null) {
				videoPath = line;
			}
			reader.close();
		} catch (Exception e) {
		}
		return videoPath;
	}

	/** 文件大小转为可读的字符串 */
	public static String convertFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Uses 1024-based units with one decimal place: 1536 gives "1.5 KB", 5242880 gives "5.0
		// MB", and values under 1024 print as whole bytes.
		if (size >= 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
		} else if (size >= 1024L * 1024) {
			return df.format(size / (1024.0 * 1024)) + " MB";
		} else if (size >= 1024) {
			return df.format(size / 1024.0) + " KB";
		}
		return size + " B";
	}

	/** 删除 basepath 下某目录里的所有文件 */
	public static void DeleteAllPic(String dir, Context context) {
		// Removes only plain files directly inside the directory, leaving subdirectories and their
		// contents; a missing directory returns at once.
		File[] files = new File(basepath + "/" + dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	private static File imageFile(String url, String dir) {
		// The file name is everything after the URL's last "/", so two URLs ending in the same
		// name map to the same file.
		return new File(basepath + "/" + dir + "/" + url.substring(url.lastIndexOf("/") + 1));
	}

	/** basepath 下的目录里是否已有该url的图片 */
	public static boolean existImage(String url, String dir) {
		return imageFile(url, dir).exists();
	}

	/** 后台下载url的图片到 basepath 下的目录 */
	public static void saveImage(final String url, final String dir) {
		// Runs on a new thread and returns at once without reporting success, so callers check
		// later with existImage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = imageFile(url, dir);
				file.getParentFile().mkdirs();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Only a 200 response is written to disk; any other code leaves no file.
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						try {
							FileOutputStream out = new FileOutputStream(file);
							try {
								byte[] buffer = new byte[8192];
								int len;
								while ((len = in.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
							} finally {
								out.close();
							}
						} catch (Exception e) {
							// A partly written file is deleted before rethrowing, so a truncated
							// download is not left for existImage to find.
							file.delete();
							throw e;
						} finally {
							in.close();
						}
					}
				} catch (Exception e) {
					Log.e(tag, "saveImage失败：" + e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** 播放视频 */
	public static void playVideo(Activity activity, String url) {
		Intent intent = new Intent(activity, VideoViewPlayingActivity.class);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}

	public static void playVideo(Activity activity, String url, String title, String type, String fid, String id) {
		Intent intent = new Intent(activity, VideoViewPlayingActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("fid", fid);
		// The id argument travels under the "tid" extra name.
		intent.putExtra("tid", id);
		activity.startActivity(intent);
	}
}
