/*
 * Shows a two-tab version of the user-space screen, with a ViewPager over UserArticleFragment and
 * UserVideoFragment. It follows the same startup order as the three-tab screen: initView creates
 * the lists, initLineaLayout fills them and attaches the tab listeners, and initViewPager builds
 * the pages. Here both tabs always keep a background. Selecting a page swaps each tab between a
 * selected drawable and an unselected one. Swipes go through MyOnPageChangeListener and taps
 * through TopBarClickListener, and both use the same drawable pairs.
 */
package com.belvenix.shakeshake;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.myfragment.UserArticleFragment;
import com.belvenix.myfragment.UserVideoFragment;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceActivity2 extends FragmentActivity implements
		View.OnClickListener {
	private Button buttonleft;

	private Context context;
	private List<TextView> tv_titleList = null;  
	/**
	 * Index 0 is the article tab and index 1 the video tab, matching the pager positions.
	 */
	private List<LinearLayout> ll_titleList=null;  
	
	
	ViewPager vp_sc;
	LinearLayout ll_sc_title1,ll_sc_title2,ll_sc_title4;
	TextView tv_sc_title1,tv_sc_title2,tv_sc_title4;
	TextView textViewtitle;
	private TextView tv_buttonright;
	Button btn_back;
	private int offset;
	private int currIndex;
	private int bmpW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userspace2);
		context=this;
		initView();
		initLineaLayout();
		// Must run last: it relies on ll_titleList being filled by initLineaLayout for later
		// callbacks.
		initViewPager();
	}
	private void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(this);
		buttonleft.setVisibility(View.VISIBLE);
		tv_buttonright=(TextView) findViewById(R.id.tv_buttonright);
		tv_buttonright.setVisibility(View.VISIBLE);
		tv_titleList = new ArrayList<TextView>();  
		// Created here and filled in initLineaLayout, so initView has to run first.
		ll_titleList=new  ArrayList<LinearLayout>();
		
	}
	
	private void initLineaLayout() {
		ll_sc_title1 = (LinearLayout) this.findViewById(R.id.ll_sc_title1);    
		ll_sc_title2 = (LinearLayout) this.findViewById(R.id.ll_sc_title2);    
		ll_titleList.add(ll_sc_title1);
		ll_titleList.add(ll_sc_title2);
		// The initial look for page 0: tab 0 gets userspace2_hui1 and tab 1 gets userspace2_2.
		// onPageSelected and the tap listener set the same pair for position 0.
		ll_titleList.get(0).setBackgroundResource(R.drawable.userspace2_hui1);
		ll_titleList.get(1).setBackgroundResource(R.drawable.userspace2_2);
		tv_sc_title1 = (TextView) this.findViewById(R.id.tv_sc_title1);
		tv_sc_title2 = (TextView) this.findViewById(R.id.tv_sc_title2);
		tv_titleList.add(tv_sc_title1);
		tv_titleList.add(tv_sc_title2);
		
		// The stored index is the pager position each tab selects.
		ll_sc_title1.setOnClickListener(new TopBarClickListener(0));
		ll_sc_title2.setOnClickListener(new TopBarClickListener(1));
	
	}
	ArrayList<Fragment> fragmentList;
	private void initViewPager() {
		
		vp_sc = (ViewPager) findViewById(R.id.vp_sc);  
		
		fragmentList = new ArrayList<Fragment>();  
		UserArticleFragment userArticleFragment = new UserArticleFragment();
		UserVideoFragment userVideoFragment = new UserVideoFragment();
		// The add order sets page positions, with the article page at 0 and the video page at 1.
		fragmentList.add(userArticleFragment);
		fragmentList.add(userVideoFragment);	
		vp_sc.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		vp_sc.setCurrentItem(0);  
		
		// Registered after the initial setCurrentItem(0), so that first selection gives no
		// callback and relies on the backgrounds set in initLineaLayout.
		vp_sc.setOnPageChangeListener(new MyOnPageChangeListener());  
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
	
		case R.id.buttonleft:
			// Ends the activity and replaces the default exit with a slide animation.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		
		default:
			break;	

		}
		
		
	}
	
	

	/**
	 * Returns pages by index from the shared list, so the page count is always that list's size
	 * (two here).
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {  
		  
	    ArrayList<Fragment> list;  
	  
	    public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {  
	        super(fm);  
	        this.list = list;  
	    }  
	  
	    @Override  
	    public int getCount() {  
	        return list.size();  
	    }  
	  
	    @Override  
	    public Fragment getItem(int arg0) {  
	        return list.get(arg0);  
	    }  
	}  
	
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
        private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量  
  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
  
        /**
         * Each position sets both tabs at once. Position 1 uses userspace2_1 and userspace2_hui2,
         * and any position other than 0 or 1 leaves the backgrounds as they are.
         */
        @Override  
        public void onPageSelected(int position) {  
            // swap the two tab backgrounds to mark the selected page
            if (position == 0) {
                	     ll_titleList.get(0).setBackgroundResource(R.drawable.userspace2_hui1);
                      ll_titleList.get(1).setBackgroundResource(R.drawable.userspace2_2);
                    	     
                    	     }
               else if (position == 1) {
                	     ll_titleList.get(0).setBackgroundResource(R.drawable.userspace2_1);
                	   ll_titleList.get(1).setBackgroundResource(R.drawable.userspace2_hui2);
                          }
           
        }  
    }  
	
	

/**
 * An inner class, so it can use the activity's pager and tab list.
 */
class TopBarClickListener implements View.OnClickListener {  
	
    private  int index = 0;  
    public TopBarClickListener(int i) {  
        index = i;  
    }  
  
    @Override  
    public void onClick(View v) {  
       
        // Moving the pager may also trigger onPageSelected; the updates below apply the same
        // drawable pair, so the result is the same either way.
        vp_sc.setCurrentItem(index);  
        	if (index == 0) {
                	  ll_titleList.get(0).setBackgroundResource(R.drawable.userspace2_hui1);
                	   ll_titleList.get(1).setBackgroundResource(R.drawable.userspace2_2);
                      }
                    else if (index == 1)
                    {
                    	   ll_titleList.get(0).setBackgroundResource(R.drawable.userspace2_1);
                    	   ll_titleList.get(1).setBackgroundResource(R.drawable.userspace2_hui2);
                    }
    }  
}  

}
