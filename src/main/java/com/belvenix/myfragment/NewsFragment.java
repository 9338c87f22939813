/*
 * Shows a row of news channel tabs over a swipeable pager, one SubNewsFragment page per title
 * taken from the application's cached TvTitleResponse. It also handles the search and right-hand
 * header buttons. The first time an instance sets up its view, it either shows a one-off
 * new-version notice or starts a silent update check on a background thread. initBase reads the
 * cached response and finds the views. doBase then builds the page and title lists and binds the
 * pager and tab strip only when that response has data.
 */
package com.belvenix.myfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.belvenix.app.MyApplication;
import com.belvenix.base.BaseFragment;
import com.belvenix.mywidgets.PagerSlidingTabStrip;
import com.belvenix.mywidgets.ParentViewPager;
import com.belvenix.response.TvTitleData;
import com.belvenix.response.TvTitleResponse;
import com.belvenix.shakeshake.SearchActivity;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.UpdateManager;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsFragment extends BaseFragment implements View.OnClickListener {
	private List<TvTitleData> titleList;
	private TvTitleResponse titleResponse;
	private List<SubNewsFragment> newsFragmentList;
	private ParentViewPager mViewPager;
	private PagerSlidingTabStrip tabs;
	/**
	 * Cleared after the first check, so an instance that rebuilds its view does not repeat the
	 * update check.
	 */
	private boolean isCheckUpdate = true;
	@Override
	protected int setLayoutId() {
		return R.layout.fragment_tv_ysz;
	}
	@Override
	protected void initBase(View view) {
        // Cached on the application; it may be null, and doBase then leaves the pager empty.
        titleResponse = ((MyApplication) getActivity().getApplicationContext()).getTitleResponse();
        mViewPager = (ParentViewPager) view.findViewById(R.id.vp_tv);
        // Keeps two pages on each side of the current one alive, so nearby channels are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        view.findViewById(R.id.ll_right).setOnClickListener(this);
        view.findViewById(R.id.bt_search).setOnClickListener(this);
        // Runs before the pager is populated, so any notice dialog can appear while the tabs are
        // still empty.
        if (isCheckUpdate) {
			checkUpdate();
			isCheckUpdate = false;
		}
	}
	@Override
	protected void doBase() {
		// Fresh lists on every call, so a repeated doBase does not add duplicate pages to those
		// already built.
		newsFragmentList = new ArrayList<SubNewsFragment>();
        titleList = new ArrayList<TvTitleData>();
        if (titleResponse != null && titleResponse.data != null){
        	initViewPager();
        	setTabsValue();
        }
	}
	/**
	 * Styles the tab strip; it is called only after setViewPager has bound the strip to the pager.
	 */
	private void setTabsValue() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
        tabs.setShouldExpand(false);
        tabs.setDividerColor(Color.TRANSPARENT);
        // Zero-dip underline and indicator heights hide both lines, so the selected tab is marked
        // only by its text colour.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 16sp is converted to pixels for the current density, for example 32px at a scale of 2.
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColorResource(R.color.bg_tab_page);
        tabs.setSelectedTextColorResource(R.color.theme_color);
        tabs.setTextColorResource(R.color.font_normal);
        tabs.setTabBackground(0);
	}
	/**
	 * Builds one page per title; it returns early with no adapter set when the response has no
	 * titles.
	 */
	private void initViewPager() {
    	if (titleResponse == null || titleResponse.data == null || titleResponse.data.length == 0)
    		return;
        if (titleList == null || titleList.size() == 0) {
            titleList = new ArrayList<TvTitleData>();
        }
        // Appends the titles rather than replacing them, so the titles keep the same order as the
        // pages built below.
        titleList.addAll(Arrays.asList(titleResponse.data));
        for (int i = 0; i < titleList.size(); i++) {
            // Each page's list address carries that title's catid; page i is given its index i and
            // its catname.
            String url = "http://news-api.example:8080/v1/getcontentlist.php?id=" + titleList.get(i).catid + "&vs=1";
            SubNewsFragment newsFragment = new SubNewsFragment(i, url, titleList.get(i).catname);
            newsFragmentList.add(newsFragment);
        }
        // Uses the child manager because these pages are nested inside this fragment.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        tabs.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }
	/**
	 * Reads the two outer lists by position; they stay the same size because one loop fills both.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return newsFragmentList.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			return newsFragmentList.get(arg0);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The tab label for a position is the catname of the title at that position.
			return titleList.get(position).catname;
		}
	}
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Click tracing wraps the dispatch; ids not listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.bt_search:
			IntentUtil.setIntent(activity, SearchActivity.class);
			break;
		case R.id.ll_right:
			IntentUtil.showActivity(activity, 5);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 * Runs the update check without a message, off the main thread.
	 */
	private class UpdateRunnable implements Runnable{
		UpdateManager mUpdateManager;
		public UpdateRunnable(UpdateManager updateManager){
			mUpdateManager = updateManager;
		}
		@Override
		public void run() {
			mUpdateManager.checkUpdateNoMsg();	
		}
	}
	Dialog mDownloadDialog;
	/**
	 * Compares the version code last stored for the notice with the current one. With stored 3 and
	 * current 4, it saves 4 and shows the notice; with both at 4, it runs the silent update check
	 * instead.
	 */
	public void checkUpdate(){
		int oldVersionCode = ProfileUtil.get_UpdateTipsVersionCode(activity);
		int newVersionCode = ProfileUtil.get_CurrentVersion(activity);
		if (oldVersionCode < newVersionCode ) {
			System.out.println("new===" + newVersionCode+ "===old===" + oldVersionCode);
			// The new code is saved before the dialog appears, so the notice shows only once per
			// version even if the dialog is never closed.
			ProfileUtil.save_UpdateTipsVersionCode(activity, newVersionCode);
			View layout = LayoutInflater.from(activity).inflate(R.layout.newversionfunction, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(layout);
			final AlertDialog mDownloadDialog = builder.create();
			mDownloadDialog.show();
			// Back and outside taps cannot close it; only the close button dismisses it.
			mDownloadDialog.setCancelable(false);
			layout.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					mDownloadDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			// A new thread is started for each check and is not kept or joined.
			UpdateManager updateManager = new UpdateManager(activity);
			UpdateRunnable runnable = new UpdateRunnable(updateManager);
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
}
