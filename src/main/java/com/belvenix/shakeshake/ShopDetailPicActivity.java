/*
 * Shows one image full screen, chosen by the "type" extra. For "shop", the "pic" extra is loaded
 * as a remote image through AsyncImageLoader. For "ugc", it is read as a local path and decoded
 * into bm, bounded by the screen size. Tapping the image closes the screen. onDestroy recycles bm.
 * Any other type leaves the image view as the layout defines it.
 */
package com.belvenix.shakeshake;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.belvenix.base.BaseActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ShopDetailPicActivity extends BaseActivity implements View.OnClickListener {

	ImageView imageViewShow;
	private AsyncImageLoader asyImg;
	private static final String tag="ShopDetailPicActivity";
	String type;
	int screenWidth;
	int screenHeight;
	/**
	 * Set only on the "ugc" path; this activity owns it and recycles it in onDestroy.
	 */
	Bitmap bm=null;
    @Override
	protected int setLayoutId() {
		return R.layout.activity_shop_detail_pic;
	}
    @Override
	protected void initBase() {
    	
    	imageViewShow=(ImageView)findViewById(R.id.imageViewShow);
    	type = getIntent().getStringExtra("type");
    	if("shop".equals(type)){
    		asyImg = new AsyncImageLoader();
    		asyImg.LoadImage(getIntent().getStringExtra("pic"), imageViewShow);
    		imageViewShow.setVisibility(View.VISIBLE);
    		imageViewShow.setOnClickListener(this);
    		
    	}else if("ugc".equals(type)){
    		
    		DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Screen pixel size is passed as the bound for the decoded thumbnail.
			screenWidth=metric.widthPixels;
			screenHeight=metric.heightPixels;
			
			String imagepath=getIntent().getStringExtra("pic");
			
			bm = CommonUtil.getImageThumbnail(imagepath, screenWidth, screenHeight,false);
			
			imageViewShow.setImageBitmap(bm);
			imageViewShow.setVisibility(View.VISIBLE);
			imageViewShow.setOnClickListener(this);
    	}

	}
    

    
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {

		case R.id.imageViewShow:
			finish();
			break;

		}
		NBSEventTraceEngine.onClickEventExit();
	}
    
   	protected void onDestroy() {
   		super.onDestroy();
   		// Guards against a missing bitmap (shop path) and an already recycled one; nulling drops
   		// the reference.
   		if(bm!=null && !bm.isRecycled()){
   			bm.recycle();
   			bm=null;
   		}
       }
}
