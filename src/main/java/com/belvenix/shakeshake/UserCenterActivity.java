/*
 * Runs the user profile screen: it shows name, points and avatar, offers a sign-in button, and
 * links to the account's other screens. A login state of zero or more, read from ProfileUtil, is
 * the user id; a negative value means logged out. refreshUI fills the header from stored profile
 * values and, when the user is logged in, runs GetUserInfoTask to pull fresh data from the server.
 * An avatar change passes through a chain of activity results: the popup picks camera or gallery,
 * startPhotoZoom opens a square crop, and saveCropPhoto writes the crop and starts
 * upLoadUserHeadTask, which posts it as multipart. The shared flags CommonUtil.bChangeHead and
 * MyApplication.userCenterChanged let other code ask for a redisplay when the screen resumes.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.app.MyApplication;
import com.belvenix.base.BaseActivity;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.CircleImageView;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.SelectPicPopupWindow;
import com.belvenix.mywidgets.ShowMsgPopWindow;
import com.belvenix.response.SignResponse;
import com.belvenix.response.UserHeadResponse;
import com.belvenix.response.UserInfoResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UserCenterActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = "UserCenterFragment_v1";
	private TextView tv_name, tv_points, tv_logout;
	private CircleImageView iv_head;
	private Button bt_sign;
	private BitmapUtils bitmapUtils;
	private AsyncImageLoader asyImg;
	/**
	 * Decimal string of the login state. It is set in initView and set again by GetUserInfoTask,
	 * and upLoadUserHeadTask sends whichever value was stored last.
	 */
	private String uid;
	/**
	 * onActivityResult tells its callers apart by these request codes, so the six values 1 to 6
	 * must stay distinct.
	 */
	private final int LoginRequestCode = 1;
	private final int EditRequestCode = 2;
	private static final int REQUESTCODE_UPLOADAVATAR_CROP = 3;
	private static final int REQUESTCODE_SETTING = 4;
	private static final int PHOTO_GRAPH = 5;// 拍照
	private static final int PHOTO_RESULT = 6;// 调用本地图片库
	private UserHeadResponse userHeadResponse;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Becomes true once the server reports the user as signed, or a sign-in succeeds. The sign
	 * button then stops starting SignInfoTask.
	 */
	boolean bSign = false;

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_user_center;
	}

	@Override
	protected void initBase() {
		initView();
		refreshUI();
	}

	public void refreshUI() {
		// Logout writes -1 here, so any value of zero or more counts as logged in.
		if (ProfileUtil.get_LoginState(activity) >= 0) {

			tv_logout.setVisibility(View.VISIBLE);
			bt_sign.setVisibility(View.VISIBLE);
			// The stored nickname is shown when it is not empty; otherwise the username is used.
			if (!"".equals(ProfileUtil.get_NickName(activity))) {
				tv_name.setText(ProfileUtil.get_NickName(activity));
			} else {
				tv_name.setText(ProfileUtil.get_UserName(activity));
			}
			// Once the fetch finishes, the task replaces points, sign state, avatar and nickname
			// with server values.
			new GetUserInfoTask().execute();
		} else {
			bt_sign.setVisibility(View.GONE);
			tv_logout.setVisibility(View.GONE);
			tv_name.setText("立即登录");
			tv_points.setText("摇积分 抢大礼！");
			iv_head.setImageResource(R.drawable.ic_head);
		}

		// This runs in both branches. After logout the stored head is "", so the default drawable
		// set above stays.
		String userHead = ProfileUtil.get_UserHead(activity);

		if (!"".equals(userHead)) {

			Log.i(TAG, "userHead--" + userHead);
			asyImg.LoadImage(userHead, iv_head, false);
		}
	}

	private void initView() {
		// initView must run before refreshUI, because refreshUI uses asyImg and the views found
		// here.
		uid = Integer.toString(ProfileUtil.get_LoginState(activity));
		bitmapUtils = BitmapHelp.getBitmapUtils(activity
				.getApplicationContext());
		asyImg = new AsyncImageLoader();
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		tv_points = (TextView) findViewById(R.id.tv_points);
		bt_sign = (Button) findViewById(R.id.bt_sign);
		tv_name.setOnClickListener(this);

		((TextView) findViewById(R.id.textviewtitle)).setText("我");
		findViewById(R.id.buttonleft).setVisibility(View.VISIBLE);
		findViewById(R.id.buttonleft).setOnClickListener(this);

		findViewById(R.id.tv_message).setOnClickListener(this);
		findViewById(R.id.tv_info).setOnClickListener(this);
		findViewById(R.id.tv_card).setOnClickListener(this);
		findViewById(R.id.tv_invite_friend).setOnClickListener(this);
		findViewById(R.id.tv_my_friend).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		findViewById(R.id.tv_gift).setOnClickListener(this);
		findViewById(R.id.tv_score).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);
		bt_sign.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择照片取消之后直接return
		if (resultCode == 0) {
			return;
		}
		// The camera was told to write to takephotouserheadpath, so the crop starts from that
		// file.
		if (requestCode == PHOTO_GRAPH) {

			startPhotoZoom(CommonUtil.takephotouserheadpath);

		}

		if (requestCode == PHOTO_RESULT) // 调用本地图片库
		{
			// The gallery result is resolved through MediaStore first. CommonUtil.getPath is tried
			// when that gives null or "".
			Uri originalUri = data.getData();
			String picPath = uri2filePath(originalUri);
			if (picPath == null || "".equals(picPath))
				picPath = CommonUtil.getPath(activity, originalUri);

			if (picPath != null)
				startPhotoZoom(picPath);
		}
		// The crop was asked for return-data, so the cropped bitmap arrives in the extras, not as
		// a file.
		if (requestCode == REQUESTCODE_UPLOADAVATAR_CROP) {
			if (data != null) {
				saveCropPhoto(data);
			}
		}

		// Only the login and edit codes are handled here; the avatar codes handled above fall into
		// default.
		switch (requestCode) {
		case LoginRequestCode:// 登录界面返回
			// Only result code 100 triggers a refresh; other non-zero results leave the header as
			// it is.
			if (resultCode == 100) {
				LogUtils.d("---------> onActivityResult");
				refreshUI();
			}
			break;
		case EditRequestCode:
			// The flag is cleared once it is handled, so onResume does not show the same head
			// again.
			if (CommonUtil.bChangeHead) {
				CommonUtil.bChangeHead = false;
				String userHead = ProfileUtil.get_UserHead(activity);

				if (!"".equals(userHead) && bitmapUtils != null) {
					bitmapUtils.display(iv_head, userHead);
				}
			}
			if (resultCode == 110) {
				refreshUI();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the DATA column of the first row when the resolver gives a cursor. With no cursor,
	 * the raw URI path is used only if it ends in .jpg, .png or .gif; otherwise the result is "".
	 */
	private String uri2filePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = this.getContentResolver().query(uri, proj, null, null,
				null);

		String picturePath = "";

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndex gives -1 when the column is absent, which yields "".
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// 根据索引值获取图片路径

				picturePath = column_index >= 0 ? cursor.getString(column_index) : "";
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		} else if (uri != null) {
			String tmpPath = uri.getPath();
			if (tmpPath != null
					&& (tmpPath.endsWith(".jpg") || tmpPath.endsWith(".png") || tmpPath
							.endsWith(".gif"))) {
				picturePath = tmpPath;

			}
		}
		return picturePath;
	}

	/**
	 * Does nothing if the file is missing. Otherwise it asks the system crop activity for a 1:1
	 * crop scaled to 200×200 pixels.
	 */
	private void startPhotoZoom(String path) {
		File file = new File(path);
		if (file.exists()) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			// With return-data set, the crop places the bitmap in the extras under "data", where
			// saveCropPhoto reads it.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_CROP);
		}
	}

	// 保存裁剪的头像
	private void saveCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The bitmap is saved as userhead.jpg under basepath/userheadDir. The upload task then
			// reads its file from CommonUtil.userheadpath.
			Bitmap bitmap = extras.getParcelable("data");
			CommonUtil.saveBitmap(bitmap, CommonUtil.basepath + "/"
					+ CommonUtil.userheadDir, "userhead.jpg");
			if (bitmap != null) {
				// The bitmap is recycled once it is written, since later steps decode from disk
				// again.
				bitmap.recycle();
				new upLoadUserHeadTask().execute();
			}
			// The temporary camera capture is deleted once the crop result has been handled.
			File fileTemp = new File(CommonUtil.takephotouserheadpath);
			if (fileTemp.exists()) {
				CommonUtil.deleteFile(CommonUtil.takephotouserheadpath);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A logged-out user is sent to the login screen on any tap except settings and back. Its
		// result returns under LoginRequestCode.
		if (ProfileUtil.get_LoginState(activity) < 0
				&& (v.getId() != R.id.tv_setting && v.getId() != R.id.buttonleft)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivityForResult(intent, LoginRequestCode);
		} else {
			switch (v.getId()) {

			case R.id.buttonleft:
				finish();
				break;
			case R.id.iv_head:
				// The head directory is created before the popup, so the camera and save steps
				// have a folder to write to.
				File fileHead = new File(CommonUtil.basepath + "/"
						+ CommonUtil.userheadDir);
				if (!fileHead.exists()) {
					fileHead.mkdirs();
				}
				menuWindow = new SelectPicPopupWindow(activity, itemsOnClick);
				menuWindow.showAtLocation((View) activity.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.bt_sign:// 签到
				// bSign blocks a second sign-in request once the user is signed.
				if (!bSign)
					new SignInfoTask().execute();
				break;
			case R.id.tv_message:
				IntentUtil.setIntent(activity, MyMessageActivity.class);
				break;
			case R.id.tv_gift:
				IntentUtil.setIntent(activity, ExchangeRecordActivity.class);
				break;
			case R.id.tv_score:
				IntentUtil.setIntent(activity, MyScoreRecordActivity.class);
				break;
			case R.id.tv_card:
				IntentUtil.setIntent(activity, MyCouponRecordActivity.class);
				break;
			case R.id.tv_invite_friend:
				IntentUtil.setIntent(activity, InviteFriendActivity.class);
				break;
			case R.id.tv_my_friend:
				IntentUtil.setIntent(activity, MyFriendsActivity.class);
				break;
			case R.id.tv_info:
				// This screen is started for a result, so the EditRequestCode branch can redisplay
				// the head and refresh on result 110.
				startActivityForResult(new Intent(activity,
						EditMyDataActivity_V1.class), EditRequestCode);
				break;
			case R.id.tv_setting:
				IntentUtil.setIntent(activity, SystemSetupActivity.class);
				break;
			case R.id.tv_logout:
				// Logout resets the global sign status, sets the login state to -1, and clears
				// head and nickname. refreshUI then takes the logged-out branch.
				WAPIUtil.g_SignStatus = -1;
				ProfileUtil.save_LoginState(activity, -1);
				ProfileUtil.save_UserHead(activity, "");
				ProfileUtil.save_NickName(activity, "");
				refreshUI();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		LogUtils.d("---------> onResume");
		super.onResume();
		// Same head redisplay as the EditRequestCode branch, for changes made while another screen
		// was in front.
		if (CommonUtil.bChangeHead) {
			CommonUtil.bChangeHead = false;
			String userHead = ProfileUtil.get_UserHead(activity);

			if (!"".equals(userHead) && bitmapUtils != null) {
				bitmapUtils.display(iv_head, userHead);
			}
		}
		// The flag is cleared before refreshing, so each request triggers one refresh.
		if (MyApplication.userCenterChanged) {
			MyApplication.userCenterChanged = false;
			refreshUI();
		}

	}

	@Override
	public void onPause() {
		LogUtils.d("---------> onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LogUtils.d("---------> onDestory");
		super.onDestroy();
		CommonUtil.freeToast();
	}

	// 获取用户信息
	private class GetUserInfoTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * Filled in doInBackground and read in onPostExecute on the UI thread.
		 */
		UserInfoResponse userInfoResponse;
		Dialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = LoadingDialog.createLoadingDialog(activity);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... params) {
			userInfoResponse = new UserInfoResponse();
			// uid is read again so the request, and any later avatar upload, uses the current
			// login.
			uid = Integer.toString(ProfileUtil.get_LoginState(activity));
			// For example, uid=15 gives "uid=15&source=yaoyiyao&cflag=<flag>&time_str=<current
			// millis>".
			String sParams = "uid=" + uid + "&source="
					+ "yaoyiyao" + "&cflag="
					+ ProfileUtil.get_Flag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			System.out.println("uid=============" + sParams);
			String sRet = WAPIUtil.postParam1(
					"http://shake.example/plugin.php?id=cutv_shake:user_info", sParams, activity,
					"http://shake.example/plugin.php?id=cutv_shake:user_info");
			WAPIUtil.convertSingleObject(userInfoResponse, sRet);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing changes unless the status is "ok". The dialog is dismissed on every path.
			if (userInfoResponse != null && "ok".equals(userInfoResponse.status)) {
				if(userInfoResponse.data==null){
					dialog.dismiss();
					return;
				}
				// The avatar is saved only when it differs from the stored one. It is then loaded,
				// or the default drawable is shown when the new value is empty.
				if (!userInfoResponse.data.avator.equals(ProfileUtil
						.get_UserHead(activity))) {
					ProfileUtil.save_UserHead(activity,
							userInfoResponse.data.avator);
					if (!"".equals(userInfoResponse.data.avator)) {
						asyImg.LoadImage(userInfoResponse.data.avator, iv_head,
								false);
						ProfileUtil.save_UserHead(activity,
								userInfoResponse.data.avator);
					} else {
						iv_head.setImageResource(R.drawable.ic_head);
					}
				}
				// Only "0" leaves the button enabled; any other value is treated as signed and
				// disables it.
				if ("0".equals(userInfoResponse.data.issign)) {
					WAPIUtil.g_SignStatus = 0;
					bSign = false;
					bt_sign.setEnabled(true);
				} else {
					WAPIUtil.g_SignStatus = 1;
					bSign = true;
					bt_sign.setEnabled(false);
				}
				tv_points.setText("积分：" + userInfoResponse.data.credits);
				tv_points.setVisibility(View.VISIBLE);
				if (ProfileUtil.get_LoginState(activity) >= 0) {
					tv_logout.setVisibility(View.VISIBLE);
				}

				// 修改昵称
				if (userInfoResponse.data.nickname != null
						&& !"".equals(userInfoResponse.data.nickname)) {
					tv_name.setText(userInfoResponse.data.nickname);
					ProfileUtil.save_NickName(activity,
							userInfoResponse.data.nickname);
				}
			}
			dialog.dismiss();
		}

	}

	// 用户签到
	private class SignInfoTask extends
			AsyncTask<Object, Void, Void> {
		SignResponse signResponse;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			signResponse = new SignResponse();
			// Unlike the info request, this one starts with "&" and names the user by username,
			// not uid.
			String sParams = "&source=" + "yaoyiyao" + "&cflag="
					+ ProfileUtil.get_Flag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis())
					+ "&username=" + ProfileUtil.get_UserName(activity);
			String sRet = WAPIUtil.postParam1(
					"http://shake.example/plugin.php?id=cutv_shake:api_get_sign_in", sParams, activity,null);
			WAPIUtil.convertSingleObject(signResponse, sRet);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A "no" status shows the server message; any other outcome shows nothing.
			progressDialog.dismiss();
			if (signResponse != null && "ok".equals(signResponse.status)) {
				WAPIUtil.g_SignStatus = 1;
				bSign = true;
				// The button stays enabled; only its background changes, and bSign blocks further
				// requests.
				bt_sign.setBackgroundResource(R.drawable.ic_signed);
				tv_points.setText("积分：" + signResponse.data.total_credits);
				ShowMsgPopWindow showMsgPopWindow = new ShowMsgPopWindow(
						activity, false, "签到成功！\n获得"
								+ signResponse.data.add_credits + "积分！");
				showMsgPopWindow.showAtLocation(
						activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
			} else if (signResponse != null && "no".equals(signResponse.status)) {
				CommonUtil.makeToast(activity, signResponse.message);
			}

		}
	}

	private class upLoadUserHeadTask extends
			AsyncTask<String, Integer, String> {

		/**
		 * Set from the entity length before execute, and used by the listener as the divisor for
		 * progress.
		 */
		private long totalSize;
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(activity);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("头像上传中...");
			pd.setCancelable(false);
			// The cancel button only closes the dialog. doInBackground carries on, and
			// onPostExecute still runs.
			pd.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd.dismiss();
				}
			});
			pd.show();
			// Created on the UI thread, then filled in by doInBackground.
			userHeadResponse = new UserHeadResponse();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams parms = httpClient.getParams();
			// 180000 ms, three minutes, for both the connect timeout and the read timeout.
			parms.setParameter("http.connection.timeout", 180000);
			parms.setParameter("http.socket.timeout", 180000);
			HttpPost httpPost = new HttpPost("http://shake.example/plugin.php?id=cutv_shake:api_get_avatar_upload");
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// The float division avoids integer truncation. For example, 50000
								// of 200000 bytes gives (int)(0.25*100) = 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// The parameter string is DES-encrypted and sent as part "q", next to the image
				// file as part "pic".
				String strTemp = "&source=" + "yaoyiyao" + "&cflag="
						+ ProfileUtil.get_Flag(activity) + "&time_str="
						+ Long.toString(System.currentTimeMillis()) + "&uid=" + uid;
				System.out.println("cflag=============" + strTemp);
				DES crypt = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam;
				encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam,
						Charset.forName("UTF-8")));
				multipartContent.addPart("pic", new FileBody(new File(
						CommonUtil.userheadpath)));
				// Measured after both parts are added and before sending, so transferred() has a
				// denominator.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost);
				// On a non-200 reply or an exception, result stays null and userHeadResponse stays
				// unfilled.
				if (response.getStatusLine().getStatusCode() == 200) {
					String scontent = EntityUtils.toString(
							response.getEntity(), "utf-8");

					WAPIUtil.convertSingleObject(userHeadResponse, scontent);
					result = scontent;
					Log.i("USERCENTER", "postParam回复--scontent == " + scontent);
				} else {
					Log.i("USERCENTER",
							"服务器返回错误码："
									+ response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// A 200 reply whose status is neither "ok" nor "no" shows no message, because result
			// is not null then.
			if (userHeadResponse != null
					&& "ok".equals(userHeadResponse.status)) {
				CommonUtil.makeToast(activity, userHeadResponse.message);

				// This flag makes onResume, or the EditRequestCode branch, show the new head again
				// later.
				CommonUtil.bChangeHead = true;
				// Decoded from the local file before the animation, so the swap can show the image
				// without waiting for the network.
				final Bitmap tempbmp = BitmapFactory
						.decodeFile(CommonUtil.userheadpath);
				// Spins the avatar one full turn about the Y axis over 700 ms at constant speed.
				final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
						iv_head, "rotationY", 0.0F, 360.0F);
				objectAnimator.setDuration(700);
				objectAnimator.setInterpolator(new LinearInterpolator());
				objectAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							// bol makes the swap run only on the first frame at or past 180
							// degrees. bitmapUtils then replaces the local bitmap with the
							// server's avatar URL.
							boolean bol = false;

							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {
								float val = (Float) animation.getAnimatedValue();

								// swap the image halfway through the flip
								if (!bol && val >= 180) {
									bol = true;
									iv_head.setImageBitmap(tempbmp);
									bitmapUtils.display(
											iv_head,
											userHeadResponse.data.avatar);
								}
							}
						});
				objectAnimator.start();
				// Saved right away, without waiting for the animation to finish.
				ProfileUtil.save_UserHead(activity, userHeadResponse.data.avatar);
			} else if (userHeadResponse != null
					&& "no".equals(userHeadResponse.status)) {
				CommonUtil.makeToast(activity, userHeadResponse.message);
			} else if (result == null) {
				CommonUtil.makeToast(activity, "头像上传失败");
			}
		}
	}

	// 拍照或上传头像弹出框监听事件
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before either choice is handled.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_take_photo:
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to takephotouserheadpath, and the PHOTO_GRAPH
				// branch crops it from there.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(CommonUtil.takephotouserheadpath)));
				startActivityForResult(intent, PHOTO_GRAPH);
				break;
			case R.id.tv_pick_photo:
				// Opens any openable image picker; the returned URI is resolved to a path in the
				// PHOTO_RESULT branch.
				Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
				intent2.addCategory(Intent.CATEGORY_OPENABLE);
				intent2.setType("image/*");
				intent2.putExtra("return-data", true);
				startActivityForResult(intent2, PHOTO_RESULT);
				break;
			default:
				break;
			}
		}

	};
}
