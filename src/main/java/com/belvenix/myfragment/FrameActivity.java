/*
 * Hosts a five-tab bottom bar that swaps fragments inside one container. initView creates one
 * instance of each fragment and wires the five image buttons, onClick maps each button to
 * switchFragment, and switchFragment builds a transaction that shows the chosen fragment, hides or
 * removes the previous one, and calls changeBottomBtn to light the matching button. The fields
 * curTime and oldFragment hold the shared switching state, so initView must run before any switch.
 * Back presses need a double press to exit, and lifecycle callbacks forward pause, resume and
 * destroy to the statistics and push libraries.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.android.tpush.XGPushManager;

public class FrameActivity extends FragmentActivity implements View.OnClickListener{
	public String tag="FrameActivity";
	
	ImageView imageViewbb1,imageViewbb2,imageViewbb3,imageViewbb4,imageViewbb5;
	FrameLayout container;
	/**
	 * Time of the last accepted switch; it is boxed and set only in initView, so calling
	 * switchFragment earlier would fail when it is unboxed.
	 */
	Long curTime;
	/**
	 * oldFragment is the fragment most recently passed to a successful switch; it stays null until
	 * the first switch because onCreate adds the news tab directly.
	 */
	Fragment oldFragment=null,curFragment=null;
	MediaFragment homePageFragment;
	NewsFragment newsFragment;
	HuDongFragment huDongFragment;
	ShakeFragment shakeFragment;
	ServiceFragment serviceFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
        
        setTranslucentStatus(FrameActivity.this);
        
        initView();
        // On a fresh start the news tab is added directly; on a restore, initView has just built a
        // new, unattached newsFragment, so the check passes and replace puts it in the container.
        if (savedInstanceState==null) {
        	getSupportFragmentManager().beginTransaction().add(R.id.container, newsFragment).commit();
		}else {
			if(newsFragment!=null&&!newsFragment.isAdded())	{
				getSupportFragmentManager().beginTransaction().replace(R.id.container, newsFragment).commit();
			}
		}
        
	}

	
	/**
	 * Tints the status bar with the theme colour; it is static so other activities can share it.
	 */
	public static void setTranslucentStatus(Activity context) {
		
		SystemBarTintManager tintManager = new SystemBarTintManager(context);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setTintResource(R.color.theme_color);
        
	}
	
	public void initView(){
		// Starting the timer here means switchFragment ignores taps in the first 300 ms after
		// creation.
		curTime=System.currentTimeMillis();
		homePageFragment=new MediaFragment();
		newsFragment=new NewsFragment();
		huDongFragment=new HuDongFragment();
		shakeFragment=new ShakeFragment();
		serviceFragment=new ServiceFragment();
		
		container= (FrameLayout) findViewById(R.id.container);
		// Clicks on the container reach onClick but match no case, so they do nothing.
		container.setOnClickListener(this);
		imageViewbb1= (ImageView) findViewById(R.id.imageViewbb1);
		imageViewbb1.setOnClickListener(this);
		imageViewbb2= (ImageView) findViewById(R.id.imageViewbb2);
		imageViewbb2.setOnClickListener(this);
		imageViewbb3= (ImageView) findViewById(R.id.imageViewbb3);
		imageViewbb3.setOnClickListener(this);
		imageViewbb4= (ImageView) findViewById(R.id.imageViewbb4);
		imageViewbb4.setOnClickListener(this);
		imageViewbb5= (ImageView) findViewById(R.id.imageViewbb5);
		imageViewbb5.setOnClickListener(this);
		
		// When the flag is set, only the first button is given its on image; the other four keep
		// whatever the layout assigned.
		if(!CommonUtil.bYaoYiYao){
			imageViewbb1.setImageResource(R.drawable.bb_news_on);
			imageViewbb2.setImageResource(R.drawable.bb_tv_off);
			imageViewbb3.setImageResource(R.drawable.bb_shake_off);
			imageViewbb4.setImageResource(R.drawable.bb_city_off);
			imageViewbb5.setImageResource(R.drawable.bb_service_off);
		}else{
			imageViewbb1.setImageResource(R.drawable.bb_news_on);
		}
		
	
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageViewbb1:{
				switchFragment(newsFragment);
				break;
			}case R.id.imageViewbb2:{
				switchFragment(homePageFragment);
				break;
			}case R.id.imageViewbb3:{
				switchFragment(shakeFragment);
				break;
			}case R.id.imageViewbb4:{
				switchFragment(huDongFragment);
				break;
			}case R.id.imageViewbb5:{
				switchFragment(serviceFragment);
				break;
			}
		}
	}
	
	/**
	 * Shows the fragment behind the second button, not the news tab.
	 */
	public void backHomePage(){
		switchFragment(homePageFragment);
	}
	
	/**
	 * Shows the news tab, which is what the first button selects.
	 */
	public void startTVFragment(){
		switchFragment(newsFragment);
	}
	
	public boolean switchFragment(Fragment fragment) {
		boolean bSwitch=false;
		// ignore taps that come less than 300 ms after the last switch
		if(System.currentTimeMillis()-curTime<300){
			return bSwitch;
		}else{
			// The timer is reset before the null and same-class checks, so even a rejected tap
			// starts a new 300 ms window.
			curTime=System.currentTimeMillis();
		}
		if (null != fragment) {
			// Tapping the tab already shown is a no-op that returns false.
			if(oldFragment!=null&&oldFragment.getClass()==fragment.getClass()){
				return bSwitch;
			}
			
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction =manager.beginTransaction();
			if (fragment instanceof MediaFragment) {
				if (!fragment.isAdded() )
					transaction.add(R.id.container, fragment);
				transaction.show(fragment);
				// A previous fragment is removed only if it is some class other than the five tab
				// types; otherwise, including when none was shown yet, the other four tabs are
				// hidden so they keep their state for later.
				if (oldFragment!=null&&oldFragment.getClass()!=NewsFragment.class
						&&oldFragment.getClass()!=HuDongFragment.class&&oldFragment.getClass()!=ShakeFragment.class
						&&oldFragment.getClass()!=ServiceFragment.class){
					transaction.remove(oldFragment);
				}else{
					transaction.hide(newsFragment);
					transaction.hide(huDongFragment);
					transaction.hide(shakeFragment);
					transaction.hide(serviceFragment);
				}
			} else if (fragment instanceof NewsFragment) {
				if (!fragment.isAdded()){
					transaction.add(R.id.container, fragment);
				}
				transaction.show(fragment);
				if(oldFragment!=null&&(oldFragment.getClass()!=MediaFragment.class
						&&oldFragment.getClass()!=HuDongFragment.class&&
						oldFragment.getClass()!=ShakeFragment.class&&oldFragment.getClass()!=ServiceFragment.class))
					transaction.remove(oldFragment);
				else{
					transaction.hide(homePageFragment);
					transaction.hide(huDongFragment);
					transaction.hide(shakeFragment);
					transaction.hide(serviceFragment);
				}
			}else if (fragment instanceof HuDongFragment) {
				if (!fragment.isAdded()){
					transaction.add(R.id.container, fragment);
				}
				transaction.show(fragment);
				if (oldFragment!=null&&oldFragment.getClass()!=MediaFragment.class&&oldFragment.getClass()!=NewsFragment.class
						&&oldFragment.getClass()!=ShakeFragment.class&&oldFragment.getClass()!=ServiceFragment.class){
					transaction.remove(oldFragment);
				}else{
					transaction.hide(homePageFragment);
					transaction.hide(newsFragment);
					transaction.hide(shakeFragment);
					transaction.hide(serviceFragment);
				}
			}	else if (fragment instanceof ShakeFragment) {
				if (!fragment.isAdded()){
					transaction.add(R.id.container, fragment);
				}
				transaction.show(fragment);
				if (oldFragment!=null&&oldFragment.getClass()!=MediaFragment.class&&oldFragment.getClass()!=NewsFragment.class
						&&oldFragment.getClass()!=HuDongFragment.class&&oldFragment.getClass()!=ServiceFragment.class){
					transaction.remove(oldFragment);
				}else{
					transaction.hide(homePageFragment);
					transaction.hide(newsFragment);
					transaction.hide(huDongFragment);
					transaction.hide(serviceFragment);
				}
			}	else if (fragment instanceof ServiceFragment) {
				if (!fragment.isAdded()){
					transaction.add(R.id.container, fragment);
				}
				transaction.show(fragment);
				if (oldFragment!=null&&oldFragment.getClass()!=MediaFragment.class&&oldFragment.getClass()!=NewsFragment.class
						&&oldFragment.getClass()!=HuDongFragment.class&&oldFragment.getClass()!=ShakeFragment.class){
					transaction.remove(oldFragment);
				}else{
					transaction.hide(homePageFragment);
					transaction.hide(newsFragment);
					transaction.hide(huDongFragment);
					transaction.hide(shakeFragment);
				}
			}	
			// If the argument is none of the five types, no branch runs, yet it still becomes
			// oldFragment, every button turns off and true is returned.
			oldFragment = fragment;
			changeBottomBtn(fragment);
			// Commit is scheduled, not immediate, so oldFragment and the button images change
			// before the fragments visibly swap.
			transaction.commit();
			bSwitch=true;
			
		}
		return bSwitch;
	}
	
	/**
	 * Every button is set on or off each time, so at most one is lit, and none is lit for an
	 * unknown fragment type.
	 */
	public void changeBottomBtn(Fragment fragment) {
		if (fragment instanceof MediaFragment) {
			imageViewbb2.setImageResource(R.drawable.bb_tv_on);
		}else{
			imageViewbb2.setImageResource(R.drawable.bb_tv_off);
		}
		if (fragment instanceof NewsFragment) {
			imageViewbb1.setImageResource(R.drawable.bb_news_on);
		}else{
			imageViewbb1.setImageResource(R.drawable.bb_news_off);
		}
		if (fragment instanceof HuDongFragment) {
			imageViewbb4.setImageResource(R.drawable.bb_city_on);
		}else{
			imageViewbb4.setImageResource(R.drawable.bb_city_off);
		}
		if (fragment instanceof ShakeFragment) {
			imageViewbb3.setImageResource(R.drawable.bb_shake_on);
		}else{
			imageViewbb3.setImageResource(R.drawable.bb_shake_off);
		}if (fragment instanceof ServiceFragment) {
			imageViewbb5.setImageResource(R.drawable.bb_service_on);
		}else{
			imageViewbb5.setImageResource(R.drawable.bb_service_off);
		}
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bKeyDown=false;
		// a second back press within 2 seconds exits
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) { 
			bKeyDown=true;
			// Example: a press at 5000 ms stores that time and shows the prompt; a press at 6500
			// ms is 1500 ms later, under 2000, so the activity finishes. The timestamp lives in
			// CommonUtil, so it is shared across the app.
			if(System.currentTimeMillis()-CommonUtil.lTimeMill<2000){
				finish();
			}else{
				CommonUtil.lTimeMill=System.currentTimeMillis();
				CommonUtil.makeToast(this, "再按一次退出"+getString(R.string.app_name)+"！");
			}
		}else{
		  bKeyDown=super.dispatchKeyEvent(event);
		}
		return bKeyDown;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared toast and unregisters from push when the activity is destroyed.
		CommonUtil.freeToast();
		XGPushManager.unregisterPush(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both statistics libraries get the pause, paired with the resume calls below.
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

}
