/*
 * Lets the user write a forum post with a title, a body and optional images, checks the input, and
 * uploads it in the background as a multipart POST. Image paths are shared through the static list
 * MicrobarDetailFollowActivity.imgPathList. The picture button opens GalleryActivity while that
 * list is empty and attaches a SelectImageFragment built on it. onResume pushes the list back into
 * the fragment after the gallery returns, and onDestroy empties it. The send button starts
 * PosttiziTask, which DES-encrypts a query-style parameter string, attaches the fragment's image
 * files, and on an "ok" status returns result code 1 and finishes.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.base.BaseResponse;
import com.belvenix.des.DES;
import com.belvenix.myfragment.SelectImageFragment;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 发表帖子
 */
public class PostTZActivity extends SwipeBackActivity {
	private FrameLayout fl_huifu_image;
	private Button buttonleft;
	private TextView tv_right, textViewtitle;
	private EditText et_subject;
	private EditText et_message;
	private ImageView iv_tupian;
	private SelectImageFragment selectImageFragment;
	/**
	 * fid and gid come from the launching Intent's extras; when gid is missing, PosttiziTask sends
	 * "1" in its place.
	 */
	String fid;// 版块id
	String gid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posttiezi);
		initview();
	}

	private void initview() {
		buttonleft = (Button)this.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		tv_right = (TextView) this.findViewById(R.id.tv_title_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("发送");
		textViewtitle = (TextView) this.findViewById(R.id.textviewtitle);
		textViewtitle.setText("发表帖子");
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		gid = intent.getStringExtra("gid");
		iv_tupian = (ImageView) findViewById(R.id.iv_tupian);
		fl_huifu_image = (FrameLayout) findViewById(R.id.fl_huifu_image);
		et_subject = (EditText) findViewById(R.id.et_subject);
		et_message = (EditText) findViewById(R.id.et_message);
		iv_tupian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏
				if (fl_huifu_image.getVisibility()==View.VISIBLE) {
					fl_huifu_image.setVisibility(View.GONE);
				}else {
					// 显示
					if (MicrobarDetailFollowActivity.imgPathList.size() == 0) {						
						Intent intent = new Intent(PostTZActivity.this,GalleryActivity.class);
						startActivity(intent);
						// The fragment is created once, on the shared list, so onResume can later
						// refresh it through setImagelist.
						if (selectImageFragment == null) {
							selectImageFragment = new SelectImageFragment(MicrobarDetailFollowActivity.imgPathList);
							getSupportFragmentManager().beginTransaction().add(R.id.fl_huifu_image, selectImageFragment).commit();
						}
					}
					fl_huifu_image.setVisibility(View.VISIBLE);
				}
			
			}
		});
		buttonleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty title, title over 20 characters, body over 800
				// characters; the task starts only when all pass, and an empty body is accepted.
				if (et_subject.getText().toString().equals("")) {
					CommonUtil.makeToast(PostTZActivity.this, "标题不能为空");
				}else if(et_subject.getText().toString().length()>20){
					CommonUtil.makeToast(PostTZActivity.this, "标题不能超过二十字");
				}else if (et_message.getText().toString().length()>800) {
					CommonUtil.makeToast(PostTZActivity.this, "内容不能超过八百字");
				}else {
					new PosttiziTask().execute();
				}
			
			}
		});

	}
	
	/**发表帖子任务
	 */
	class PosttiziTask extends AsyncTask<Object, Void, Void> {
		Dialog dialog;
		BaseResponse baseResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response per run; onPostExecute reads a null status as a network error,
			// which covers the non-200 and exception paths below.
			baseResponse = new BaseResponse();
			dialog = LoadingDialog.createLoadingDialog(PostTZActivity.this);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			String url = "http://api.tvstation.example/index.php?m=Api&c=Weiba&a=plushtiezi";

			HttpClient client = new DefaultHttpClient();
			HttpParams parms = client.getParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(parms, 180000);
			HttpConnectionParams.setSoTimeout(parms, 180000);
			HttpPost post = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity();
			String sssubject = et_subject.getText().toString();
			String sssmessage = et_message.getText().toString();
			// Values are joined as &key=value pairs exactly as typed; picid carries the number of
			// entries in the shared image list, e.g. 2 for two images.
			String strTemp = new StringBuilder().append("&action=" + "plushtiezi").append("&cflag=" + "szws")
					.append("&Uid=" + ProfileUtil.get_LoginState(getApplicationContext()))
					.append("&subject=" + sssubject).append("&message=" + sssmessage).append("&fid=" + fid)
					.append("&ip=" + "192.168.111.149").append("&gid=" + (gid != null ? gid : "1")).append("&picid=" + MicrobarDetailFollowActivity.imgPathList.size())
					.append("&username=" + ProfileUtil.get_UserName(getApplicationContext()))
					.append("&nickname=" + ProfileUtil.get_NickName(getApplicationContext())).toString();
			Log.i("WAPIUtil", "参数： " + strTemp);
			DES crypt = new DES("DES_KEY_PLACEHOLDER");
			try {
				// The whole parameter string is encrypted and sent as one UTF-8 form field named
				// "q", beside any image parts.
				String encry = crypt.encrypt(strTemp);
				entity.addPart("q", new StringBody(encry, Charset.forName("UTF-8")));
				if (selectImageFragment!=null) {					
					ArrayList<String> imglist = selectImageFragment.getArrayListcompress();
						// The loop runs from 1 to size so the parts are named pic1, pic2, … while
						// reading index i-1; two paths give pic1 and pic2.
						for (int i = 1; i < imglist.size()+1; i++) {
							entity.addPart("pic"+i, new FileBody(new File(imglist.get(i-1))));
						}
				}

				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				int returnCode = response.getStatusLine().getStatusCode();
				// Only a 200 reply is parsed into baseResponse; any other code is logged and
				// leaves its status untouched.
				if (returnCode == HttpURLConnection.HTTP_OK) {
					String scontent = EntityUtils.toString(response.getEntity(), "utf-8");
					Log.i("WAPIUtil", "postParam回复--scontent == " + scontent);
					WAPIUtil.convertSingleObject(baseResponse, scontent);
				} else {
					Log.i("WAPIUtil", "服务器返回错误码：" + response.getStatusLine().getStatusCode());
					Log.i("WAPIUtil", "postParam回复--scontent == " + EntityUtils.toString(response.getEntity(), "utf-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, exceptions included, so the client's connections are always
				// released.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog!=null) {
				dialog.dismiss();
			}			
			// "ok" shows success, sets result code 1 and closes the screen; any other status shows
			// the server's message; a null status shows a network error.
			if (baseResponse.status != null) {
				if (baseResponse.status.equals("ok")) {
					CommonUtil.makeToast(PostTZActivity.this, "发送成功");
					Intent intent = new Intent(PostTZActivity.this, MicroBarDetailActivity.class);
					setResult(1, intent);
					finish();
				} else {
					CommonUtil.makeToast(PostTZActivity.this, baseResponse.message);
				}
			} else {
				CommonUtil.makeToast(PostTZActivity.this, "网络异常");
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After the gallery returns, the fragment gets the updated shared list; nothing happens
		// while the list is empty or before the fragment exists.
		if (MicrobarDetailFollowActivity.imgPathList.size()>0) {
			if (selectImageFragment!=null) {				
				selectImageFragment.setImagelist(MicrobarDetailFollowActivity.imgPathList);
			}
		}
    }

	@Override
	protected void onDestroy() {
		// Emptying the static list here keeps images picked on this screen out of later uses of
		// the same list.
		MicrobarDetailFollowActivity.imgPathList.clear();
		super.onDestroy();
	}
}
