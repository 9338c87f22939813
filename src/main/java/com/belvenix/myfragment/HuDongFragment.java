/*
 * Builds the interactive tab: a top carousel of recommendation images with dot indicators and a
 * caption, a three-by-three grid of function buttons, and a scrolling notice bar. Home-page data
 * comes from the launching intent or, failing that, from a background POST. refreshViePage turns
 * the parsed result into carousel pages, notice text and a cached ad image. A Timer fires every
 * eight seconds and posts a message to the handler. The handler steps the carousel back and forth
 * and either rotates the notice or, once an hour has passed, reloads notices in the background.
 * The timer runs between onResume and onPause and is stopped before each refresh.
 */
package com.belvenix.myfragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belvenix.base.BaseFragment;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.AlwaysMarqueeTextView;
import com.belvenix.response.GongGaoData;
import com.belvenix.response.HomePageInfoResponse;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the nine grid cells and the notice bar; each grid cell carries
 * its 1-based position as its tag.
 */
public class HuDongFragment extends BaseFragment implements View.OnClickListener {

	private static final String tag = "HomePageFragment";
	HomePageAdapter viewPageAdapter;
	/**
	 * Pages shown by the carousel; refreshViePage assigns a new list together with a new adapter,
	 * so the adapter always holds the list it was built with.
	 */
	List<ImageView> imageViewsliList;
	ViewPager viewPager;
	RadioGroup radioGroup;
	TextView textViewRecommend;
	// 更新推荐内容图片
	AsyncImageLoader asyImg;
	// 副按钮9个widget
	List<ImageView> imageItemList;
	// 公告栏
	LinearLayout ll_notice;
	// 更新公告用 TextSwitcher
	TextSwitcher textSwitcher;
	RelativeLayout rl_main;
	String curPackageName;
	/**
	 * Shared by the click listeners, page listener, handler and both tasks; LoadHomePageInfoTask
	 * replaces it with an empty object before fetching, so readers check status and fields for
	 * null.
	 */
	HomePageInfoResponse homePageInfoResponse;

	// 图片轮动
	Timer timer;
	HomePageTimerTask timerTask;
	/**
	 * Used both as the first delay and as the period, so the first step comes 8000 ms after
	 * scheduling.
	 */
	private final int CHANGEVIEWPAGE_TIME = 8000;
	private final int CHANGEVIEWPAGE_MSG = 1;
	/**
	 * Carousel direction: false steps forward, true steps backward.
	 */
	boolean bTimerOrder = false;

	// 定时更新
	long lastUpdateNoticeTime;
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private final int UPDATETIMERANGE = 60 * 60 * 1000;
	/**
	 * Index into gonggao; it is reset to 0 whenever that array is replaced, so it stays in range.
	 */
	int curGongGao = 0;

