/*
 * Switches between a TV page and an FM page in a two-page ViewPager, with two buttons acting as
 * tabs. The button of the current page is disabled and the other enabled; the page listener and
 * the click handler set the same pair of states, so swiping and tapping stay in step. initBase
 * only finds the views and doBase builds the pager from them, so doBase needs initBase to have run
 * first.
 */
package com.belvenix.myfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belvenix.base.BaseFragment;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 视听Fragment
 */
public class MediaFragment extends BaseFragment implements View.OnClickListener{

	private ViewPager viewPager;
	private List<Fragment> fragmentList;
	private TVSubFragment tvFragment;
	private FMSubFragment fmFragment;
	private Button bt_video;
	private Button bt_audio;

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_audition;
	}

	@Override
	protected void initBase(View view) {
		bt_video = (Button) view.findViewById(R.id.bt_video);
		bt_audio = (Button) view.findViewById(R.id.bt_audio);
		bt_video.setOnClickListener(this);
		bt_audio.setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.vp_sc);
	}

	@Override
	protected void doBase() {
		tvFragment = new TVSubFragment();
		fmFragment = new FMSubFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(tvFragment);
		fragmentList.add(fmFragment);
		// Child fragment manager because the pages live inside this fragment; the list order makes
		// page 0 the TV page and page 1 the FM page.
		viewPager.setAdapter(new MyAuditionPagerAdapter(getChildFragmentManager(),fragmentList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
		// A pager already at page 0 reports no selection for setCurrentItem(0), so the starting
		// button states are set directly here.
		bt_video.setEnabled(false);
		bt_audio.setEnabled(true);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * ViewPager适配器
	 */
	public class MyAuditionPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> list;

		public MyAuditionPagerAdapter(FragmentManager fm,
				List<Fragment> list) {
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
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int i) {
			NBSEventTraceEngine.onPageSelectedEnter(i, this);
			// Indexes other than 0 and 1 leave the buttons unchanged.
			switch (i) {
			case 0:
				 bt_video.setEnabled(false);
				 bt_audio.setEnabled(true);
				break;
			case 1:
				 bt_video.setEnabled(true);
				 bt_audio.setEnabled(false);
				break;
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.bt_video:
			bt_video.setEnabled(false);
			bt_audio.setEnabled(true);
			// When the page actually changes, this also fires onPageSelected, which sets the same
			// button states again.
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_audio:
			 bt_video.setEnabled(true);
			 bt_audio.setEnabled(false);
			viewPager.setCurrentItem(1);
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
