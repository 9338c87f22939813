/*
 * Shows a user-space screen with three tappable tabs over a ViewPager that pages through three
 * fragments: UserArticleFragment, UserVideoFragment and BaoLiaoFragment. onCreate runs initView,
 * initLineaLayout and initViewPager in that order, because the tab lists created in initView are
 * filled in initLineaLayout. The shared ll_titleList holds the tab containers, and list index i
 * matches pager page i. Swiping updates the tab highlight through MyOnPageChangeListener, and
 * tapping a tab does so through TopBarClickListener. Both paint the chosen tab with its own
 * drawable and clear the other two.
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

import com.belvenix.myfragment.BaoLiaoFragment;
import com.belvenix.myfragment.UserArticleFragment;
import com.belvenix.myfragment.UserVideoFragment;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceActivity extends FragmentActivity implements
		View.OnClickListener {
	private Button buttonleft;

	private Context context;
	/**
	 * Filled in tab order, so index 0, 1 and 2 line up with the pager pages of the same position.
	 */
	private List<TextView> tv_titleList = null;  
	private List<LinearLayout> ll_titleList=null;  
	
	
	ViewPager vp_sc;
	LinearLayout ll_sc_title1,ll_sc_title2,ll_sc_title4;
	private LinearLayout ll_sc_title3;
	TextView tv_sc_title1,tv_sc_title2,tv_sc_title4;
	private TextView tv_sc_title3;
	TextView textViewtitle;
	private TextView tv_buttonright;
	Button btn_back;
	private int offset;
	private int currIndex;
	private int bmpW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userspace);
		context=this;
		// The order matters: initLineaLayout adds to the lists that initView creates, so swapping
		// these calls would throw a NullPointerException.
		initView();
		initLineaLayout();
		initViewPager();
	}
	private void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		// Clicks on this button go to the activity's own onClick, which handles it by its id.
		buttonleft.setOnClickListener(this);
		buttonleft.setVisibility(View.VISIBLE);
		tv_buttonright=(TextView) findViewById(R.id.tv_buttonright);
		tv_buttonright.setVisibility(View.VISIBLE);
		tv_titleList = new ArrayList<TextView>();  
		ll_titleList=new  ArrayList<LinearLayout>();
		
	}
	
	private void initLineaLayout() {
		ll_sc_title1 = (LinearLayout) this.findViewById(R.id.ll_sc_title1);    
		ll_sc_title2 = (LinearLayout) this.findViewById(R.id.ll_sc_title2);    
		ll_sc_title3 = (LinearLayout) this.findViewById(R.id.ll_sc_title3);
		ll_titleList.add(ll_sc_title1);
		ll_titleList.add(ll_sc_title2);
		ll_titleList.add(ll_sc_title3);
		// Page 0 is shown first, but the page listener is not registered yet when page 0 is set,
		// so the first tab has to be highlighted by hand here.
		ll_titleList.get(0).setBackgroundResource(R.drawable.userspace1);
		tv_sc_title1 = (TextView) this.findViewById(R.id.tv_sc_title1);
		tv_sc_title2 = (TextView) this.findViewById(R.id.tv_sc_title2);
		tv_sc_title3 = (TextView) this.findViewById(R.id.tv_sc_title3);
		tv_titleList.add(tv_sc_title1);
		tv_titleList.add(tv_sc_title2);
		tv_titleList.add(tv_sc_title3);
		
		// Each listener stores the page index it selects, and that index must match the tab's
		// position in ll_titleList.
		ll_sc_title1.setOnClickListener(new TopBarClickListener(0));
		ll_sc_title2.setOnClickListener(new TopBarClickListener(1));
		ll_sc_title3.setOnClickListener(new TopBarClickListener(2));
	
	}
	ArrayList<Fragment> fragmentList;
	private void initViewPager() {
		
		vp_sc = (ViewPager) findViewById(R.id.vp_sc);  
		
		fragmentList = new ArrayList<Fragment>();  
		UserArticleFragment userArticleFragment = new UserArticleFragment();
		UserVideoFragment userVideoFragment = new UserVideoFragment();
		BaoLiaoFragment baoliaoFragment=new BaoLiaoFragment();
		// The order of these adds sets the page positions (article 0, video 1, BaoLiao 2), which
		// must match the tab order.
		fragmentList.add(userArticleFragment);
		fragmentList.add(userVideoFragment);	
		fragmentList.add(baoliaoFragment);  
		vp_sc.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		vp_sc.setCurrentItem(0);  
		
		// Registered after setCurrentItem(0), so no callback fires for the initial page; later
		// swipes and setCurrentItem calls report here.
		vp_sc.setOnPageChangeListener(new MyOnPageChangeListener());  
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
	
		case R.id.buttonleft:
			// Closes the screen, then swaps in a slide animation for the exit.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		
		default:
			break;	

		}
		
		
	}
	
	

	/**
	 * Serves pages straight from the given list: getCount is its size and getItem(i) returns
	 * element i, so positions follow the list order.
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
         * Runs when a page becomes selected. Position 2, and any value other than 0 or 1, takes
         * the else branch, so exactly one tab ends up highlighted.
         */
        @Override  
        public void onPageSelected(int position) {  
            // highlight the tab of the selected page and clear the others
            if (position == 0) {
                	     ll_titleList.get(0).setBackgroundResource(R.drawable.userspace1);
                      ll_titleList.get(1).setBackgroundDrawable(null);
                      ll_titleList.get(2).setBackgroundDrawable(null);
                    	     
                    	     }
               else if (position == 1) {
                	     ll_titleList.get(1).setBackgroundResource(R.drawable.userspace2);
                	        ll_titleList.get(0).setBackgroundDrawable(null);
                          ll_titleList.get(2).setBackgroundDrawable(null);}
               else {
                	     ll_titleList.get(2).setBackgroundResource(R.drawable.userspace3);
                	        ll_titleList.get(1).setBackgroundDrawable(null);
                        ll_titleList.get(0).setBackgroundDrawable(null);}
           
        }  
    }  
	
	

/**
 * An inner class, so it can reach the activity's vp_sc and ll_titleList.
 */
class TopBarClickListener implements View.OnClickListener {  
	
    private  int index = 0;  
    public TopBarClickListener(int i) {  
        index = i;  
    }  
  
    @Override  
    public void onClick(View v) {  
       
        // Switching the page may also fire onPageSelected; the background updates below repeat
        // that work, so the highlight is correct even if no page-change callback comes.
        vp_sc.setCurrentItem(index);  
        	// Same three-way mapping as onPageSelected, so a tapped tab and a swiped page end in
        	// the same look.
        	if (index == 0) {
                	  ll_titleList.get(0).setBackgroundResource(R.drawable.userspace1);
                	   ll_titleList.get(1).setBackgroundDrawable(null);
                   ll_titleList.get(2).setBackgroundDrawable(null);
                      }
                    else if (index == 1)
                    {
                    	   ll_titleList.get(1).setBackgroundResource(R.drawable.userspace2);
                    	   ll_titleList.get(0).setBackgroundDrawable(null);
                        ll_titleList.get(2).setBackgroundDrawable(null);}
                    else  {
                     ll_titleList.get(2).setBackgroundResource(R.drawable.userspace3);
                     ll_titleList.get(1).setBackgroundDrawable(null);
                        ll_titleList.get(0).setBackgroundDrawable(null);}
    }  
}  

}