	Dialog mDownloadDialog ;
	private BitmapUtils bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A system property is process-wide, so this affects HTTP connections opened afterwards
		// anywhere in the app, not only this fragment's.
		System.setProperty("http.keepAlive", "false"); // 禁用 HTTP 长连接
	}

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_hudong;
	}

	// 子页按钮对应的功能编号
	int[] fun = { 11, 8, 12, 39, 45, 28, 7, -1, -1 };
	private LinearLayout ll_loading;
	private RelativeLayout rl_pic;

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initBase(View rootView) {
		int screenWidth = ScreenUtil.getScreenWidth(activity);
		
		TextView textviewtitle = (TextView) rootView.findViewById(R.id.textviewtitle);
		textviewtitle.setText("互动");
		
		rl_pic = (RelativeLayout) rootView.findViewById(R.id.rl_pic);
		LinearLayout.LayoutParams rl_layoutParams = (LinearLayout.LayoutParams) rl_pic.getLayoutParams();
		// Keeps a 16:9 banner, e.g. width 1080 gives 1080 * 9 / 16 = 607 after integer division.
		rl_layoutParams.height = screenWidth *9/16;
		rl_pic.setLayoutParams(rl_layoutParams);
		
		
		ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);

		rl_main = (RelativeLayout) rootView.findViewById(R.id.main);
		curPackageName = activity.getPackageName();

		asyImg = new AsyncImageLoader();

		textViewRecommend = (TextView) rootView.findViewById(R.id.textViewRecommend);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);

		imageViewsliList = new ArrayList<ImageView>();
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpagegallery);
		viewPageAdapter = new HomePageAdapter(imageViewsliList);
		viewPager.setAdapter(viewPageAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);

		imageItemList = new ArrayList<ImageView>();
		try {
			// Cell side in pixels, e.g. width 1080 gives (1080 - 2) / 3 = 359.
			int w = (ScreenUtil.getScreenWidth(activity) - 2) / 3;
			for (int i = 1; i <= 9; i++) {
				// Looks up R.id fields by name (imageViewNum1..9 and ll_01..ll_09); a missing
				// field throws, and the catch then leaves the remaining cells unwired while
				// earlier ones keep their listeners.
				int res = R.id.class.getDeclaredField("imageViewNum" + i).getInt(null);
				ImageView imageView = (ImageView) rootView.findViewById(res);
				imageItemList.add(imageView);
				if (imageItemList.contains(imageView)) {
				}

				int res2 = R.id.class.getDeclaredField("ll_0" + i).getInt(null);
				LinearLayout ll = (LinearLayout) rootView.findViewById(res2);
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(w, w);
				ll.setLayoutParams(params);
				// onClick subtracts 1 from this tag to get the index into fun.
				ll.setTag(i);
				ll.setOnClickListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ll_notice = (LinearLayout) rootView.findViewById(R.id.ll_notice);
		ll_notice.setOnClickListener(this);
		textSwitcher = (TextSwitcher) rootView.findViewById(R.id.textSwitcher);
		// setText on the switcher needs the child views this factory creates, so it must be set
		// before refreshViePage runs.
		textSwitcher.setFactory(myViewFactory);
	}

	/**
	 * 使用传入的首页数据，没有时从服务器加载
	 */
	@Override
	protected void doBase() {
		// Uses data passed by the launching activity; only when absent is a network load started,
		// with true as its flag.
		homePageInfoResponse = (HomePageInfoResponse) activity.getIntent().getSerializableExtra("homePageInfoResponse");
		if (homePageInfoResponse != null) {
			refreshViePage(true);
		} else {
			new LoadHomePageInfoTask().execute(true);
		}
	}

	public void ClickImageView(int index) {
		// Valid indexes are 0 to 8, matching the nine entries of fun.
		if (index < 0 || index >= 9) {
			Log.i(tag, "主页按键index异常！ index = " + index);
		} else {
			IntentUtil.showActivity(activity, fun[index]);
		}
	}

	/**
	 * Counts entries named "cpu" plus exactly one digit, so cpu0 to cpu9 at most. Any exception,
	 * including a null listing, leaves the result at 1.
	 */
	private int getNumCores() {
		int cores = 1;
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// Check if filename is "cpu", followed by a single digit
					// number
					return Pattern.matches("cpu[0-9]", pathname.getName());
				}
			}

			// Return the number of cores (virtual CPU devices)
			File[] fs = dir.listFiles(new CpuFilter());
			cores = fs.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cores;
	}

	/**
	 * 更新轮播图、公告和广告图片
	 * 
	 * @param bCheckUpdate
	 */
	private void refreshViePage(boolean bCheckUpdate) {
		// Only a response with status "ok" is applied; otherwise the views keep what they show.
		if (homePageInfoResponse == null || !"ok".equals(homePageInfoResponse.status))
			return;

		// Stops ticks before the adapter is swapped, so the handler does not step pages that are
		// being replaced.
		stopTimer();

		textViewRecommend.setText("");
		radioGroup.removeAllViews();
		imageViewsliList = new ArrayList<ImageView>();
		viewPageAdapter = new HomePageAdapter(imageViewsliList);
		viewPager.setAdapter(viewPageAdapter);
		if (homePageInfoResponse.data != null && homePageInfoResponse.data.length > 0) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(CommonUtil.dip2px(activity, 9), CommonUtil.dip2px(activity, 6));

			for (int i = 0; i < homePageInfoResponse.data.length; i++) {

				RadioButton radio = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radiobutton, null);
				radio.setLayoutParams(layoutParams);
				// The radio id equals the page index, so onPageSelected can call
				// radioGroup.check(position) to select the matching dot.
				radio.setId(i);
				radioGroup.addView(radio);
			}
			radioGroup.clearCheck();
			radioGroup.check(0);
			textViewRecommend.setText(homePageInfoResponse.data[0].title);

			for (int i = 0; i < homePageInfoResponse.data.length; i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				asyImg.LoadImage(homePageInfoResponse.data[i].img, imageView);
				// The view id is the data index that onClickViewPageListener uses to read
				// data[id].
				imageView.setId(i);
				imageView.setOnClickListener(onClickViewPageListener);
				imageViewsliList.add(imageView);
			}
			// With zero or one page no timer is started, since there is nothing to rotate.
			if (homePageInfoResponse.data.length > 1) {
				startTimer();
			}
		}
		viewPageAdapter.notifyDataSetChanged();

		// 更新公告
		lastUpdateNoticeTime = System.currentTimeMillis();
		if (homePageInfoResponse.gonggao != null && homePageInfoResponse.gonggao.length > 0) {
			curGongGao = 0;
			textSwitcher.setText(homePageInfoResponse.gonggao[0].title);
			ll_notice.setVisibility(View.VISIBLE);
		} else {
			textSwitcher.setText("");
			ll_notice.setVisibility(View.GONE);
		}
		Animation in = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
		Animation out = AnimationUtils.loadAnimation(activity, R.anim.push_left_out);
		textSwitcher.setInAnimation(in);
		textSwitcher.setOutAnimation(out);

		// 有主题数据时检测CPU核数
		if (homePageInfoResponse.theme != null && homePageInfoResponse.theme.length > 0) {
			int CoreNum = getNumCores();
			if (CoreNum == 1) {
				Log.i(tag, "单核手机！");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
					}
				}, 1800);
			} else {
				Log.i(tag, CoreNum + "核手机！");
			}
		}

		// 更新广告图片
		String cflag = ProfileUtil.get_Flag(activity);
		// Ad images are cached in a directory per flag value. A cached image that does not match
		// is cleared before the new one is saved. A response without an ad clears the directory.
		String curBGPath = CommonUtil.bgDir + "/" + cflag;
		String curADPath = CommonUtil.adDir + "/" + cflag;
		if (homePageInfoResponse.ad != null && !"".equals(homePageInfoResponse.ad.image)) {
			if (CommonUtil.existImage(homePageInfoResponse.ad.image, curADPath)) {
				Log.i(tag, "已经存在广告图片!");
			} else {
				Log.i(tag, "不存在广告图片!");
				CommonUtil.DeleteAllPic(curADPath, getActivity().getApplicationContext());
				CommonUtil.saveImage(homePageInfoResponse.ad.image, curADPath);
			}
			// 广告显示时长
			if (homePageInfoResponse.ad.duration != null && !"".equals(homePageInfoResponse.ad.duration)) {
				ProfileUtil.save_Duration(activity, homePageInfoResponse.ad.duration);
			}
		} else {
			Log.i(tag, "删除广告图片");
			CommonUtil.DeleteAllPic(curADPath, getActivity().getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		// Every other click comes from a grid cell, whose Integer tag is converted to a 0-based
		// index.
		if (v.getId() == R.id.ll_notice) {
			if (homePageInfoResponse.gonggao != null && homePageInfoResponse.gonggao.length > 0) {
				// A "link" notice opens the web view with its URL and title; any other link type
				// opens the demand list with its tid.
				if ("link".equals(homePageInfoResponse.gonggao[curGongGao].linktype)) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("url", homePageInfoResponse.gonggao[curGongGao].link_content);
					intent.putExtra("title", homePageInfoResponse.gonggao[curGongGao].title);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity, DemandListActivity.class);
					intent.putExtra("title", homePageInfoResponse.gonggao[curGongGao].title);
					intent.putExtra("tid", homePageInfoResponse.gonggao[curGongGao].tid);
					intent.putExtra("url", homePageInfoResponse.gonggao[curGongGao].link_content);
					startActivity(intent);
				}
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		} else {
			ClickImageView((Integer) v.getTag() - 1);
		}
	}

	/**
	 * 更新viewpage
	 */
	public class HomePageAdapter extends PagerAdapter {

		/**
		 * The ImageViews are created once per refresh; pages add and remove these same instances,
		 * and isViewFromObject compares them by identity.
		 */
		List<ImageView> ivList;

		public HomePageAdapter(List<ImageView> list) {
			super();
			ivList = list;
		}

		@Override
		public int getCount() {
			return ivList == null ? 0 : ivList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (ivList != null) {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.removeView(ivList.get(position));
			}
		}

		/**
		 * This older overload is what PagerAdapter's ViewGroup version calls by default; the
		 * page's ImageView doubles as its key object.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			if (ivList == null) {
				return null;
			} else {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.addView(ivList.get(position));
				return ivList.get(position);
			}
		}

	}

	/**
	 * Runs on the Timer's thread and only posts a message, so the pager is changed on the
	 * handler's thread.
	 */
	public class HomePageTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = handler.obtainMessage(CHANGEVIEWPAGE_MSG);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 轮播控制判断
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == CHANGEVIEWPAGE_MSG) {
				// Ping-pong over the pages. With 3 pages it goes 0→1→2. At 2, 2+1 >= 3 flips the
				// direction and goes to 1, then 0. At 0, 0-1 <= -1 flips it back and goes to 1.
				if (bTimerOrder) {
					if (viewPager.getCurrentItem() - 1 <= -1) {
						bTimerOrder = false;
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					}
				} else {
					if (viewPager.getCurrentItem() + 1 >= viewPager.getAdapter().getCount()) {
						bTimerOrder = true;
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}

				// Notice rotation rides on the same tick, so it stops whenever the timer is
				// stopped.
				isTime2UpdateNotice();
			}
		};
	};

	View.OnClickListener onClickViewPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (homePageInfoResponse == null || homePageInfoResponse.data == null || homePageInfoResponse.data.length <= 0)
				return;

			// The id was set to the data index in refreshViePage.
			int id = v.getId();
			String linktype = homePageInfoResponse.data[id].linktype;
			// Only "link" and "video" types act; any other type does nothing.
			if (linktype.equals("link")) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", getRecommendURL(id));
				intent.putExtra("imgUrl", homePageInfoResponse.data[id].img);
				intent.putExtra("title", homePageInfoResponse.data[id].title);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

			} else if (linktype.equals("video")) {
				CommonUtil.playVideo(activity, homePageInfoResponse.data[id].link_content);
			}

		}
	};

	/**
	 * While the login state is 0 or more, a query with source, flag, user name, uid (the login
	 * state value) and a millisecond timestamp is DES-encrypted. Each '+' in the ciphertext
	 * becomes "_cutv_", and the result is appended as "&q=...". If encryption fails, the plain
	 * link is returned.
	 */
	public String getRecommendURL(int position) {
		String urlString = homePageInfoResponse.data[position].link_content;
		if (ProfileUtil.get_LoginState(activity) >= 0) {
			String qParam = "source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(activity) + "&username=" + ProfileUtil.get_UserName(activity) + "&uid=" + ProfileUtil.get_LoginState(activity) + "&time_str=" + Long.toString(System.currentTimeMillis());
			DES crypt = new DES("DES_KEY_PLACEHOLDER");

			String encryptQParam = null;
			try {
				encryptQParam = crypt.encrypt(qParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (encryptQParam != null) {
				encryptQParam = encryptQParam.replace("+", "_cutv_");
				urlString = urlString + "&q=" + encryptQParam;
			}
		}
		return urlString + "";
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The dot is selected before the data check, so the indicator follows the pager even
			// without data.
			radioGroup.check(position);
			if (homePageInfoResponse == null || homePageInfoResponse.data == null || homePageInfoResponse.data.length <= 0)
				return;
			textViewRecommend.setText(homePageInfoResponse.data[position].title);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 回到前端，开启定时器
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the carousel timer whenever the fragment returns to the front.
		startTimer();
	}

	/**
	 * 暂停，停止定时器
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}

	public void startTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so stopTimer nulls both and
		// fresh ones are created here.
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new HomePageTimerTask();
		}
		timer.schedule(timerTask, CHANGEVIEWPAGE_TIME, CHANGEVIEWPAGE_TIME);
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	public void updateNotice() {
		new LoadNoticeInfoTask().execute();
	}

	/**
	 * 更新公告异步方法
	 * 
	 */
	private class LoadNoticeInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * A separate object, so the shared response stays intact while fetching; its notices are
		 * copied over only when new ones arrive.
		 */
		HomePageInfoResponse noticeHomePageInfoResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			noticeHomePageInfoResponse = new HomePageInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			String input = "action=Tv_module&cflag=" + ProfileUtil.get_Flag(activity);
			String json = WAPIUtil.postParam1("http://shake.example/plugin.php?id=cutv_shake:api_get_rediantuijian", input, activity, null);

			WAPIUtil.convertSingleObject(noticeHomePageInfoResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void object) {
			if (noticeHomePageInfoResponse != null && noticeHomePageInfoResponse.gonggao != null && noticeHomePageInfoResponse.gonggao.length > 0) {
				// Reset before the array is replaced, so rotation restarts at the first new
				// notice.
				curGongGao = 0;
				textSwitcher.setText(noticeHomePageInfoResponse.gonggao[0].title);
				int len = noticeHomePageInfoResponse.gonggao.length;
				// Replaces the shared notice array with fresh copies of title, tid, link type and
				// link content.
				homePageInfoResponse.gonggao = new GongGaoData[len];
				for (int i = 0; i < len; i++) {
					homePageInfoResponse.gonggao[i] = new GongGaoData();

					homePageInfoResponse.gonggao[i].title = noticeHomePageInfoResponse.gonggao[i].title;
					homePageInfoResponse.gonggao[i].tid = noticeHomePageInfoResponse.gonggao[i].tid;
					homePageInfoResponse.gonggao[i].linktype = noticeHomePageInfoResponse.gonggao[i].linktype;
					homePageInfoResponse.gonggao[i].link_content = noticeHomePageInfoResponse.gonggao[i].link_content;
				}
				ll_notice.setVisibility(View.VISIBLE);
			} else {
				// An empty or failed fetch hides the notice bar.
				textSwitcher.setText("");
				ll_notice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载首页数据异步方法
	 */
	private class LoadHomePageInfoTask extends AsyncTask<Object, Void, Void> {
		boolean bCheckUpdate;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ll_loading.setVisibility(View.VISIBLE);
			// Until onPostExecute runs, clicks and ticks see this empty object instead of the old
			// data.
			homePageInfoResponse = new HomePageInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The Boolean passed to execute, carried on to refreshViePage.
			bCheckUpdate = (Boolean) params[0];

			String input = "source=yaoyiyao&device=android&v=1" + "&cflag=" + ProfileUtil.get_Flag(activity) + "&time_str=" + Long.toString(System.currentTimeMillis());
			String json = WAPIUtil.postParam1("http://shake.example/plugin.php?id=cutv_shake:api_get_rediantuijian", input, activity, null);
			WAPIUtil.convertSingleObject(homePageInfoResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void object) {
			// If the fragment is no longer attached to an activity when the result arrives, views
			// are left untouched.
			if (getActivity() == null) {
				return;
			}

			refreshViePage(bCheckUpdate);
			ll_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when a reload was started. After more than 3,600,000 ms it fetches notices.
	 * Otherwise it advances cyclically, e.g. 3 notices go 0→1→2→0, while a single notice never
	 * changes.
	 */
	public boolean isTime2UpdateNotice() {
		boolean res = true;
		if (((System.currentTimeMillis() - lastUpdateNoticeTime) > UPDATETIMERANGE)) {
			lastUpdateNoticeTime = System.currentTimeMillis();
			updateNotice();
			Log.i(tag, "homepagefragment -- isTime2UpdateNotice---true");
		} else {
			// 轮换显示下一条公告
			if (homePageInfoResponse != null && homePageInfoResponse.gonggao != null && homePageInfoResponse.gonggao.length > 1) {
				curGongGao++;
				if (curGongGao > homePageInfoResponse.gonggao.length - 1) {
					curGongGao = 0;
				}

				textSwitcher.setText(homePageInfoResponse.gonggao[curGongGao].title);
			}
			res = false;
		}
		return res;
	}

	/**
	 * Each view is single-line, 13sp, white, marquee-scrolled text; the switcher asks for two such
	 * views.
	 */
	ViewSwitcher.ViewFactory myViewFactory = new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			AlwaysMarqueeTextView textView = new AlwaysMarqueeTextView(activity);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			textView.setTextColor(Color.parseColor("#ffffff"));
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			return textView;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer here as well, so no tick reaches the handler after destruction.
		stopTimer();
		CommonUtil.freeToast();
	}

}
