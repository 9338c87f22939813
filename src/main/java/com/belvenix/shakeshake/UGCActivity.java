/*
 * Lets the user write a report with text, recordings and pictures, and upload it as one multipart
 * HTTP POST. Camera or gallery pictures are compressed and thumbnailed into the per-flag directory
 * baseChannelPath. Each picture or recording then becomes a child view of ll_picture or ll_record,
 * whose tags later tell SendTask which files to send. Unless a send succeeded, onPause saves the
 * text fields as a draft. On first resume the user is offered the choice to restore that draft and
 * the directory's files, or delete them.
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UGCActivity extends SwipeBackActivity implements View.OnClickListener{
	 private final static String tag="UGCActivity";
	 
	/**
	 * Request codes for startActivityForResult; with AUDIO_RESULT below, all three differ so
	 * onActivityResult can tell the camera, gallery and recorder results apart.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照  
    private static final int PHOTO_RESULT = 2;// 结果  
    LayoutInflater inflater;
    RelativeLayout rl_phone;
    Button buttonleft,buttonright;
    TextView textViewtitle;
    EditText editTextPhone,editTextContent;
    LinearLayout ll_record,ll_picture;
    ImageView imageViewRecord,imageViewAddPic;
    Button buttonSend;
    /**
     * Shared scratch fields, overwritten by onClick, SendTask, hasDraft, saveDraft and initDraft,
     * so their value depends on whichever ran last.
     */
    String phone=null,content=null;
    UploadUGCResponse uploadUGCResponse;//上传报料结果
    /**
     * Ends with "/", so file names such as timestr+".jpg" or "s_"+timestr+".jpg" are appended
     * directly to build every picture path.
     */
    String baseChannelPath;//当前报料栏目的目录
    String cflag=null;
    
    /**
     * Indexes match the which argument in the picture-source dialog: 0 starts the camera, 1 opens
     * the gallery, and 2 matches no branch, so it only closes the dialog.
     */
    CharSequence[] items = { "手机拍照", "手机相册", "取消" };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc);
		
		// cflag must be read before baseChannelPath is built, and both must be set before initView
		// and any draft or picture method, since every stored path derives from them.
		cflag=ProfileUtil.get_Flag(this);
		baseChannelPath=CommonUtil.basepath+"/ugc/"+cflag+"/";
		// The CommonUtil flags choose one of three SD-card roots for the cflag directory.
		if(CommonUtil.bYaoYiYao)
			CommonUtil.createSDCardDir("/shakeshake/"+CommonUtil.ugcDir+"/"+cflag);
		else if(CommonUtil.bHNJSYaoYaoKan)
			CommonUtil.createSDCardDir("/shakewatchhnjs/"+CommonUtil.ugcDir+"/"+cflag);
		else
			CommonUtil.createSDCardDir("/shakewatch/"+CommonUtil.ugcDir+"/"+cflag);
		initView();
	}
    
    public void initView()
    {
    	 inflater=LayoutInflater.from(this);
    	
    	 buttonleft=(Button)findViewById(R.id.buttonleft);
    	 buttonleft.setVisibility(View.VISIBLE);
    	 buttonleft.setOnClickListener(this);
         buttonright=(Button)findViewById(R.id.buttonright);
         buttonright.setBackgroundResource(R.drawable.myugc_btn);
         buttonright.setOnClickListener(this);
         textViewtitle = (TextView)findViewById(R.id.textviewtitle);
         textViewtitle.setText(R.string.title_activity_ugc);
         
         rl_phone=(RelativeLayout)findViewById(R.id.rl_phone);
         editTextPhone=(EditText)findViewById(R.id.editTextPhone);
         //已登录用户
         if(ProfileUtil.get_LoginState(this)>=0)
         {
        	 rl_phone.setVisibility(View.GONE);
        	 editTextPhone.setVisibility(View.GONE);
        	 buttonright.setVisibility(View.VISIBLE);
         }
         else
         {
        	 rl_phone.setVisibility(View.VISIBLE);
        	 editTextPhone.setVisibility(View.VISIBLE);
        	 buttonright.setVisibility(View.GONE);
         }
         
         editTextContent=(EditText)findViewById(R.id.editTextContent);
         
         ll_record=(LinearLayout)findViewById(R.id.ll_record);
         ll_picture=(LinearLayout)findViewById(R.id.ll_picture);
         
         imageViewRecord=(ImageView)findViewById(R.id.imageViewRecord);
         imageViewRecord.setOnClickListener(this);
         
         imageViewAddPic=(ImageView)findViewById(R.id.imageViewAddPic);
         imageViewAddPic.setOnClickListener(this);
         
         buttonSend=(Button)findViewById(R.id.buttonSend);
         buttonSend.setOnClickListener(this);
         
    }
        
    @Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		if(viewId==R.id.buttonleft)
		{
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		else if(viewId==R.id.buttonright)//我的投稿
		{
			Intent intent;
			intent = new Intent(this, MyUGCListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		else if(viewId==R.id.imageViewRecord)//录音
		{
			
			// Each child of ll_record is one recording, so at six children the recorder is not
			// started.
			int recordCount=ll_record.getChildCount();
			if(recordCount >=6)
			{
				CommonUtil.makeToast(UGCActivity.this, "报料语音最多上传6段！");
			}
			else
			{	
				Intent audio=new Intent(UGCActivity.this,RecordActivity.class);
				startActivityForResult(audio,AUDIO_RESULT);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
		else if(viewId==R.id.imageViewAddPic)//添加图片
		{
			int picCount=ll_picture.getChildCount();
			// ll_picture holds one extra trailing child besides the pictures (other counts
			// subtract 1). With 9 pictures the raw count is 10, which is above 9 and blocks a
			// tenth.
			if(picCount > 9)
			{
				CommonUtil.makeToast(UGCActivity.this, "报料图片最多上传9张！");
			}
			else
			{
				new AlertDialog.Builder(UGCActivity.this)
				 .setTitle("图片来源")   
				.setItems(items, new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which)
					{
						if(which == 0)//手机拍照
						{
							Intent intent

										= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

								// The camera writes to the fixed CommonUtil.takephotopath; the
								// PHOTO_GRAPH branch of onActivityResult reads that path, not the
								// returned intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonUtil.takephotopath)));

								startActivityForResult(intent, PHOTO_GRAPH);
							
						}
						else if(which == 1)//手机相册                    	
						{
							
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
		else if(viewId==R.id.buttonSend)//发送报料
		{
			
			// The phone number is checked only while its field is visible, i.e. for users who are
			// not logged in.
			if(editTextPhone.getVisibility() == View.VISIBLE)//手机号码
			{
				phone = editTextPhone.getText().toString().trim();
				if("".equals(phone)||phone==null || !CommonUtil.isMobileNO(phone))
				{
					CommonUtil.makeToast(UGCActivity.this, R.string.entertakemobile);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					buttonSend.startAnimation(shake);
					return;
				}
			}
			content=editTextContent.getText().toString().trim();//报料内容
			int recordCount=ll_record.getChildCount();
			// Subtracting 1 excludes the trailing non-picture child, so a report needs at least
			// text, one recording or one picture.
			int picCount=ll_picture.getChildCount()-1;
			if( (("".equals(content))||content==null) && recordCount==0 && picCount==0)
			{
				CommonUtil.makeToast(UGCActivity.this, R.string.enterugccontent);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonSend.startAnimation(shake);
				return;
			}
			
			// SendTask re-reads the fields and child views itself rather than using the values
			// checked here.
			new SendTask().execute();
		}
	}
	
	/**
	 * Reads the DATA column of the content URI. It returns null when there is no cursor, no such
	 * column or no row, and the caller then falls back to CommonUtil.getPath.
	 */
	private String uri2filePath(Uri uri){//查询选择图片的文件路径  
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri,proj,null,null,null); 
        if(cursor==null)
            return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        //将光标移至开头
        if(column_index<0 || !cursor.moveToFirst())
            return null;
        String path = cursor.getString(column_index);
        return path;  
	}
	
	
	/**
	 * 压缩图片，保存压缩图和缩略图
	 * @param filePath 
	 */
	private void savePic(String filePath){
		if(filePath==null || "".equals(filePath))
		{	
			return;
		}
		
		File picfile=new File(filePath);
		if(picfile.exists())
		{
    		// The millisecond timestamp names the compressed file timestr.jpg and the thumbnail
    		// s_timestr.jpg. It is also the frame's tag, from which delete and upload rebuild both
    		// paths.
    		String timestr = ""+System.currentTimeMillis();
    		String photopath=baseChannelPath + timestr + ".jpg";
    		//压缩比按文件大小计算
			long fileSize=picfile.length();
			// Integer division by 512000 then minus 1: a 2,000,000-byte file gives 3 - 1 = 2, one
			// of 512,000 to 1,023,999 bytes gives 0, and anything smaller gives -1.
			int be=(int)(fileSize/512000 - 1);
			
			Log.e(tag,"savePic----fileSize="+fileSize+"--be="+be);
    		Bitmap bitmap = CommonUtil.compressPic(filePath,be);
   			CommonUtil.saveBitmap(bitmap,baseChannelPath,timestr+".jpg");
        	// The compressed bitmap is freed once saved; the thumbnail is kept because the
        	// ImageView below displays it.
        	bitmap.recycle();
        	
        	Bitmap thumb=null;
        	int THUMBNAIL_WIDTH=100;
        	int THUMBNAIL_HEIGHT=75;
        	thumb=CommonUtil.getImageThumbnail( filePath, THUMBNAIL_WIDTH,  THUMBNAIL_HEIGHT, true);
        	CommonUtil.saveBitmap(thumb,baseChannelPath,"s_"+timestr+".jpg");
        	
    		// Inserting at count-1 puts each new picture before the trailing child, so that child
    		// stays last.
    		int index=ll_picture.getChildCount()-1;
    		FrameLayout frameLayout = (FrameLayout)inflater.inflate(R.layout.ugc_pic, null);
    		frameLayout.setTag(timestr);
    		ImageView imageViewPic=(ImageView)frameLayout.findViewById(R.id.imageViewPic);
    		imageViewPic.setImageBitmap(thumb);
    		// The full compressed path, not the thumbnail, is what onClickPicListener opens.
    		imageViewPic.setTag(photopath);
    		imageViewPic.setOnClickListener(onClickPicListener);
    		Button buttonDel=(Button)frameLayout.findViewById(R.id.buttonDel);
    		// The delete button carries its frame so the delete listener can remove it and read
    		// the frame's timestamp tag.
    		buttonDel.setTag(frameLayout);
    		buttonDel.setOnClickListener(onClickPicDelListener);
    	    ll_picture.addView(frameLayout,index);
    	    
		}
	}
	
	/**
	 * The frame tag and the image tag both hold the audio path. The frame tag is used for deleting
	 * and uploading, the image tag for playback; the frame is appended at the end of ll_record.
	 */
	public void AddRecord(String filePath)
	{
   	 	
		if(filePath==null ||"".equals(filePath))
		{
			return;
		}
		
		File recordfile=new File(filePath);
		if(recordfile.exists())
		{
		       	 int index=ll_record.getChildCount();
			     FrameLayout frameLayout = (FrameLayout)inflater.inflate(R.layout.ugc_record, null);
				    frameLayout.setTag(filePath);
				    ImageView imageViewRecord=(ImageView)frameLayout.findViewById(R.id.imageViewPic);
				    imageViewRecord.setTag(filePath);
				    imageViewRecord.setOnClickListener(onClickRecordListener);
				    Button buttonDel=(Button)frameLayout.findViewById(R.id.buttonDel);
				    buttonDel.setTag(frameLayout);
				    buttonDel.setOnClickListener(onClickRecordDelListener);
				    ll_record.addView(frameLayout,index);
		}
    
	}
	
	private static final int AUDIO_RESULT=3;// 结果  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Every non-cancelled result is handled. For gallery and recorder results, data is
	// dereferenced directly.
	if (resultCode != RESULT_CANCELED) { 
		if (requestCode == PHOTO_GRAPH) {
			try {

				// savePic stores a compressed copy in baseChannelPath, so the camera's temporary
				// file is deleted afterwards.
				savePic(CommonUtil.takephotopath);
				
				CommonUtil.deleteFile(CommonUtil.takephotopath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == PHOTO_RESULT) {
			Uri originalUri = data.getData(); 
			String picPath=uri2filePath(originalUri);
			if(picPath==null)
			{
				picPath=CommonUtil.getPath(this,originalUri);
			}
			try
			{
				savePic(picPath);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if(requestCode==AUDIO_RESULT)
		{
		    Bundle conData=data.getExtras();
		    // RecordActivity returns the recording path in the "audioname" extra.
		    String audioname=conData.getString("audioname");
		    AddRecord(audioname);
		}
	}

	}
	
	//查看录音
	View.OnClickListener onClickRecordListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String filePath=(String)v.getTag();
			Intent i=new Intent(Intent.ACTION_VIEW);
			Uri uri=Uri.parse("file://"+filePath);
			i.setDataAndType(uri, "audio/*");
			startActivity(i);
		}
	};
	
	//删除录音
	View.OnClickListener onClickRecordDelListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removes the view first, then deletes the file named by the frame tag, so the
			// recording is gone from both the upload and the draft directory.
			FrameLayout frameLayout=(FrameLayout)v.getTag();
			ll_record.removeView(frameLayout);
			
			String filePath=(String)frameLayout.getTag();
			CommonUtil.deleteFile(filePath);
		}
	};
	
	//删除图片
	View.OnClickListener onClickPicDelListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FrameLayout frameLayout=(FrameLayout)v.getTag();
			ll_picture.removeView(frameLayout);
			
			// Both the compressed picture and its thumbnail are rebuilt from the timestamp tag and
			// deleted.
			String timestr=(String)frameLayout.getTag();
			
			String photopath=baseChannelPath+timestr+".jpg";
			String thumbpath=baseChannelPath+"s_"+timestr+".jpg";
			CommonUtil.deleteFile(photopath);
			CommonUtil.deleteFile(thumbpath);
		}
	};
	
	//查看图片
	View.OnClickListener onClickPicListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Passes the full-size path stored in the image tag by savePic or AddPic.
			Intent intent = new Intent(UGCActivity.this, ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			intent.putExtra("pic", (String)v.getTag());
			startActivity(intent);
		}
	};
	
	/**
	 * Shows a horizontal progress dialog, builds and posts the multipart body off the UI thread,
	 * then reacts to the parsed response on the UI thread.
	 */
	private class SendTask extends AsyncTask<String,Integer,String> {
		
		private ProgressDialog pd;  
		private long totalSize;  
		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(UGCActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		    pd.setMessage("报料上传中...");
		    pd.setCancelable(false);// 设置是否可以通过点击Back键取消
		    pd.setButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd.dismiss();
					// cancel(true) marks the task cancelled; the next progress callback then
					// throws, which aborts the body write inside doInBackground.
					SendTask.this.cancel(true);
				}
		    });
		    pd.show();
		    
			// A fresh response object per send, so onPostExecute only sees fields filled from this
			// upload.
			uploadUGCResponse=new UploadUGCResponse();
		}
		
	    @Override  
	    protected String doInBackground(String... params) {  
	    	String scontent=null;
	        HttpClient httpClient = new DefaultHttpClient();  
			HttpParams parms= httpClient.getParams();
			// Connection and socket timeouts of 180000 ms, i.e. three minutes each.
			parms.setParameter("http.connection.timeout",180000);
			parms.setParameter("http.socket.timeout",180000);
			String URL="http://upload.example/plugin.php?id=cutv_shake:api_get_baoliao_post";
			HttpPost httpPost = new HttpPost(URL);
	        try {  
	        	 CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
	                    @Override
	                    public void transferred(long num) {
	                        if (SendTask.this.isCancelled()) throw new IllegalStateException("取消上传");// 中断上传，报料不再发出
	                        // Percentage of bytes written: 250,000 of 1,000,000 gives 0.25 * 100 =
	                        // 25. totalSize is set before execute, so it is known when this fires.
	                        publishProgress((int) ((num / (float) totalSize) * 100));
	                    }
	                });
	        	 
	        	
	        	 phone = editTextPhone.getText().toString().trim();
	     		content=editTextContent.getText().toString().trim();//报料内容
	     		int recordCount=ll_record.getChildCount();
	     		int picCount=ll_picture.getChildCount()-1;
	     		
	     		// A logged-in user adds username; otherwise a non-empty phone adds tel. The whole
	     		// query string is DES-encrypted and sent as the single "q" part.
	     		String strTemp="source=yaoyiyao&cflag="+ProfileUtil.get_Flag(UGCActivity.this)+"&time_str="+Long.toString(System.currentTimeMillis());
	     		
	     		if(ProfileUtil.get_LoginState(UGCActivity.this)>=0)//已登录用户
	     		{
	     			strTemp+="&username="+ProfileUtil.get_UserName(UGCActivity.this);
	     		}
	     		else if(phone!=null && !"".equals(phone))//手机号码
	     		{
	     			strTemp+="&tel="+phone;
	     		}
	     		
	     		DES crypt=new DES("YOUR_DES_KEY");
	            String	encryptQParam=crypt.encrypt(strTemp);
	            multipartContent.addPart("q",new StringBody(encryptQParam, Charset.forName("UTF-8")));
	     		
	     		if(content!=null && !"".equals(content))
	     		{
	     			multipartContent.addPart("content",new StringBody(content,Charset.forName("UTF-8")));
	     		}
	     		
	     		if(recordCount > 0)
	     		{
	     			// Parts record0, record1, … come from the frame tags, in view order.
	     			for(int i=0;i<recordCount;i++)
	     			{
	     				FrameLayout frameLayout=(FrameLayout)ll_record.getChildAt(i);
	    				String filePath=(String)frameLayout.getTag();
	     				multipartContent.addPart("record"+i,new  FileBody(new File(filePath)));
	     			}
	     		}
	     		
	     		if(picCount > 0)
	     		{
	     			// Only the first picCount children are read, skipping the trailing child. The
	     			// compressed timestr.jpg is sent, not the thumbnail.
	     			for(int i=0;i<picCount;i++)
	     			{
	     				FrameLayout frameLayout=(FrameLayout)ll_picture.getChildAt(i);
	     				String timestr=(String)frameLayout.getTag();
	     				String filePath=baseChannelPath+timestr+".jpg";
	     				multipartContent.addPart("pic"+i,new  FileBody(new File(filePath)));
	     			}
	     		}
	     		
				totalSize = multipartContent.getContentLength();
	            httpPost.setEntity(multipartContent);
	            HttpResponse response = httpClient.execute(httpPost);
	            // Only status 200 fills uploadUGCResponse. Other codes are logged, and any
	            // exception is caught, leaving scontent null; the finally block shuts down the
	            // connection manager in every case.
	            if (response.getStatusLine().getStatusCode() == 200) 
	            {
	            	scontent = EntityUtils.toString(response.getEntity(), "utf-8");
	            	WAPIUtil.convertSingleObject(uploadUGCResponse, scontent);
	            	Log.i(tag, "postParam回复--scontent == " + scontent);
	            	
	            } 
	            else
	            {
	                Log.i(tag, "服务器返回错误码："	+ response.getStatusLine().getStatusCode());
	            }
	        } catch (Exception e) {
	        	
	            e.printStackTrace();  // 直接将异常吞掉
	        } finally {
	            httpClient.getConnectionManager().shutdown();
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
	    	// On status "ok", bHasSend stops onPause from saving the draft again, then the draft
	    	// and its files are cleared before closing.
	    	if(uploadUGCResponse!=null && "ok".equals(uploadUGCResponse.status))
	    	{
	    		CommonUtil.makeToast(UGCActivity.this, uploadUGCResponse.message);
	    		bHasSend=true;
	    		delDraft();
	    		finish();
	    	}
	    	else if(uploadUGCResponse!=null)
	    	{
	    		 CommonUtil.makeToast(UGCActivity.this, uploadUGCResponse.message); 
	    	}
	    }  
	}
	
	/**
	 * bFirstTimeEnter limits the draft prompt to the first onResume; bHasSend is set only after a
	 * successful upload.
	 */
	boolean bFirstTimeEnter=true;
	boolean bHasSend=false;
	//检查是否有草稿
	public boolean hasDraft()
	{
		// Returns true on a saved phone, saved content, or any entry at all in the directory, such
		// as thumbnails or recordings; it also overwrites phone and content.
		phone=ProfileUtil.get_UGCPhone(this,cflag);
		if(phone!=null && !"".equals(phone))
			return true;
		
		content=ProfileUtil.get_UGCContent(this,cflag);
		if(content!=null && !"".equals(content))
			return true;
		
		File file=new File(baseChannelPath);
		if(!file.exists())
		{
			return false;
		}
		else
		{
			File[] files=file.listFiles();
			if(files.length>0)
				return true;
		}
		
		return false;
	}
	String draftPhone=null;
	String draftContent=null;
	//存储草稿
	public void saveDraft()
	{
		//手机号码
		if(editTextPhone.getVisibility() == View.VISIBLE)
		{
			// The phone is stored only while its field is visible; the content is always stored,
			// keyed by cflag.
			phone = editTextPhone.getText().toString().trim();
			if (phone != null)
			{
				ProfileUtil.save_UGCPhone(UGCActivity.this,phone,cflag);
			}
		}
		
		content=editTextContent.getText().toString().trim();
		if(content!=null)
		{
			ProfileUtil.save_UGCContent(UGCActivity.this,content,cflag);
		}
	}
	//删除草稿
	public void delDraft()
	{
		// Clears both saved fields to "" and deletes only regular files in the directory, not
		// subdirectories.
		ProfileUtil.save_UGCPhone(UGCActivity.this,"",cflag);
		ProfileUtil.save_UGCContent(UGCActivity.this,"",cflag);
		File file=new File(baseChannelPath);
		if(file.exists())
		{
			File[] files=file.listFiles();
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					files[i].delete();
				}
			}
		}
		
	}
	//初始化草稿内容
	public void initDraft()
	{
		phone=ProfileUtil.get_UGCPhone(UGCActivity.this,cflag);
		editTextPhone.setText(phone);
		
		content=ProfileUtil.get_UGCContent(UGCActivity.this,cflag);
		editTextContent.setText(content);
		
		File file=new File(baseChannelPath);
		if(file.exists())
		{
			File[] files=file.listFiles();
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					String filename=files[i].getName();
					// Splits on dots: "s_1700.jpg" gives name "s_1700" and extension "jpg". ".amr"
					// files become recordings.
					String[] token=filename.split("\\.");
					String prefix=token[1];//扩展名
					String name=token[0];//文件时间戳名
					if("amr".equals(prefix))
					{
						AddRecord(baseChannelPath+filename);
					}
					else if("jpg".equals(prefix))
					{
						// Only thumbnails ("s_" prefix) add a picture, so each picture appears
						// once even though its full-size file is also in the directory;
						// substring(2) recovers the timestamp, e.g. "1700".
						if(name.indexOf("s_")==0)//只解析缩略图
							AddPic(baseChannelPath+filename,name.substring(2,name.length()));
					}
				}
			}
		}
		
	}
	//显示草稿图
	public void AddPic(String filePath,String timestr)
	{	
		// Decodes the saved thumbnail and tags views exactly as savePic does, so view, delete and
		// upload treat restored pictures the same way.
		Bitmap	thumb=BitmapFactory.decodeFile(filePath,null);
		int index=ll_picture.getChildCount()-1;
		FrameLayout frameLayout = (FrameLayout)inflater.inflate(R.layout.ugc_pic, null);
		frameLayout.setTag(timestr);
		ImageView imageViewPic=(ImageView)frameLayout.findViewById(R.id.imageViewPic);
		imageViewPic.setImageBitmap(thumb);
		imageViewPic.setTag(baseChannelPath+timestr+".jpg");
		imageViewPic.setOnClickListener(onClickPicListener);
		Button buttonDel=(Button)frameLayout.findViewById(R.id.buttonDel);
		buttonDel.setTag(frameLayout);
		buttonDel.setOnClickListener(onClickPicDelListener);
	    ll_picture.addView(frameLayout,index);
	}
	
	//草稿提示框
	Dialog mTipsDialog=null;
	/**
	 * "Yes" restores the draft into the views; "No" deletes it.
	 */
	public void showDraftDialog()
	{
          AlertDialog.Builder builder = new  AlertDialog.Builder( this);  
          builder.setTitle("温馨提示");
          builder.setMessage("是否继续上次报料？");
          builder.setPositiveButton("是", new DialogInterface.OnClickListener()
          {  
              public void onClick(DialogInterface dialog, int which)
              {  
            	   dialog.dismiss();
                   initDraft();
              }

          });

          builder.setNegativeButton("否", new DialogInterface.OnClickListener()
          {  
              public void onClick(DialogInterface dialog, int which)
              { 
                    
                    dialog.dismiss();
                    delDraft();
              }
          });
          
          mTipsDialog = builder.create();
          mTipsDialog.show();
          // Not cancellable, so the user must pick one of the two buttons.
          mTipsDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
          
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to two analytics services.
		StatService.onResume(this); 
		com.tencent.stat.StatService.onResume(this);
		//第一次进入才显示草稿提示框
		if(bFirstTimeEnter)
		{
			if(hasDraft())
			{
				showDraftDialog();
			}
		}
		
		// Cleared after the first check, so returning from the camera, gallery or recorder does
		// not prompt again.
		bFirstTimeEnter=false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
		// Every pause saves the text fields unless an upload already succeeded.
		if(!bHasSend)
			saveDraft();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the shared toast held by CommonUtil.
		CommonUtil.freeToast();
	}
    
}
