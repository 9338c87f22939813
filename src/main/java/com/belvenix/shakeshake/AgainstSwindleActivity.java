/*
 * Lets the user compose an anti-fraud report (text, a phone number when not logged in, voice clips
 * and pictures), uploads it as one multipart POST, and also lists news items fetched from the
 * server as tappable rows. Drafts persist between visits: phone and text go to the profile store
 * keyed by cflag, while pictures and clips live as files under baseChannelPath. On the first
 * onResume an existing draft can be restored or discarded, and every onPause saves the text fields
 * unless a send has succeeded. Both network calls run in AsyncTasks whose results land in the
 * shared response fields that the UI-thread callbacks read.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.AgainstSwindleResponse;
import com.belvenix.response.UploadUGCResponse;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AgainstSwindleActivity extends SwipeBackActivity implements View.OnClickListener{
	
	TextView textViewtitle ;
	Button buttonleft ;
	Button buttonright;
	LinearLayout ll_picture;
	LinearLayout ll_content;
	LinearLayout ll_record;
	RelativeLayout rl_phone;
	
	ImageView imageViewRecord;
	ImageView imageViewAddPic;
	Button buttonSend;
	
	EditText editTextContent;
	EditText editTextPhone;
	
	LayoutInflater inflater;
	AgainstSwindleResponse againstSwindleResponse;
	
	String phone = null;
	String content =null;
	
	private static final String tag = AgainstSwindleActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_RESULT = 2;// 结果
	private static final int AUDIO_RESULT = 3;// 结果
	
	UploadUGCResponse uploadUGCResponse;
	/**
	 * Index 0 opens the camera and index 1 the gallery; index 2 has no branch, so choosing it just
	 * closes the dialog.
	 */
	CharSequence[] items = { "手机拍照", "手机相册","取消" };
	
	/**
	 * Limits the draft prompt to the first onResume; onResume also runs on return from the camera,
	 * gallery and record screens.
	 */
	boolean bFirstTimeEnter = true;
	/**
	 * Set only after a successful upload, so the onPause that follows finish() does not write the
	 * just-deleted draft back.
	 */
	boolean bHasSend = false;
	
	String draftPhone = null;
	String draftContent = null;
	/**
	 * Per-channel folder holding draft pictures (timestr.jpg plus s_timestr.jpg thumbnail) and
	 * voice clips.
	 */
	String baseChannelPath;
	String cflag;

	Dialog mTipsDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_againstswindle);
		
		cflag = ProfileUtil.get_Flag(AgainstSwindleActivity.this);
		// cflag must be read before the path is built, because every draft file operation uses
		// this folder.
		baseChannelPath = CommonUtil.basepath + "/against/"+ cflag + "/";
		// The folder is created under one of three SD-card roots, chosen by global build flags.
		if(CommonUtil.bYaoYiYao)
			CommonUtil.createSDCardDir("/shakeshake/" +CommonUtil.againstDir + "/" + cflag);
		else if(CommonUtil.bHNJSYaoYaoKan)
			CommonUtil.createSDCardDir("/shakewatchhnjs/" +CommonUtil.againstDir + "/" + cflag);
		else
			CommonUtil.createSDCardDir("/shakewatch/" +CommonUtil.againstDir + "/" + cflag);
		
		// Views must exist before the task starts, since its onPostExecute inflates rows into
		// ll_content.
		initView();
		
		new LoadAgainstInfoTask().execute();
	}
	
	public void initView(){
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
		// A login state of 0 or more hides the phone input and shows the button to the user's own
		// report list; otherwise a phone number is needed.
		if(ProfileUtil.get_LoginState(AgainstSwindleActivity.this) >=0){
			rl_phone.setVisibility(View.GONE);
			editTextPhone.setVisibility(View.GONE);
			buttonright.setVisibility(View.VISIBLE);
		}
		else{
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
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.buttonleft){
			this.finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
		else if(id == R.id.buttonright){
			Intent intent = new Intent(this, MyUGCListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
		else if(id == R.id.imageViewRecord){
			int recordCount = ll_record.getChildCount() ;
			// ll_record holds only clip rows, so its child count is the clip count; the seventh is
			// refused.
			if(recordCount >=6){
				CommonUtil.makeToast(AgainstSwindleActivity.this, "报料语音最多上传6段！");
			}
			else{
				Intent audio = new Intent(this, RecordActivity.class);
				audio.putExtra("type", "against");
				startActivityForResult(audio, AUDIO_RESULT);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		}
		else if(id == R.id.imageViewAddPic){
			// 子视图中包含添加按钮
			int childCount = ll_picture.getChildCount() ;
			// ll_picture's last child is the add button, so 10 children means 9 pictures already
			// present.
			if( childCount > 9){
				CommonUtil.makeToast(AgainstSwindleActivity.this, "报料图片最多上传9张！");
			}
			else{
				new AlertDialog.Builder(this)
				.setTitle("图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0 ){
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to a fixed temp file, which
							// onActivityResult reads and then deletes.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(new File(CommonUtil.takephotoagainstpath)));
							startActivityForResult(intent, PHOTO_GRAPH);
						} 
						else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							intent.putExtra("return-data", true);
							startActivityForResult(intent, PHOTO_RESULT);
						}
					}
				})
				.show();
			}
		}
		else if(id == R.id.buttonSend){
			int recordCount ;
			int picCount;
			
			// The phone is checked only when its input is shown, i.e. the user is not logged in.
			if(editTextPhone.getVisibility() == View.VISIBLE){
				phone = editTextPhone.getText().toString().trim();
				if("".equals(phone) || phone ==null || !CommonUtil.isMobileNO(phone)){
					CommonUtil.makeToast(AgainstSwindleActivity.this, R.string.entertakemobile);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					buttonSend.startAnimation(shake);
					return;
				}
			}
			
			content = editTextContent.getText().toString().trim();
			recordCount = ll_record.getChildCount() ;
			// Minus one for the add button at the end of ll_picture.
			picCount = ll_picture.getChildCount() - 1;
			// Empty text is accepted as long as at least one clip or picture is attached.
			if("".equals(content) || content ==null){
				if(recordCount == 0 &&  picCount == 0){
					CommonUtil.makeToast(AgainstSwindleActivity.this, R.string.enterugccontent);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					buttonSend.startAnimation(shake);
					return;
				}
			}
			
			new SendTask().execute();
			
		}
	}
	
	//图片路径名称转图片路径（绝对路径）,有可能返回null
	private String uri2filePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}
	
	/**
	 * Compresses the source image into the draft folder, writes a 100x75 thumbnail beside it, and
	 * inserts a thumbnail row before the add button; the row's tag is the timestamp that names
	 * both files.
	 */
	private void savePic(String filePah){
		if (filePah == null || "".equals(filePah))
			return;
		File file = new File(filePah);
		if (!file.exists())
			return;

		String timestr = ""+System.currentTimeMillis();  //长整形
		String photopath = baseChannelPath + timestr +".jpg";

		// 压缩图片保存到本地
		int be = (int) (file.length() / 512000L - 1L);
		Bitmap compressBitmap = CommonUtil.compressPic(filePah, be);
		// 保存压缩较大图
		CommonUtil.saveBitmap(compressBitmap, baseChannelPath, timestr + ".jpg");
		compressBitmap.recycle();
		compressBitmap = null;
		// 创建缩略图
		Bitmap thumb = CommonUtil.getImageThumbnail(filePah,100,75,true);
		// 保存缩略图
		CommonUtil.saveBitmap(thumb, baseChannelPath, "s_"+timestr + ".jpg");

		//加到屏幕上
		int index = ll_picture.getChildCount() -1 ;
		FrameLayout frameLayout2 = (FrameLayout) inflater.inflate(
				R.layout.ugc_pic, null);
		frameLayout2.setTag(timestr);
		
		ImageView imageView = (ImageView) frameLayout2.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(thumb);
		imageView.setTag(photopath);
		imageView.setOnClickListener(onClickPicListener);
		Button button = (Button) frameLayout2.findViewById(R.id.buttonDel);
		button.setTag(frameLayout2);
		button.setOnClickListener(onClickPicDelListener);
		ll_picture.addView(frameLayout2, index);
	}
	
	/**
	 * Adds a clip row at the end of ll_record; both the row and its icon carry the file path,
	 * which is used later for playback, deletion and upload.
	 */
	public void AddRecord(String filePah){
		if (filePah == null || "".equals(filePah))
			return;

		File file = new File(filePah);
		if (!file.exists())
			return;
		
		int index = ll_record.getChildCount() ;
		FrameLayout frameLayout2 = (FrameLayout) inflater.inflate(
				R.layout.ugc_record, null);
		frameLayout2.setTag(filePah);
		
		ImageView imageView= (ImageView) frameLayout2.findViewById(R.id.imageViewPic);
		imageView.setTag(filePah);
		imageView.setOnClickListener(onClickRecordListener);
		Button button = (Button) frameLayout2.findViewById(R.id.buttonDel);
		button.setTag(frameLayout2);
		button.setOnClickListener(onClickRecordDelListener);
		
		ll_record.addView(frameLayout2, index);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result carries no data, so returning here keeps the later branches from
		// dereferencing a null intent.
		if (resultCode == Activity.RESULT_CANCELED) { 
            return; 
		} 
		
		if (requestCode == PHOTO_GRAPH) {
			try {
				// savePic copies the capture into the draft folder, so the camera temp file can be
				// removed afterwards.
				savePic(CommonUtil.takephotoagainstpath);
				CommonUtil.deleteFile(CommonUtil.takephotoagainstpath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == PHOTO_RESULT) {
			Uri originalUri = data.getData(); // 获得图片的uri

			// Tries the media store lookup first and falls back to CommonUtil.getPath when it
			// yields null.
			String picPath = uri2filePath(originalUri); //先尝试直接能否转换正确的图片路径

			if (picPath == null) {
				// 直接转换失败时改用 CommonUtil.getPath 获取路径
				picPath = CommonUtil.getPath(this, originalUri);
			}
			try {
				savePic(picPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == AUDIO_RESULT) {
			// RecordActivity returns the saved clip's path under the "audioname" extra.
			String audioname = data.getExtras().getString("audioname");
			AddRecord(audioname);
		}
	}

	/**
	 * Returns true if a non-empty phone or text is stored for cflag, or the draft folder has any
	 * entries; as a side effect it overwrites the phone and content fields.
	 */
	public boolean hasDraft(){
		phone = ProfileUtil.get_AgainstPhone(this, cflag);
		if(phone != null && !"".equals(phone))
			return true;
		content = ProfileUtil.get_AgainstContent(this, cflag);
		if(content != null && !"".equals(content))
			return true;
		File file = new File(baseChannelPath);
		if (!file.exists()){// 若文件根目录不存在 则为空
			return false;
		}
		File [] files = file.listFiles();
		if(files.length <= 0)
			return false;
		return true;
		
	}

	/**
	 * Persists only the text inputs; pictures and clips are already files in the draft folder. The
	 * phone is stored only while its input is visible.
	 */
	public void saveDraft(){
		//phone
		if(editTextPhone.getVisibility() == View.VISIBLE){
			phone = editTextPhone.getText().toString().trim();
			if(phone != null)
				ProfileUtil.save_AgainstPhone(this, phone, cflag);
		}
		//content
		content = editTextContent.getText().toString().trim();
		if(content != null)
			ProfileUtil.save_AgainstContent(this, content, cflag);
		//Pic and Record 写入文件时已经处理
	}
	
	/**
	 * Clears stored phone and text and deletes every regular file in the draft folder; subfolders
	 * are left alone.
	 */
	public void delDraft(){
		//phone
		ProfileUtil.save_AgainstPhone(this,"",cflag);
		//content
		ProfileUtil.save_AgainstContent(this,"",cflag);
		//Pic and Record
		File file = new File(baseChannelPath);
		if (file.exists()){
			File [] files = file.listFiles();
			for(int i=0;i < files.length;i++){
				if(files[i].isFile()){
					files[i].delete();
				}
			}
		}
	}
	/**
	 * Rebuilds the screen from the stored draft and the files in the draft folder.
	 */
	public void initDraft(){
		//phone
		phone = ProfileUtil.get_AgainstPhone(this, cflag);
		editTextPhone.setText(phone);
		//content
		content = ProfileUtil.get_AgainstContent(this, cflag);
		editTextContent.setText(content);
		
		//Pic and Record
		File file = new File(baseChannelPath);
		if (file.exists()){
			File [] files = file.listFiles();
			for(int i=0;i < files.length;i++){
				if(files[i].isFile()){
					String fileName = files[i].getName();
					// The name is split on dots: the first token is the name and the second the
					// extension.
					String[] token = fileName.split("\\.");
					String name = token[0];
					String prefix = token[1];
					// Full-size jpgs are skipped; each picture is restored through its thumbnail,
					// and "s_12345.jpg" yields timestr "12345", from which AddPic rebuilds the
					// full-size path.
					if("amr".equals(prefix))
						AddRecord(baseChannelPath + fileName);
					else if("jpg".equals(prefix) && name.indexOf("s_") == 0)
						AddPic(baseChannelPath + fileName, name.substring(2,name.length()));
				}
			}
		}
		
	}
	
	/**
	 * Same row layout as savePic, but it decodes an existing thumbnail file instead of creating
	 * one.
	 */
	public void AddPic(String filePath ,String timestr){
		Bitmap thumb = BitmapFactory.decodeFile(filePath, null);
		int index = ll_picture.getChildCount() -1 ;
		FrameLayout frameLayout2 = (FrameLayout) inflater.inflate(R.layout.ugc_pic, null);
		frameLayout2.setTag(timestr);
		
		ImageView imageView = (ImageView) frameLayout2.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(thumb);
		// The icon's tag is the full-size image path that onClickPicListener opens.
		imageView.setTag(baseChannelPath + timestr + ".jpg");
		imageView.setOnClickListener(onClickPicListener);
		Button button = (Button) frameLayout2.findViewById(R.id.buttonDel);
		button.setTag(frameLayout2);
		button.setOnClickListener(onClickPicDelListener);
		
		ll_picture.addView(frameLayout2, index);
	}
	
	public void showDraftDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否继续上次反诈骗报料？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				dialog.dismiss();
				initDraft();
			}
		});
		builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				dialog.dismiss();
				delDraft();
			}
		});
		
		mTipsDialog = builder.create();
		mTipsDialog.show();
		// Not cancelable, so the user must either restore or discard the draft.
		mTipsDialog.setCancelable(false);
	}
	
	private class LoadAgainstInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(AgainstSwindleActivity.this);
			progressDialog.show();
			// A fresh response object for each load; doInBackground fills it and onPostExecute
			// reads it.
			againstSwindleResponse = new AgainstSwindleResponse();
		}
		@Override
		protected Void doInBackground(Object... params) {
			// Form body with a fixed source, page 1 and the channel flag.
			String s = "&source=yaoyiyao" + "&page=1" + "&cflag="+ProfileUtil.get_Flag(AgainstSwindleActivity.this);
			String json = WAPIUtil.postParam("http://shake.example/plugin.php?id=shake_plugin:api_get_anti_fraud_news", s);
			WAPIUtil.convertSingleObject(againstSwindleResponse, json);
			return null;
		}
		@Override
        protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (againstSwindleResponse != null && "ok".equals(againstSwindleResponse.status)) {
				if(againstSwindleResponse.data != null && againstSwindleResponse.data.length >0){
					int len = againstSwindleResponse.data.length;
					for(int i=0;i< len; i++){
						View view = inflater.inflate(R.layout.againstsindle_btn, null);
						// Only the last row shows the second divider.
						if(i==len-1)
							view.findViewById(R.id.imageViewDivider2).setVisibility(View.VISIBLE);
						
						TextView textViewInfo = (TextView) view.findViewById(R.id.textViewInfo);
						textViewInfo.setText(againstSwindleResponse.data[i].title);
						
						// The view id stores the row's index into againstSwindleResponse.data,
						// which onClickNewsListener reads back.
						view.setId(i);
						view.setOnClickListener(onClickNewsListener);
						ll_content.addView(view);
					}
				}
			}
			else if (againstSwindleResponse != null && "no".equals(againstSwindleResponse.status)) {
				CommonUtil.makeToast(AgainstSwindleActivity.this, againstSwindleResponse.message);
			}
			
		}
		
	}
	
    View.OnClickListener onClickNewsListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			Intent intent = new Intent(AgainstSwindleActivity.this, WebViewActivity.class);
			// Relies on the id set in onPostExecute being the index of this item's data entry.
			intent.putExtra("url",againstSwindleResponse.data[id].link_content);
			intent.putExtra("title", "反诈骗信息");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			
		}
	};
	
	View.OnClickListener onClickRecordListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			String filePath = (String)v.getTag();
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + filePath);
			
			i.setDataAndType(uri, "audio/*");
			startActivity(i);
		}
	};
	
	View.OnClickListener onClickRecordDelListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			// The delete button's tag is its row; the row's tag is the clip path, so the view and
			// the file are removed together.
			FrameLayout frameLayout = (FrameLayout)v.getTag();
			ll_record.removeView(frameLayout);
			
			String filePath = (String)frameLayout.getTag();
			CommonUtil.deleteFile(filePath);
		}
	};
	
	View.OnClickListener onClickPicDelListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			FrameLayout frameLayout2 = (FrameLayout)v.getTag();
			ll_picture.removeView(frameLayout2);
			// The row tag is the timestamp, from which both the full-size and thumbnail paths are
			// rebuilt and deleted.
			String timestr = (String) frameLayout2.getTag();
			String photopath = baseChannelPath + timestr +".jpg";
			String thumbpath = baseChannelPath + "s_" +timestr + ".jpg";

			CommonUtil.deleteFile(photopath);
			CommonUtil.deleteFile(thumbpath);
		}
	};

	View.OnClickListener onClickPicListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AgainstSwindleActivity.this, ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			// Passes the full-size path from the icon's tag.
			intent.putExtra("pic", (String)v.getTag());
			startActivity(intent);
		}
	};
	
	private class SendTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		private long totalSize;
		private String[] recordPaths;
		private String[] picPaths;
		/**
		 * Created in doInBackground; the cancel button aborts it only once it exists.
		 */
		private HttpPost httppost;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AgainstSwindleActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("报料上传中...");
			pd.setCancelable(false);// 设置点击不消失。
			// Cancelling both cancels the task and aborts an in-flight request, so a running
			// upload is torn down rather than just detached.
			pd.setButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					SendTask.this.cancel(true);
					if (httppost != null)
						httppost.abort();
					pd.dismiss();
				}			
			});
			pd.show();
			uploadUGCResponse = new UploadUGCResponse();
			// Phone, text and file paths are captured here on the UI thread, because
			// doInBackground must not touch views.
			phone = editTextPhone.getText().toString().trim();
			content = editTextContent.getText().toString().trim();
			recordPaths = new String[ll_record.getChildCount()];
			for (int i = 0; i < recordPaths.length; i++)
				recordPaths[i] = (String) ll_record.getChildAt(i).getTag();
			// Excludes the trailing add button; each remaining child's timestamp tag maps to its
			// full-size jpg, so originals are uploaded rather than thumbnails.
			picPaths = new String[Math.max(ll_picture.getChildCount() - 1, 0)];
			for (int i = 0; i < picPaths.length; i++)
				picPaths[i] = baseChannelPath + (String) ll_picture.getChildAt(i).getTag() + ".jpg";
		}

		@Override
		protected String doInBackground(String... params) {
			String scontent = null;
			HttpClient httpclient =new DefaultHttpClient();
			HttpParams parms = httpclient.getParams();
			// Connect and read timeouts are each 3 * 60 * 1000 = 180000 ms.
			parms.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3*60*1000);
			parms.setParameter(CoreConnectionPNames.SO_TIMEOUT, 3*60*1000);
			httppost = new HttpPost("http://shake.example/plugin.php?id=shake_plugin:api_get_anti_fraud_post");

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							public void transferred(long num) {
								// Percentage of bytes sent: 250000 of 1000000 publishes 25.
								// totalSize is set before execute, so it is ready before any bytes
								// are transferred.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				int recordCount = recordPaths.length;
				int picCount = picPaths.length;
				// Account data goes inside the DES-encrypted "q" part: the username when logged
				// in, otherwise the phone if present.
				String strTemp = "source=yaoyiyao" + "&cflag="+ProfileUtil.get_Flag(AgainstSwindleActivity.this) + "&time_str=" + Long.toString(System.currentTimeMillis());
				if(ProfileUtil.get_LoginState(AgainstSwindleActivity.this) >=0)
					strTemp +="&username=" + ProfileUtil.get_UserName(AgainstSwindleActivity.this);
				else if(phone != null && !"".equals(phone))
					strTemp +="&tel=" + phone;
				DES crypt = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam, Charset.forName("UTF-8")));
				if(content != null && !"".equals(content))
					multipartContent.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
				if (recordCount > 0){
					for(int i = 0; i<recordCount; i++){
						String filePath = recordPaths[i];
						// Parts are named record0, record1, ... and pic0, pic1, ... in row order.
						multipartContent.addPart("record"+ i, new FileBody(new File(filePath)));
					}
				}
				if (picCount > 0) {
					for (int i = 0; i < picCount; i++) {
						String filePath = picPaths[i];
						multipartContent.addPart("pic" + i, new FileBody(new File(filePath)));
					}
				}
				totalSize = multipartContent.getContentLength();
				httppost.setEntity(multipartContent);
				HttpResponse response = httpclient.execute(httppost);
				// On a non-200 status the status code is logged and scontent stays null, so
				// onPostExecute falls through to a failure toast.
				if (response.getStatusLine().getStatusCode() == 200) {
					scontent = EntityUtils.toString(response.getEntity(), "utf-8");
					WAPIUtil.convertSingleObject(uploadUGCResponse, scontent);
					Log.i(tag, "postParam回复--scontent == " + scontent);
				} else {
					Log.i(tag, "服务器返回错误码：" + response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including exceptions, so the client's connections are always
				// released.
				httpclient.getConnectionManager().shutdown();
			}
			
			return scontent;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// Success removes the draft and closes the screen; bHasSend is set first so the
			// onPause that follows skips saveDraft.
			if (uploadUGCResponse != null && "ok".equals(uploadUGCResponse.status)) {
				CommonUtil.makeToast(AgainstSwindleActivity.this, uploadUGCResponse.message);
				bHasSend = true;
				delDraft();
				finish();
				return;
			}
			// The server's message is preferred; a generic retry toast is shown when none was
			// parsed.
			if (uploadUGCResponse != null && uploadUGCResponse.message != null) {
				CommonUtil.makeToast(AgainstSwindleActivity.this, uploadUGCResponse.message);
			} else {
				CommonUtil.makeToast(AgainstSwindleActivity.this, "报料上传失败，请重试！");
			}
		}

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
		// Offers the draft only on the first resume, not on return from camera, gallery or
		// recording.
		if(bFirstTimeEnter && hasDraft())
			showDraftDialog();
		bFirstTimeEnter = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
		// Runs on every pause, including when camera, gallery or record screens open, so the text
		// fields are saved whenever the activity leaves the foreground.
		if(bHasSend == false)
			saveDraft();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}
	
}
