/*
 * Shows news pictures in a ViewPager sized to 16:9 of the screen width, with one dot per picture,
 * and moves it every five seconds, bouncing back and forth between the ends. buildPages turns
 * dataList into image views and dots whose view ids equal their list index; the page listener and
 * the click handler rely on that id to map back to a dot or an entry. A java.util.Timer fires on
 * its own thread and only posts a message, so the page changes run in the Handler. The timer is
 * started in initBase and onResume and stopped in onPause and onDestroy.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvenix.base.BaseFragment;
import com.belvenix.response.NewsResponse;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 详细信息的头图
 * 
 */
public class HeadPictureFragment extends BaseFragment {

	/** handler更换图片，handler的参数，定时器 */
	private final int CHANGEVIEWPAGE_MSG = 1;
	/**
	 * Delay before the first advance and period between advances, in milliseconds.
	 */
	private final int CHANGEVIEWPAGE_TIME = 5000;
	/** 头标题，图片轮播的包含固定高的viewpage */

	private TextView textViewRecommend;
	private ViewPager viewPager;
	private PicturePagerAdapter adapter;
	/** 定时器 */
	private Timer timer;
	private HomePageTimerTask timerTask;
	/** 广告图片链接数据 */
	private List<NewsResponse> dataList;
	/** 轮播图片 */
	private List<ImageView> imageViewList;
	/** viewPagerView的页数小点 */
	private RadioGroup radioGroup;
	private Activity activity;
	/**
	 * Direction of the automatic slide: false moves forward, true moves backward; it flips when an
	 * end is reached.
	 */
	private boolean bTimerOrder;

	public HeadPictureFragment() {
		this.dataList = new ArrayList<NewsResponse>();
	}

	public HeadPictureFragment(List<NewsResponse> dataList) {
		this.dataList = dataList;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_activity_head;
	}

	@Override
	protected void initBase(View view) {
		activity = getActivity();
		viewPager = (ViewPager) view.findViewById(R.id.viewpagegallery);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_head);
		textViewRecommend = (TextView) view.findViewById(R.id.textViewRecommend);
		textViewRecommend.setVisibility(View.GONE);
		adapter = new PicturePagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Works because each dot's id was set to its index in buildPages, so
				// check(position) selects the matching dot.
				radioGroup.check(position);
			}
		});
		// 设置轮播图的高度
		WindowManager wm = activity.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		// Integer division; for example a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
		int viewPagerHeight = screenWidth * 9 / 16;
		layoutParams.height = viewPagerHeight;
		viewPager.setLayoutParams(layoutParams);
		buildPages();
		// 启动定时任务
		startTimer();
	}

	@Override
	protected void doBase() {

	}

	/**
	 * 定时器线程任务
	 * 
	 */
	class HomePageTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = handler.obtainMessage(CHANGEVIEWPAGE_MSG);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 开启定时器
	 */
	private void startTimer() {
		// The null checks keep a second call, while a task is already scheduled, from scheduling
		// another.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new HomePageTimerTask();
			timer.schedule(timerTask, CHANGEVIEWPAGE_TIME, CHANGEVIEWPAGE_TIME);
		}
	}

	/**
	 * 关闭定时器
	 */
	private void stopTimer() {
		// Both fields are nulled because a cancelled Timer cannot schedule again, and startTimer
		// only creates new objects when the fields are null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == CHANGEVIEWPAGE_MSG) {
				// Example with three pages: 0, 1, 2, then at 2 the forward step fails, the
				// direction flips and it goes to 1, then 0, then at 0 it flips again and goes to
				// 1.
				if (bTimerOrder) {
					if (viewPager.getCurrentItem() - 1 > -1) {
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					} else {
						bTimerOrder = false;
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				} else {
					if (viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					} else {
						bTimerOrder = true;
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					}
				}
			}
		}
	};

	/**
	 * ViewPager的点击监听
	 */
	View.OnClickListener onViewPagerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			int id = v.getId();
			// The clicked view's id is its index in dataList, set in buildPages.
			if (dataList != null && dataList.size() != 0) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", dataList.get(id).detail_url);
				intent.putExtra("title", dataList.get(id).title);
				startActivity(intent);
			}
			NBSEventTraceEngine.onClickEventExit();
		}

	};

	public class PicturePagerAdapter extends PagerAdapter {

		/**
		 * 返回要滑动的VIew的个数
		 */
		@Override
		public int getCount() {
			if (dataList == null || dataList.size() == 0) {
				return 0;
			}

			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (dataList == null || dataList.size() < 3) {
				return;
			}
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(imageViewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// No page is produced until buildPages has filled imageViewList.
			if (imageViewList == null) {
				return null;
			}
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(imageViewList.get(position));
			return imageViewList.get(position);
		}
	}

	/** Builds one page and one dot per entry of dataList, and checks the first dot. */
	private void buildPages() {
		// A fresh list on each call, so refreshHead can rebuild pages for new data; ids restart at
		// 0 to match the list indexes.
		imageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < dataList.size(); i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setId(i);
			imageView.setOnClickListener(onViewPagerClickListener);
			BitmapHelp.getBitmapUtils(activity.getApplicationContext()).display(imageView,
					dataList.get(i).photo);
			imageViewList.add(imageView);
		}
		radioGroup.removeAllViews();
		// 创建小点,数量和实际数据数量一致
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				CommonUtil.dip2px(activity, 13), CommonUtil.dip2px(activity, 8));
		for (int i = 0; i < dataList.size(); i++) {
			RadioButton radio = (RadioButton) LayoutInflater.from(activity).inflate(
					R.layout.radiobutton, null);
			radio.setLayoutParams(lp);
			radio.setId(i);
			radioGroup.addView(radio);
		}
		// Clearing before check(0) leaves the first dot as the only selected one after a rebuild.
		radioGroup.clearCheck();
		radioGroup.check(0);
	}

	// 刷新轮播图view
	public void refreshHead(List<NewsResponse> lunboList) {
		// Detaches the current pages while they still match the current data.
		viewPager.setAdapter(null);
		// dataList is cleared and refilled in place, so a list passed to the second constructor is
		// changed as well.
		dataList.clear();
		dataList.addAll(lunboList);
		buildPages();
		// Reattaching the adapter makes the pager instantiate its pages from the rebuilt
		// imageViewList.
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here keeps the timer from moving pages while the fragment is paused; onResume
		// schedules a new one.
		stopTimer();
	}
}
