/*
 * Collects a news tip made of text, up to six voice clips, up to nine pictures and one video, and
 * uploads it as a multipart POST. Each picture, thumbnail, video-path note and recording is
 * written into the per-channel folder in baseChannelPath, and the row views in ll_picture,
 * ll_record and ll_video are rebuilt from that folder when a draft is resumed. That folder,
 * together with the text saved through ProfileUtil, acts as the draft: onPause saves the text, and
 * the first onResume offers to restore it or wipe it. Sending needs a login. With a video,
 * SendVideoTask uploads it first and, on an "ok" status, starts SendTask, which posts the text,
 * clips, pictures and the returned video address together. A successful SendTask clears the draft
 * and closes the screen.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.camera.VideoCamera;
import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.response.CommentVideoResponse;
import com.belvenix.response.UploadUGCResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Serves as the click handler for every top-level button; the per-item thumbnails use the separate
 * listener fields declared further down.
 */
public class UGCActivity_V1 extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Request codes 1 to 3 pair with VIDEO (4) and VIDEO_RESULT (5) below, so onActivityResult can
	 * route each returned result by its code.
	 */
	private static final int AUDIO_RESULT = 3;
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_RESULT = 2;
	private static final String tag = "UGCActivity_V1";
	/**
	 * Holds this same activity, so the anonymous listeners and tasks can pass it where a Context
	 * is needed.
	 */
	private Activity activity;
	Button buttonSend,buttonAddPic,buttonAddVideo,buttonleft,buttonright,buttonAddRecord;
	TextView textViewtitle;
	EditText editTextContent;
	
	private EditText et_phone;
	
	LinearLayout ll_picture,ll_record,ll_video;
	
	LayoutInflater inflater;
	
	UploadUGCResponse uploadUGCResponse;
	CommentVideoResponse commentResponse;//ugc视频上传返回信息
	
	/**
	 * Shared with SendTask, which sends it as the tel field only when the user is not logged in;
	 * onClick, hasDraft and initDraft all overwrite it.
	 */
	String phone = null;
	String content = null;
	/**
	 * Only indexes 0 (camera) and 1 (gallery) have a branch in the picture dialog, so picking the
	 * third entry just closes the dialog.
	 */
	CharSequence[] items = {"手机拍照", "手机相册", "取消"};
	/**
	 * Cleared after the first onResume, so the draft prompt appears once per creation and not
	 * again when the user comes back from the camera, gallery or recorder.
	 */
	boolean bFirstTimeEnter = true;
	
	boolean bHasSend = false;//标志是否发送成功，每次onPause时考虑是否将内容保存到草稿箱里，发送成功不保存到草稿箱
	String baseChannelPath;//暂存的路径
	/**
	 * Empty string means the camera picks its own output and the path must be read back from the
	 * returned Uri; null means no recording has been started yet.
	 */
	String mOutputPath = null;
	String draftPhone = null;
	String draftContent = null;
	
	Dialog mTipsDialog = null;
	
	/**
	 * Channel flag from the saved profile; it keys both the draft folder and the draft text and
	 * phone entries.
	 */
	String cflag = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_send);
		cflag = ProfileUtil.get_Flag(this);
		// Every attachment file is created in this folder, so it must be set before initView or
		// any result handler runs.
		baseChannelPath = CommonUtil.basepath + "/ugc/" + cflag + "/";//暂存的路径
		CommonUtil.createSDCardDir(CommonUtil.basepath + CommonUtil.ugcDir + "/" + cflag);
		activity = this;
		initView();		
	}
	
	public void initView(){
		mOutputPath = null;
		inflater = LayoutInflater.from(this);
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button)findViewById(R.id.buttonright);
		buttonright.setText("我的报料");
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_ugc);
		
		et_phone = (EditText)findViewById(R.id.et_phone);
		// A login state of zero or more counts as logged in; the phone field is only for guests,
		// and the "my tips" button only for logged-in users.
		if(ProfileUtil.get_LoginState(this) >= 0){
			et_phone.setVisibility(View.GONE);
			buttonright.setVisibility(View.VISIBLE);
		}
		else{
			et_phone.setVisibility(View.VISIBLE);
			buttonright.setVisibility(View.GONE);
		}
		
		
		editTextContent = (EditText)findViewById(R.id.editTextContent);
		
		buttonSend = (Button)findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);
		
		buttonAddPic = (Button)findViewById(R.id.buttonAddPic);
		buttonAddPic.setOnClickListener(this);

		buttonAddVideo = (Button)findViewById(R.id.buttonAddVideo);//手机视频
		buttonAddVideo.setOnClickListener(this);
		
		buttonAddRecord = (Button)findViewById(R.id.buttonAddRecord);
		buttonAddRecord.setOnClickListener(this);
		
		ll_picture = (LinearLayout)findViewById(R.id.ll_picture);
		ll_picture.setVisibility(View.GONE);
		
		ll_video = (LinearLayout)findViewById(R.id.ll_video);
		ll_video.setVisibility(View.GONE);
		
		ll_record = (LinearLayout)findViewById(R.id.ll_record);
		ll_record.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Each attachment cap is checked against the current child count of its row before any
		// picker is opened, so restored draft items count toward the limit too.
		int clickID = v.getId();
		if(clickID == R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		else if(clickID == R.id.buttonright){
			Intent intent = new Intent(this,MyUGCListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		else if(clickID == R.id.buttonAddRecord){//添加报料语音
			if(ll_record.getChildCount() >= 6){
				CommonUtil.makeToast(this, "报料语音最多上传6段！");
			}
			else{
				Intent intent = new Intent(this,RecordActivity.class);
				startActivityForResult(intent, AUDIO_RESULT);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
		else if(clickID == R.id.buttonAddPic){//添加报料图片
			if(ll_picture.getChildCount() >= 9){
				CommonUtil.makeToast(this, "报料图片最多上传9张！");
			}
			else{
				new AlertDialog.Builder(this)  
				.setTitle("图片来源")  
				.setItems(items, new DialogInterface.OnClickListener() {   
					@Override    
					public void onClick(DialogInterface dialog, int which) {
						// The camera writes its full-size photo to a fixed shared path, and the
						// PHOTO_GRAPH branch of onActivityResult reads and then deletes that file.
						if(which == 0)    
						{            
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonUtil.takephotopath)));

							startActivityForResult(intentFromCapture, PHOTO_GRAPH);

						}              
						else if(which == 1){
							Intent intentFromGallery = new Intent();            
							intentFromGallery.setType("image/*"); // 设置文件类型 
							intentFromGallery
							    .setAction(Intent.ACTION_GET_CONTENT);
							intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);    
							intentFromGallery.putExtra("return-data", true);  
							startActivityForResult(intentFromGallery,PHOTO_RESULT); 
						}
					}   
				}).show();
			}
		}
		else if(clickID == R.id.buttonAddVideo){//添加报料视频
			// The video row may hold at most one child, so SendVideoTask always uploads a single
			// file.
			if(ll_video.getChildCount() >= 1){
				CommonUtil.makeToast(this, "报料视频最多上传1段！");
			}
			else{
				// An empty stored value means the data-usage warning was never shown; in that case
				// the video source dialog opens only after the user dismisses the warning.
				String show = ProfileUtil.get_ShowVideoTips(this);
				if("".equals(show)){
					new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("视频上传需要消耗流量，请尽量在WIFI环境下上传！")
						.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showVideoDialog();//显示视频选择dialog
							}
						})
						.show();
				}
				else{
					showVideoDialog();//显示视频选择dialog
				}
				// Saved right away, even before the warning is closed, so the warning appears at
				// most once per install.
				ProfileUtil.save_ShowVideoTips(this, "show");//保存显示过视频提示，保存后就不弹出提示了
			}
		}
		else if(clickID == R.id.buttonSend){//发送报料
			// A negative login state sends the user to the login screen and stops here; once
			// logged in, the phone is taken from the profile and not from et_phone.
			if(ProfileUtil.get_LoginState(activity) < 0){
				CommonUtil.makeToast(activity, "请先登录才能报料~");
				IntentUtil.setIntent(activity, LoginActivity.class);
				return;
			}else{
				phone = ProfileUtil.get_UserMobile(this);
			}

			content = editTextContent.getText().toString().trim();
			
			int recordCount = ll_record.getChildCount();
			int picCount = ll_picture.getChildCount();
			int videoCount = ll_video.getChildCount();
			// Sending needs at least one of these: non-empty trimmed text, a recording, a picture
			// or a video; otherwise the send button shakes.
			if((("".equals(content) || content == null) &&  recordCount == 0 && picCount == 0 && videoCount == 0)){
				CommonUtil.makeToast(this, R.string.enterugccontent);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			    buttonSend.startAnimation(shake);
			}
			else{
				// A video must be uploaded first, because SendTask includes the address returned
				// by that upload.
				if(videoCount > 0){//有视频报料则先提交视频
					new SendVideoTask().execute();
				}
				else{//否则文字和图片一起提交
					new SendTask().execute();
				}
			}
		}
	}
	
	public void showVideoDialog(){
		new AlertDialog.Builder(this)  
		.setTitle("视频来源")  
		.setItems(itemsVideo, new DialogInterface.OnClickListener() {   
			@Override    
			public void onClick(DialogInterface dialog, int which) {
			// Entry 0 records with the in-app camera, entry 1 picks an existing video from the
			// media store, and the third entry does nothing.
			if(which == 0)  {          
				Intent intent = new Intent(UGCActivity_V1.this,VideoCamera.class);  
				intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// On an empty path no EXTRA_OUTPUT is set, and onActivityResult then reads the
				// recorded file's path from the returned Uri.
				mOutputPath = setOutPutPath();//设置视频录像地址
				Log.i(tag, "mOutputPath = " + mOutputPath);
				if(!"".equals(mOutputPath)){
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mOutputPath)));
				}
				startActivityForResult(intent, VIDEO);  
				
			}              
			else if(which == 1){
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
			    startActivityForResult(intent,VIDEO_RESULT); 
			}
		}   
		}).show();
	}
	
	/*
	 * SD卡存在时返回空路径；否则返回第一个有剩余空间的存储卷下的录像路径
	 */
	public String setOutPutPath(){
		
		// Stays empty when external storage is mounted or when no volume reports free space, which
		// makes the caller rely on the returned Uri.
		String outpur_path = "";
		//判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
		Log.i(tag, "sdCardExist = " + sdCardExist);
		if(!sdCardExist){
			 StorageManager storageManager = (StorageManager) this.getSystemService(Context.STORAGE_SERVICE);  
			 String[] volumePaths = null;  
			    try {  
			        Class<?> storageManagerClass = StorageManager.class;  
			        // getVolumePaths is looked up by reflection and invoked on the StorageManager;
			        // any reflection failure is only logged, and the path stays empty.
			        Method getVolumePathsMethod = storageManagerClass.getMethod("getVolumePaths");  
			        getVolumePathsMethod.setAccessible(true);  
			        volumePaths = (String[]) getVolumePathsMethod.invoke(storageManager);  
			        // Volumes are tried in the order returned; the first one with more than 0 MB
			        // free gets the fixed file name myshowtemp.3gp.
			        for(int i = 0;i < volumePaths.length;i ++){
			        	StatFs statFs = getStatFs(volumePaths[i]);  
					    Log.i("initPath",volumePaths[i] + " 剩余空间:" + calculateSizeInMB(statFs));
					    if(calculateSizeInMB(statFs) > 0){
					    	outpur_path = volumePaths[i] + "/" + "myshowtemp.3gp";
							break;
					    }
			        }
			    } catch (NoSuchMethodException e1) {  
			        e1.printStackTrace();  
			    } catch (IllegalArgumentException e) {  
			        e.printStackTrace();  
			    } catch (IllegalAccessException e) {  
			        e.printStackTrace();  
			    } catch (InvocationTargetException e) {  
			        e.printStackTrace();  
			    }
		}

		return outpur_path;
	}
	
	private long getSDFreeSize(){
        //取得SD卡文件路径  
        File path = Environment.getExternalStorageDirectory();   
        StatFs sf = new StatFs(path.getPath());   
        //获取单个数据块的大小(Byte)   
        long blockSize = sf.getBlockSize();   
        //空闲的数据块的数量  
        long freeBlocks = sf.getAvailableBlocks();  
        //返回SD卡空闲大小  
        return ((freeBlocks * blockSize)/1024)/1024; //单位MB
      } 
	
	 /**
	  * Returns null when StatFs cannot be built for the path, and calculateSizeInMB then reports
	  * 0, so that volume is skipped.
	  */
	 private StatFs getStatFs(String path){  
	        StatFs statFs = null;  
	        try {  
	            statFs = new StatFs(path);  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	          
	        return statFs;  
	    }  
	      
	    /** 
	     * 计算free空间大小(MB) 
	     */  
	    private float calculateSizeInMB(StatFs statFs){  
	        float diskSize = 0;  
	        if(statFs != null){  
	            long blockCount = statFs.getAvailableBlocks();
	            float blockSize = statFs.getBlockSize();
	            // Divides the block size by 1048576 first so the product stays in float; 1000 free
	            // blocks of 4096 bytes give 1000 × 0.00390625 = 3.90625 MB.
	            diskSize = blockCount * (blockSize / 1048576);  
	        }  
	          
	        return diskSize;  
	    }  
	
	/**
	 * Writes a compressed copy named <timestamp>.jpg and a 100×75 thumbnail named
	 * s_<timestamp>.jpg into the draft folder, then adds a thumbnail view whose frame tag is the
	 * timestamp.
	 */
	private void savePic(String filePah){//保存图片
		if(filePah != null && !"".equals(filePah)){
			File file = new File(filePah);
			if(file.exists()){
				String timestr = ""+System.currentTimeMillis();
				String photopath = baseChannelPath + timestr + ".jpg";
				long fileSize = file.length();//实际文件大小
				// Passes one less than the number of whole 500 KB blocks: a 2,048,000-byte file
				// gives 2048000 / 512000 = 4, so be = 3, and a file under 500 KB gives -1.
				int be = (int)(fileSize/(500*1024) - 1);//计算缩放比例
				Log.e(tag,"savePic----fileSize="+fileSize+"--be="+be);
				Bitmap bitmap = CommonUtil.compressPic(filePah, be);
				CommonUtil.saveBitmap(bitmap,baseChannelPath, timestr+".jpg");
				bitmap.recycle();bitmap = null;
				// The compressed bitmap is recycled before the thumbnail is built, and the bitmap
				// variable is reused to hold the thumbnail shown in the row.
				bitmap = CommonUtil.getImageThumbnail(filePah, 100, 75, true);
				CommonUtil.saveBitmap(bitmap,baseChannelPath, "s_"+timestr+".jpg");
				
				int index = ll_picture.getChildCount();
				FrameLayout framelayout = (FrameLayout)inflater.inflate(R.layout.ugc_roundpic, null);
				framelayout.setTag(timestr);
				
				ImageView imageView = (ImageView)framelayout.findViewById(R.id.imageViewPic);
				imageView.setImageBitmap(bitmap);
				// The preview tag points to the compressed copy when it was written, and to the
				// source file otherwise; SendTask makes the same choice when it uploads.
				File tempfile = new File(photopath);
				if(tempfile.exists())
					imageView.setTag(photopath);
				else
					imageView.setTag(filePah);
				imageView.setOnClickListener(onClickPicListener);
				Button buttonDel = (Button)framelayout.findViewById(R.id.buttonDel);
				buttonDel.setTag(framelayout);
				buttonDel.setOnClickListener(onClickPicDelListener);
				
				// Adds at the current child count, which appends the view to the end of the row.
				ll_picture.addView(framelayout, index);
				if(ll_picture.getChildCount() > 0)
					ll_picture.setVisibility(View.VISIBLE);
				else
					ll_picture.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 添加语音
	 * @param filePah 文件路径
	 */
	public void AddRecord(String filePah)
	{
		if(filePah != null && !"".equals(filePah)){
			File file = new File(filePah);
			if(file.exists()){
				// The frame tag and the play tag both hold the .amr path; SendTask uploads from
				// the frame tag, and the delete listener deletes the file from it.
				int index = ll_record.getChildCount();
				FrameLayout framelayout = (FrameLayout)inflater.inflate(R.layout.ugc_record, null);
				framelayout.setTag(filePah);
				
				ImageView imageView = (ImageView)framelayout.findViewById(R.id.imageViewPic);
				imageView.setTag(filePah);
				imageView.setOnClickListener(onClickRecordListener);
				Button buttonDel = (Button)framelayout.findViewById(R.id.buttonDel);
				buttonDel.setTag(framelayout);
				buttonDel.setOnClickListener(onClickRecordDelListener);
				
				ll_record.addView(framelayout, index);
				if(ll_record.getChildCount() > 0)
					ll_record.setVisibility(View.VISIBLE);
				else
					ll_record.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消操作时不处理
		if (resultCode == 0){
			return;
		}
		else{
			// A result code of 0 is a cancel and returns at once; the blocks below are separate
			// ifs, each matching its own request code.
			if (requestCode == PHOTO_GRAPH) {
				try{
					// The shared camera file is deleted after savePic has made its own copies, and
					// any exception from either call is only logged.
					savePic(CommonUtil.takephotopath);
					CommonUtil.deleteFile(CommonUtil.takephotopath);//删除缓存图片
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == PHOTO_RESULT) {
				Uri originalUri = data.getData(); // 获得图片的uri
				//获取图片
				String picPath = CommonUtil.uri2filePath(this, originalUri);
				// Tries the media-store lookup first and falls back to getPath when that gives
				// null; a null or missing path makes savePic add nothing.
				if(picPath == null)
					picPath = CommonUtil.getPath(this, originalUri);
				try{
					savePic(picPath);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == AUDIO_RESULT) {
				// RecordActivity returns the recorded file's path in the "audioname" extra.
				String audioname = data.getExtras().getString("audioname");
				AddRecord(audioname);
			}
			if(requestCode == VIDEO){//录制视频
				String filepath;
				// A media-store column index of -1, a null cursor or an empty result all leave
				// filepath as "", and checkVideoFileSize then rejects it with a "file not found"
				// toast.
				if("".equals(mOutputPath)){//未设置录像输出路径时，从返回的uri查询视频路径
					Uri originalUri = data.getData(); // 获得视频的uri
					Cursor cursor = this.managedQuery(originalUri, null, null, null, null);
					int column_path = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					filepath = column_path >= 0 && cursor.moveToFirst() ? cursor.getString(column_path) : "";
				}
				else{
					filepath = mOutputPath;
				}
				
				// The video is never copied; only its path is saved in <timestamp>.txt, so the
				// draft keeps working only while the original file stays in place.
				if(!checkVideoFileSize(filepath)){
					return;
				}
				String timestr = ""+System.currentTimeMillis();
				String videopath = baseChannelPath + timestr + ".txt";
				CommonUtil.saveVideoPath(videopath, filepath);//保存视频路径
				String thumb_name = "v_" + timestr + ".jpg";
				// The trailing slash is dropped from baseChannelPath for this call, so
				// ".../ugc/abc/" becomes ".../ugc/abc", and the thumbnail is named
				// v_<timestamp>.jpg.
				CommonUtil.createVideoThumbnail(filepath, baseChannelPath.substring(0, baseChannelPath.length() - 1), thumb_name);//生成缩略图，以v_为前缀
				AddVideo(baseChannelPath + thumb_name,timestr,filepath);
			}
			// Same steps as the recording branch, but the path comes straight from the picked
			// item's Uri.
			if(requestCode == VIDEO_RESULT && data != null)
			{
				Uri originalUri = data.getData(); // 获得视频的uri
				String filepath = CommonUtil.uri2filePath(this, originalUri);
				if(checkVideoFileSize(filepath)){
					String timestr = ""+System.currentTimeMillis();
					String videopath = baseChannelPath + timestr + ".txt";
					CommonUtil.saveVideoPath(videopath, filepath);//保存视频路径
					String thumb_name = "v_" + timestr + ".jpg";
					CommonUtil.createVideoThumbnail(filepath, baseChannelPath.substring(0, baseChannelPath.length() - 1), thumb_name);//生成缩略图，以v_为前缀
					AddVideo(baseChannelPath + thumb_name,timestr,filepath);
				}
			}
		}
	}
	
	/*
	 * 判断视频大小,最大为200M
	 */
	private boolean checkVideoFileSize(String fPath) {
		// Returns true only for an existing file of at most 200 × 1024 × 1024 = 209,715,200 bytes;
		// a null path or a missing file shows a "file not found" toast and returns false.
		boolean isValid = false;
		File file = fPath == null ? null : new File(fPath);
		if (file != null && file.exists()) {
			long len = file.length();
			Log.i(tag, "视频文件大小 = " + len);
			if (len > 200 * 1024 * 1024) {
				CommonUtil.makeToast(this, "视频文件大小不能超过200M！");
				isValid = false;
			} else {
				isValid = true;
			}
		} else {
			CommonUtil.makeToast(this, "视频文件不存在！");
		}
		return isValid;
	}
	
	public boolean hasDraft(){//判断草稿箱里是否有内容
		// Reports a draft when the stored phone is non-empty, or the stored content is non-empty,
		// or the draft folder has any entry; it stops at the first match.
		boolean result = true;
		phone = ProfileUtil.get_UGCPhone(this,cflag);
		// The empty branches keep checking: only a non-empty value ends the method early with
		// true.
		if(phone == null || "".equals(phone)){}
		else {
			return result;
		}
		content = ProfileUtil.get_UGCContent(this,cflag);
		if(content == null || "".equals(content)){}
		else {
			return result;
		}
		File file = new File(baseChannelPath);
		if(!file.exists()){
			result = false;
		}
		else{
			// Counts every entry, directories included, so any leftover item in the folder makes
			// the draft prompt appear.
			File[] files = file.listFiles();
			if(files.length > 0){
				return result;
			}
			else{
				result = false;
			}
		}		
		return result;
	}
	
	public void saveDraft(){//保存草稿箱
		// Only the text is stored; attachments already live as files in the draft folder, and the
		// phone entry is not written here.
		content = editTextContent.getText().toString().trim();
		if(content != null)
			ProfileUtil.save_UGCContent(this,content,cflag);
	}
	
	public void delDraft(){//删除草稿箱
		// Clears both stored strings and deletes only the plain files in the folder; subfolders
		// and the folder itself are kept.
		ProfileUtil.save_UGCPhone(this,"",cflag);
		ProfileUtil.save_UGCContent(this,"",cflag);
		File file = new File(baseChannelPath);
		if(file.exists()){
			File[] files = file.listFiles();
			for(int i = 0;i < files.length;i ++){
				if(files[i].isFile()){
					files[i].delete();
				}
			}
		}
	}
	
	public void initDraft(){//恢复草稿箱
		// Rebuilds the rows from the file names: .amr files become recordings, s_*.jpg become
		// pictures, v_*.jpg become videos, and full-size .jpg and .txt files are reached through
		// those.
		phone = ProfileUtil.get_UGCPhone(this,cflag);
		content = ProfileUtil.get_UGCContent(this,cflag);
		editTextContent.setText(content);
		File file = new File(baseChannelPath);
		if(file.exists()){
			File[] files = file.listFiles();
			for(int i = 0;i < files.length;i ++){
				if(files[i].isFile()){
					String fileName = files[i].getName();
					// Splits on dots, so "s_123.jpg" gives name "s_123" and extension "jpg";
					// AddPic then gets timestamp "123" and previews baseChannelPath + "123.jpg".
					String[] token = fileName.split("\\.");
					String name = token[0];
					String prefix = token[1];
					if("amr".equals(prefix)){//语音
						AddRecord(baseChannelPath + fileName);
					}
					else if("jpg".equals(prefix)){
						if(name.indexOf("s_") == 0){//图片缩略图
							AddPic(baseChannelPath + fileName,name.substring(2, name.length()));
						}
						else if(name.indexOf("v_") == 0){//视频缩略图
							// A null play path makes AddVideo read the video location from
							// <timestamp>.txt.
							AddVideo(baseChannelPath + fileName,name.substring(2, name.length()),null);
						}
					}
				}							
			}			
		}						
	}

	/*
	 * filePath 视频缩略图路径
	 * timestr 保存视频路径文件的时间戳
	 * videoPlayFilePath 播放视频路径
	 */
	public void AddVideo(String filePath,String timestr,String videoPlayFilePath)
	{
		// Uses the given video path when there is one; otherwise it reads the path saved in
		// <timestamp>.txt. If neither gives a path, nothing is added.
		String videoPath = null;
		if(videoPlayFilePath != null && !"".equals(videoPlayFilePath)){
			videoPath = videoPlayFilePath;
		}
		else{
			videoPath = CommonUtil.getVideoPath(baseChannelPath + timestr + ".txt");//取路径文件中保存的视频路径
		}
		Log.i(tag, "视频 = " + videoPath);
		if(videoPath != null && !"".equals(videoPath)){
			Bitmap bitmap = null;
			// A freshly picked or recorded video gets a MINI_KIND frame scaled to 120×90 from the
			// video itself, while a restored one decodes its saved v_ thumbnail.
			if(videoPlayFilePath != null && !"".equals(videoPlayFilePath)){//刚录制成功
				bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);//得到视频缩略图
				bitmap = CommonUtil.extractThumbnail(bitmap, 120, 90);
			}
			else{
				//视频缩略图文件命名为 v_时间戳.jpg
				bitmap = BitmapFactory.decodeFile(filePath, null);
			}			
			
			int index = ll_video.getChildCount();
			FrameLayout framelayout = (FrameLayout)inflater.inflate(R.layout.ugc_roundvideo, null);
			// The frame tag holds the timestamp, which the delete listener uses to rebuild the
			// .txt and v_ file names; the image tag holds the playable path.
			framelayout.setTag(timestr);
			
			ImageView imageView = (ImageView)framelayout.findViewById(R.id.imageViewPic);
			imageView.setImageBitmap(bitmap);
			imageView.setTag(videoPath);//视频路径
			imageView.setOnClickListener(onClickVideoListener);
			
			Button buttonDel = (Button)framelayout.findViewById(R.id.buttonDel);
			buttonDel.setTag(framelayout);
			buttonDel.setOnClickListener(onClickVideoDelListener);
			
			ll_video.addView(framelayout, index);
			if(ll_video.getChildCount() > 0)
				ll_video.setVisibility(View.VISIBLE);
			else
				ll_video.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 添加图片
	 * @param filePah 缩略图文件路径
	 */
	public void AddPic(String filePah,String timestr)
	{
		// Used only when restoring a draft; the preview tag is rebuilt from the timestamp, so it
		// assumes the compressed <timestamp>.jpg still exists.
		Bitmap bitmap = BitmapFactory.decodeFile(filePah, null);
		
		int index = ll_picture.getChildCount();
		FrameLayout framelayout = (FrameLayout)inflater.inflate(R.layout.ugc_roundpic, null);
		framelayout.setTag(timestr);
		
		ImageView imageView = (ImageView)framelayout.findViewById(R.id.imageViewPic);
		imageView.setImageBitmap(bitmap);
		imageView.setTag(baseChannelPath + timestr + ".jpg");
		imageView.setOnClickListener(onClickPicListener);
		
		Button buttonDel = (Button)framelayout.findViewById(R.id.buttonDel);
		buttonDel.setTag(framelayout);
		buttonDel.setOnClickListener(onClickPicDelListener);
		
		ll_picture.addView(framelayout, index);
		if(ll_picture.getChildCount() > 0)
			ll_picture.setVisibility(View.VISIBLE);
		else
			ll_picture.setVisibility(View.GONE);
	}

	/**
	 * Neither button can be skipped: "yes" rebuilds the screen from the draft with initDraft, and
	 * "no" wipes it with delDraft.
	 */
	public void showDraftDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否继续上次报料？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {  
		      @Override  
		      public void onClick(DialogInterface dialog, int which) {
		    	  dialog.dismiss();
		    	  initDraft();
		      }  
		  });  
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  
		      @Override  
		      public void onClick(DialogInterface dialog, int which) {
		    	  dialog.dismiss();
		    	  delDraft();
		      }  
		  });
		mTipsDialog = builder.create();
		mTipsDialog.show();
		// Not cancelable, so the back button cannot close the dialog and leave the draft
		// undecided.
		mTipsDialog.setCancelable(false);
	}
	
	CharSequence[] itemsVideo = {"手机拍摄", "手机视频", "取消"};
	/**
	 * Request codes for the in-app camera and for the media-store picker; they must stay distinct
	 * from the constants 1 to 3.
	 */
	int VIDEO = 4;
	int VIDEO_RESULT = 5;
	/*
	 * 报料语音播放
	 */
	View.OnClickListener onClickRecordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String filePath = (String) v.getTag();
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://"+filePath);
			myIntent.setDataAndType(uri, "audio/*");
			startActivity(myIntent);
		}
	};
	
	/*
	 * 删除报料语音
	 */
	View.OnClickListener onClickRecordDelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button's tag is its own frame; the frame's tag is the .amr path, and that
			// file is deleted after the view is removed.
			FrameLayout framelayout = (FrameLayout) v.getTag();  
			ll_record.removeView(framelayout);
			String filePath = (String)framelayout.getTag();
			CommonUtil.deleteFile(filePath);
			if(ll_record.getChildCount() > 0)
				ll_record.setVisibility(View.VISIBLE);
			else
				ll_record.setVisibility(View.GONE);
		}
	};
	
	/*
	 * 删除报料图片
	 */
	View.OnClickListener onClickPicDelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FrameLayout framelayout = (FrameLayout) v.getTag();  
			ll_picture.removeView(framelayout);
			// The frame tag is the timestamp, from which both the compressed copy and the s_
			// thumbnail names are rebuilt and deleted.
			String timestr = (String)framelayout.getTag();
			String photopath = baseChannelPath + timestr + ".jpg";
			String thumb_photopath = baseChannelPath + "s_" + timestr + ".jpg";
			CommonUtil.deleteFile(photopath);
			CommonUtil.deleteFile(thumb_photopath);
			
			if(ll_picture.getChildCount() > 0)
				ll_picture.setVisibility(View.VISIBLE);
			else
				ll_picture.setVisibility(View.GONE);
		}
	};
	
	/*
	 * 点击图片显示大图
	 */
	View.OnClickListener onClickPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UGCActivity_V1.this,ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			// Passes the preview tag, which holds the compressed copy or the source path, to the
			// full-size viewer.
			intent.putExtra("pic", (String)v.getTag());
			startActivity(intent);
		}
	};
	
	/*
	 * 删除报料视频
	 */
	View.OnClickListener onClickVideoDelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FrameLayout framelayout = (FrameLayout) v.getTag();  
			ll_video.removeView(framelayout);
			// Deletes the .txt path note and the v_ thumbnail only; the video file itself stays.
			String timestr = (String)framelayout.getTag();
			String videopath = baseChannelPath + timestr + ".txt";
			String thumb_photopath = baseChannelPath + "v_" + timestr + ".jpg";
			CommonUtil.deleteFile(videopath);
			CommonUtil.deleteFile(thumb_photopath);
			
			if(ll_video.getChildCount() > 0)
				ll_video.setVisibility(View.VISIBLE);
			else
				ll_video.setVisibility(View.GONE);
		}
	};
	
	/*
	 * 视频文件播放
	 */
	View.OnClickListener onClickVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String path = (String)v.getTag();
			Uri play = Uri.fromFile(new File(path));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(play, "video/*");
			startActivity(intent);
		}
	};
	/**
	 * Uploads the single attached video and parses the reply into the shared commentResponse; its
	 * onPostExecute starts SendTask only when the status is "ok".
	 */
	private class SendVideoTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		private long totalSize;
		private HttpPost httpPost;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(UGCActivity_V1.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("视频上传中...");
			// The dialog can only be closed by its own cancel button, which cancels the task and
			// aborts the running POST.
			pd.setCancelable(false);
			pd.setButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd.dismiss();
					// Aborting makes execute throw inside doInBackground, where the catch sets
					// status "no"; because the task was cancelled, onPostExecute does not run.
					SendVideoTask.this.cancel(true);
					if (httpPost != null)
						httpPost.abort();
				}
			});
			pd.show();
			commentResponse = new CommentVideoResponse();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String scontent = null;
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams parms = httpClient.getParams();
			// Connect and read timeouts of 180000 ms, i.e. three minutes each.
			parms.setParameter("http.connection.timeout", 180000);// 请求超时时间  3分钟
			parms.setParameter("http.socket.timeout", 180000);    // 读数据超时时间  3分钟	
			httpPost = new HttpPost("http://upload.example:8088/video/api_video.php");
			try {
				
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					
					@Override
					public void transferred(long num) {
						// totalSize is set before execute begins streaming, so each callback gets
						// a real percentage; 5,000,000 of 20,000,000 bytes sent gives 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
				
				int videoCount = ll_video.getChildCount();
				
				// The query string carries the action, the login state value as uid, and the user
				// name; it is sent only in DES-encrypted form in the "q" part.
				String strTemp = "&action=postvideo&uid=" + ProfileUtil.get_LoginState(activity) + "&username=" + ProfileUtil.get_UserName(UGCActivity_V1.this);
				DES crypt = new DES("YOUR_DES_KEY");//q参数进行加密，只提交加密后的参数
				String encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam,Charset.forName("UTF-8")));
				
				if(videoCount > 0){//视频报料
					for(int i = 0; i < videoCount; i ++){
						FrameLayout framelayout = (FrameLayout)ll_video.getChildAt(i);
						ImageView imageView = (ImageView)framelayout.findViewById(R.id.imageViewPic);
						String filePath = (String)imageView.getTag();
						// The path comes from the thumbnail's image tag, which AddVideo set to the
						// playable video file.
						multipartContent.addPart("video", new FileBody(new File(filePath)));
					}
				}
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse localHttpResponse = httpClient.execute(httpPost);
				
				// On a non-200 reply the response object keeps the defaults set in onPreExecute,
				// so onPostExecute shows no message.
				if(localHttpResponse.getStatusLine().getStatusCode() == 200) {
					scontent = EntityUtils.toString(localHttpResponse.getEntity(),
							"utf-8");
					WAPIUtil.convertSingleObject(commentResponse, scontent);
					Log.i(tag, "postParam回复--scontent == " + scontent);
				} else {
					Log.i(tag, "服务器返回错误码：" + localHttpResponse.getStatusLine().getStatusCode());
					Log.i(tag, "postParam回复--scontent == " + EntityUtils.toString(localHttpResponse.getEntity(), "utf-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Marks the failure as "no" so onPostExecute shows this message instead of
				// starting SendTask.
				commentResponse.status = "no";
				commentResponse.message = "视频上传失败，请检查网络后重试！";
			}
			

			return scontent;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			pd.setProgress(progress);
			// Once every byte is sent the bar reads 100 and the label changes, while the task
			// still waits for the server's reply.
			if(progress == 100){
				pd.setMessage("视频压缩中...");
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			
			// The "ok" check needs commentResponse.data to have been filled in, because SendTask
			// reads the uploaded address and thumbnail from it.
			if(commentResponse != null && "ok".equals(commentResponse.status)) {//返回成功，调用报料接口
				new SendTask().execute();
			}
			else if(commentResponse != null && "no".equals(commentResponse.status)){
				CommonUtil.makeToast(UGCActivity_V1.this, commentResponse.message);
			}
		}
	}
	
	/**
	 * Sends the text, recordings and pictures, and for a video tip the server data from
	 * SendVideoTask, as one multipart POST.
	 */
	private class SendTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		private long totalSize;
		private HttpPost httpPost;
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(UGCActivity_V1.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("报料上传中...");
			pd.setCancelable(false);
			pd.setButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancels before aborting so that, once execute throws, the cancelled task
					// skips onPostExecute and the draft is kept.
					SendTask.this.cancel(true);
					if (httpPost != null)
						httpPost.abort();
					pd.dismiss();
				}
			});
			pd.show();
			// Replaced on every run, so a status left from an earlier attempt cannot be mistaken
			// for this one.
			uploadUGCResponse = new UploadUGCResponse();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String scontent = null;
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams parms = httpClient.getParams();
			parms.setParameter("http.connection.timeout", 180000);// 请求超时时间  3分钟
			parms.setParameter("http.socket.timeout", 180000);    // 读数据超时时间  3分钟	
			httpPost = new HttpPost("http://shake.example/plugin.php?id=cutv_shake:api_get_baoliao_post");
			try {
				
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					
					@Override
					public void transferred(long num) {
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
				
				content = editTextContent.getText().toString().trim();
				
				int recordCount = ll_record.getChildCount();
				int picCount = ll_picture.getChildCount();
				
				// A millisecond time_str is appended to the source and channel flag; the whole
				// string is then DES-encrypted into the "q" part.
				String strTemp = "source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(UGCActivity_V1.this) + "&time_str=" + Long.toString(System.currentTimeMillis());//q参数进行加密，只提交加密后的参数
				
				
				// A logged-in user is identified by user name; otherwise the stored phone is sent
				// as tel, if there is one.
				if(ProfileUtil.get_LoginState(UGCActivity_V1.this) >= 0)//登录了
					strTemp += "&username=" + ProfileUtil.get_UserName(UGCActivity_V1.this);
				else if(phone != null && !"".equals(phone))//未登录但有电话号码
					strTemp += "&tel=" + phone;
				
				int videoCount = ll_video.getChildCount();
				// Adds the address and thumbnail returned by SendVideoTask; both are skipped when
				// no video row exists or that upload left no data.
				if(videoCount > 0 && commentResponse != null && commentResponse.data != null){//视频报料，附带已上传视频的地址和缩略图
					strTemp += "&videoaddr=" + commentResponse.data.encode_file;
					strTemp += "&videothumb=" + commentResponse.data.image;
				}
				
				DES crypt = new DES("YOUR_DES_KEY");//q参数进行加密，只提交加密后的参数
				String encryptQParam = crypt.encrypt(strTemp);
				multipartContent.addPart("q", new StringBody(encryptQParam,Charset.forName("UTF-8")));
				
				if(content != null && !"".equals(content))
					multipartContent.addPart("content", new StringBody(content,Charset.forName("UTF-8")));
				
				if(recordCount > 0){//语音报料
					for(int i = 0; i < recordCount; i ++){
						FrameLayout framelayout = (FrameLayout)ll_record.getChildAt(i);
						String filePath = (String)framelayout.getTag();
						// Parts are numbered by row position, so three recordings become record0,
						// record1 and record2.
						multipartContent.addPart("record" + i, new FileBody(new File(filePath)));
					}
				}
				if(picCount > 0){//图片报料
					for(int i = 0; i < picCount; i ++){
						FrameLayout framelayout = (FrameLayout)ll_picture.getChildAt(i);
						String timestr = (String)framelayout.getTag();
						String filePath = baseChannelPath + timestr + ".jpg";
						File tempfile = new File(filePath);
						// Falls back to the preview tag when the compressed copy is missing,
						// matching how savePic chose the preview path.
						if(!tempfile.exists()){
							ImageView imageView = (ImageView)framelayout.findViewById(R.id.imageViewPic);
							filePath = (String)imageView.getTag();
						}
						multipartContent.addPart("pic" + i, new FileBody(new File(filePath)));
					}
				}
				
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse localHttpResponse = httpClient.execute(httpPost);
				
				if(localHttpResponse.getStatusLine().getStatusCode() == 200) {
					scontent = EntityUtils.toString(localHttpResponse.getEntity(),
							"utf-8");
					// Only a 200 reply is parsed; any other code leaves the default status, so
					// onPostExecute shows the default message.
					WAPIUtil.convertSingleObject(uploadUGCResponse, scontent);
					Log.i(tag, "postParam回复--scontent == " + scontent);
				} else {
					Log.i(tag, "服务器返回错误码：" + localHttpResponse.getStatusLine().getStatusCode());
					Log.i(tag, "postParam回复--scontent == " + EntityUtils.toString(localHttpResponse.getEntity(), "utf-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only the message is set here, so the status is not "ok" and the draft is kept
				// for a retry.
				uploadUGCResponse.message = "报料上传失败，请检查网络后重试！";
			}
			

			return scontent;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			pd.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			
			// bHasSend is set before finish so that the onPause that follows does not save the
			// text back into the draft it has just cleared.
			if(uploadUGCResponse != null && "ok".equals(uploadUGCResponse.status)){//发起成功
				CommonUtil.makeToast(UGCActivity_V1.this, uploadUGCResponse.message);
				bHasSend = true;
				delDraft();
				finish();
			}
			else if(uploadUGCResponse != null){
				CommonUtil.makeToast(UGCActivity_V1.this, uploadUGCResponse.message);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
		//腾讯统计
		com.tencent.stat.StatService.onResume(this);
		
		// Checks for a draft only on the first resume, before any new attachment has been added
		// this session.
		if(bFirstTimeEnter && hasDraft()){
			showDraftDialog();
		}	
		bFirstTimeEnter = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
		//腾讯统计
		com.tencent.stat.StatService.onPause(this);
		
		// Runs on every pause, including when a picker or the camera opens, so the stored text
		// always matches the field.
		if(bHasSend == false){//未发送前退出则保存草稿箱
			saveDraft();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the toast held by CommonUtil when the screen is destroyed.
		CommonUtil.freeToast();
	}
}
