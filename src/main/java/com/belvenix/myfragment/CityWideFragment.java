/*
 * Hosts a two-page ViewPager of child fragments under a strip of two title rows; swiping a page or
 * tapping a row recolors the titles so one shows blue with the selected background and the others
 * gray with none. initBase must create the title lists before filling them, and then builds the
 * pager, whose adapter serves fragments from a fixed list. The page listener and the click
 * listener walk the same pair of parallel lists, where entry j of each belongs to the same tab.
 */
package com.belvenix.myfragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.base.BaseFragment;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 一站式服务大厅TabHost
 *
 */
public class CityWideFragment extends BaseFragment {

	/**
	 * Pages in tab order; the adapter keeps a reference to this list, so its order sets the page
	 * indexes.
	 */
	ArrayList<Fragment> fragmentList;
	/**
	 * Parallel to ll_titleList: entry j of both belongs to one tab, and onPageSelected also treats
	 * j as the page index.
	 */
	private List<TextView> tv_titleList=null;
	private List<LinearLayout> ll_titleList=null ;

	TextView textViewtitle;
	private int currIndex;// 当前页卡编号
	ViewPager vp_sc;
	private int offset;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	LinearLayout ll_sc_title1;
	TextView tv_sc_title1;
	LinearLayout ll_sc_title3;
	TextView tv_sc_title3;


	@Override
	protected int setLayoutId() {
		return R.layout.fragment_citywide;
	}

	@Override
	protected void initBase(View view) {
		// initView must run first because it creates the lists that initLineaLayout appends to;
		// with the order reversed the add calls would hit null lists.
		initView(view);
		initLineaLayout(view);
		initViewPager(view);
	}

	@Override
	protected void doBase() {
		
	}
	private void initView(View rView) {
		tv_titleList=new ArrayList<TextView>();
		ll_titleList=new ArrayList<LinearLayout>();
	}
	/**
	 * 初始化线性布局
	 */
	private void initLineaLayout(View rootView) {
		ll_sc_title1 = (LinearLayout) rootView.findViewById(R.id.ll_sc_title1);
		ll_sc_title3 = (LinearLayout) rootView.findViewById(R.id.ll_sc_title3);
		ll_titleList.add(ll_sc_title1);
		ll_titleList.add(ll_sc_title3);

		
		tv_sc_title1 = (TextView) rootView.findViewById(R.id.tv_sc_title1);
		tv_sc_title3 = (TextView) rootView.findViewById(R.id.tv_sc_title3);
		tv_titleList.add(tv_sc_title1);
		tv_titleList.add(tv_sc_title3);

		// Each listener stores the page index it jumps to; which row gets highlighted is decided
		// separately, by comparing the clicked view.
		ll_sc_title1.setOnClickListener(new TopBarClickListener(0));
		ll_sc_title3.setOnClickListener(new TopBarClickListener(2));

	}
	private void initViewPager(View rootView) {
		vp_sc = (ViewPager) rootView.findViewById(R.id.vp_sc);
		fragmentList = new ArrayList<Fragment>();
		Fragment SC_ActivityFragment = new SC_ActivityFragment();
		ServiceFragment serviceFragment = new ServiceFragment();//一站式服务的fragment
		fragmentList.add(SC_ActivityFragment);
		fragmentList.add(serviceFragment);
		// getChildFragmentManager is used because these pages are nested inside this fragment.
		vp_sc.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
		vp_sc.setCurrentItem(0);
		vp_sc.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**
	 * ViewPager适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> inputList;
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.inputList = list; 
		}
		@Override
		public int getCount() {
			return inputList.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			return inputList.get(arg0);
		}
	}
	

	/**
	 * 页卡切换监听
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int i) {
			NBSEventTraceEngine.onPageSelectedEnter(i, this);
			// Example: selecting page 1 turns entry 1 blue with the selected background and resets
			// entry 0 to gray with no background.
			for(int j=0;j<tv_titleList.size();j++){
				if(j==i){
					tv_titleList.get(j).setTextColor(Color.parseColor("#5D8FFE"));
					ll_titleList.get(j).setBackgroundResource(R.drawable.tv_select_bg);

				}else{
					tv_titleList.get(j).setTextColor(Color.parseColor("#4A4A4A"));
					ll_titleList.get(j).setBackgroundDrawable(null);
				}
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}

	}
	/**
	 * 头标点击监听
	 */
	class TopBarClickListener implements View.OnClickListener {
		private int index=0;
		public TopBarClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// The enter and exit calls bracket the handler body for the tracing library, so the
			// exit must stay at the end.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			vp_sc.setCurrentItem(index);
			// Highlighting is matched by view identity, not by the stored index, so it follows the
			// tapped row itself.
			for(int i=0;i<ll_titleList.size();i++){
				if(v==ll_titleList.get(i)){
					ll_titleList.get(i).setBackgroundResource(R.drawable.tv_select_bg);
					tv_titleList.get(i).setTextColor(Color.parseColor("#5D8FFE"));

				}else{
					ll_titleList.get(i).setBackgroundDrawable(null);
					tv_titleList.get(i).setTextColor(Color.parseColor("#4A4A4A"));

				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
