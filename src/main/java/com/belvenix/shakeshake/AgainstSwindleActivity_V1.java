/*
 * Hosts a screen where the user composes an anti-fraud report from text, a phone number, voice
 * recordings, pictures and at most one video, and it loads a list of anti-fraud news titles when
 * it opens. Each attachment is kept as a file under baseChannelPath, and a row in ll_record,
 * ll_picture or ll_video mirrors that file. Those files, plus the phone and text saved to the
 * profile in onPause, form a draft that the first onResume offers to restore or discard. On send,
 * a report with a video first runs SendVideoTask, whose parsed reply in commentResponse supplies
 * fields to SendTask. SendTask then posts the encrypted query string, text, recordings and
 * pictures. A report without a video goes straight to SendTask.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.VideoCamera;
import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.AgainstSwindleResponse;
import com.belvenix.response.CommentVideoResponse;
import com.belvenix.response.UploadUGCResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Picture and video rows keep one trailing child that is not an attachment, so counts subtract one
 * and new items are inserted at getChildCount() - 1. The record row has no such child, and its
 * count is used as is.
 */
public class AgainstSwindleActivity_V1 extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Log tag used by every Log call in this class.
	 */
	private static final String tag = "AgainstSwindleActivity_V1";
	LayoutInflater inflater;
	EditText editTextPhone;
	EditText editTextContent;
	RelativeLayout rl_phone;
	LinearLayout ll_record;
	LinearLayout hs_record;
	LinearLayout ll_video;
	HorizontalScrollView hs_video;
	LinearLayout ll_picture;
	HorizontalScrollView hs_picture;
	LinearLayout ll_content;
	ImageView imageViewRecord;
	ImageView imageViewAddPic;
	ImageView imageViewAddVideo;
	Button buttonSend;
	Button buttonAddVideo;
	Button buttonAddPic;
	Button buttonAddRecord;
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	/**
	 * Both fields are overwritten by the send check, saveDraft, hasDraft, initDraft and
	 * SendTask.onPreExecute; none of them keeps a value that another relies on for long.
	 */
	String phone = null;
	String content = null;

	/**
	 * Filled by LoadAgainstInfoTask; onClickNewsListener later indexes its data array by the
	 * clicked row's view id.
	 */
	AgainstSwindleResponse againstSwindleResponse;
	UploadUGCResponse uploadUGCResponse;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; VIDEO and
	 * VIDEO_RESULT are instance fields but are used the same way as these constants.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_RESULT = 2;// 结果
	private static final int AUDIO_RESULT = 3;// 录音
	int VIDEO = 4;// 摄像机
	int VIDEO_RESULT = 5;// 相册视频

	/**
	 * Dialog choices by index: 0 opens the camera, 1 opens a picker, and 2 matches neither branch,
	 * so the dialog just closes.
	 */
	CharSequence[] items = { "手机拍照", "手机相册", "取消" };
	CharSequence[] itemsVideo = { "手机拍摄", "手机视频", "取消" };

	/**
	 * Draft directory for the current cflag, always ending in "/"; files are keyed by a
	 * millisecond timestamp: <ts>.jpg compressed photo, s_<ts>.jpg photo thumbnail, v_<ts>.jpg
	 * video thumbnail, <ts>.txt holding the video's real path.
	 */
	String baseChannelPath;

	/**
	 * Limits the draft prompt to the first onResume; bHasSend stops onPause from writing a draft
	 * back after a successful send.
	 */
	boolean bFirstTimeEnter = true;
	boolean bHasSend = false;
	String cflag;
	String draftPhone = null;
	String draftContent = null;
	Dialog mTipsDialog = null;
	/**
	 * Set by SendVideoTask and read by SendTask for the uploaded video's address and thumbnail.
	 */
	CommentVideoResponse commentResponse;
	/**
	 * Camera output file chosen by setOutPutPath; "" means the camera picks the location and
	 * onActivityResult reads it from the returned URI.
	 */
	String mOutputPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_v1);

		// cflag separates drafts per channel: both the directory and the saved phone and text are
		// keyed by it.
		cflag = ProfileUtil.get_Flag(AgainstSwindleActivity_V1.this);
		// Example: cflag "abc" gives basepath + "/against/abc/".
		baseChannelPath = CommonUtil.basepath + "/against/" + cflag + "/";
		// Creates the directory on external storage under a root chosen by CommonUtil's build
		// flags; only one branch runs.
		if (CommonUtil.bYaoYiYao) {
			CommonUtil.createSDCardDir("/shakeshake/" + CommonUtil.againstDir
					+ "/" + cflag);
		} else if (CommonUtil.bHNJSYaoYaoKan) {
			CommonUtil.createSDCardDir("/shakewatchhnjs/"
					+ CommonUtil.againstDir + "/" + cflag);
		} else {
			CommonUtil.createSDCardDir("/shakewatch/" + CommonUtil.againstDir
					+ "/" + cflag);
		}

		// Must run before the task starts, because its onPostExecute inflates rows with inflater
		// into ll_content.
		initView();

		// 请求反诈骗信息
		LoadAgainstInfoTask loadTask = new LoadAgainstInfoTask();
		loadTask.execute();
	}

	/**
	 * Fetches the news list in the background and adds one clickable row per item to ll_content.
	 */
	private class LoadAgainstInfoTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(AgainstSwindleActivity_V1.this);
			progressDialog.show();
			// A new response object is created on the UI thread so doInBackground fills it and
			// onPostExecute reads the same instance.
			againstSwindleResponse = new AgainstSwindleResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// Only page 1 is requested; the list is never paged further.
			String params0 = "&source=yaoyiyao&page=1&cflag="
					+ ProfileUtil.get_Flag(AgainstSwindleActivity_V1.this);
			String json = WAPIUtil
					.postParam(
							"http://shake.example/plugin.php?id=cutv_shake:api_get_anti_fraud_news",
							params0);
			// Copies the JSON reply's fields into againstSwindleResponse, which onPostExecute
			// inspects.
			WAPIUtil.convertSingleObject(againstSwindleResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Status "ok" builds rows, "no" shows the server's message, and any other status adds
			// nothing.
			if (againstSwindleResponse != null
					&& "ok".equals(againstSwindleResponse.status)) {
				if (againstSwindleResponse.data != null
						&& againstSwindleResponse.data.length > 0) {

					int len = againstSwindleResponse.data.length;

					for (int i = 0; i < len; i++) {

						View view = inflater.inflate(
								R.layout.againstsindle_btn_v1, null);

						// 这里控制分割线的显示与否:第一项去掉上部分割线;最后一项显示下部分割线
						ImageView divider1 = (ImageView) view
								.findViewById(R.id.imageViewDivider1);
						ImageView divider2 = (ImageView) view
								.findViewById(R.id.imageViewDivider2);
						// Dividers: the first row hides its top line and the last shows its bottom
						// one; with a single item both rules apply to the same row.
						if (i == 0) {
							divider1.setVisibility(View.GONE);
						}
						if (i == len - 1) {
							divider2.setVisibility(View.VISIBLE);
						}

						TextView textViewTitle = (TextView) view
								.findViewById(R.id.textViewInfo);
						textViewTitle.setText(againstSwindleResponse.data[i].title);

						// The row id is its array index (0 to len-1), which is how
						// onClickNewsListener finds the matching link.
						view.setId(i);
						view.setOnClickListener(onClickNewsListener);

						ll_content.addView(view);
					}
				}
			} else if (againstSwindleResponse != null
					&& "no".equals(againstSwindleResponse.status)) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						againstSwindleResponse.message);
			}
		}
	}

	/**
	 * Binds widgets and listeners; all later methods assume these fields are set.
	 */
	public void initView() {

		// Reset so that onActivityResult can tell whether showVideoDialog has chosen an output
		// path since the screen opened.
		mOutputPath = null;
		inflater = LayoutInflater.from(this);
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(R.drawable.myugc_btn);
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_againstswindle);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		// A login state of 0 or more counts as logged in, matching SendTask, which then sends the
		// username instead of a phone number, so the phone field is hidden and the button to the
		// user's own reports is shown.
		if (ProfileUtil.get_LoginState(AgainstSwindleActivity_V1.this) >= 0) {
			rl_phone.setVisibility(View.GONE);
			editTextPhone.setVisibility(View.GONE);
			buttonright.setVisibility(View.VISIBLE);
		} else {
			rl_phone.setVisibility(View.VISIBLE);
			editTextPhone.setVisibility(View.VISIBLE);
			buttonright.setVisibility(View.GONE);
		}
		editTextContent = (EditText) findViewById(R.id.editTextContent);
		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		ll_picture = (LinearLayout) findViewById(R.id.ll_picture);

		imageViewRecord = (ImageView) findViewById(R.id.imageViewRecord);
		imageViewRecord.setOnClickListener(this);
		imageViewAddPic = (ImageView) findViewById(R.id.imageViewAddPic);
		imageViewAddPic.setOnClickListener(this);
		buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);

		// 添加视频
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		imageViewAddVideo = (ImageView) findViewById(R.id.imageViewAddVideo);
		imageViewAddVideo.setOnClickListener(this);
		buttonAddPic = (Button) findViewById(R.id.buttonAddPic);
		buttonAddPic.setOnClickListener(this);
		buttonAddVideo = (Button) findViewById(R.id.buttonAddVideo);
		buttonAddVideo.setOnClickListener(this);
		buttonAddRecord = (Button) findViewById(R.id.buttonAddRecord);
		buttonAddRecord.setOnClickListener(this);

		// Attachment strips start hidden and are shown by the Add* and savePic methods once they
		// hold an item.
		hs_picture = (HorizontalScrollView) findViewById(R.id.hs_picture);
		hs_picture.setVisibility(View.GONE);
		hs_video = (HorizontalScrollView) findViewById(R.id.hs_video);
		hs_video.setVisibility(View.GONE);
		hs_record = (LinearLayout) findViewById(R.id.hs_record);
		hs_record.setVisibility(View.GONE);

		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; the same handler serves both the icon and the
		// button for each attachment type.
		int id = v.getId();
		if (id == R.id.buttonleft) {
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);

		} else if (id == R.id.buttonright) {
			Intent intent = new Intent(AgainstSwindleActivity_V1.this,
					MyUGCListActivity.class);
			// Extra "type" = 1 is passed to the list screen.
			intent.putExtra("type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else if (id == R.id.imageViewRecord || id == R.id.buttonAddRecord) {
			// Six recordings is the cap; this row has no extra child, so its count is the number
			// of recordings.
			if (ll_record.getChildCount() >= 6) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						"报料语音最多上传6段！");
			} else {
				Intent audio = new Intent(AgainstSwindleActivity_V1.this,
						RecordActivity.class);
				audio.putExtra("type", "against");
				startActivityForResult(audio, AUDIO_RESULT);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		} else if (id == R.id.imageViewAddPic || id == R.id.buttonAddPic) {
			// The count includes the trailing add control, so 9 pictures give 10 children, which
			// is over 9 and blocks a tenth.
			if (ll_picture.getChildCount() > 9) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						"报料图片最多上传9张！");
			} else {
				new AlertDialog.Builder(AgainstSwindleActivity_V1.this)
						.setTitle("图片来源")
						.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// The camera writes to a fixed temp file; onActivityResult
										// for PHOTO_GRAPH compresses a copy into the draft folder
										// and deletes that file.
										if (which == 0) {
											// 手机拍照
											Intent intent = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															CommonUtil.takephotoagainstpath)));
											startActivityForResult(intent,
													PHOTO_GRAPH);
										} else if (which == 1) {
											// Opens a content picker; onActivityResult turns the
											// returned URI into a file path.
											Intent intent = new Intent(
													Intent.ACTION_GET_CONTENT);
											intent.addCategory(Intent.CATEGORY_OPENABLE);
											intent.setType("image/*");
											intent.putExtra("return-data", true);
											startActivityForResult(intent,
													PHOTO_RESULT);
										}
									}
								}).show();
			}
		} else if (id == R.id.imageViewAddVideo || id == R.id.buttonAddVideo) {
			// One video plus the add control is 2 children, which blocks a second video.
			if (ll_video.getChildCount() > 1) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						"报料视频最多上传1段！");
			} else {
				// An empty preference means the data-usage tip was never shown; the flag is saved
				// right after, so the tip appears at most once, whatever the user does with it.
				if ("".equals(ProfileUtil
						.get_ShowVideoTips(AgainstSwindleActivity_V1.this))) {
					new AlertDialog.Builder(AgainstSwindleActivity_V1.this)
							.setTitle("温馨提示")
							.setMessage("视频上传需要消耗流量，请尽量在WIFI环境下上传！")
							.setNegativeButton("知道了",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											showVideoDialog();
										}
									}).show();
				} else {
					showVideoDialog();
				}
				ProfileUtil.save_ShowVideoTips(
						AgainstSwindleActivity_V1.this, "show");
			}

		} else if (id == R.id.buttonSend) {// 确认要提交吗？

			// The phone number is checked only when the field is visible, that is, when the user
			// is not logged in.
			if (editTextPhone.getVisibility() == View.VISIBLE) {
				phone = editTextPhone.getText().toString().trim();
				if ("".equals(phone) || phone == null
						|| CommonUtil.isMobileNO(phone) == false) {
					CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
							R.string.entertakemobile);
					Animation shake = AnimationUtils.loadAnimation(
							AgainstSwindleActivity_V1.this, R.anim.shake);
					buttonSend.startAnimation(shake);
					return;
				}
			}

			content = editTextContent.getText().toString().trim();
			int recordCount = ll_record.getChildCount();
			// Subtract the trailing add control so that only real attachments are counted.
			int picCount = ll_picture.getChildCount() - 1;// 多出一个：添加图片
			int videoCount = ll_video.getChildCount() - 1;// 多出一个：添加视频

			// Sending needs at least one of text, a recording, a picture or a video.
			if (("".equals(content) || content == null) && recordCount == 0
					&& picCount == 0 && videoCount == 0) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						R.string.enterugccontent);
				Animation shake = AnimationUtils.loadAnimation(
						AgainstSwindleActivity_V1.this, R.anim.shake);
				buttonSend.startAnimation(shake);
			} else {
				// With a video, SendVideoTask runs first and starts SendTask itself once the video
				// upload succeeds.
				if (videoCount > 0) {
					// 说明上传了视频
					SendVideoTask sVideoTask = new SendVideoTask();
					sVideoTask.execute();
				} else {
					// 开始上传
					SendTask sendTask = new SendTask();
					sendTask.execute();
				}
			}
		}
	}

	/**
	 * A cancelled result does nothing; each other request code has its own branch, and at most one
	 * of them matches.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		// Copies the camera shot into the draft folder, then removes the camera's temp file so the
		// next capture starts fresh.
		if (requestCode == PHOTO_GRAPH) {
			try {
				savePic(CommonUtil.takephotoagainstpath);
				CommonUtil
						.deleteFile(CommonUtil.takephotoagainstpath);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Tries the media DATA column first, then CommonUtil.getPath when that yields nothing.
		if (requestCode == PHOTO_RESULT) {
			Uri originalUri = data.getData();
			String picPath = uri2filePath(originalUri);
			if (picPath == null) {
				picPath = CommonUtil.getPath(this, originalUri);
			}
			try {
				savePic(picPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == AUDIO_RESULT) {
			// RecordActivity returns the recording's file path under "audioname".
			String audioname = data.getExtras().getString("audioname");
			AddRecord(audioname);
		}
		if (requestCode == VIDEO) {
			String filepath = null;
			// When the camera got no output path, the recorded file is looked up through the
			// returned URI's DATA column, and an empty string results if it is missing.
			if ("".equals(mOutputPath)) {
				Uri originalUri = data.getData();
				Cursor cursor = managedQuery(originalUri, null, null, null, null);
				int column_path = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				filepath = column_path >= 0 && cursor.moveToFirst() ? cursor.getString(column_path) : "";
			} else {
				filepath = mOutputPath;
			}

			// Too large or missing files stop here, and the size check has already shown a toast.
			if (checkVideoFileSize(filepath) == false) {
				return;
			}
			// One timestamp names both the .txt pointer and the v_ thumbnail and becomes the row's
			// tag; the delete listener rebuilds both paths from it.
			String timestr = "" + System.currentTimeMillis();

			// 路径
			String videopath = baseChannelPath + timestr + ".txt";
			// 保存视频路径
			CommonUtil.saveVideoPath(videopath, filepath);
			String thumbName = "v_" + timestr + ".jpg";
			// The directory is passed without its trailing slash, for example "/x/against/abc/"
			// becomes "/x/against/abc".
			CommonUtil.createVideoThumbnail(filepath,
					baseChannelPath.substring(0, baseChannelPath.length() - 1),
					thumbName);

			AddVideo(baseChannelPath + thumbName, timestr, filepath);
		}
		if (requestCode == VIDEO_RESULT) {
			if (data != null) {
				Uri originalUri = data.getData();
				String filepath = uri2filePath(originalUri);
				if (checkVideoFileSize(filepath) == false) {
					return;
				}
				String timestr = "" + System.currentTimeMillis();
				// 路径
				String videopath = baseChannelPath + timestr + ".txt";
				// 保存视频路径
				CommonUtil.saveVideoPath(videopath, filepath);
				String thumbName = "v_" + timestr + ".jpg";
				CommonUtil.createVideoThumbnail(
						filepath,
						baseChannelPath.substring(0,
								baseChannelPath.length() - 1), thumbName);
				AddVideo(baseChannelPath + thumbName, timestr, filepath);
			}
		}
	}

	/**
	 * Returns true only for an existing file no larger than 200 * 1024 * 1024 = 209,715,200 bytes
	 * (exactly that size passes); a null path or missing file shows a toast and returns false.
	 */
	private boolean checkVideoFileSize(String fPath) {

		boolean bUpload = false;
		File file = fPath == null ? null : new File(fPath);
		if (file != null && file.exists()) {
			long len = file.length();
			Log.i(tag, "视频文件大小 = " + len);
			if (len > 200 * 1024 * 1024) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						"视频文件大小不能超过200M！");
			} else {
				bUpload = true;
			}
		} else {
			CommonUtil.makeToast(AgainstSwindleActivity_V1.this, "视频文件不存在！");
		}
		return bUpload;
	}

	/**
	 * Reports a draft when a saved phone is non-empty, else when saved text is non-empty, else
	 * when the draft folder has any entry at all; as a side effect it overwrites the phone and
	 * content fields.
	 */
	public boolean hasDraft() {

		boolean bFlag = false;
		phone = ProfileUtil.get_AgainstPhone(
				AgainstSwindleActivity_V1.this, cflag);
		if (phone == null || "".equals(phone)) {
			content = ProfileUtil.get_AgainstContent(
					AgainstSwindleActivity_V1.this, cflag);
			if (content == null || "".equals(content)) { // 说明既没有手机号,也没有内容

				// 看文件夹是否存在
				File file = new File(baseChannelPath);
				if (!file.exists()) {
					bFlag = false;
				} else {
					// 判断语音、图片文件个数
					File[] files = file.listFiles();
					if (files.length > 0) {
						bFlag = true;
					}
				}
			} else {
				bFlag = true;
			}
		} else {
			bFlag = true;
		}
		return bFlag;
	}

	/**
	 * Writes the current phone, only when its field is visible, and the text to the profile under
	 * cflag; attachments need no saving because they are already files.
	 */
	public void saveDraft() {

		if (editTextPhone.getVisibility() == View.VISIBLE) {
			String s_phone = editTextPhone.getText().toString().trim();
			if (s_phone != null) {
				ProfileUtil.save_AgainstPhone(
						AgainstSwindleActivity_V1.this, s_phone, cflag);
				phone = s_phone;
			}
		}

		String s_content = editTextContent.getText().toString()
				.trim();
		if (s_content != null) {
			ProfileUtil.save_AgainstContent(
					AgainstSwindleActivity_V1.this, s_content, cflag);
			content = s_content;
		}
	}

	/**
	 * Empties the saved phone and text and deletes the plain files in the draft folder; subfolders
	 * and the rows on screen are left as they are.
	 */
	public void delDraft() {

		ProfileUtil.save_AgainstPhone(
				AgainstSwindleActivity_V1.this, "", cflag);
		ProfileUtil.save_AgainstContent(
				AgainstSwindleActivity_V1.this, "", cflag);
		// 删除所有语音、图片文件
		File file = new File(baseChannelPath);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Rebuilds the form from the profile and the draft folder, splitting each file name at its
	 * dots. Example: "s_12345.jpg" gives name "s_12345" and suffix "jpg", so AddPic receives
	 * "12345". Compressed <ts>.jpg files and .txt pointers match no branch; they are reached
	 * through their thumbnails.
	 */
	public void initDraft() {

		phone = ProfileUtil.get_AgainstPhone(
				AgainstSwindleActivity_V1.this, cflag);
		editTextPhone.setText(phone);
		content = ProfileUtil.get_AgainstContent(
				AgainstSwindleActivity_V1.this, cflag);
		editTextContent.setText(content);

		// 添加语音、图片
		File file = new File(baseChannelPath);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String fileName = files[i].getName();
					String[] token = fileName.split("\\.");
					String name = token[0];
					String prefix = token[1];
					if ("amr".equals(prefix)) {
						AddRecord(baseChannelPath + fileName);
					} else if ("jpg".equals(prefix)) {
						if (name.indexOf("s_") == 0) {
							AddPic(baseChannelPath + fileName,
									name.substring(2, name.length()));
						} else if (name.indexOf("v_") == 0) {
							// A null play path makes AddVideo read the real video path from the
							// <ts>.txt pointer.
							AddVideo(baseChannelPath + fileName,
									name.substring(2, name.length()), null);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the news item's link in WebViewActivity, found by the row id set in
	 * LoadAgainstInfoTask.
	 */
	View.OnClickListener onClickNewsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 事件处理
			int id = v.getId();

			Intent intent = new Intent(AgainstSwindleActivity_V1.this,
					WebViewActivity.class);
			intent.putExtra("url",
					againstSwindleResponse.data[id].link_content);
			intent.putExtra("title", "反诈骗信息");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}

	};

	/**
	 * "Yes" restores the draft with initDraft and "no" wipes it with delDraft; the dialog cannot
	 * be cancelled, so one of the two always runs.
	 */
	public void showDraftDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				AgainstSwindleActivity_V1.this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否继续上次反诈骗报料？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				initDraft();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				delDraft();
			}
		});
		mTipsDialog = builder.create();
		mTipsDialog.show();
		mTipsDialog.setCancelable(false);
	}

	/**
	 * Choice 0 launches the bundled VideoCamera with a fixed quality extra and handles the result
	 * as VIDEO; choice 1 picks from the video library and handles it as VIDEO_RESULT.
	 */
	public void showVideoDialog() {
		new AlertDialog.Builder(AgainstSwindleActivity_V1.this)
				.setTitle("视频来源")
				.setItems(itemsVideo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							Intent intent = new Intent(
									AgainstSwindleActivity_V1.this,
									VideoCamera.class);
							intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							// Stored in a field because onActivityResult needs it later to find
							// where the recording went.
							mOutputPath = setOutPutPath();
							Log.i(tag, "mOutputPath = " + mOutputPath);
							// With "" no output extra is sent, and the camera's own location is
							// read back from the result URI.
							if (!"".equals(mOutputPath)) {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(mOutputPath)));
							}
							startActivityForResult(intent, VIDEO);

						} else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"video/*");
							startActivityForResult(intent, VIDEO_RESULT);
						}
					}
				}).show();
	}

	/**
	 * Returns "" whenever external storage is mounted. Otherwise it asks StorageManager for its
	 * volume paths through reflection and takes the first volume whose free space is over 0 MB,
	 * giving "<volume>/myshowtemp.3gp". Any reflection failure is logged and also yields "".
	 */
	public String setOutPutPath() {

		// 检测SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		String outPutPath = "";

		Log.i(tag, "sdCardExist = " + sdCardExist);
		if (!sdCardExist) {
			StorageManager manager = (StorageManager) getSystemService(STORAGE_SERVICE);
			try {
				// 通过反射获取所有存储卷路径
				Method methodGetPath = StorageManager.class.getMethod("getVolumePaths");
				methodGetPath.setAccessible(true);
				Object result = methodGetPath.invoke(manager);
				String[] list = (String[]) result;
				for (int i = 0; i < list.length; i++) {
					// 获取i位置的手机存储路径,
					// 先判断当前存储路径的剩余空间是否足够,如果足够，则选择当前存储路径作为输出路径
					StatFs stat = getStatFs(list[i]);
					Log.i("initPath", list[i] + " 剩余空间:"
							+ calculateSizeInMB(stat));
					if (calculateSizeInMB(stat) > 0) {
						// 第i位置对应的sd卡存在就不再进行下面的判断了
						outPutPath = list[i] + "/" + "myshowtemp.3gp";
						break;
					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return outPutPath;
	}

	/**
	 * 获取SD卡上的剩余空间
	 * 
	 * @return 剩余空间，单位MB
	 */
	private long getSDFreeSize() {
		// 取得sd卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Example: 256,000 free blocks of 4096 bytes is 1,048,576,000 bytes, which gives 1000 MB;
		// the long divisions round down.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

	@SuppressWarnings("deprecation")
	private StatFs getStatFs(String path) {
		StatFs fs = null;

		try {
			fs = new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fs;
	}

	@SuppressWarnings("deprecation")
	private float calculateSizeInMB(StatFs stat) {
		float result = 0.0F;
		if (stat != null) {
			result = stat.getAvailableBlocks()
					* (stat.getBlockSize() / (1024 * 1024f));
		}
		return result;
	}

	/**
	 * Resolves a content URI to a file path through the media DATA column; returns null when there
	 * is no cursor, no such column or no row.
	 */
	private String uri2filePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		String path = cursor.getString(index);
		return path;
	}

	/**
	 * Saves a compressed copy and a 100x75 thumbnail under one timestamp, then adds a picture row
	 * in front of the add control. Missing or empty paths are ignored.
	 */
	private void savePic(String filePah) {
		if (filePah != null && !"".equals(filePah)) {
			File file = new File(filePah);
			if (file.exists()) {
				String timestr = "" + System.currentTimeMillis();
				String photopath = baseChannelPath + timestr + ".jpg";

				// 存储压缩过的相片
				long fileSize = file.length();
				// Integer maths: a 1,677,721-byte file gives 1,677,721 / 512,000 = 3, so be = 2;
				// anything under 512,000 bytes gives -1.
				int be = (int) (fileSize / (500 * 1024) - 1);

				Log.e(tag, "savePic----fileSize=" + fileSize + "--be=" + be);
				Bitmap compressBitmap = CommonUtil.compressPic(filePah, be);
				CommonUtil.saveBitmap(compressBitmap, baseChannelPath,
						timestr + ".jpg");
				compressBitmap.recycle();

				Bitmap thumb = CommonUtil.getImageThumbnail(filePah, 100, 75,
						true);

				// 保存缩略图
				CommonUtil.saveBitmap(thumb, baseChannelPath, "s_" + timestr
						+ ".jpg");
				int index = ll_picture.getChildCount() - 1;// 多出一个：添加图片
				FrameLayout frameLayout = (FrameLayout) inflater.inflate(
						R.layout.ugc_roundpic, null);
				// The frame's timestamp tag is what the delete listener and SendTask use to
				// rebuild the file paths.
				frameLayout.setTag(timestr);
				ImageView imageView = (ImageView) frameLayout
						.findViewById(R.id.imageViewPic);
				imageView.setImageBitmap(thumb);
				// The image tag points to the compressed copy when it was written, otherwise to
				// the source file; viewing the picture and SendTask's fallback both read this tag.
				File tempFile = new File(photopath);
				if (tempFile.exists()) {
					imageView.setTag(photopath);
				} else {
					imageView.setTag(filePah);
				}

				// 点击原图查看
				imageView.setOnClickListener(onClickPicListener);

				Button button = (Button) frameLayout
						.findViewById(R.id.buttonDel);
				button.setTag(frameLayout);
				button.setOnClickListener(onClickPicDelListener);

				// Inserting at count - 1 keeps the add control last.
				ll_picture.addView(frameLayout, index);
				if (ll_picture.getChildCount() - 1 > 0) {
					hs_picture.setVisibility(View.VISIBLE);
				} else {
					hs_picture.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Plays a recording through any app that handles audio, using the file path stored in the
	 * icon's tag.
	 */
	View.OnClickListener onClickRecordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String filePath = (String) v.getTag();

			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + filePath);
			i.setDataAndType(uri, "audio/*");
			startActivity(i);
		}
	};

	/**
	 * The delete button's tag is its row; the row's tag is the recording path, so removing the
	 * view and deleting the file stay in step.
	 */
	View.OnClickListener onClickRecordDelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 【左上角虚框】-- 删除录音

			FrameLayout frameLayout = (FrameLayout) v.getTag();
			ll_record.removeView(frameLayout);

			// 删除录音文件
			String filePath = (String) frameLayout.getTag();

			CommonUtil.deleteFile(filePath);

			if (ll_record.getChildCount() > 0) {
				hs_record.setVisibility(View.VISIBLE);
			} else {
				hs_record.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Deletes the compressed copy and thumbnail named by the row's timestamp; a file picked from
	 * the gallery is never touched.
	 */
	View.OnClickListener onClickPicDelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 【图片左上角虚框】-- 删除图片

			FrameLayout frameLayout = (FrameLayout) v.getTag();
			ll_picture.removeView(frameLayout);

			String timestr = (String) frameLayout.getTag();
			String photopath = baseChannelPath + timestr + ".jpg";
			String thumbpath = baseChannelPath + "s_" + timestr + ".jpg";
			CommonUtil.deleteFile(photopath);
			CommonUtil.deleteFile(thumbpath);

			if (ll_picture.getChildCount() - 1 > 0) {
				hs_picture.setVisibility(View.VISIBLE);
			} else {
				hs_picture.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Opens the full picture whose path is in the thumbnail's tag.
	 */
	View.OnClickListener onClickPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 显示原图
			Intent intent = new Intent(AgainstSwindleActivity_V1.this,
					ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			intent.putExtra("pic", (String) v.getTag());
			startActivity(intent);
		}
	};

	/**
	 * Removes the row, the .txt pointer and the v_ thumbnail; the video file itself stays where it
	 * was.
	 */
	View.OnClickListener onClickVideoDelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 【视频左上角虚框】-- 删除视频

			FrameLayout frameLayout = (FrameLayout) v.getTag();
			ll_video.removeView(frameLayout);
			String timestr = (String) frameLayout.getTag();
			String videopath = baseChannelPath + timestr + ".txt";
			String thumbpath = baseChannelPath + "v_" + timestr + ".jpg";
			CommonUtil.deleteFile(videopath);
			CommonUtil.deleteFile(thumbpath);

			if (ll_video.getChildCount() - 1 > 0) {
				hs_video.setVisibility(View.VISIBLE);
			} else {
				hs_video.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The thumbnail's tag holds the playable video path set by AddVideo.
	 */
	View.OnClickListener onClickVideoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 调用手机播放器去播放视频
			String filepath = (String) v.getTag();
			File file = new File(filepath);
			Uri play = Uri.fromFile(file);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(play, "video/*");
			startActivity(intent);
		}
	};

	/**
	 * Posts the report as multipart data with a progress bar. onPreExecute copies every path from
	 * the views on the UI thread so that doInBackground does not touch views except through
	 * ll_video.
	 */
	private class SendTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;
		private long totalSize;
		private String[] recordPaths;
		private String[] picPaths;
		private String[] picThumbPaths;
		private int videoCount;
		private HttpPost httpPost;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(AgainstSwindleActivity_V1.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("报料上传中...");
			pd.setCancelable(false);
			// Cancelling also aborts the post, so a blocking execute ends with an exception
			// instead of finishing the upload.
			pd.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SendTask.this.cancel(true);
					if (httpPost != null)
						httpPost.abort();
					pd.dismiss();
				}
			});

			pd.show();
			uploadUGCResponse = new UploadUGCResponse();
			phone = editTextPhone.getText().toString().trim();
			content = editTextContent.getText().toString().trim();
			recordPaths = new String[ll_record.getChildCount()];
			for (int i = 0; i < recordPaths.length; i++)
				recordPaths[i] = (String) ll_record.getChildAt(i).getTag();
			// Math.max keeps the array length at zero or more; each original path is rebuilt from
			// the row's timestamp tag, and the fallback comes from the image view's tag.
			picPaths = new String[Math.max(ll_picture.getChildCount() - 1, 0)];// 多出一个：添加图片
			picThumbPaths = new String[picPaths.length];
			for (int i = 0; i < picPaths.length; i++) {
				picPaths[i] = baseChannelPath + (String) ll_picture.getChildAt(i).getTag() + ".jpg";// 原图
				picThumbPaths[i] = (String) ll_picture.getChildAt(i).findViewById(R.id.imageViewPic).getTag();
			}
			// Read only to decide whether the video fields from commentResponse are added to the
			// query.
			videoCount = ll_video.getChildCount() - 1;// 多出一个：添加视频
		}

		@Override
		protected String doInBackground(String... params) {

			String json = null;
			HttpResponse response;

			HttpClient httpClient = new DefaultHttpClient();
			// 设置连接超时和 Socket 超时
			HttpParams parms = httpClient.getParams();
			// Both timeouts are 180,000 ms, which is three minutes.
			parms.setParameter("http.connection.timeout", 180000);
			parms.setParameter("http.socket.timeout", 180000);

			// Post data in UTF-8
			httpPost = new HttpPost(
					"http://shake.example/plugin.php?id=cutv_shake:api_get_anti_fraud_post");

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {

								// Float division gives a percentage: 250,000 of 1,000,000 bytes
								// gives 25; totalSize is set before the post starts, so the
								// listener sees the final size.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				int recordCount = recordPaths.length;
				int picCount = picPaths.length;
				// All metadata goes into one query string that is DES-encrypted and sent as part
				// "q"; the text goes as a separate UTF-8 part.
				String strTemp = "source=yaoyiyao&cflag="
						+ ProfileUtil
								.get_Flag(AgainstSwindleActivity_V1.this)
						+ "&time_str=" + Long.toString(System.currentTimeMillis());

				// Logged-in users are identified by username, others by the phone number they
				// typed, if any.
				if (ProfileUtil.get_LoginState(AgainstSwindleActivity_V1.this) >= 0) {
					// 已登录用户附带用户名，未登录用户附带手机号
					strTemp += ("&username=" + ProfileUtil
							.get_UserName(AgainstSwindleActivity_V1.this));
				} else {
					if (phone != null && !"".equals(phone)) {
						strTemp += ("&tel=" + phone);
					}
				}

				// 添加视频类型
				if (videoCount > 0) {
					// These fields exist only after SendVideoTask succeeded, since that is the
					// only place that fills commentResponse.
					if (commentResponse != null && commentResponse.data != null) {
						strTemp += ("&videoaddr=" + commentResponse.data.encode_file);
						strTemp += ("&videothumb=" + commentResponse.data.image);
					}
				}
				DES crypt = new DES("YOUR_DES_KEY");
				String encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam,
						Charset.forName("UTF-8")));
				if (content != null && !"".equals(content)) {
					multipartContent.addPart("content", new StringBody(content,
							Charset.forName("UTF-8")));
				}

				if (recordCount > 0) {
					for (int i = 0; i < recordCount; i++) {
						String filePath = recordPaths[i];

						// Parts are numbered record0, record1 and so on in row order; pictures
						// follow the same pattern as pic0, pic1.
						multipartContent.addPart("record" + i, new FileBody(
								new File(filePath)));
					}
				}

				if (picCount > 0) {
					for (int i = 0; i < picCount; i++) {
						String filePath = picPaths[i];
						File file = new File(filePath);
						// If the compressed copy is gone, the path from the image tag is uploaded
						// in its place.
						if (!file.exists()) {
							filePath = picThumbPaths[i];
						}

						multipartContent.addPart("pic" + i,
								new FileBody(new File(filePath)));
					}
				}

				totalSize = multipartContent.getContentLength();

				// Send it
				httpPost.setEntity(multipartContent);
				response = httpClient.execute(httpPost);

				// Only a 200 reply is parsed into uploadUGCResponse; other codes are only logged
				// along with the body.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					json = EntityUtils.toString(response.getEntity(), "utf-8");
					WAPIUtil.convertSingleObject(uploadUGCResponse, json);

					Log.i(tag, "postParam回复--scontent == " + json);

				} else {
					Log.i(tag,
							"服务器返回错误码："
									+ response.getStatusLine().getStatusCode());
					Log.i(tag,
							"postParam回复--scontent == "
									+ EntityUtils.toString(response.getEntity(),
											"utf-8"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				// The failure message is set so that onPostExecute shows it as a toast.
				uploadUGCResponse.message = "报料上传失败，请稍后重试！";
			}

			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			pd.setProgress(progress[0]);
		}

		/**
		 * On "ok", bHasSend is set before finish so that the onPause that follows skips saveDraft;
		 * the draft files and saved fields are then deleted.
		 */
		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();
			if (uploadUGCResponse != null
					&& "ok".equals(uploadUGCResponse.status)) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						uploadUGCResponse.message);
				bHasSend = true;
				delDraft();
				finish();
			} else if (uploadUGCResponse != null) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						uploadUGCResponse.message);
			}
		}
	}

	/**
	 * Uploads the single video with its own progress bar; a parsed "ok" reply starts SendTask,
	 * which sends the returned video address and thumbnail with the report.
	 */
	private class SendVideoTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;
		private long totalSize;
		private HttpPost httpPost;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 开始上传数据
			pd = new ProgressDialog(AgainstSwindleActivity_V1.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("视频上传中...");
			pd.setCancelable(false);
			pd.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SendVideoTask.this.cancel(true);
					if (httpPost != null)
						httpPost.abort();
					pd.dismiss();
				}
			});

			pd.show();
			commentResponse = new CommentVideoResponse();

		}

		@Override
		protected String doInBackground(String... params) {

			String json = null;
			HttpResponse response;

			HttpClient httpClient = new DefaultHttpClient();
			// 设置连接超时和 Socket 超时
			HttpParams parms = httpClient.getParams();
			parms.setParameter("http.connection.timeout", 180000);
			parms.setParameter("http.socket.timeout", 180000);

			// Post data in UTF-8
			httpPost = new HttpPost(
					"http://uploads.example:8088/video/api_video.php");

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {

								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// 添加视频类型
				int videoCount = ll_video.getChildCount() - 1;// 多出一个：添加视频
				// Encrypted like SendTask's query; the uid sent is the stored login state value.
				String strTemp = "&action=postvideo" + "&uid="
						+ ProfileUtil.get_LoginState(AgainstSwindleActivity_V1.this)
						+ "&username="
						+ ProfileUtil.get_UserName(AgainstSwindleActivity_V1.this);
				DES crypt = new DES("YOUR_DES_KEY");
				String encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam,
						Charset.forName("UTF-8")));

				// Each video row's image tag holds the real video path; each file goes in a part
				// named "video".
				if (videoCount > 0) {
					for (int i = 0; i < videoCount; i++) {
						FrameLayout frameLayout = (FrameLayout) ll_video
								.getChildAt(i);
						ImageView imageView = (ImageView) frameLayout
								.findViewById(R.id.imageViewPic);
						String filePath = (String) imageView.getTag();

						multipartContent.addPart("video", new FileBody(new File(
								filePath)));
					}
				}

				totalSize = multipartContent.getContentLength();
				// Send it
				httpPost.setEntity(multipartContent);
				response = httpClient.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					json = EntityUtils.toString(response.getEntity(), "utf-8");
					WAPIUtil.convertSingleObject(commentResponse, json);

					Log.i(tag, "postParam回复--scontent == " + json);

				} else {
					Log.i(tag,
							"服务器返回错误码："
									+ response.getStatusLine().getStatusCode());
					Log.i(tag,
							"postParam回复--scontent == "
									+ EntityUtils.toString(response.getEntity(),
											"utf-8"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				commentResponse.status = "no";
				commentResponse.message = "视频上传失败，请稍后重试！";
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			int vProgress = progress[0];
			pd.setProgress(vProgress);
			// After the whole file is sent, the message changes to the compression notice while
			// the dialog waits for the server's reply.
			if (vProgress == 100) {
				pd.setMessage("视频压缩中...");
			}
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();
			// Success starts SendTask from the UI thread; status "no", set by the server or by the
			// exception handler, shows the message.
			if (commentResponse != null
					&& "ok".equals(commentResponse.status)) {
				SendTask sendTask = new SendTask();
				sendTask.execute();
			} else if (commentResponse != null
					&& "no".equals(commentResponse.status)) {
				CommonUtil.makeToast(AgainstSwindleActivity_V1.this,
						commentResponse.message);
			}
		}
	}

	/**
	 * Adds a row for an existing recording at the end of the row, with the file path in the tags
	 * of both the row and the play icon; missing or empty paths are ignored.
	 */
	public void AddRecord(String filePah) {
		if (filePah != null && !"".equals(filePah)) {
			File file = new File(filePah);
			if (file.exists()) {
				int index = ll_record.getChildCount();

				FrameLayout frameLayout = (FrameLayout) inflater.inflate(
						R.layout.ugc_record, null);
				frameLayout.setTag(filePah);
				ImageView imageView = (ImageView) frameLayout
						.findViewById(R.id.imageViewPic);
				imageView.setTag(filePah);
				imageView.setOnClickListener(onClickRecordListener);
				Button button = (Button) frameLayout
						.findViewById(R.id.buttonDel);
				button.setTag(frameLayout);
				button.setOnClickListener(onClickRecordDelListener);

				ll_record.addView(frameLayout, index);
				if (ll_record.getChildCount() > 0) {
					hs_record.setVisibility(View.VISIBLE);
				} else {
					hs_record.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * With a play path, the thumbnail is cut from the video and scaled to 120x90. Without one, as
	 * when restoring a draft, the path is read from <timestr>.txt and the saved v_ thumbnail at
	 * filePath is decoded. Nothing is added if no path can be resolved.
	 */
	public void AddVideo(String filePath, String timestr,
			String videoPlayFilePath) {

		String videoPath = null;
		if (videoPlayFilePath != null && !"".equals(videoPlayFilePath)) {
			videoPath = videoPlayFilePath;
		} else {
			videoPath = CommonUtil.getVideoPath(baseChannelPath + timestr
					+ ".txt");
		}
		Log.i(tag, "视频 = " + videoPath);
		if (videoPath != null && !"".equals(videoPath)) {
			// 显示文件保存的缩略图
			Bitmap thumb;
			if (videoPlayFilePath != null && !"".equals(videoPlayFilePath)) {
				thumb = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
				thumb = CommonUtil.extractThumbnail(thumb, 120, 90);
			} else {
				thumb = BitmapFactory.decodeFile(filePath, null);
			}
			// Inserting at count - 1 keeps the add control last.
			int index = ll_video.getChildCount() - 1;// 多出一个：添加视频
			FrameLayout frameLayout = (FrameLayout) inflater.inflate(
					R.layout.ugc_roundvideo, null);
			frameLayout.setTag(timestr);
			ImageView imageView = (ImageView) frameLayout
					.findViewById(R.id.imageViewPic);
			imageView.setImageBitmap(thumb);
			imageView.setTag(videoPath);
			imageView.setOnClickListener(onClickVideoListener);
			Button button = (Button) frameLayout.findViewById(R.id.buttonDel);
			button.setTag(frameLayout);
			button.setOnClickListener(onClickVideoDelListener);
			ll_video.addView(frameLayout, index);
			if (ll_video.getChildCount() - 1 > 0) {
				hs_video.setVisibility(View.VISIBLE);
			} else {
				hs_video.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called by initDraft with the s_ thumbnail as filePath; the tag points to the compressed
	 * <timestr>.jpg so that viewing and uploading use the larger copy.
	 */
	public void AddPic(String filePath, String timestr) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
		int index = ll_picture.getChildCount() - 1;// 多出一个：添加图片
		FrameLayout frameLayout = (FrameLayout) inflater.inflate(
				R.layout.ugc_roundpic, null);
		frameLayout.setTag(timestr);
		ImageView imageView = (ImageView) frameLayout
				.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(bitmap);
		imageView.setTag(baseChannelPath + timestr + ".jpg");
		imageView.setOnClickListener(onClickPicListener);
		Button button = (Button) frameLayout.findViewById(R.id.buttonDel);
		button.setTag(frameLayout);
		button.setOnClickListener(onClickPicDelListener);
		ll_picture.addView(frameLayout, index);
		if (ll_picture.getChildCount() - 1 > 0) {
			hs_picture.setVisibility(View.VISIBLE);
		} else {
			hs_picture.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Both analytics StatService classes get each resume and pause of the screen.
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);

		// The draft check runs only on the first resume, so returning from the camera, picker or
		// recorder does not prompt again.
		if (bFirstTimeEnter) {
			if (hasDraft()) {
				showDraftDialog();
			}
		}
		bFirstTimeEnter = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
		// Saves the text draft on every pause until a send succeeds; attachments already live on
		// disk.
		if (!bHasSend) {
			saveDraft();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the toast that CommonUtil holds for this screen.
		CommonUtil.freeToast();
	}
}
