/*
 * Shows a group-buy order form for one product. onCreate reads the product details from the
 * launching intent, then GetGrouponBuyInfoTask fetches the user's delivery address and points
 * balance; on success it fills the views from both sources and reveals the form. The quantity
 * field, the points field and the +/- buttons all update the shared fields curBuyNum, decScore and
 * curTempDec, and each change recomputes the total through ChangePrice. The buy button asks for
 * confirmation, then BuyInfoTask posts an order built from those shared fields. Returning from the
 * address editor fetches the address data again.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.GrouponAddrScoreRespon;
import com.belvenix.response.GrouponBuyResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class GrouponBuyActivity extends SwipeBackActivity implements View.OnClickListener {

	private static final String tag = "GrouponBuyActivity";
	Button buttonleft;
	TextView textviewtitle;
	ScrollView scrollView;
	
	TextView textViewName;
	TextView textViewMobil;
	TextView textViewAddr;
	TextView textViewChangeAddr;	
	
	ImageView imageViewPic;
	TextView textViewTitle;
	TextView textViewSpec;
	TextView textViewArr;
	
	TextView textViewMaxBuy;
	
	Button buttonDec;
	EditText editTextCount;
	Button buttonAdd;
	
	TextView textViewSendMode;
	
	EditText editTextUseScore;
	TextView textViewMaxUseScore;
	
	TextView textViewDecPrice;
	TextView textViewBuyCount;
	TextView textViewBuyPrice;
	Button buttonBuy;

	/**
	 * Taken from the "groupID" extra and sent as groupid when ordering.
	 */
	String groupID;
	
	Intent intentArr;
	/**
	 * Taken from the "type" extra, default 2; sent as store_id in both requests and handed on to
	 * GrouponMyActivity.
	 */
	int type;
	
	/**
	 * Replaced with a fresh instance by every GetGrouponBuyInfoTask; the points watcher reads
	 * credits and ratio from whichever instance was fetched last.
	 */
	GrouponAddrScoreRespon grouponAddrScoreRespon;
	
	/**
	 * Spec and SpecID come from the "Spec" and "SpecID" extras and are only sent with the order;
	 * the lowercase "spec" extra shown in textViewArr is a separate value.
	 */
	String Spec;
	String SpecID;
	
	private AsyncImageLoader asyImg;
	
	/**
	 * Per-order points cap from the "credits" extra; the points field is clamped to the smaller of
	 * this and the user's balance.
	 */
	int MaxUseScore;
	/**
	 * Points accepted after clamping; shown in the confirmation dialog and sent as credits.
	 */
	long decScore = 0;
	int REQUEST_CODE = 1;
	/**
	 * Stock from the "storecount" extra; quantity never goes above it through the watcher or the +
	 * button.
	 */
	int storecount;
	/**
	 * Purchase limit from the "maxbuy" extra; 0 means no limit, so only storecount caps the
	 * quantity.
	 */
	int MaxBuyNum;
	
	long curBuyNum;
	/**
	 * Money deducted for the entered points (points divided by ratio), subtracted from the total
	 * in ChangePrice.
	 */
	private float curTempDec;
	
	RelativeLayout rl_ItemAddr;
	RelativeLayout rl_ItemArr;
	RelativeLayout rl_ItemMode;
	RelativeLayout rl_ItemBuy;
	
	ImageView imageViewDivider1;
	ImageView imageViewDivider2;
	ImageView imageViewDivider3;
	TextView textViewAddrTips;

	TextView.OnEditorActionListener onEditorActionListenerBuyNum = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			// Only the Done key is handled. An empty field is reset to 1, because the watcher
			// ignores empty text and would otherwise keep the last quantity. Returning false
			// leaves the key to the default handling.
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				if(v.getText().length() == 0)
				{
					curBuyNum = 1;					
					editTextCount.setText(""+curBuyNum);
					
					ChangePrice();
				}
			}
			
			return false;
		}
	};
	
	TextView.OnEditorActionListener onEditorActionListenerUseScore = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				// The watcher has already zeroed curTempDec for empty text, so this only refreshes
				// the total.
				if(v.getText().length() == 0)
				{				
					ChangePrice();
				}
			}
			
			return false;
		}
	};
	
	TextWatcher textWatcherBuyNum = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Empty text leaves curBuyNum at its previous value until Done resets it.
			if(s.length() > 0)
			{
				curBuyNum = Long.valueOf(s.toString());
				String storeString = new String(storecount + "");
				// The digit-count check also catches input with leading zeros. For example, with
				// storecount 50, "60" and "007" both go to the else branch and become 50.
				if(curBuyNum <= storecount && s.length() <= storeString.length())
				{
					if(curBuyNum <= 0)
					{
						curBuyNum = 1;
						// setText fires this watcher again with "1", which passes every check, so
						// the recursion stops after one pass.
						editTextCount.setText(""+curBuyNum);
					}
					else if(MaxBuyNum != 0)
					{
						String string = new String(MaxBuyNum + "");
						// For example, with MaxBuyNum 5, typing "8" is replaced by 5.
						if(curBuyNum > MaxBuyNum || s.length() > string.length())
						{
							curBuyNum = MaxBuyNum;
							editTextCount.setText(""+curBuyNum);
						}
					}					
					
					ChangePrice();					
				}
				else
				{
					curBuyNum = storecount;
					editTextCount.setText(""+curBuyNum);
					
					ChangePrice();
				}
					
				
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	TextWatcher textWatcherUseScore = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			int curMaxEnter;
			int curScore;
			// The balance is parsed from the string in the last fetched response, so the form must
			// have loaded before points are typed.
			curScore = Integer.valueOf(grouponAddrScoreRespon.data.credits);
			// The cap is the smaller of the per-order limit and the balance. For example, a limit
			// of 200 with a balance of 150 gives 150.
			if(curScore >= MaxUseScore)
			{
				curMaxEnter = MaxUseScore;
			}
			else
			{
				curMaxEnter = curScore;
			}
			
			if(s.length() > 0)
			{
				long curUseScore;
				curUseScore = Long.valueOf(s.toString());
				String strTemp = new String(curMaxEnter + "");
				// Typing 300 with a cap of 150 rewrites the field to "150", which re-enters this
				// watcher and passes the check.
				if(curUseScore > curMaxEnter || s.length() > strTemp.length())
				{
					curUseScore = curMaxEnter;
					editTextUseScore.setText("" + curUseScore);
				}
				
				decScore = curUseScore;
				
				// When ratio is 0, curTempDec and the label keep their previous state.
				if(grouponAddrScoreRespon.data.ratio != 0)
				{
					// For example, 150 points with ratio 100 gives 1.5, shown as "-¥1.50".
					curTempDec = (float)curUseScore/grouponAddrScoreRespon.data.ratio;
					String strFormat = String.format("-¥%.2f", curTempDec);
					textViewDecPrice.setText(strFormat);
					textViewDecPrice.setVisibility(View.VISIBLE);
				}
				
				ChangePrice();
			}
			else
			{
				decScore = 0;
				curTempDec = 0;
				textViewDecPrice.setVisibility(View.GONE);
				
				ChangePrice();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouponbuy);
		
		// The intent is kept because onPostExecute later reads the display extras from it.
		intentArr = getIntent();
		groupID = intentArr.getStringExtra("groupID");
		Spec = intentArr.getStringExtra("Spec");
		SpecID = intentArr.getStringExtra("SpecID");
		type = intentArr.getIntExtra("type", 2);
		
		initView();
		
		// true lets a missing address open the address editor right away.
		new GetGrouponBuyInfoTask().execute(true);
	}
	
	public void initView()
	{
		asyImg = new AsyncImageLoader();
		 // 设置界面顶部标题
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textviewtitle = (TextView) findViewById(R.id.textviewtitle);
		textviewtitle.setText(R.string.title_activity_grouponbuy);		
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Hidden until the first response calls setAddrVisibility.
		scrollView.setVisibility(View.INVISIBLE);
		
		textViewName = (TextView)findViewById(R.id.textViewName);
		textViewMobil = (TextView)findViewById(R.id.textViewMobil);
		textViewAddr = (TextView)findViewById(R.id.textViewAddr);

		textViewChangeAddr = (TextView)findViewById(R.id.textViewChangeAddr);
		textViewChangeAddr.setPaintFlags(textViewChangeAddr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); 
		textViewChangeAddr.setOnClickListener(this);
		
		imageViewPic = (ImageView)findViewById(R.id.imageViewPic);
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);

		textViewSpec = (TextView)findViewById(R.id.textViewSpec);;
		textViewArr = (TextView)findViewById(R.id.textViewArr);
		textViewMaxBuy = (TextView)findViewById(R.id.textViewMaxBuy);
		
		buttonDec = (Button)findViewById(R.id.buttonDec);
		buttonDec.setOnClickListener(this);
		buttonAdd = (Button)findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(this);
		
		editTextCount = (EditText)findViewById(R.id.editTextCount);
		// The text is set before the watcher is attached. If the watcher were already attached, it
		// would call ChangePrice while textViewSpec is still empty, and Float.valueOf would throw.
		curBuyNum = 1;
		editTextCount.setText(curBuyNum + "");
		editTextCount.addTextChangedListener(textWatcherBuyNum);
		editTextCount.setOnEditorActionListener(onEditorActionListenerBuyNum);
		
		
		textViewSendMode = (TextView)findViewById(R.id.textViewSendMode);
		
		textViewMaxUseScore = (TextView)findViewById(R.id.textViewMaxUseScore);
		editTextUseScore = (EditText)findViewById(R.id.editTextUseScore);
		editTextUseScore.addTextChangedListener(textWatcherUseScore);
		editTextUseScore.setOnEditorActionListener(onEditorActionListenerUseScore);
		
		textViewDecPrice = (TextView)findViewById(R.id.textViewDecPrice);
		textViewDecPrice.setVisibility(View.GONE);
		
		textViewBuyCount = (TextView)findViewById(R.id.textViewBuyCount);
		textViewBuyPrice = (TextView)findViewById(R.id.textViewBuyPrice);
		buttonBuy = (Button)findViewById(R.id.buttonBuy);
		buttonBuy.setOnClickListener(this);
		
		rl_ItemAddr = (RelativeLayout)findViewById(R.id.rl_ItemAddr);
		rl_ItemArr  = (RelativeLayout)findViewById(R.id.rl_ItemArr);
		rl_ItemMode = (RelativeLayout)findViewById(R.id.rl_ItemMode);
		rl_ItemBuy = (RelativeLayout)findViewById(R.id.rl_ItemBuy);
		
		imageViewDivider1 = (ImageView)findViewById(R.id.imageViewDivider1);
		imageViewDivider2 = (ImageView)findViewById(R.id.imageViewDivider2);
		imageViewDivider3 = (ImageView)findViewById(R.id.imageViewDivider3);
		textViewAddrTips = (TextView)findViewById(R.id.textViewAddrTips);
	}
	
	/**
	 * Total = curBuyNum × the price text in textViewSpec − curTempDec. For example, "12.50" × 3 −
	 * 1.5 shows "¥36.00". The price text must parse as a float, so this may run only after the
	 * fetch has filled textViewSpec.
	 */
	public void ChangePrice()
	{
		textViewBuyCount.setText("共"+curBuyNum+"件商品  合计：");
		String price = textViewSpec.getText().toString();
		String decPrice = editTextUseScore.getText().toString();
		
		float fPrice = Float.valueOf(price);
		float fTotalPrice = curBuyNum*fPrice;
		
		if(textViewDecPrice.getVisibility() == View.VISIBLE && decPrice.length() > 0)
		{
			float fDecPrice = Float.valueOf(decPrice);
		}
		
		textViewBuyPrice.setText(String.format("¥%.2f", fTotalPrice-curTempDec));
	}

	/**
	 * rl_ItemAddr and the scroll view are always shown. false makes the address details and the
	 * rest of the form INVISIBLE, which keeps their layout space.
	 */
	public void setAddrVisibility(boolean bol)
	{
		int i;
		if(bol)
			i = View.VISIBLE;
		else
			i = View.INVISIBLE;
		
		rl_ItemAddr.setVisibility(View.VISIBLE);
		
		textViewName.setVisibility(i);
		textViewMobil.setVisibility(i);
		textViewAddr.setVisibility(i);
		
		imageViewDivider1.setVisibility(i);
		textViewAddrTips.setVisibility(i);
		
		rl_ItemArr.setVisibility(i);
		imageViewDivider2.setVisibility(i);
		rl_ItemMode.setVisibility(i);
		imageViewDivider3.setVisibility(i);
		rl_ItemBuy.setVisibility(i);
		
		scrollView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Refetching with false means a still-missing address shows a toast instead of reopening
		// the editor again.
		if(requestCode == REQUEST_CODE)
		{
			//请求地址信息等等
			new GetGrouponBuyInfoTask().execute(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.buttonleft:
			{
				this.finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			}
			break;
			case R.id.textViewChangeAddr:
			{
				Intent intent = new Intent(this,AddressActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent,REQUEST_CODE);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
			break;
			case R.id.buttonDec:
			{
				// The quantity never goes below 1. setText also runs the watcher, which
				// recalculates as well.
				curBuyNum--;
				if(curBuyNum <= 0)
				{
					curBuyNum = 1;
				}
				editTextCount.setText(""+curBuyNum);
				
				ChangePrice();
			}
			break;
			case R.id.buttonAdd:
			{
				// With a limit, the cap is the smaller of MaxBuyNum and storecount. For example, a
				// limit of 5 with 3 in stock stops at 3.
				if(MaxBuyNum != 0)
				{
					curBuyNum++;
					if(curBuyNum > Math.min(MaxBuyNum, storecount))
					{
						curBuyNum = Math.min(MaxBuyNum, storecount);
					}
					editTextCount.setText(""+curBuyNum);
				}
				else
				{
					curBuyNum++;
					if(curBuyNum > storecount)
					{
						curBuyNum = storecount;
					}
					editTextCount.setText(""+curBuyNum);
				}
				
				ChangePrice();
			}
			break;
			case R.id.buttonBuy:
			{
				// The order is placed only after the user confirms in the dialog.
				showNoticeDialog();
			}
			break;
		}
		
	}


	private void showNoticeDialog(){
		// 构造对话框
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.buy_title);
		builder.setMessage("本次购买将抵扣"+decScore+"积分！");
		
		builder.setPositiveButton(R.string.exchange_yes, new DialogInterface.OnClickListener() {						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();								
								// The order request runs from the dialog's positive button, using
								// the quantity and points at that moment.
								new BuyInfoTask().execute();
							}
		});
		
		builder.setNegativeButton(R.string.exchange_no, new DialogInterface.OnClickListener() {			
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
		
		// Lifecycle events are forwarded to both StatService classes, and onPause mirrors this.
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
		
		// Releases the toast held by CommonUtil when the activity is destroyed.
		CommonUtil.freeToast();
	}




	/**
	 * Fetches the address and points balance. Its single Boolean parameter decides whether an
	 * "addressfail" reply opens the address editor.
	 */
	private class GetGrouponBuyInfoTask extends AsyncTask<Object, Void, Void>{

		Dialog progressDialog = null;
		boolean bShowAddr = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The shared response is replaced before the request, so the points watcher never
			// reads data from an earlier fetch.
			grouponAddrScoreRespon = new GrouponAddrScoreRespon();
			
			progressDialog = LoadingDialog.createLoadingDialog(GrouponBuyActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] must be a Boolean, or this cast throws.
			bShowAddr = (Boolean)params[0];
			
			// uid comes from ProfileUtil.get_LoginState.
			String input = "&store_id=" + type + "&action=getaddressandcredids&device=android&uid=" + Integer.toString(ProfileUtil.get_LoginState(GrouponBuyActivity.this));					
			String json = WAPIUtil.postParam("http://groupbuy.example/groupbuy/plugin.php?app=cutv_groupbuy", input);
			// convertSingleObject fills the response object in place from the returned JSON.
			WAPIUtil.convertSingleObject(grouponAddrScoreRespon, json);			
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog != null)
				progressDialog.dismiss();

			// An "ok" status with null data changes nothing, so the form stays hidden.
			if(grouponAddrScoreRespon != null && "ok".equals(grouponAddrScoreRespon.status))
			{
				if(grouponAddrScoreRespon.data != null)
				{
					textViewName.setText("收货人："+grouponAddrScoreRespon.data.realname);
					textViewMobil.setText("电话："+grouponAddrScoreRespon.data.mobile);
					textViewAddr.setText(grouponAddrScoreRespon.data.address_zone+grouponAddrScoreRespon.data.address_street);
				
					String imgurl = intentArr.getStringExtra("imgurl");
					if(imgurl != null)
					{
						asyImg.LoadImage(imgurl, imageViewPic);
					}
					textViewTitle.setText(intentArr.getStringExtra("name"));

					textViewSpec.setText(intentArr.getStringExtra("price"));
					String spec = intentArr.getStringExtra("spec");
					if(spec != null)
					{
						textViewArr.setText(spec);
						textViewArr.setVisibility(View.VISIBLE);
					}
					else
						textViewArr.setVisibility(View.GONE);
					
					// The "storecount", "maxbuy" and "credits" extras must be integer strings, or
					// Integer.valueOf throws.
					storecount = Integer.valueOf(intentArr.getStringExtra("storecount"));
					MaxBuyNum = Integer.valueOf(intentArr.getStringExtra("maxbuy"));
					
					if(MaxBuyNum == 0)
						textViewMaxBuy.setText("不限购,库存" + storecount + "件");
					else
						textViewMaxBuy.setText("(最多限购"+MaxBuyNum+ "件)");
					
					textViewSendMode.setText(intentArr.getStringExtra("sendmode"));									
					MaxUseScore = Integer.valueOf(intentArr.getStringExtra("credits"));

					textViewMaxUseScore.setText("最多抵扣"+MaxUseScore+"积分\n(可用"+grouponAddrScoreRespon.data.credits+"积分)");
				
					// Runs after textViewSpec holds the price, so the total can be parsed.
					ChangePrice();
				
					setAddrVisibility(true);
				}
			}
			else if(grouponAddrScoreRespon != null && "no".equals(grouponAddrScoreRespon.status))
			{
				// When the address is missing, the form details are hidden, the server message is
				// shown, and the editor opens only on the first fetch.
				if(grouponAddrScoreRespon.address != null && "addressfail".equals(grouponAddrScoreRespon.address))
				{
					setAddrVisibility(false);
					
					CommonUtil.makeToast(GrouponBuyActivity.this, grouponAddrScoreRespon.message);
					
					if(bShowAddr)
					{
						//进入地址编辑界面
						Intent intent = new Intent(GrouponBuyActivity.this,AddressActivity.class);
						intent.putExtra("type", 1);
						startActivityForResult(intent,REQUEST_CODE);
						overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
					}
				}
				else
				{
					CommonUtil.makeToast(GrouponBuyActivity.this, grouponAddrScoreRespon.message);
				}
			}
		}	
	}
	
	/**
	 * Places the order. The background thread reads the activity's shared purchase fields when the
	 * request is built.
	 */
	private class BuyInfoTask extends AsyncTask<Object, Void, Void>{

		Dialog progressDialog = null;
		GrouponBuyResponse grouponBuyResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			grouponBuyResponse = new GrouponBuyResponse();
			
			progressDialog = LoadingDialog.createLoadingDialog(GrouponBuyActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			
			// The quantity is sent as both qty and quantity, and decScore is sent as credits.
			String input = "&store_id=" + type + 
					"&action=ordersbuy&device=android&groupid=" + groupID +
					"&uid=" + Integer.toString(ProfileUtil.get_LoginState(GrouponBuyActivity.this)) +
					"&spec_id=" + SpecID + "&spec=" + Spec + "&qty=" + curBuyNum +
					"&quantity=" + curBuyNum + "&credits=" +decScore;
			String json = WAPIUtil.postParam("http://groupbuy.example/groupbuy/plugin.php?app=cutv_groupbuy", input);
			WAPIUtil.convertSingleObject(grouponBuyResponse, json);			
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog != null)
				progressDialog.dismiss();

			if(grouponBuyResponse != null && "ok".equals(grouponBuyResponse.status))
			{
				if(grouponBuyResponse.data != null)
				{
					// An is_payment of 1 opens the payment page at payment_url, and 0 shows the
					// message. In either case, and for any other value, the order number is
					// logged, the message is shown and the activity finishes.
					if(grouponBuyResponse.data.is_payment == 1)
					{
						Intent intent = new Intent(GrouponBuyActivity.this,YeePayWebViewActivity.class);
						intent.putExtra("payment_url", grouponBuyResponse.data.payment_url);
						startActivity(intent);
						
						overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
					}
					else if(grouponBuyResponse.data.is_payment == 0)
					{
						CommonUtil.makeToast(GrouponBuyActivity.this, grouponBuyResponse.message);
					}
					Log.e(tag, "订单号："+grouponBuyResponse.data.order_no);
					CommonUtil.makeToast(GrouponBuyActivity.this, grouponBuyResponse.message);
					finish();
				}	
			}
			else if(grouponBuyResponse != null && "no".equals(grouponBuyResponse.status))
			{
				CommonUtil.makeToast(GrouponBuyActivity.this, grouponBuyResponse.message);
				
				// Error code "0001" sends the user to the orders screen for the same store type
				// and closes this form; other "no" replies only show the message.
				if(grouponBuyResponse.data != null && "0001".equals(grouponBuyResponse.data.error_code))
				{
					//进入我的订单页面
					Intent intent = new Intent(GrouponBuyActivity.this,GrouponMyActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					
					GrouponBuyActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
			}
		}	
	}	
}
