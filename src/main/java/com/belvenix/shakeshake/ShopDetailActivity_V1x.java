/*
 * Shows a shorter detail view of one shop item. It reads the "tid" extra, binds the views of its
 * own layout and sends the same item detail request as ShopDetailActivity_V1.
 * GetShopDetailInfoTask builds the response object in onPreExecute and fills it in doInBackground.
 * Its onPostExecute writes the name, score and price when the status is "ok", or toasts the server
 * message when it is "no". The back button is the only click handled.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.response.ShopDetailResponse_V1;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Unlike ShopDetailActivity_V1 there is no loading dialog, countdown or exchange button here.
 */
public class ShopDetailActivity_V1x extends SwipeBackActivity implements View.OnClickListener{
	private AsyncImageLoader asyImg;
	Button buttonleft;
	TextView textViewtitle;
	TextView textViewName;
	TextView textViewScore;
	TextView textViewGetArea;
	TextView textViewPrice;
	TextView JhlNum;
	TextView BzqNum;
	TextView kindNum;
	ImageView imageViewImg;
	
	ShopDetailResponse_V1 shopDetailResponse_V1;
	
	String tid;
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetail_vv);
		tid = getIntent().getStringExtra("tid");
		type = getIntent().getIntExtra("type", 0);
		initView();
		new GetShopDetailInfoTask().execute();
	}
	public void initView(){
		asyImg = new AsyncImageLoader();
	    buttonleft = (Button) findViewById(R.id.buttonleft);
	    buttonleft.setVisibility(View.VISIBLE);
	    buttonleft.setOnClickListener(this);
	    textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_shop_detail);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewScore = (TextView) findViewById(R.id.textViewScore);
		imageViewImg = (ImageView) findViewById(R.id.imageViewpic);
		textViewName = (TextView) findViewById(R.id.textViewName);
		JhlNum = (TextView) findViewById(R.id.JhlNum);
		BzqNum = (TextView) findViewById(R.id.BzqNmber);
		textViewGetArea = (TextView) findViewById(R.id.textViewGetArea);
		kindNum = (TextView) findViewById(R.id.kindNum);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen with the reverse slide animation.
		if(v.getId() == R.id.buttonleft){
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	private class GetShopDetailInfoTask extends AsyncTask<Object, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request so doInBackground has an object to fill.
			shopDetailResponse_V1 = new ShopDetailResponse_V1();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String input = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(ShopDetailActivity_V1x.this) + "&tid="
					+ tid + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			// Same request and parameters as the detail request in ShopDetailActivity_V1.
			String json = WAPIUtil.postParam("http://api.shakeshop.example/plugin.php?id=cutv_shake:api_get_auction_detail_v2", input);
			WAPIUtil.convertSingleObject(shopDetailResponse_V1, json);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// An "ok" reply is expected to carry data, which is read here without a null check;
			// any status other than "ok" or "no" changes nothing.
			if (shopDetailResponse_V1 != null
					&& "ok".equals(shopDetailResponse_V1.status)) {
				textViewName.setText(shopDetailResponse_V1.data.name);
				textViewScore.setText(shopDetailResponse_V1.data.ext_price);
				textViewPrice.setText(shopDetailResponse_V1.data.real_price);
				BzqNum.setText("11111");
				JhlNum.setText("11111");
				textViewGetArea.setText("11111");
				kindNum.setText("11111");
			}else if(shopDetailResponse_V1 != null
					&& "no".equals(shopDetailResponse_V1.status)){
				CommonUtil.makeToast(ShopDetailActivity_V1x.this, shopDetailResponse_V1.message);
			}
		}
	}
}
