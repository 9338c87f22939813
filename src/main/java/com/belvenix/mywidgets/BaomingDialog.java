/*
 * A dialog that collects a sign-up form (name, phone, birth date, description) for one event id
 * and posts it to a server. The id constructor inflates the layout, wires the views and fills them
 * from drafts stored through ProfileUtil. The join button checks login state and the phone number,
 * then runs SendTask. SendTask saves the draft, sends a multipart POST with an encrypted "q" part
 * plus plain parts for non-empty fields, shows the server message and dismisses the dialog. The
 * four string fields are shared by the UI thread and SendTask; saveDraft refreshes them before the
 * background step reads them.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvenix.des.DES;
import com.belvenix.myfragment.DateSelectFragment;
import com.belvenix.response.BaomingResponse;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.CustomMultipartEntity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BaomingDialog extends Dialog implements DateSelectFragment.OnDialogCloseListener,View.OnClickListener{

	private static final String tag = "BaomingDialog";
	private EditText name; 
	private EditText telphone; 
	private EditText birth;
	private EditText description; 
	private ImageView btn_join;
	private String nameString; 
	private String telphoneString; 
	private String birthString;
	private String descriptionString; 
	private Context mContext;
	/**
	 * Stays null until the birth field is clicked; callBack ignores dates while it is null.
	 */
	private DateSelectFragment fragment; 

	public BaomingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BaomingDialog(Context context, int theme) {
		super(context, R.style.baoming_dialog);
	}

	/**
	 * Only this constructor sets the layout, mContext and listeners; the other two do neither.
	 */
	public BaomingDialog(final Context context, final String id) {
		super(context, R.style.baoming_dialog);
		setContentView(R.layout.baoming_dialog);
		this.mContext = context;
		initView(context,id);
	}

	private void initView(final Context context,final String id) {
		name = (EditText) findViewById(R.id.name);
		// These values are replaced at once by getDraft below.
		nameString = name.getText().toString().trim();
		telphone = (EditText) findViewById(R.id.telphone);
		telphoneString = telphone.getText().toString().trim();
		birth = (EditText) findViewById(R.id.birth);
		// TYPE_NULL keeps the soft keyboard away, so the date comes only through the date picker
		// opened in onClick.
		birth.setInputType(InputType.TYPE_NULL);
		birthString = birth.getText().toString().trim();
		description = (EditText) findViewById(R.id.description);
		descriptionString = description.getText().toString().trim();
		getDraft(context);
		btn_join = (ImageView) findViewById(R.id.btn_join);
		birth.setOnClickListener(this);
		btn_join.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A negative login state opens LoginActivity instead of submitting; the same value
				// is later sent as Uid.
				if(ProfileUtil.get_LoginState(mContext)<0){
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					// The phone is validated only when its field is visible. An empty or
					// non-mobile number shows a toast, shakes the button and returns without
					// sending.
					if(telphone.getVisibility() == View.VISIBLE){
						telphoneString = telphone.getText().toString().trim();
						if("".equals(telphoneString) || telphoneString == null || (!CommonUtil.isMobileNO(telphoneString))){
							// The cast requires the dialog's context to be an Activity, as
							// showDatePickerFragemnt requires a FragmentActivity.
							CommonUtil.makeToast((Activity) mContext, R.string.entertakemobile);
							Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
							btn_join.startAnimation(shake);
							return;
						}
					}
					new SendTask(mContext).execute(id);
				}
				
			}
		});
	}
	private void showDatePickerFragemnt(DateSelectFragment.OnDialogCloseListener listener){
		fragment = new DateSelectFragment(listener);
		fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Each string field takes its stored draft value. A view is filled only when that value is
	 * non-empty, so the layout's own text stays otherwise.
	 */
	private void getDraft(Context context) {
		nameString = ProfileUtil.getDraft("nameString", context);
		if(!TextUtils.isEmpty(nameString)){
			name.setText(nameString);
		}
		telphoneString = (ProfileUtil.getDraft("telphoneString", context));
		if(!TextUtils.isEmpty(telphoneString)){
			telphone.setText(telphoneString);
		}
		birthString = ProfileUtil.getDraft("birthString", context);
		if(!TextUtils.isEmpty(birthString)){
			birth.setText(birthString);
		}
		descriptionString = ProfileUtil.getDraft("descriptionString", context);
		if(!TextUtils.isEmpty(descriptionString)){
			description.setText(descriptionString);
		}
	}
	
	/**
	 * SendTask.onPreExecute calls this on the UI thread, so the string fields hold the current,
	 * trimmed text before doInBackground reads them.
	 */
	public void saveDraft(Context context){
		nameString = name.getText().toString().trim();
		ProfileUtil.saveDraft("nameString",nameString,context);
		telphoneString = telphone.getText().toString().trim();
		ProfileUtil.saveDraft("telphoneString",telphoneString,context);
		birthString = birth.getText().toString().trim();
		ProfileUtil.saveDraft("birthString",birthString,context);
		descriptionString = description.getText().toString().trim();
		ProfileUtil.saveDraft("descriptionString",descriptionString,context);
	}
	
	public class SendTask extends AsyncTask<String, Integer, String> {

		private BaomingResponse baomingResponse;
		private Context context;
		private String id;
		private float totalSize;
		public SendTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			baomingResponse = new BaomingResponse();
			saveDraft(mContext);
		}
		@Override
		protected String doInBackground(String... params) {
			String scontent = null;
			id = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams p = httpClient.getParams();
			// Connection and socket timeouts are both 3 * 60 * 1000 = 180000 ms, three minutes.
			p.setParameter("http.connection.timeout", 3 * 60 * 1000);
			p.setParameter("http.socket.timeout", 3 * 60 * 1000);
			HttpPost postRequest = new HttpPost("http://shake.example/plugin.php?id=cutv_shake:api_get_activity");
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Reports the bytes sent as a percentage of totalSize, e.g. 512 of 1024
						// gives 50.
						publishProgress((int) ((num / totalSize) * 100));
					}
				});
				String source = "yaoyiyao";
				// Joins the source tag, flag, event id, login state, current time in milliseconds
				// and all four fields into one &-separated string, which is encrypted as the "q"
				// part.
				String strTemp = "&source="+source+"&cflag="+ ProfileUtil.get_Flag(context)+"&Eid="
						+ id +"&Uid="+ProfileUtil.get_LoginState(context)+"&time_str=" + Long.toString(System.currentTimeMillis())+
						"&nameString="+nameString + "&telphoneString=" + telphoneString + "&birthString="
						+ birthString +"&descriptionString=" + descriptionString;

				// all parameters are also sent DES-encrypted in the "q" part
				DES crypt = new DES("YOUR_DES_KEY");
				String encryptQParam = crypt.encrypt(strTemp);
				Charset chars = Charset.forName("UTF-8");
				multipartContent.addPart("q", new StringBody(encryptQParam,chars));
				// Plain parts are added only for non-null, non-empty values, while "q" carries
				// every field.
				if(!(nameString == null || "".equals(nameString))){
					multipartContent.addPart("nameString", new StringBody(nameString,chars));
				}
				if(!(telphoneString == null || "".equals(telphoneString))){
					multipartContent.addPart("telphoneString", new StringBody(telphoneString,chars));
				}
				if(!(birthString == null || "".equals(birthString))){
					multipartContent.addPart("birthString", new StringBody(birthString,chars));
				}
				if(!(descriptionString == null || "".equals(descriptionString))){
					multipartContent.addPart("descriptionString", new StringBody(descriptionString,chars));
				}
				postRequest.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(postRequest);
				// Only status 200 parses the body into baomingResponse and returns it; other codes
				// are logged and scontent stays null.
				if (response.getStatusLine().getStatusCode() == 200) {
					scontent = EntityUtils.toString(response.getEntity(), "utf-8");
					WAPIUtil.convertSingleObject(baomingResponse,scontent);
					Log.i(tag, "postParam回复--scontent == "+ scontent);
				}else{
					Log.i(tag, "服务器返回错误码：" + response.getStatusLine().getStatusCode());
					Log.i(tag, "postParam回复--scontent == "+ EntityUtils.toString(response.getEntity(), "utf-8"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception sets the shown message to a sign-up failure text asking the user
				// to check the network.
				baomingResponse.message = "报名失败，请检查网络";
			} finally {
				// Runs on every path, so the client's connections are released after success,
				// error status or exception.
				httpClient.getConnectionManager().shutdown();
			}
			return scontent;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both branches show baomingResponse.message, whether or not status is "ok", and the
			// dialog is dismissed in every case.
			if(baomingResponse != null && "ok".equals(baomingResponse.status)){
				Toast.makeText(context, baomingResponse.message, Toast.LENGTH_SHORT).show();
			}else if(baomingResponse != null){
				Toast.makeText(context, baomingResponse.message, Toast.LENGTH_SHORT).show();
			}
			dismiss();
		}

	}

	@Override
	public void callBack(int year, int monthOfYear, int dayOfMonth) {
		if(fragment != null){
			// Builds year-month-day without zero padding, e.g. 2020, 3, 7 gives "2020-3-7", using
			// the month exactly as the fragment passes it.
			birthString = year + "-" +monthOfYear+ "-" + dayOfMonth;
			birth.setText(birthString);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the birth field is registered with this listener, so only its id is handled.
		switch(v.getId()){
		case R.id.birth:
			showDatePickerFragemnt(this);
		}
	}
}
