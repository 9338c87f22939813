/*
 * Edits a delivery address and posts it to one endpoint through two background tasks that share
 * the URL and response type. onCreate reads type before anything else, so it is set before a save
 * can finish. onCreate then either fills the form from the extra or starts LoadAddressTask. Save
 * validates the fields and only then starts SaveAddressTask, which acts on the returned status
 * string.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.AddressResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 收货地址：填写收货人、手机、所在地区和详细地址，保存到兑换礼品的收货地址接口。
 * "addressResponse" 带来已有的地址；没有时从接口读取。"type" 为 1 时保存后把结果交回调用的页面。
 */
public class AddressActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * One endpoint serves both reading and writing; the op parameter, get or save, picks the
	 * action.
	 */
	private static final String ADDRESS_URL = "http://api.shop.example/plugin.php?id=cutv_shake:api_auction_mail_addr";
	Button buttonleft, buttonSave;
	TextView textViewtitle;
	EditText editTextName, editTextMobile, editTextZone, editTextStreet;
	/**
	 * Comes from the intent extra and defaults to 0; only the value 1 makes a successful save
	 * report RESULT_OK.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		type = getIntent().getIntExtra("type", 0);
		initView();

		// A passed response skips the network read; without the extra, the form stays empty until
		// LoadAddressTask returns.
		AddressResponse addressResponse = (AddressResponse) getIntent().getSerializableExtra("addressResponse");
		if (addressResponse != null) {
			showAddress(addressResponse);
		} else {
			new LoadAddressTask().execute();
		}
	}

	public void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText("收货地址");
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextMobile = (EditText) findViewById(R.id.editTextMobile);
		editTextZone = (EditText) findViewById(R.id.editTextZone);
		editTextStreet = (EditText) findViewById(R.id.editTextStreet);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(this);
	}

	/**
	 * Only the first entry's zone and street are copied, so name and mobile stay as typed; a null
	 * or empty array leaves the form untouched.
	 */
	private void showAddress(AddressResponse addressResponse) {
		if (addressResponse.data != null && addressResponse.data.length > 0) {
			editTextZone.setText(addressResponse.data[0].zone);
			editTextStreet.setText(addressResponse.data[0].street);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.buttonSave) {
			String name = editTextName.getText().toString().trim();
			String mobile = editTextMobile.getText().toString().trim();
			String zone = editTextZone.getText().toString().trim();
			String street = editTextStreet.getText().toString().trim();
			// Checks stop at the first failure, so only one tip shows; for example, an empty name
			// hides a bad mobile number.
			String tips = null;
			if ("".equals(name)) {
				tips = "请输入收货人姓名！";
			} else if (!CommonUtil.isMobileNO(mobile)) {
				tips = "请输入正确的手机号码！";
			} else if ("".equals(zone)) {
				tips = "请输入所在地区！";
			} else if ("".equals(street)) {
				tips = "请输入详细地址！";
			}
			// On a failed check, a toast and a shake of the save button take the place of the
			// request.
			if (tips != null) {
				CommonUtil.makeToast(AddressActivity.this, tips);
				Animation shake = AnimationUtils.loadAnimation(AddressActivity.this, R.anim.shake);
				buttonSave.startAnimation(shake);
				return;
			}
			new SaveAddressTask().execute(name, mobile, zone, street);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the Baidu and Tencent statistics services are notified here, and onPause reports
		// the matching pause to each.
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

	// 读取已保存的收货地址
	private class LoadAddressTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Created in onPreExecute on the UI thread, then filled in place by
		 * WAPIUtil.convertSingleObject on the worker thread.
		 */
		AddressResponse addressResponse;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(AddressActivity.this);
			progressDialog.show();
			addressResponse = new AddressResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The uid is the int that ProfileUtil.get_LoginState returns, and time_str is the
			// current time in milliseconds, turned into text.
			String param = "uid=" + Integer.toString(ProfileUtil.get_LoginState(AddressActivity.this))
					+ "&source=yaoyiyao" + "&op=get"
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String response = WAPIUtil.postParam(ADDRESS_URL, param);
			WAPIUtil.convertSingleObject(addressResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			// Status "ok" fills the form and "no" shows the server message; any other status,
			// including null, changes nothing.
			if (addressResponse != null && "ok".equals(addressResponse.status)) {
				showAddress(addressResponse);
			} else if (addressResponse != null && "no".equals(addressResponse.status)) {
				CommonUtil.makeToast(AddressActivity.this, addressResponse.message);
			}
		}
	}

	// 保存收货地址
	private class SaveAddressTask extends AsyncTask<String, Void, Void> {
		AddressResponse addressResponse;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(AddressActivity.this);
			progressDialog.show();
			addressResponse = new AddressResponse();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Same endpoint with op=save; params[0] to params[3] must arrive as name, mobile, zone
			// and street, matching the execute call in onClick.
			String param = "uid=" + Integer.toString(ProfileUtil.get_LoginState(AddressActivity.this))
					+ "&source=yaoyiyao" + "&op=save"
					+ "&realname=" + params[0]
					+ "&mobile=" + params[1]
					+ "&zone=" + params[2]
					+ "&street=" + params[3]
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String response = WAPIUtil.postParam(ADDRESS_URL, param);
			WAPIUtil.convertSingleObject(addressResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			// Only "ok" closes the screen; "no" keeps it open with the server message, so the user
			// can correct the fields and save again.
			if (addressResponse != null && "ok".equals(addressResponse.status)) {
				CommonUtil.makeToast(AddressActivity.this, addressResponse.message);
				// With type 1 the caller receives RESULT_OK; otherwise no result is set, and the
				// caller gets Android's default RESULT_CANCELED.
				if (type == 1) {
					setResult(RESULT_OK);
				}
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if (addressResponse != null && "no".equals(addressResponse.status)) {
				CommonUtil.makeToast(AddressActivity.this, addressResponse.message);
			}
		}
	}
}
