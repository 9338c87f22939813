/*
 * Lets the user enter up to five phone numbers, typed or picked from contacts, and send them an
 * invite by SMS, or share an invite through WXUtil. onClick drives the flow: add icons open the
 * contact picker with request codes 1–5, onActivityResult writes the picked number into the
 * matching field, and the invite button validates every field before starting GetSMSContent. Both
 * AsyncTasks post uid, time and IMEI to the same invitation_code endpoint and act only on the
 * parsed status. The SMS task reads the phone1–phone5 values that onClick stored, while the WX
 * task passes the returned invitation code to WXUtil.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.InviteFriendResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.util.WXUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Each of the five slots has an add icon, a delete icon and an EditText, and initView registers
 * this activity as the click listener for all of them.
 */
public class InviteFriendActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private static final String tag = "InviteFriendActivity";
	ImageView imageViewAdd1, imageViewAdd2, imageViewAdd3, imageViewAdd4,
			imageViewAdd5;
	ImageView imageViewDel1, imageViewDel2, imageViewDel3, imageViewDel4,
			imageViewDel5;
	EditText editTextPhone1, editTextPhone2, editTextPhone3, editTextPhone4,
			editTextPhone5;
	Button buttonleft, buttonInvite,buttonWXInvite;
	TextView textViewtitle;
	/**
	 * Slot 1–5 whose contact pick is pending, or -1 when none is pending; onActivityResult sets it
	 * back to -1 after filling a field.
	 */
	int curAddIndex = -1;
	/**
	 * Recipient list for the SMS composer, created in initView and filled only in
	 * GetSMSContent.onPostExecute from phone1–phone5.
	 */
	List<String> phone;
	/**
	 * Base for the contact-picker request codes: slot n uses CONTACTSRESULT + n, so with 0 the
	 * codes are 1 to 5, the range onActivityResult accepts.
	 */
	int CONTACTSRESULT = 0;
	/**
	 * Device id sent in both invite requests; an empty or null value blocks the SMS invite in
	 * onClick.
	 */
	String IMEI;
	/**
	 * Trimmed text of each field, captured by the invite click during validation and read later by
	 * GetSMSContent; an empty string means the slot is skipped.
	 */
	String phone1 = "";
	String phone2 = "";
	String phone3 = "";
	String phone4 = "";
	String phone5 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriend);
		// 获取IMEI号
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		// When CommonUtil.isZeroString rejects the telephony device id, the value stored in the
		// profile by ProfileUtil is used instead.
		if (CommonUtil.isZeroString(IMEI))
			IMEI = ProfileUtil.get_VisIMEI(this);
		// initView looks up views by id, so it must run after setContentView.
		initView();
	}

	public void initView() {
		phone = new ArrayList<String>();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_invitefriend);
		buttonInvite = (Button) findViewById(R.id.buttonInvite);
		buttonInvite.setOnClickListener(this);
		buttonWXInvite = (Button) findViewById(R.id.buttonWXInvite);
		buttonWXInvite.setOnClickListener(this);

		imageViewAdd1 = (ImageView) findViewById(R.id.imageViewAdd1);
		imageViewAdd1.setOnClickListener(this);
		imageViewAdd2 = (ImageView) findViewById(R.id.imageViewAdd2);
		imageViewAdd2.setOnClickListener(this);
		imageViewAdd3 = (ImageView) findViewById(R.id.imageViewAdd3);
		imageViewAdd3.setOnClickListener(this);
		imageViewAdd4 = (ImageView) findViewById(R.id.imageViewAdd4);
		imageViewAdd4.setOnClickListener(this);
		imageViewAdd5 = (ImageView) findViewById(R.id.imageViewAdd5);
		imageViewAdd5.setOnClickListener(this);

		imageViewDel1 = (ImageView) findViewById(R.id.imageViewDel1);
		imageViewDel1.setOnClickListener(this);
		imageViewDel2 = (ImageView) findViewById(R.id.imageViewDel2);
		imageViewDel2.setOnClickListener(this);
		imageViewDel3 = (ImageView) findViewById(R.id.imageViewDel3);
		imageViewDel3.setOnClickListener(this);
		imageViewDel4 = (ImageView) findViewById(R.id.imageViewDel4);
		imageViewDel4.setOnClickListener(this);
		imageViewDel5 = (ImageView) findViewById(R.id.imageViewDel5);
		imageViewDel5.setOnClickListener(this);

		editTextPhone1 = (EditText) findViewById(R.id.editTextPhone1);
		// The delete icon is visible only while the field holds text; a delete click calls
		// setText(""), which fires this watcher and hides the icon again.
		editTextPhone1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					imageViewDel1.setVisibility(View.INVISIBLE);
				} else {
					imageViewDel1.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same visibility rule as slot 1, for slot 2 and its delete icon.
		editTextPhone2 = (EditText) findViewById(R.id.editTextPhone2);
		editTextPhone2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					imageViewDel2.setVisibility(View.INVISIBLE);
				} else {
					imageViewDel2.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same visibility rule, for slot 3.
		editTextPhone3 = (EditText) findViewById(R.id.editTextPhone3);
		editTextPhone3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					imageViewDel3.setVisibility(View.INVISIBLE);
				} else {
					imageViewDel3.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same visibility rule, for slot 4.
		editTextPhone4 = (EditText) findViewById(R.id.editTextPhone4);
		editTextPhone4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					imageViewDel4.setVisibility(View.INVISIBLE);
				} else {
					imageViewDel4.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same visibility rule, for slot 5.
		editTextPhone5 = (EditText) findViewById(R.id.editTextPhone5);
		editTextPhone5.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					imageViewDel5.setVisibility(View.INVISIBLE);
				} else {
					imageViewDel5.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			// Plays the slide-out animation after finish, the same exit used after a successful
			// SMS invite.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.imageViewAdd1:
			// The slot number goes into the request code so that onActivityResult can route the
			// picked number back to this field.
			curAddIndex = 1;
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, CONTACTSRESULT + curAddIndex);
			break;
		case R.id.imageViewAdd2:
			curAddIndex = 2;
			Intent intent2 = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent2, CONTACTSRESULT + curAddIndex);
			break;
		case R.id.imageViewAdd3:
			curAddIndex = 3;
			Intent intent3 = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent3, CONTACTSRESULT + curAddIndex);
			break;
		case R.id.imageViewAdd4:
			curAddIndex = 4;
			Intent intent4 = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent4, CONTACTSRESULT + curAddIndex);
			break;
		case R.id.imageViewAdd5:
			curAddIndex = 5;
			Intent intent5 = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent5, CONTACTSRESULT + curAddIndex);
			break;
		case R.id.imageViewDel1:
			// Clearing the text also hides this slot's delete icon through its TextWatcher.
			editTextPhone1.setText("");
			break;
		case R.id.imageViewDel2:
			editTextPhone2.setText("");
			break;
		case R.id.imageViewDel3:
			editTextPhone3.setText("");
			break;
		case R.id.imageViewDel4:
			editTextPhone4.setText("");
			break;
		case R.id.imageViewDel5:
			editTextPhone5.setText("");
			break;
		case R.id.buttonInvite:
			// The SMS invite requires a non-empty IMEI, because both invite requests send it.
			if(IMEI == null || "".equals(IMEI))
				CommonUtil.makeToast(this, "获取手机IMEI号异常！");
			else{
				// Slots are checked in order 1 to 5. An empty slot passes, and a non-empty one
				// must satisfy CommonUtil.isMobileNO. The first bad slot shows a toast naming it
				// and shakes the button, and later slots are not read. For example, if slot 1 is
				// empty and slot 2 holds "123", the slot 2 toast appears and phone3–phone5 keep
				// their old values.
				phone1 = editTextPhone1.getText().toString().trim();
				if((!"".equals(phone1) && !CommonUtil.isMobileNO(phone1))){
					CommonUtil.makeToast(this, "邀请好友第一栏手机号码有误！");
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
					buttonInvite.startAnimation(shake); // 给组件播放动画效果
				}else{
					phone2 = editTextPhone2.getText().toString().trim();
					if(!"".equals(phone2) && !CommonUtil.isMobileNO(phone2)){
						CommonUtil.makeToast(this, "邀请好友第二栏手机号码有误！");
						Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
						buttonInvite.startAnimation(shake); // 给组件播放动画效果
					}else{
						phone3 = editTextPhone3.getText().toString().trim();
						if(!"".equals(phone3) && !CommonUtil.isMobileNO(phone3)){
							CommonUtil.makeToast(this, "邀请好友第三栏手机号码有误！");
							Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
							buttonInvite.startAnimation(shake); // 给组件播放动画效果
						}else{
							phone4 = editTextPhone4.getText().toString().trim();
							if(!"".equals(phone4) && !CommonUtil.isMobileNO(phone4)){
								CommonUtil.makeToast(this, "邀请好友第四栏手机号码有误！");
								Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
								buttonInvite.startAnimation(shake); // 给组件播放动画效果
							}else{
								phone5 = editTextPhone5.getText().toString().trim();
								if(!"".equals(phone5) && !CommonUtil.isMobileNO(phone5)){
									CommonUtil.makeToast(this, "邀请好友第五栏手机号码有误！");
									Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
									buttonInvite.startAnimation(shake); // 给组件播放动画效果
								}else{
									// Reached only when every non-empty slot is valid. All five
									// empty is rejected; otherwise the invite request starts.
									if("".equals(phone1) && "".equals(phone2) && "".equals(phone3) && "".equals(phone4) && "".equals(phone5)){//均未输入则提示请输入
										CommonUtil.makeToast(this, "请输入邀请好友的手机号码！");
										Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
										buttonInvite.startAnimation(shake); // 给组件播放动画效果
									}else
										new GetSMSContent().execute();
								}
							}
						}
					}
				}
			}
			break;
		case R.id.buttonWXInvite:
			// The WX invite needs no phone numbers and does not check IMEI before sending the
			// request.
			new GetWXContent().execute();
			break;
		}

	}
	/**
	 * Removes dashes and whitespace (spaces, tabs, line breaks) that picked contact numbers often
	 * contain. The "\\s*" branch also matches empty positions, which are replaced with nothing.
	 * For example, "138-0013 8000" becomes "13800138000", and null gives "".
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
		Pattern p = Pattern.compile("-|\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		dest = m.replaceAll("");
		}
		return dest;
		}
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request codes CONTACTSRESULT+1 to CONTACTSRESULT+5 that come with an Intent are
		// handled; other results go straight to super.
		if (requestCode > CONTACTSRESULT && (requestCode <= CONTACTSRESULT+5) && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				try {
					ContentResolver reContentResolverol = getContentResolver();
					// Reads the display name and _ID from the first row of the picked contact's
					// URI; the _ID is then used to find its phone rows.
					Cursor cursor = this.managedQuery(uri, null, null, null,
							null);
					cursor.moveToFirst();

					String username = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String contactId = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts._ID));

					// Queries the phone data rows for that contact id and uses only the NUMBER of
					// the first row, so a contact with several numbers fills the slot with
					// whichever row comes first.
					Cursor phones = reContentResolverol.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);

					String phone = "";
					try {
						// A contact with no phone row leaves the cursor with no current row, so
						// getString throws. The outer catch swallows it and no field is changed.
						phones.moveToNext();
						phone = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					} finally {
						phones.close();
					}
					phone = replaceBlank(phone);
					// The request code equals the slot number only while CONTACTSRESULT is 0,
					// which the if-chain below relies on.
					curAddIndex = requestCode;
					Log.i(tag, "测试返回 username=" + username + "--phone="
							+ phone + "--arg0=" + requestCode);
					if (curAddIndex == 1)
						editTextPhone1.setText(phone);
					else if (curAddIndex == 2)
						editTextPhone2.setText(phone);
					else if (curAddIndex == 3)
						editTextPhone3.setText(phone);
					else if (curAddIndex == 4)
						editTextPhone4.setText(phone);
					else if (curAddIndex == 5)
						editTextPhone5.setText(phone);
					// Clears the pending slot so that a later result cannot reuse it.
					curAddIndex = -1;
				} catch (Exception e) {

				}
			
			}
		} 
		
		// Always forwarded to super, whether or not the result was a contact pick.
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Sends the text directly through SmsManager without opening any UI and without sent or
	 * delivery callbacks.
	 */
	public void SendSMS(String phone, String content) {
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phone, null, content, null, null);
	}

	/**
	 * Opens the messaging app's composer with the body prefilled, and the user sends from there.
	 * number may hold several recipients joined by ";".
	 */
	public void sendSmsWithBody(Context context, String number, String body) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:" + number));
		sendIntent.putExtra("sms_body", body);
		context.startActivity(sendIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics services are told about resume here and about pause in onPause, so the
		// two calls stay paired.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度移动统计
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the toast held by CommonUtil, which every toast in this activity goes through.
		CommonUtil.freeToast();
	}
	
	/**
	 * Fetches an invitation code from the server in the background, then hands it to
	 * WXUtil.invite2WeiXin together with the launcher icon bitmap.
	 */
	private class GetWXContent extends
	AsyncTask<Object, Void, Void> {
Dialog progressDialog;
InviteFriendResponse inviteFriendResponse;

protected void onPreExecute() {
	super.onPreExecute();
	// A fresh response object is created on the UI thread; convertSingleObject fills its fields in
	// the background.
	inviteFriendResponse = new InviteFriendResponse();
	progressDialog = LoadingDialog
			.createLoadingDialog(InviteFriendActivity.this);
	progressDialog.show();
}

@Override
protected Void doInBackground(Object... params) {
	StringBuilder builder = new StringBuilder();
	// The form body holds the logged-in uid from ProfileUtil, the current time in milliseconds,
	// and the IMEI set in onCreate.
	builder.append("&uid="
			+ Integer.toString(ProfileUtil
					.get_LoginState(InviteFriendActivity.this)));
	builder.append("&time_str=" + Long.toString(System.currentTimeMillis()));
	builder.append("&imei=" + IMEI);
	String requestUrl = "http://app.example/uc_yaoyiyao/synchronous.php?action=invitation_code";
	String json = WAPIUtil.postParam(requestUrl, builder.toString());
	WAPIUtil.convertSingleObject(inviteFriendResponse, json);
	return null;
}

@Override
protected void onPostExecute(Void result) {
	// The loading dialog is closed before the result is checked. A status other than "ok" or "no"
	// shows nothing.
	progressDialog.dismiss();
	if (inviteFriendResponse != null
			&& "ok".equals(inviteFriendResponse.status)) {
		// The shared share token is cleared before the invite is handed to WXUtil.
		if(CommonUtil.shareToken != null)
			CommonUtil.shareToken = null;
		WXUtil.invite2WeiXin(InviteFriendActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), inviteFriendResponse.data.invitation_code);

	} else if (inviteFriendResponse != null
			&& "no".equals(inviteFriendResponse.status)) {
		CommonUtil.makeToast(InviteFriendActivity.this, inviteFriendResponse.message);
	}
}
}
	/**
	 * Sends the same invitation_code request as GetWXContent. Only the returned status gates the
	 * SMS, and the message text does not use the code.
	 */
	private class GetSMSContent extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		InviteFriendResponse inviteFriendResponse;

		protected void onPreExecute() {
			super.onPreExecute();
			inviteFriendResponse = new InviteFriendResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(InviteFriendActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			StringBuilder builder = new StringBuilder();
			builder.append("&uid="
					+ Integer.toString(ProfileUtil
							.get_LoginState(InviteFriendActivity.this)));
			builder.append("&time_str=" + Long.toString(System.currentTimeMillis()));
			builder.append("&imei=" + IMEI);
			String requestUrl = "http://app.example/uc_yaoyiyao/synchronous.php?action=invitation_code";
			String json = WAPIUtil.postParam(requestUrl, builder.toString());
			WAPIUtil.convertSingleObject(inviteFriendResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (inviteFriendResponse != null
					&& "ok".equals(inviteFriendResponse.status)) {
				String strContent = "\"视听襄阳 送欢乐\",深圳广电集团\"摇一摇\",摇手机抢积分兑大礼，邀请您试玩，";
				// Collects non-empty numbers in slot order, so the recipients match the fields the
				// user filled.
				if(!"".equals(phone1))
					phone.add(phone1);
				if(!"".equals(phone2))
					phone.add(phone2);
				if(!"".equals(phone3))
					phone.add(phone3);
				if(!"".equals(phone4))
					phone.add(phone4);
				if(!"".equals(phone5))
					phone.add(phone5);
				// One number is passed as it is. Several are joined with ";": for example, slots 1
				// and 3 holding A and B give the recipient string "A;B".
				if (phone.size() == 1) {
					sendSmsWithBody(InviteFriendActivity.this, phone.get(0),
							strContent + "下载请点http://app.example/appdown/xiangyang");
				} else if (phone.size() > 1) {
					String string = phone.get(0);
					for (int i = 1; i < phone.size(); i++) {
						string += ";" + phone.get(i);
						System.out.println("12231233223" + string);
					}
					sendSmsWithBody(InviteFriendActivity.this, string,
							strContent + "下载请点http://app.example/appdown/xiangyang");
				}

				// After the composer opens, this activity closes. A "no" status leaves it open
				// with the server's message shown.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				
			} else if (inviteFriendResponse != null
					&& "no".equals(inviteFriendResponse.status)) {
				CommonUtil.makeToast(InviteFriendActivity.this, inviteFriendResponse.message);
			}
			// The dialog is dismissed last, after the composer has been started or the toast
			// shown.
			progressDialog.dismiss();
		}
	}
}
