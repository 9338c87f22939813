/*
 * Lets the user write a titled post with pictures attached and upload it to one of two server
 * endpoints, picked by the integer "type" extra, with the "id" extra sent as fid. Pictures come
 * from the camera or a gallery picker through onActivityResult. savePic writes a compressed copy
 * and a thumbnail into a shared send directory and adds a thumbnail view to ll_picture. The
 * timestamp tag on each thumbnail view links the on-screen list, the files on disk, the delete
 * button and the upload. Sending validates the fields, then SendTask encrypts the text parameters,
 * attaches each picture file as a multipart part and reports the server's status.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.response.CommentResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CommentActivity extends SwipeBackActivity implements View.OnClickListener {
	private static final String tag = "CommentActivity";
	String id;
	int type;
	EditText editTextTitle;
	Button buttonleft;
	TextView textViewtitle;
	Button buttonSend;
	EditText editTextContent;
	CommentResponse commentResponse;
	ImageView imageViewAddPic;
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read once here; id is later sent as the fid parameter, and type picks
		// the upload endpoint, defaulting to 0 when absent.
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_comment_pic);
		imageViewAddPic = (ImageView) findViewById(R.id.imageViewAddPic);
		imageViewAddPic.setOnClickListener(this);
		ll_picture = (LinearLayout) findViewById(R.id.ll_picture);
		// Every saved picture and thumbnail lives under this directory. The delete listener and
		// SendTask rebuild file names from it plus the timestamp tag, so it must be set before any
		// picture is saved.
		baseChannelPath = CommonUtil.basepath + "/" + CommonUtil.sendPicDir
				+ "/";
		// Fixed camera output path: each capture overwrites it, and onActivityResult deletes it
		// after savePic has made its own timestamped copy.
		photoPath = baseChannelPath + "takephototemp.jpg";
		// 清除所有图片
		CommonUtil.DeleteAllPic(CommonUtil.sendPicDir, this.getApplicationContext());
		initView();
	}

	public void initView() {
		inflater = LayoutInflater.from(this);
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_upload_video);
		buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);
		editTextTitle = (EditText) findViewById(R.id.editTextTitle);
		editTextContent =(EditText) findViewById(R.id.editTextContent);
	}

	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonleft) {
			finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		} else if (id == R.id.buttonSend) {
			// Validation runs in the order title, title length, content, and stops at the first
			// failure with a toast and a shake of the send button; a 51-character title, for
			// example, is rejected before the content is even read.
			title = editTextTitle.getText().toString().trim();
			if("".equals(title) || title == null){
				CommonUtil.makeToast(this, R.string.entertitle);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				buttonSend.startAnimation(animation);
			}else if(title.length() > 50){
				CommonUtil.makeToast(this, R.string.controltitlelength);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				buttonSend.startAnimation(animation);
			}else{
				content = editTextContent.getText().toString().trim();
				if("".equals(content) || content == null){
					CommonUtil.makeToast(this, R.string.entercontent);
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					buttonSend.startAnimation(animation);
				}else{
					// Only reached with a non-empty title of at most 50 characters and non-empty
					// content; title and content are kept in fields because SendTask reads them.
					new SendTask().execute();
				}
			}
		} else if (id == R.id.imageViewAddPic) {
			// The last child of ll_picture is not a picture, so a count above 9 means nine
			// pictures are already attached.
			if(ll_picture.getChildCount() > 9){
				CommonUtil.makeToast(this,"最多上传9张图片！");
			}else{
				// 选择图片来源
				new AlertDialog.Builder(this).setTitle("图片来源")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is the camera and 1 the gallery; index 2 ("取消") matches
								// neither branch and just closes the dialog.
								if (which == 0) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes the full image to photoPath instead of
									// returning it in the result, which is why the PHOTO_GRAPH
									// branch reads that file.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(photoPath)));
									startActivityForResult(intent, PHOTO_GRAPH);
								} else if (which == 1) {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									intent.putExtra("return-data", true);
									startActivityForResult(intent, PHOTO_RESULT);
								}
							}
						}).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker returns here, so nothing is saved.
		if (resultCode == this.RESULT_CANCELED) {
			return;
		}
		if (requestCode == PHOTO_GRAPH) {
			try {
				savePic(photoPath);
				CommonUtil.deleteFile(photoPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == PHOTO_RESULT) {
			// The gallery returns a content Uri; uri2filePath is tried first, and getPath is the
			// fallback when it yields null. If both yield null, savePic does nothing.
			Uri originalUri = data.getData();
			String filePah = CommonUtil.uri2filePath(CommentActivity.this,
					originalUri);
			if (filePah == null) {
				filePah = CommonUtil.getPath(this, originalUri);
			}
			try {
				savePic(filePah);
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.makeToast(this, "图片读取失败！");
			}
		}
	}
	/**
	 * Copies the picture at filePah into baseChannelPath as <timestamp>.jpg (compressed) and
	 * s_<timestamp>.jpg (a 100x75 thumbnail), then adds a thumbnail view; a null, empty or missing
	 * path is ignored without error.
	 */
	private void savePic(String filePah){
		if (filePah != null && !"".equals(filePah)) {
			File file = new File(filePah);
			if (file.exists()) {
				// The millisecond timestamp is the shared key: the view tag, both file names, the
				// delete listener and SendTask all derive from it.
				String timestr = (System.currentTimeMillis() + "");
				String photopath = baseChannelPath + timestr + ".jpg";
				long fileSize = file.length();
				// One step per full 500 KB beyond the first: a 1,600,000-byte file gives 1600000 /
				// 512000 = 3, minus 1, so be = 2; files under 512,000 bytes give -1.
				int be = (int) (fileSize / (500 * 1024) - 1);
				Log.e(tag, "savePic----fileSize=" + fileSize + "--be=" + be);
				Bitmap bitmap = CommonUtil.compressPic(filePah, be);
				CommonUtil.saveBitmap(bitmap, baseChannelPath, timestr + ".jpg");
				// The full bitmap is only needed to write the file, so it is recycled at once; the
				// thumbnail stays alive because the ImageView shows it.
				bitmap.recycle();

				Bitmap thumbBitmap = CommonUtil.getImageThumbnail(filePah, 100, 75, true);
				CommonUtil.saveBitmap(thumbBitmap, baseChannelPath, "s_" + timestr + ".jpg");

				// Inserting at childCount - 1 keeps the last child of ll_picture at the end, so
				// new pictures line up before it in the order they were added.
				int index = ll_picture.getChildCount() - 1;
				FrameLayout picLayout = (FrameLayout) inflater.inflate(
						R.layout.ugc_pic, null);
				// The frame's tag holds the bare timestamp, the image's tag holds the full path
				// for the viewer, and the delete button's tag holds the frame to remove.
				picLayout.setTag(timestr);
				ImageView pic = (ImageView) picLayout
						.findViewById(R.id.imageViewPic);
				pic.setImageBitmap(thumbBitmap);
				pic.setTag(photopath);
				pic.setOnClickListener(onClickPicListener);
				Button del = (Button) picLayout.findViewById(R.id.buttonDel);
				del.setTag(picLayout);
				del.setOnClickListener(onClickPicDelListener);
				ll_picture.addView(picLayout, index);
			}
		}
	}

	String photoPath;
	String baseChannelPath;
	String title;
	String content;


	/**
	 * 上传帖子及图片
	 */
	private class SendTask extends AsyncTask<String, Integer, String> {
		/**
		 * pd shows upload progress. totalSize is the multipart body length; it is filled in before
		 * the request runs, since transferred() divides by it.
		 */
		private ProgressDialog pd;
		private long totalSize;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CommentActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("上传中...");
			// Back cannot dismiss the dialog; only the cancel button stops the task, by calling
			// cancel(true) and then closing the dialog.
			pd.setCancelable(false);
			pd.setButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SendTask.this.cancel(true);
					pd.dismiss();
				}
			});
			pd.show();
			// A fresh response object per send, so onPostExecute never sees a status left over
			// from an earlier attempt.
			commentResponse = new CommentResponse();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String scontent = null;
			HttpClient client = new DefaultHttpClient();  
			HttpParams parms = client.getParams();   
			// Both the connect and the read timeout are 3 * 60 * 1000 = 180000 ms, three minutes.
			HttpConnectionParams.setConnectionTimeout(parms, 3 * 60 * 1000);   
			HttpConnectionParams.setSoTimeout(parms, 3 * 60 * 1000);   
			// type 0 posts to the first endpoint, and any other value posts to the second.
			HttpPost httppost = new HttpPost(type==0
					?"http://upload.shake.example/plugin.php?id=cutv_shake:api_get_weiba_post"
					:"http://upload.shake.example/plugin.php?id=cutv_shake:api_host_post");
			try{
				CustomMultipartEntity mpEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Percent sent: 250000 bytes of a 1000000-byte body gives 25. The value is
						// published to onProgressUpdate on the UI thread.
						publishProgress((int)(((float)num/totalSize)*100));
					}
				});
				// Subtracting 1 skips the trailing non-picture child, so the loop below touches
				// only thumbnail frames.
				int childCount = ll_picture.getChildCount() - 1;
				// All text fields go into one query-style string, which is DES-encrypted and sent
				// as the single form part q; pictures travel as separate parts.
				String strTemp="&source=yaoyiyao&cflag="+ProfileUtil.get_Flag(CommentActivity.this)
						+"&time_str="+Long.toString(System.currentTimeMillis())
						+"&username="+ProfileUtil.get_UserName(CommentActivity.this)
						+"&fid="+id
						+"&subject="+title+"&message="+content;
				DES crypt = new DES("DES_KEY_PLACEHOLDER");	
				String encryptQParam = crypt.encrypt(strTemp);
				mpEntity.addPart("q", new StringBody(encryptQParam, Charset.forName("UTF-8")));
				if (childCount > 0) {
					for (int i = 0; i < childCount; i++) {
						FrameLayout picLayout = (FrameLayout) ll_picture
								.getChildAt(i);
						String timestr = (String) picLayout.getTag();
						String filePath = baseChannelPath + timestr + ".jpg";
						// Parts are named pic0, pic1, and so on in on-screen order, and point at
						// the compressed copy rather than the thumbnail.
						mpEntity.addPart("pic"+i,new FileBody(new File(filePath)));
					}
				}
				// Read after every part is added, so the length covers the whole body.
				totalSize = mpEntity.getContentLength();
				httppost.setEntity(mpEntity);
				//开始访问网络
				HttpResponse httpResponse = client.execute(httppost);
				if(httpResponse.getStatusLine().getStatusCode() ==HttpStatus.SC_OK){
					HttpEntity httpEntity = httpResponse.getEntity();
					scontent = EntityUtils.toString(httpEntity, "utf-8");
					// Fills commentResponse from the body; on a non-200 status or an exception,
					// the object created in onPreExecute is left untouched.
					WAPIUtil.convertSingleObject(commentResponse, scontent);
					Log.i(tag, "postParam回复--scontent == " + scontent);
				}else{
					Log.i(tag, "服务器返回错误码："  + httpResponse.getStatusLine().getStatusCode());
				}
			}catch (Exception e)  {
				e.printStackTrace();
			}finally{
				// Runs on success and failure alike, releasing the client's connections.
				client.getConnectionManager().shutdown();
			}
			// Null unless a 200 response was read; onPostExecute decides from commentResponse, not
			// from this value.
			return scontent;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pd.setProgress(values[0]);
		}
		
		
		@Override
		protected void onPostExecute(String scontent) {
			pd.dismiss();
			// "ok" hands the status back to the caller with RESULT_OK and closes the screen; "no"
			// shows the server's message; anything else, including a failed request, shows a
			// generic failure toast.
			if (commentResponse != null
					&& "ok".equals(commentResponse.status)) {
				CommonUtil.makeToast(CommentActivity.this, commentResponse.message);
				Intent intent = new Intent();
				intent.putExtra("status", commentResponse.status);
				CommentActivity.this.setResult(RESULT_OK,intent);
				finish();
			} else {
				if (commentResponse != null
						&& "no".equals(commentResponse.status)) {
					CommonUtil.makeToast(CommentActivity.this,commentResponse.message);
				} else {
					CommonUtil.makeToast(CommentActivity.this, "上传失败，请稍后重试！");
				}
			}
		}
	}

	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_RESULT = 2;// 结果
	CharSequence[] items = { "手机拍照", "手机相册", "取消" };
	LinearLayout ll_picture;
	View.OnClickListener onClickPicListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CommentActivity.this,ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			// The viewer gets the full-size path stored on the image view, not the thumbnail.
			intent.putExtra("pic", (String) v.getTag());
			startActivity(intent);
		}
	};
	View.OnClickListener onClickPicDelListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FrameLayout picLayout = (FrameLayout) v.getTag();
			// The frame is removed first, then both files named by its timestamp tag, so the list,
			// the disk and the next upload stay in step.
			ll_picture.removeView(picLayout);
			String timestr = (String) picLayout.getTag();
			String photopath = baseChannelPath+timestr+".jpg";
			String thumbpath = baseChannelPath+"s_"+timestr+".jpg";
			CommonUtil.deleteFile(photopath);
			CommonUtil.deleteFile(thumbpath);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both statistics services are told of each resume and pause.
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

}
