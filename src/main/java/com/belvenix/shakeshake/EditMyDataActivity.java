/*
 * Lets the signed-in user view and edit profile fields and replace the avatar. On creation the
 * views are wired up and MyDataTask runs in get mode, and its JSON response fills the form. The
 * right button copies the form into instance fields and runs the same task in update mode, which
 * posts them and closes the screen on success. Tapping the avatar chains a camera shot or gallery
 * pick, a 200x200 square crop and a save to disk, and then upLoadUserHeadTask posts the saved file
 * with a DES-encrypted query. Both tasks fill response objects held by the activity in the
 * background and read them on the UI thread.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.CircleImageView;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.WheelSelectPopWindow;
import com.belvenix.response.MyDataResponse;
import com.belvenix.response.UserHeadResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class EditMyDataActivity extends SwipeBackActivity implements View.OnClickListener {
	private static final String tag = "EditMyDataActivity";
	Button buttonleft, buttonright;
	TextView textViewtitle;
	CircleImageView imageViewUserHead;
	RelativeLayout rl_changePWD;
	EditText editTextName, editTextTrueName, editTextHobby, editTextSign;
	TextView textViewSex, textViewPlace, textViewBlood, textViewHeight, textViewWeight;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them, so each
	 * must stay distinct.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_RESULT = 2;// 结果
	private static final int REQUESTCODE_UPLOADAVATAR_CROP = 5;

	/**
	 * Each task replaces its response object in onPreExecute, fills it in doInBackground and reads
	 * it in onPostExecute.
	 */
	MyDataResponse myDataResponse;
	UserHeadResponse userHeadResponse;

	private AsyncImageLoader asyImg;

	/**
	 * Snapshot of the form taken when the right button is tapped; MyDataTask reads these, not the
	 * views, in update mode.
	 */
	int sex;
	String nickname, place, birthday, oneword, interest, realname, height, blood_type, weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editmydata);
		initView();
		new MyDataTask().execute("get");
	}

	public void initView() {
		// Cleared on entry and set to true only after a successful avatar upload in this screen.
		CommonUtil.bChangeHead = false;
		asyImg = new AsyncImageLoader();
		buttonleft = (Button) this.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) this.findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(R.drawable.complete_btn);
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView) this.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_editmydata);

		rl_changePWD = (RelativeLayout) this.findViewById(R.id.rl_changePWD);
		rl_changePWD.setOnClickListener(this);

		imageViewUserHead = (CircleImageView) findViewById(R.id.imageViewUserHead);
		imageViewUserHead.setOnClickListener(this);
		String userHead = ProfileUtil.get_UserHead(this);
		// An empty stored value means no avatar URL was saved; otherwise the image loads
		// asynchronously into the circle view.
		if(!"".equals(userHead)){// 有头像记录
    			asyImg.LoadImage(userHead, imageViewUserHead, false);
		}
		
		textViewSex = (TextView) findViewById(R.id.textViewSex);
		textViewSex.setOnClickListener(this);
		textViewBlood = (TextView) findViewById(R.id.textViewBlood);
		textViewBlood.setOnClickListener(this);
		textViewPlace = (TextView) findViewById(R.id.textViewPlace);
		textViewPlace.setOnClickListener(this);
		textViewHeight = (TextView) findViewById(R.id.textViewHeight);
		textViewHeight.setOnClickListener(this);
		textViewWeight = (TextView) findViewById(R.id.textViewWeight);
		textViewWeight.setOnClickListener(this);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextTrueName = (EditText) findViewById(R.id.editTextTrueName);
		editTextHobby = (EditText) findViewById(R.id.editTextHobby);

		editTextSign = (EditText) findViewById(R.id.editTextSign);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.rl_changePWD:
			Intent intent = new Intent(EditMyDataActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.buttonright:
			// Sex becomes 0 for an empty label and 1 or 2 for the two label strings; any other
			// text keeps the previous value of sex.
			nickname = editTextName.getText().toString().trim();
			String textSexString = textViewSex.getText().toString();
			if ("".equals(textSexString)) {
				sex = 0;
			} else if ("男".equals(textSexString)) {
				sex = 1;
			} else if ("女".equals(textSexString)) {
				sex = 2;
			}
			place = textViewPlace.getText().toString();
			// Birthday has no field on this screen and is always sent empty.
			birthday = "";
			oneword = editTextSign.getText().toString().trim();
			interest = editTextHobby.getText().toString().trim();
			realname = editTextTrueName.getText().toString().trim();
			height = textViewHeight.getText().toString();
			blood_type = textViewBlood.getText().toString();
			weight = textViewWeight.getText().toString();
			new MyDataTask().execute("update");
			break;
		case R.id.imageViewUserHead:
			// The camera writes to a fixed path on external storage, so choosing a picture is
			// blocked when storage is not mounted.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				CommonUtil.makeToast(this, "请检查SD卡是否已插入！");
				return;
			}
			new AlertDialog.Builder(this).setTitle("修改头像").setItems(new String[] { "手机拍照", "手机相册", "取消" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The full-size shot goes to this file, and onActivityResult crops from
						// the same path rather than from the returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonUtil.takephotouserheadpath)));
						startActivityForResult(intent, PHOTO_GRAPH);// 采用ForResult打开
					} else if (which == 1) {// 手机相册
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						intent.putExtra("return-data", true);
						startActivityForResult(intent, PHOTO_RESULT);
					}
				}
			}).show();
			break;
		case R.id.textViewSex:
			// Each selectable text view opens the same popup with itself and a distinct integer: 1
			// for sex, 7 for blood type, 4 for place, 5 for height and 6 for weight.
			WheelSelectPopWindow wheelSelectPopWindow = new WheelSelectPopWindow(this, v, 1);
			wheelSelectPopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
			break;
		case R.id.textViewBlood:
			wheelSelectPopWindow = new WheelSelectPopWindow(this, v, 7);
			wheelSelectPopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
			break;
		case R.id.textViewPlace:
			wheelSelectPopWindow = new WheelSelectPopWindow(this, v, 4);
			wheelSelectPopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
			break;
		case R.id.textViewHeight:
			wheelSelectPopWindow = new WheelSelectPopWindow(this, v, 5);
			wheelSelectPopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
			break;
		case R.id.textViewWeight:
			wheelSelectPopWindow = new WheelSelectPopWindow(this, v, 6);
			wheelSelectPopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results chain through this method: a capture (1) or pick (2) starts a crop, whose result
		// returns as request 5 and is saved and uploaded.
		if (resultCode != RESULT_CANCELED) { // resultCode： 结果代码 // Intent data 返回值
			if (requestCode == PHOTO_GRAPH) {
				startPhotoZoom(CommonUtil.takephotouserheadpath);
			}
			if (requestCode == PHOTO_RESULT) {
				// The media-store column is tried first, and CommonUtil.getPath is used only when
				// that lookup returns null.
				Uri originalUri = data.getData();
				String picPath = uri2filePath(originalUri);
				if (picPath == null) {
					picPath = CommonUtil.getPath(EditMyDataActivity.this, originalUri);
				}
				startPhotoZoom(picPath);
			}
			if (requestCode == REQUESTCODE_UPLOADAVATAR_CROP && data != null) {
				saveCropPhoto(data);
			}
		}
	}

	/** 将Uri转换为文件路径 */
	private String uri2filePath(Uri uri) {
		// Returns null when the query gives no cursor, the DATA column is missing or the cursor
		// has no rows, which lets the caller fall back.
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

	/** 裁剪图片方法实现 */
	private void startPhotoZoom(String path) {
		// When no file exists at the path, no crop is started and the avatar flow ends without a
		// message.
		File file = new File(path);
		if (file.exists()) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect and a 200x200 output; return-data asks the cropper to put the bitmap in
			// the result extras under "data", which saveCropPhoto reads.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUESTCODE_UPLOADAVATAR_CROP);
		}
	}

	/** 保存裁剪之后的图片数据 */
	private void saveCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			// The upload task posts the file at CommonUtil.userheadpath, so the avatar written
			// here is what gets sent.
			CommonUtil.saveBitmap(bitmap, CommonUtil.basepath + "/" + CommonUtil.userheadDir, "userhead.jpg");
			// The upload starts only when the crop returned a bitmap, and only after the bitmap
			// has been written to disk and recycled.
			if (bitmap != null) {
				// 把Bitmap 回收
				bitmap.recycle();
				new upLoadUserHeadTask().execute();
			}

			// The camera temp file is removed whether or not a bitmap came back.
			File fileTemp = new File(CommonUtil.takephotouserheadpath);
			if (fileTemp.exists()) {
				CommonUtil.deleteFile(CommonUtil.takephotouserheadpath);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics services get matching resume and pause calls.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/* 获取或更新用户个人信息 */
	private class MyDataTask extends AsyncTask<Object, Void, Void> {
		/**
		 * type is stored in doInBackground so onPostExecute knows whether to fill the form or
		 * close the screen.
		 */
		Dialog progressDialog;
		String type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(EditMyDataActivity.this);
			progressDialog.show();
			myDataResponse = new MyDataResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			type = (String) params[0];
			String input;
			if ("get".equals(type)) {
				// The same endpoint serves both actions; update appends every form field as raw
				// name=value pairs, for example "&sex=1&place=" followed by the place text as
				// shown.
				input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(EditMyDataActivity.this) + "&uid=" + ProfileUtil.get_LoginState(EditMyDataActivity.this) + "&action=" + type;
			} else {
				input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(EditMyDataActivity.this) + "&uid=" + ProfileUtil.get_LoginState(EditMyDataActivity.this) + "&action=" + type + "&nickname=" + nickname
						+ "&sex=" + sex + "&place=" + place + "&birthday=" + birthday + "&oneword=" + oneword + "&interest=" + interest + "&realname=" + realname + "&height=" + height + "&blood_type="
						+ blood_type + "&weight=" + weight;
			}
			String json = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_userprofile", input);
			// The JSON is parsed into the existing myDataResponse object rather than into a new
			// one.
			WAPIUtil.convertSingleObject(myDataResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Status "ok" either fills the form (get) or finishes the update; "no" shows the
			// server message; any other status shows nothing.
			if (myDataResponse != null && "ok".equals(myDataResponse.status)) {
				if ("get".equals(type)) {
					if (myDataResponse.data != null) {
						// This mapping is the inverse of the one in onClick: 1 and 2 become the
						// two labels, and anything else becomes an empty label.
						if (myDataResponse.data.sex == 1) {
							textViewSex.setText("男");
						} else if (myDataResponse.data.sex == 2) {
							textViewSex.setText("女");
						} else {
							textViewSex.setText("");
						}
						textViewBlood.setText(myDataResponse.data.blood_type);
						textViewPlace.setText(myDataResponse.data.place);
						textViewHeight.setText(myDataResponse.data.height);
						textViewWeight.setText(myDataResponse.data.weight);
						editTextName.setText(myDataResponse.data.nickname);
						editTextTrueName.setText(myDataResponse.data.realname);
						editTextHobby.setText(myDataResponse.data.interest);
						editTextSign.setText(myDataResponse.data.oneword);
					}
				} else {
					// Only a non-empty nickname is cached and sets RESULT_OK, but the screen
					// closes after any successful update.
					if (null != nickname && !"".equals(nickname)) {
						ProfileUtil.save_NickName(EditMyDataActivity.this, nickname);
						EditMyDataActivity.this.setResult(RESULT_OK);
					}
					CommonUtil.makeToast(EditMyDataActivity.this, myDataResponse.message);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			} else if (myDataResponse != null && "no".equals(myDataResponse.status)) {
				CommonUtil.makeToast(EditMyDataActivity.this, myDataResponse.message);
			}
		}

	}

	/* 上传用户头像 */
	private class upLoadUserHeadTask extends AsyncTask<String, Integer, String> {
		/**
		 * totalSize is the byte length of the multipart body and is the divisor for the progress
		 * percentage.
		 */
		private ProgressDialog pd;
		private long totalSize;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(EditMyDataActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("头像上传中...");
			pd.setCancelable(false);
			// Cancel dismisses the dialog and cancels the task with interruption, so AsyncTask
			// does not call onPostExecute for it.
			pd.setButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd.dismiss();
					upLoadUserHeadTask.this.cancel(true);
				}
			});
			pd.show();
			userHeadResponse = new UserHeadResponse();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams parms = httpClient.getParams();
			// Connect and read timeouts are both 180 seconds, which allows for slow uploads.
			HttpConnectionParams.setConnectionTimeout(parms, 180 * 1000);
			HttpConnectionParams.setSoTimeout(parms, 180 * 1000);
			HttpPost httpPost = new HttpPost("http://shake.example/plugin.php?id=cutv_shake:api_get_avatar_upload");

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						// The percentage of bytes sent; for example, 51200 of 204800 bytes gives
						// 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				// The query carries the current time in milliseconds, is DES-encrypted and sent as
				// part q, and the avatar file goes as part pic.
				String strTemp = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(EditMyDataActivity.this) + "&time_str=" + Long.toString(System.currentTimeMillis()) + "&uid="
						+ ProfileUtil.get_LoginState(getApplicationContext());
				System.out.println("input================" + strTemp);
				DES crypt = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam, Charset.forName("UTF-8")));
				multipartContent.addPart("pic", new FileBody(new File(CommonUtil.userheadpath)));
				// The length is measured before execute so that the progress listener divides by
				// the full body size.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost);
				// Only a 200 reply is parsed; any other code is just logged, and json stays null.
				if (response.getStatusLine().getStatusCode() == 200) {
					json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					WAPIUtil.convertSingleObject(userHeadResponse, json);
					Log.i(tag, "postParam回复--scontent == " + json);
				} else {
					Log.i(tag, "服务器返回错误码：" + response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((int) (progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (userHeadResponse != null && "ok".equals(userHeadResponse.status)) {
				CommonUtil.makeToast(EditMyDataActivity.this, userHeadResponse.message);
				// The local cropped file is shown at once, then the returned server URL is loaded
				// into the same view and stored as the avatar.
				Bitmap tempbmp = BitmapFactory.decodeFile(CommonUtil.userheadpath);
				imageViewUserHead.setImageBitmap(tempbmp);
				
				asyImg.LoadImage(userHeadResponse.data.avatar, imageViewUserHead, false);
				ProfileUtil.save_UserHead(EditMyDataActivity.this, userHeadResponse.data.avatar);
				// This marks the avatar as changed during this screen's use.
				CommonUtil.bChangeHead = true;
			} else if (userHeadResponse != null && "no".equals(userHeadResponse.status)) {
				CommonUtil.makeToast(EditMyDataActivity.this, userHeadResponse.message);
			} else {
				// Any status other than "ok" or "no", including an empty response after a failed
				// request, gets a generic failure toast.
				CommonUtil.makeToast(EditMyDataActivity.this, "头像上传失败");
			}
		}

	}
}
