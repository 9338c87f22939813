/*
 * Shows a confirmation screen for exchanging points for one shop item, then submits the exchange.
 * initView reads the item id and a serializable detail record from the launching intent. It fills
 * in the item name, the user's points, the price and the mailing-address row. The exchange button
 * opens a confirm dialog whose positive button starts ExchangeTask; on an "ok" status that task
 * toasts and closes the screen. Tapping the change-address row opens AddressActivity for a result,
 * and a return with the matching request code reloads the address through LoadAddressTask.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.DotView;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.AddressResponse;
import com.belvenix.response.ExchangeReponse_V1;
import com.belvenix.response.ShopDetailBuyData;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopExchangeActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private static final String tag = "ShopExchangeActivity";

	Button buttonleft;
	TextView textViewtitle;
	DotView imageViewDivider1;
	TextView textViewName;
	RelativeLayout rl_ExchangeNum;
	TextView textViewMyScore;
	TextView textViewNeedScore;
	RelativeLayout rl_Addr;
	TextView textViewAddr;
	RelativeLayout rl_ChangeAddr;
	Button buttonExchange;
	Button buttonAdd;
	Button buttonDes;

	/**
	 * Request code for the address picker. onActivityResult reloads whenever the returned code
	 * matches this value and ignores resultCode, so a cancelled pick also triggers a reload.
	 */
	int REQUEST_CODE = 1;

	ShopDetailBuyData shopDetailBuyData;

	/**
	 * Item id taken from the "tid" extra and sent as the tid parameter of the exchange request.
	 */
	String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopexchange);

		initView();
	}

	public void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_shop_exchange);
		imageViewDivider1 = (DotView) findViewById(R.id.imageViewDivider1);

		textViewName = (TextView) findViewById(R.id.textViewName);
		rl_ExchangeNum = (RelativeLayout) findViewById(R.id.rl_ExchangeNum);
		textViewMyScore = (TextView) findViewById(R.id.textViewMyScore);
		textViewNeedScore = (TextView) findViewById(R.id.textViewNeedScore);
		rl_Addr = (RelativeLayout) findViewById(R.id.rl_Addr);
		textViewAddr = (TextView) findViewById(R.id.textViewAddr);
		rl_ChangeAddr = (RelativeLayout) findViewById(R.id.rl_ChangeAddr);
		rl_ChangeAddr.setOnClickListener(this);
		buttonExchange = (Button) findViewById(R.id.buttonExchange);
		buttonExchange.setOnClickListener(this);
		buttonAdd = (Button) findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(this);
		buttonDes = (Button) findViewById(R.id.buttonDes);
		buttonDes.setOnClickListener(this);

		// Both extras are required: the detail record is dereferenced right below, so a launch
		// without "detail" fails here.
		tid = getIntent().getStringExtra("tid");
		shopDetailBuyData = (ShopDetailBuyData) getIntent()
				.getSerializableExtra("detail");
		textViewName.setText(shopDetailBuyData.name);
		// Concatenating with an empty string turns the credit value into text before it reaches
		// setText.
		textViewMyScore.setText(shopDetailBuyData.user_credits + "");
		textViewNeedScore.setText(shopDetailBuyData.ext_price);
		// An empty address hides the row. Putting the literal first avoids a null dereference, so
		// a null address takes the else branch and leaves the row visible.
		if ("".equals(shopDetailBuyData.mail_addr)) {
			rl_Addr.setVisibility(View.GONE);
		} else {
			rl_Addr.setVisibility(View.VISIBLE);
			textViewAddr.setText(shopDetailBuyData.mail_addr);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			// Closing slide animation; opening the address picker uses the mirrored pair.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.buttonExchange) {
			showNoticeDialog();

		} else if (id == R.id.rl_ChangeAddr) {
			Intent intent = new Intent(this, AddressActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// The address is reloaded from the server; the returned intent is not read.
			new LoadAddressTask().execute();
		}
	}

	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exchange_title);
		// The message tells the user the exchange will cost the item's price in points.
		builder.setMessage("本次兑换将消费" + shopDetailBuyData.ext_price + "积分！");
		builder.setPositiveButton(R.string.exchange_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The confirm dialog closes first; ExchangeTask then shows its own
								// loading dialog while the request runs.
								dialog.dismiss();
								new ExchangeTask().execute();
							}
						});
		builder.setNegativeButton(R.string.exchange_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics services get a resume callback here and a matching pause callback in
		// onPause.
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

	/**
	 * onPreExecute shows a loading dialog and creates an empty response on the UI thread.
	 * doInBackground posts the form and fills that response, and onPostExecute dismisses the
	 * dialog and acts on the status.
	 */
	private class ExchangeTask extends AsyncTask<Object, Void, Void> {
		ExchangeReponse_V1 exchangeReponse_V1;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(ShopExchangeActivity.this);
			progressDialog.show();

			exchangeReponse_V1 = new ExchangeReponse_V1();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The form body is built by plain concatenation with values inserted as-is. It holds
			// the uid from the stored login state, the item id, the user name, the flag, a fixed
			// source tag and the current time in milliseconds.
			String param = "uid=" + Integer.toString(ProfileUtil.get_LoginState(ShopExchangeActivity.this))
					+ "&tid=" + tid
					+ "&username=" + ProfileUtil.get_UserName(ShopExchangeActivity.this)
					+ "&source=yaoyiyao"
					+ "&cflag=" + ProfileUtil.get_Flag(ShopExchangeActivity.this)
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis());

			String response = WAPIUtil.postParam(
					"http://api.shop.example/plugin.php?id=cutv_shake:api_auction_buy_v2", param);
			// Fills the object created in onPreExecute; onPostExecute reads only its status and
			// message.
			WAPIUtil.convertSingleObject(exchangeReponse_V1, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// "ok" toasts success and closes the screen; "no" shows the server's message and stays
			// open. Any other status, including an unparsed reply, only dismisses the loading
			// dialog.
			if (exchangeReponse_V1 != null
					&& "ok".equals(exchangeReponse_V1.status)) {
				CommonUtil.makeToast(ShopExchangeActivity.this,
						"恭喜兑奖成功！");
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			} else if (exchangeReponse_V1 != null
					&& "no".equals(exchangeReponse_V1.status)) {

				CommonUtil.makeToast(ShopExchangeActivity.this,
						exchangeReponse_V1.message);
			}
		}
	}

	/**
	 * Requests the user's addresses with op=get and shows the first one, using the same dialog,
	 * parse and status pattern as ExchangeTask.
	 */
	private class LoadAddressTask extends AsyncTask<Object, Void, Void> {
		AddressResponse addressResponse;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(ShopExchangeActivity.this);
			progressDialog.show();
			addressResponse = new AddressResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String param = "uid="
					+ Integer.toString(ProfileUtil.get_LoginState(ShopExchangeActivity.this))
					+ "&source=yaoyiyao"
					+ "&op=get" + "&time_str="
					+ Long.toString(System.currentTimeMillis());

			String response = WAPIUtil.postParam(
					"http://api.shop.example/plugin.php?id=cutv_shake:api_auction_mail_addr",
					param);
			WAPIUtil.convertSingleObject(addressResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			if (addressResponse != null
					&& "ok".equals(addressResponse.status)) {
				if (addressResponse.data != null
						&& addressResponse.data.length > 0) {
					// Only entry 0 is used, with zone and street joined without a separator. The
					// row is made visible in case initView hid it because the address was empty.
					textViewAddr.setText(addressResponse.data[0].zone
							+ addressResponse.data[0].street);
					rl_Addr.setVisibility(View.VISIBLE);
				}
			} else if (addressResponse != null
					&& "no".equals(addressResponse.status)) {

				CommonUtil.makeToast(ShopExchangeActivity.this,
						addressResponse.message);
			}
		}
	}
}
