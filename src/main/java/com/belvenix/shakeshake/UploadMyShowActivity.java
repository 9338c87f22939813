/*
 * Lets the user attach a video, either recorded through the camera activity or picked from the
 * gallery, together with a title and description, and then upload it to a server in two stages.
 * Picking a video stores its path in the preview ImageView's tag and sets isAddVideo, and the
 * submit button checks both before it allows sending. SendTask DES-encrypts the form fields and
 * posts them with the file as a multipart request, reporting progress through uploadHandler. When
 * that response status is "ok", SendMSGTask posts the fields again with the server's returned file
 * and image names, then returns RESULT_OK and closes.
 */
package com.belvenix.shakeshake;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.VideoCamera;
import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CommentVideoMSGResponse;
import com.belvenix.response.CommentVideoResponse;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "ShowToast", "InlinedApi" })
public class UploadMyShowActivity extends SwipeBackActivity implements
		OnClickListener {
	// Log tag shared by every Log call in this activity except the per-volume free-space line in
	// setOutPutPath.
	private static final String tag = "CommentActivity_V1";
	private Button buttonright;
	TextView textViewtitle;
	// Request codes for startActivityForResult. The photo codes 1 and 2 and the video codes
	// VIDEO=4 and VIDEO_RESULT=5 must stay distinct, because onActivityResult tells the results
	// apart only by these values.
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_RESULT = 2;

	ImageView imageViewAddPic;

	String photoPath;
	String baseChannelPath;
	Button buttonleft;
	
	String id;
	int type;

	String title;
	String content;

	LayoutInflater inflater;

	EditText editTextTitle;
	EditText editTextContent;

	Dialog mDownloadDialog;
	// Picker entries by index: 0 launches the camera, 1 opens the gallery, and 2 matches no branch
	// in showVideoDialog, so it just closes the list.
	CharSequence[] itemsVideo = { "手机拍摄", "手机视频", "取消" };

	int VIDEO = 4;
	int VIDEO_RESULT = 5;
	
	CommentVideoResponse commentResponse;

	private TextView tv_upload_speed;
	ProgressBar pb_upload;

	// Camera output file chosen by setOutPutPath just before recording. An empty string means no
	// EXTRA_OUTPUT was given, so the result path must come from the returned Intent's Uri.
	String mOutputPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "id" extra is sent as the fid field in both upload queries.
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_upload_myshow);

		imageViewAddPic = (ImageView) findViewById(R.id.imageViewAddPic);
		imageViewAddPic.setOnClickListener(this);

		baseChannelPath = CommonUtil.basepath + "/" + CommonUtil.sendPicDir
				+ "/";

		photoPath = baseChannelPath + "takephototemp.jpg";

		// 删除临时文件
		CommonUtil.DeleteAllPic(CommonUtil.sendPicDir,
				getApplicationContext());
		initView();
	}

	public void initView() {
		
		// Reset so a new screen starts with no camera output path.
		mOutputPath = null;
		
		inflater = LayoutInflater.from(this);

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_upload_video);

		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setText("提交");
		buttonright.setOnClickListener(this);

		editTextTitle = (EditText) findViewById(R.id.editTextTitle);

		editTextContent = (EditText) findViewById(R.id.editTextContent);

		tv_upload_speed = (TextView) findViewById(R.id.tv_upload_speed);
		pb_upload = (ProgressBar) findViewById(R.id.pb_upload);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonright:

			// Checks run in a fixed order: title present, title at most 50 characters, a video
			// attached, then content present. Only when all four pass does the confirm dialog
			// open; each failure shows its own toast and stops.
			title = editTextTitle.getText().toString().trim();

			if ("".equals(title) || title == null) {
				CommonUtil.makeToast(UploadMyShowActivity.this,
						R.string.entertitle);
			} else if (title.length() > 50) {
				CommonUtil.makeToast(UploadMyShowActivity.this,
						R.string.controltitlelength);
			} else {

				if (!isAddVideo) {
					CommonUtil.makeToast(UploadMyShowActivity.this,
							R.string.controluploadvideo);
					// Leaves the switch at once, so content is never read or checked when no video
					// is attached.
					break;
				}

				content = editTextContent.getText().toString().trim();

				if ("".equals(content) || content == null) {
					CommonUtil.makeToast(UploadMyShowActivity.this,
							R.string.entercontent);
				} else {
					showVideoTipsDailog();
				}

			}
			break;
		case R.id.imageViewAddPic:
			
			// An empty preference means the data-usage warning has never been shown. The video
			// source list then opens only after that warning is acknowledged; otherwise it opens
			// straight away.
			String showVideoTips = ProfileUtil.get_ShowVideoTips(this);
			
			if("".equals(showVideoTips)){
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("视频上传需要消耗流量，请尽量在WIFI环境下上传！").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showVideoDialog();
					}
				}).show();
			}else{
				showVideoDialog();
			}
			
			// Saved as soon as the warning is displayed, not when it is dismissed, so the warning
			// appears only on the first tap.
			ProfileUtil.save_ShowVideoTips(this, "show");
			
			break;
		}
	}

	// Builds a non-cancelable confirmation dialog. Cancel only dismisses it; Continue dismisses it
	// and starts SendTask, which is the only way an upload begins.
	public void showVideoTipsDailog() {
		// 构造上传提示对话框
		View dialogView = LayoutInflater.from(UploadMyShowActivity.this).inflate(
				R.layout.sendvideotips, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				UploadMyShowActivity.this);
		builder.setView(dialogView);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		mDownloadDialog.setCancelable(false);
		dialogView.findViewById(R.id.buttonCancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDownloadDialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.buttonContinueSend).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						mDownloadDialog.dismiss();

						new SendTask().execute();
					}
				});
	}

	public void showVideoDialog() {
		new AlertDialog.Builder(UploadMyShowActivity.this)
				.setTitle("视频来源")
				.setItems(itemsVideo,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									Intent intent = new Intent(
											UploadMyShowActivity.this,
											VideoCamera.class);

									// Asks the camera activity for quality 1 and, when
									// setOutPutPath finds a volume, tells it to write to that
									// file.
									intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
											1);
									
									mOutputPath = setOutPutPath();
									
									Log.i(tag, "mOutputPath = " + mOutputPath);
									if(!"".equals(mOutputPath)){
										Uri fileuri = Uri.fromFile(new File(mOutputPath));

										intent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
									}
									
									startActivityForResult(intent, VIDEO);
								} else if (which == 1) {
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											"video/*");
									startActivityForResult(intent, VIDEO_RESULT);
								}
							}
						}).show();
	}

	// Handles results only when the user did not cancel. The photo branches save a compressed copy
	// and a thumbnail. The video branches resolve a file path, reject missing or oversized files,
	// and then attach the video.
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PHOTO_GRAPH) {// 拍照后返回
				try {
					savePic(photoPath);
					// The camera photo is a temporary file; savePic has already written its own
					// timestamped copies, so the original is removed.
					CommonUtil.deleteFile(photoPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == PHOTO_RESULT) {// 从相册返回
				Uri originalUri = data.getData();
				String picPath = CommonUtil.uri2filePath(UploadMyShowActivity.this,
						originalUri);
				// Falls back to a second resolver when the first cannot map the gallery Uri to a
				// path.
				if (picPath == null) {
					picPath = CommonUtil.getPath(UploadMyShowActivity.this,
							originalUri);
				}

				try {
					savePic(picPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (requestCode == VIDEO) {
				String filepath = "";
				// An empty mOutputPath means the camera chose its own location, so the path is
				// read from the returned Uri instead of the preset file.
				if("".equals(mOutputPath)){
					Uri originalUri = data.getData();
					filepath = CommonUtil.uri2filePath(UploadMyShowActivity.this,
							originalUri);
				}else{
					filepath = mOutputPath;
				}
				
				// Stops without attaching when the file is missing or too large;
				// checkVideoFileSize has already shown a toast.
				if(!checkVideoFileSize(filepath)){
					return;
				}
				
				AddVideo(filepath);
			}
			
			if (requestCode == VIDEO_RESULT) {
				
				// The gallery picker can return no Intent, so nothing is attached in that case.
				if(data!=null){
					Uri originalUri = data.getData();
					String filepath = CommonUtil.uri2filePath(UploadMyShowActivity.this,
							originalUri);
					if(checkVideoFileSize(filepath))
						AddVideo(filepath);
				}
			}
		}
	}

	// Returns true only for an existing file of at most 200*1024*1024 = 209,715,200 bytes; a file
	// of exactly that size passes. A null path is treated like a missing file. This limit also
	// keeps the byte counts that uploadHandler receives as int within range.
	private boolean checkVideoFileSize(String fPath){
		boolean isOK = false;
		File file = fPath == null ? null : new File(fPath);
		if(file != null && file.exists()){
			long fileS= file.length();

			Log.i(tag, "视频文件大小 = "+fileS);
			
			if(fileS > 200*1024*1024){
				CommonUtil.makeToast(UploadMyShowActivity.this,
						"视频文件大小不能超过200M！");
			}else{
				isOK = true;
			}
		}else{
			CommonUtil.makeToast(UploadMyShowActivity.this,
					"视频文件不存在！");
		}
		
		return isOK;
	}
	
	// Looks up a video path through the file named baseChannelPath + timestr + ".txt". It returns
	// with no change when none is found; otherwise it previews filePath as a bitmap and makes a
	// tap play the video. Unlike the one-argument overload, it does not set isAddVideo.
	public void AddVideo(String filePath, String timestr) {
		String videoPath = CommonUtil.getVideoPath(baseChannelPath + timestr
				+ ".txt");
		Log.i(tag, "视频 = " + videoPath);

		if (videoPath == null || "".equals(videoPath)) {
			return;
		} else {
			Bitmap VideoBitmap = BitmapFactory.decodeFile(filePath, null);
			imageViewAddPic.setImageBitmap(VideoBitmap);
			imageViewAddPic.setTag(videoPath);
			imageViewAddPic.setOnClickListener(onClickVideoListener);
		}
	}

	OnClickListener onClickVideoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Uri uri = Uri.fromFile(new File((String) v.getTag()));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		}
	};

	// Set only by AddVideo(String) and checked by the submit button. Once it is true it never
	// resets during this screen.
	private boolean isAddVideo = false;

	// Attaches a video. A kind-1 (mini) thumbnail is scaled to 120x90 for the preview, and the
	// path stored in the tag is the file SendTask will upload. Replacing the click listener means
	// later taps on the preview play the video instead of reopening the source picker.
	public void AddVideo(String videoPath) {
		Log.i(tag, "视频地址 = " + videoPath);
		Bitmap bp = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
		Bitmap VideoBitmap = CommonUtil.extractThumbnail(bp,
				120, 90);
		imageViewAddPic.setImageBitmap(VideoBitmap);
		imageViewAddPic.setTag(videoPath);
		imageViewAddPic.setOnClickListener(onClickVideoListener);
		isAddVideo = true;
	}

	// Writes a compressed copy and a 100x75 thumbnail (prefixed "s_") named by the current
	// milliseconds into the send directory. The preview then shows the thumbnail, and a tap opens
	// the full copy. Null, empty or missing paths leave everything unchanged.
	private void savePic(String filePah) {
		if (filePah == null || "".equals(filePah)) {
			return;
		} else {
			File file = new File(filePah);
			if (file.exists()) {
				String timestr = System.currentTimeMillis() + "";
				String photopath = baseChannelPath + timestr + ".jpg";

				long fileSize = file.length();

				// 计算压缩比例
				int be = (int) (fileSize / 512000) - 1;

				Log.e(tag, "savePic----fileSize=" + fileSize + "--be=" + be);
				Bitmap bmp = CommonUtil.compressPic(filePah, be);
				CommonUtil.saveBitmap(bmp, baseChannelPath, timestr + ".jpg");
				// The compressed bitmap is freed right after saving; the thumbnail stays alive
				// because the ImageView displays it.
				bmp.recycle();
				// 生成缩略图
				Bitmap bitmap = CommonUtil.getImageThumbnail(filePah, 100, 75,
						true);
				CommonUtil.saveBitmap(bitmap, baseChannelPath, "s_" + timestr
						+ ".jpg");

				imageViewAddPic.setImageBitmap(bitmap);

				imageViewAddPic.setTag(photopath);
				imageViewAddPic.setOnClickListener(onClickPicListener);
			}
		}
	}

	// Opens the picture viewer with the full-size copy path from the tag and type "ugc".
	OnClickListener onClickPicListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UploadMyShowActivity.this,
					ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			intent.putExtra("pic", (String) v.getTag());
			startActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics SDKs get paired resume and pause calls for each visit to this screen.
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
		// Releases the shared toast that the CommonUtil.makeToast helper calls use.
		CommonUtil.freeToast();
	}

	// ===========================================发送视频部分
	private class SendTask extends AsyncTask<String, Integer, String> {
		/**
		 * Byte length of the whole multipart body. It is set before execute starts, so the
		 * progress listener always divides by the final size.
		 */
		private long totalSize;

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// During upload the submit button becomes a cancel button. Cancel works only once
			// doInBackground has created httpClient; it then shuts down the connection and closes
			// the screen.
			buttonright.setText("取消");
			buttonright.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (httpClient != null) {
						// 停止请求
						httpClient.getConnectionManager().shutdown();
						Log.e(tag, "httpClient shutdown");
						finish();
					}

				}
			});
			commentResponse = new CommentVideoResponse();
		}

		/**
		 * Written on the background thread and read by the cancel click on the main thread.
		 */
		HttpClient httpClient = null;

		@Override
		protected String doInBackground(String... params) {
			String scontent = null;
			httpClient = new DefaultHttpClient();

			HttpParams parms = httpClient.getParams();
			// Both connect and socket timeouts are 600,000 ms, ten minutes, to allow slow
			// transfers of files up to 200 MB.
			parms.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
			parms.setParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);

			String url = null;

			if (type == 0) {
			}

			url = "http://uploads.example:8088/video/api_video.php";
			
			HttpPost httpPost = new HttpPost(url);
			try {
				CustomMultipartEntity.ProgressListener progressListener = new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long transferedBytes) {
						Message msg = uploadHandler.obtainMessage();
						msg.what = 0;
						// Percentage of bytes sent. For example, 5,000,000 of 20,000,000 gives
						// 0.25 * 100 = 25. Float division avoids the 0 that long division would
						// give.
						msg.obj = (int) (((float) transferedBytes / totalSize) * 100);

						msg.arg1 = (int) transferedBytes;
						msg.arg2 = (int) totalSize;

						uploadHandler.sendMessage(msg);
					}
				};
				// 上传数据
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						progressListener);
				
				// The form fields are joined as a query string and sent only in encrypted form as
				// the "q" part; title and content are inserted as typed, without escaping.
				String strTemp = "&action=postvideo&uid=" + ProfileUtil.get_LoginState(UploadMyShowActivity.this)
						+ "&username=" + ProfileUtil.get_UserName(UploadMyShowActivity.this) + "&fid="
						+ id + "&subject=" + title + "&message=" + content ;

				// DES加密
				DES crypt = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = crypt.encrypt(strTemp);

				Charset chars = Charset.forName("UTF-8");
				multipartContent.addPart("q", new StringBody(encryptQParam,
						chars));

				// The tag holds the path stored by the last attach.
				String filePath = (String) imageViewAddPic.getTag();

				File file = new File(filePath);

				multipartContent.addPart("video", new FileBody(file));

				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost);

				// Only a 200 response is parsed into commentResponse; other codes are just logged,
				// and any exception is printed and leaves scontent null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					scontent = EntityUtils.toString(response.getEntity(),
							"utf-8");

					WAPIUtil.convertSingleObject(commentResponse,
							scontent);

					Log.i(tag, "postParam回复--scontent == " + scontent);
				} else {
					Log.i(tag, "服务器返回错误码："
							+ response.getStatusLine().getStatusCode());
					Log.i(tag, "postParam回复--scontent == "
							+ EntityUtils.toString(response.getEntity(),
									"utf-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return scontent;
		}

		// 进度条更新
		@Override
		protected void onProgressUpdate(Integer... progress) {
			int uploadProgress = progress[0];
			pb_upload.setProgress(uploadProgress);
			if (uploadProgress == 100) {
				Toast.makeText(UploadMyShowActivity.this, "视频压缩中...",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Restores the submit button and its listener before acting on the result, whether or
			// not the upload worked.
			buttonright.setText("提交");
			buttonright.setOnClickListener(UploadMyShowActivity.this);
			// An "ok" status starts the second post, and "no" shows the server's message. Any
			// other status, including one never filled because the request failed, shows nothing.
			if (commentResponse != null && "ok".equals(commentResponse.status)) {
				new SendMSGTask().execute();
				
			} else if (commentResponse != null
					&& "no".equals(commentResponse.status)) {
				CommonUtil.makeToast(UploadMyShowActivity.this,
						commentResponse.message);
			}
		}
	}

	// Created on the main thread, so handleMessage runs there and may update views. It receives
	// the progress messages posted from the upload thread by the progress listener.
	Handler uploadHandler = new Handler() {
		private int lastUpload = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				// handler接收到上传数据的消息后调用(该方法运行在主线程中，可以更新UI)
				int progress = (Integer) msg.obj;
				int upload = msg.arg1;
				int totalSize = msg.arg2;
				tv_upload_speed.setText(CommonUtil.convertFileSize(upload)
						+ " / " + CommonUtil.convertFileSize(totalSize));
				pb_upload.setProgress(progress);
				break;
			}
			default:
				break;
			}
		}
	};

	// Returns "" when external storage is mounted, so the camera picks its own location. Otherwise
	// it calls StorageManager.getVolumePaths by reflection and returns "myshowtemp.3gp" on the
	// first volume with free space above 0 MB. It also returns "" when no volume qualifies or the
	// reflective call throws.
	public String setOutPutPath() {
		String outPath = "";
		
		boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");  
		Log.i(tag, "sdCardExist = "+sdCardExist);
		
		if(sdCardExist){
			return outPath;
		}else{
			StorageManager storageManager = (StorageManager)this.getSystemService(Context.STORAGE_SERVICE);
			try {
				Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths", new Class[0]);
				getVolumePathsMethod.setAccessible(true);
				String[] objects = (String[])getVolumePathsMethod.invoke(storageManager, new Object[0]);
				StatFs statFs = null;
				for (int i=0;i<objects.length;i++) {
					statFs = getStatFs(objects[i]);
					Log.i("initPath", objects[i]+" 剩余空间:"+calculateSizeInMB(statFs));
					if(calculateSizeInMB(statFs)>0){
						return new String(objects[i]+"/"+"myshowtemp.3gp");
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
		
		return outPath;
	}

	/**
	 * 
	 * @return SD卡空闲大小，单位MB
	 */
	private long getSDFreeSize(){
		//取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory(); 
		StatFs sf = new StatFs(path.getPath()); 
		//获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		//空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		//返回SD卡空闲大小
		return (freeBlocks * blockSize)/1024 /1024; //单位MB
	}
	
	// Returns null instead of throwing when the path cannot be queried, so the caller can skip
	// that volume.
	private StatFs getStatFs(String path) {
		StatFs statFs = null;
		try {
			statFs = new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return statFs;
	}
	
	// Free space in MB as a float. For example, 1,000,000 available blocks of 4096 bytes gives
	// 1,000,000 * (4096/1048576) = 3906.25. A null StatFs counts as 0, so that volume is never
	// chosen.
	private float calculateSizeInMB(StatFs statFs) {
		if (statFs != null) {
			float free = statFs.getAvailableBlocks()
					* (statFs.getBlockSize() / 1024f / 1024f);
			return free;
		} else
			return 0;
	}
	
	// Second stage, run only after the upload returns "ok". It shows a loading dialog while it
	// posts the fields again, this time with the flag value and the encode_file and image names
	// taken from commentResponse.data.
	private class SendMSGTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object for each run, so a status from an earlier attempt cannot
			// leak into this one.
			commentVideoMSGResponse = new CommentVideoMSGResponse();
			progressDialog = LoadingDialog.createLoadingDialog(UploadMyShowActivity.this);
			progressDialog.show();  
		}

		CommentVideoMSGResponse commentVideoMSGResponse;

		@Override
		protected Void doInBackground(Object... params) {
			String strTemp = "&action=postvideo&uid=" + ProfileUtil.get_LoginState(UploadMyShowActivity.this)
					+ "&username=" + ProfileUtil.get_UserName(UploadMyShowActivity.this) + "&fid="
					+ id + "&subject=" + title + "&message=" + content + "&cflag=" + ProfileUtil.get_Flag(UploadMyShowActivity.this)
					+ "&video=" + commentResponse.data.encode_file + "&image=" + commentResponse.data.image;

			String url = "http://api.example/plugin.php?id=cutv_shake:api_get_myshows_dknb";
			
			String scontent = WAPIUtil.postParam(url, strTemp);
			WAPIUtil.convertSingleObject(
					commentVideoMSGResponse, scontent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before the status is checked, so it closes on every outcome.
			if (progressDialog != null) {
                progressDialog.dismiss();
        	}
			// On "ok" the caller gets RESULT_OK with the status extra and this screen closes. On
			// "no" the screen stays open with the server's message, so the user can try again.
			if (commentVideoMSGResponse != null
					&& "ok".equals(commentVideoMSGResponse.status)) {
				CommonUtil.makeToast(UploadMyShowActivity.this, commentVideoMSGResponse.message);
				//传回结果
				Intent intentResult = new Intent();
				intentResult.putExtra("status", commentVideoMSGResponse.status);
				setResult(RESULT_OK, intentResult);
				finish();
			} else if (commentVideoMSGResponse != null
					&& "no".equals(commentVideoMSGResponse.status)) {
				CommonUtil.makeToast(UploadMyShowActivity.this, commentVideoMSGResponse.message);
			}
		}
	}
}
