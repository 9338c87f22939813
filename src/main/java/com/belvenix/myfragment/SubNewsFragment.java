/*
 * Shows one news channel as a pull-to-refresh list whose header holds a 16:9 image carousel of
 * recommended items and, on the first tab only, a rotating notice line. RefreshNewsAsync fetches
 * one page; page 1 replaces the carousel and the list, and later pages are appended. The shared
 * flags isLoading, hasMoreData and currPage decide what a pull down or up may start. While the
 * carousel runs, a Timer posts to handler every five seconds, which moves the pager back and forth
 * and advances or refetches the notices. refreshCompleteHandler ends each pull gesture, and
 * tapping a slide, row or notice opens WebViewActivity.
 */
package com.belvenix.myfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belvenix.base.BaseFragment;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.mywidgets.AlwaysMarqueeTextView;
import com.belvenix.response.NewsData;
import com.belvenix.response.NewsData_YSZ;
import com.belvenix.response.NoticeResponse;
import com.belvenix.response.TvTitleData;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for one channel tab; curFragment 0 is the tab that also shows and fetches notices.
 */
@SuppressLint("ValidFragment")
public class SubNewsFragment extends BaseFragment implements View.OnClickListener {
	private Activity activity;
	private BitmapUtils bitmapUtils;
	private PullToRefreshListView pullToRefresh;
	private ListView listView;
	private PicturePagerAdapter pagerAdapter;
	private TextSwitcher textSwitcher;
	private RadioGroup radioGroup;
	private TextView tv_news_title;
	private NewsAdapter newsAdapter;
	private View header1;
	private View no_data_footer_view;
	private int screenWidth;
	private RelativeLayout rl_pic;
	/**
	 * Starts true so no pull gesture can start a fetch before the first load from doBase has
	 * finished; afterLoading clears it.
	 */
	private boolean isLoading = true;
	/**
	 * Filled by GetNoticeTask on a worker thread and read on the UI thread by the ticker, the
	 * notice click and isTime2UpdateNotice.
	 */
	private NoticeResponse noticeResponse;
	private ViewPager viewPager;
	private List<ImageView> imageViewList;
	private List<NewsData> news_dataList;
	private List<NewsData> news_recommendList;
	/**
	 * Page to request next; a pull down resets it to 1, which makes onPostExecute replace the
	 * lists instead of appending.
	 */
	private int currPage = 1;
    private String newurl;// 新闻地址
	/**
	 * One response object reused by every RefreshNewsAsync run; onPostExecute reads whatever the
	 * last fetch put into it.
	 */
	private NewsData_YSZ newsData;	
	// 轮播图
	private final int CHANGEVIEWPAGE_MSG = 1;
	/**
	 * Used both as the first delay and as the period, so the first automatic page change comes
	 * five seconds after startTimer.
	 */
	private final int CHANGEVIEWPAGE_TIME = 5000;
	/**
	 * Carousel direction: true moves to the previous page, false to the next; the handler flips it
	 * at either end.
	 */
	private boolean bTimerOrder = true;
	private Timer timer;
	private HomePageTimerTask timerTask;
	/**
	 * Set false when a page comes back with no rows, which blocks further pull-up loads until a
	 * page with rows arrives.
	 */
	private boolean hasMoreData = true;
	/**
	 * Starts at 0, so the first timer tick is always more than an hour past it and triggers a
	 * notice refetch.
	 */
	private long lastUpdateNoticeTime;
	/**
	 * Index of the notice shown now; the notice click opens this entry.
	 */
	private int curGongGao = 0;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms between notice refetches.
	 */
	private final int UPDATETIMERANGE = 60 * 60 * 1000;// 60分钟
	public static final int REFRESH_COMPLETE_DELAY_TIME = 500;
	/**
	 * The REFRESH_ values are message codes for refreshCompleteHandler, not delays.
	 */
	public static final int REFRESH_COMPLETE_TAG = 0x123;
	public static final int REFRESH_NO_DATA_TAG = 0x1234;
	public static final int REFRESH_NO_NET_TAG = 0x12345;
	public static final int REFRESH_STATUS_NO_TAG = 0x123456;
	private int curFragment;
	private TvTitleData tvTitleData;

	public SubNewsFragment() {
		super();
	}
	/**
	 * The tab and its channel are kept in the arguments too: a fragment that the system re-creates
	 * comes back through the no-argument constructor, and initBase takes them from there.
	 */
	public SubNewsFragment(int i,TvTitleData data) {
		super();
		curFragment=i;
		tvTitleData=data;
		Bundle args = new Bundle();
		args.putInt("curFragment", i);
		args.putSerializable("tvTitleData", data);
		setArguments(args);
	}
	public SubNewsFragment(int i, String url, String catname) {
		this(i, new TvTitleData());
		// Delegates to the two-argument form, then sets the channel url and name on the new
		// TvTitleData.
		tvTitleData.url = url;
		tvTitleData.catname = catname;
	}
	@Override
	protected int setLayoutId() {
		return R.layout.fragment_sub_news;
	}

	@Override
	protected void initBase(View rootView) {
		activity = getActivity();
		if (tvTitleData == null && getArguments() != null) {
			curFragment = getArguments().getInt("curFragment");
			tvTitleData = (TvTitleData) getArguments().getSerializable("tvTitleData");
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(activity.getApplicationContext());
		WindowManager wm = this.getActivity().getWindowManager();
		// Header carousel height is screenWidth * 9 / 16, e.g. a 1080 px wide screen gives 607 px.
		screenWidth = wm.getDefaultDisplay().getWidth();
		no_data_footer_view = LayoutInflater.from(activity).inflate(R.layout.no_data_footer_view, null);
		// 初始化ListView-headerview
		header1 = LayoutInflater.from(activity).inflate(R.layout.fragment_activity_head, null);
		tv_news_title = (TextView) header1.findViewById(R.id.tv_news_title);
		LinearLayout ll_notice = (LinearLayout) header1.findViewById(R.id.ll_notice);// 通告TextSwitcher
		ll_notice.setOnClickListener(this);
		// Only tab 0 keeps the notice bar visible; the other tabs hide it.
		if (curFragment !=0) {
			ll_notice.setVisibility(View.GONE);
		}
		radioGroup = (RadioGroup) header1.findViewById(R.id.radioGroup_head);// 图片下的点
		textSwitcher = (TextSwitcher) header1.findViewById(R.id.textSwitcher);
		// The factory must be set before any setText call, because the switcher builds its two
		// text views from it.
		textSwitcher.setFactory(myViewFactory);
		rl_pic =  (RelativeLayout) header1.findViewById(R.id.rl_pic);
		ViewGroup.LayoutParams layoutParams = rl_pic.getLayoutParams();
		int viewPagerHeight = screenWidth*9/16;
		layoutParams.height = (int) (viewPagerHeight);
		rl_pic.setLayoutParams(layoutParams);
		viewPager = (ViewPager) header1.findViewById(R.id.viewpagegallery);
		pullToRefresh = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		pullToRefresh.setOnRefreshListener(onRefreshListener2);
		listView = pullToRefresh.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		// Added as a non-selectable header, so taps on the carousel area don't reach the item
		// click listener.
		listView.addHeaderView(header1, null, false);
		// BOTH allows pull down to reload page 1 and pull up to load the next page.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void doBase() {
		news_dataList = new ArrayList<>();
		news_recommendList = new ArrayList<>();
		noticeResponse = new NoticeResponse();
		newsData = new NewsData_YSZ();
		imageViewList = new ArrayList<ImageView>();
		// The adapters hold these same list objects, so later clear, addAll and
		// notifyDataSetChanged calls update what is shown.
		pagerAdapter = new PicturePagerAdapter(imageViewList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		newsAdapter = new NewsAdapter(news_dataList, activity, R.layout.tvnews_list_item);
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(onNewsItemClickListener);	
		// Notices are fetched only for tab 0, matching the visibility of the notice bar set in
		// initBase.
		new RefreshNewsAsync().execute();	
		if (curFragment==0) {
			new GetNoticeTask().execute();
		}
	}

	private void afterLoading() {
		isLoading = false;
		// Called after every RefreshNewsAsync result, success or not, so pull gestures are
		// accepted again.
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新广告栏
	 */
	private void initViewPagerData() {
		// Only when the list had to be created does the pager get a new adapter; otherwise the
		// existing adapter already holds the refilled list.
		boolean needReSetAdapter = false;
		if (imageViewList == null) {
			imageViewList = new ArrayList<ImageView>();
			needReSetAdapter = true;
		}
		if (news_recommendList.size()!=0) {
			imageViewList.clear();
			for (int i = 0; i < news_recommendList.size(); i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The view id is the index into news_recommendList, which onViewPagerClickListener
				// uses to pick the item.
				imageView.setId(i);
				imageView.setOnClickListener(onViewPagerClickListener);
				bitmapUtils.display(imageView, news_recommendList.get(i).photo);
				imageViewList.add(imageView);
			}
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(CommonUtil.dip2px(activity, 9),
					CommonUtil.dip2px(activity, 6));
			for (int i = 0; i < news_recommendList.size(); i++) {
				RadioButton radio = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radiobutton, null);
				radio.setLayoutParams(layoutParams);
				// Radio ids equal page positions, so radioGroup.check(position) in onPageSelected
				// marks the matching dot.
				radio.setId(i);
				radioGroup.addView(radio);
			}
			// The dots were removed by RefreshNewsAsync before this runs, so these are the only
			// children and id 0 is the first page.
			radioGroup.clearCheck();
			radioGroup.check(0);
			tv_news_title.setText(news_recommendList.get(0).title);
			// Restarts the carousel that RefreshNewsAsync stopped in onPreExecute; without
			// recommendations it stays stopped.
			startTimer();
			pagerAdapter.notifyDataSetChanged();
			if (needReSetAdapter) {
				pagerAdapter = new PicturePagerAdapter(imageViewList);
				viewPager.setAdapter(pagerAdapter);
			}
		} else {
			rl_pic.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否需要更新通告（60分钟--同上一次更新通告间隔）
	 */
	private boolean isTime2UpdateNotice() {
		// Called on every carousel tick; the return value tells whether a refetch was started.
		boolean result = true;
		if (System.currentTimeMillis() - lastUpdateNoticeTime > UPDATETIMERANGE) {
			lastUpdateNoticeTime = System.currentTimeMillis();
			// 更新通告
			new GetNoticeTask().execute();
		} else {
			result = false;
			// With one notice there is nothing to rotate; with three the index goes 0, 1, 2 and
			// wraps back to 0.
			if (noticeResponse != null && noticeResponse.data != null && noticeResponse.data.length > 1) {
				curGongGao = curGongGao + 1;
				if (curGongGao > noticeResponse.data.length - 1) {
					curGongGao = 0;
				}
				textSwitcher.setText(noticeResponse.data[curGongGao].title);
			}
		}
		return result;
	}

	private class GetNoticeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			 String url = "http://tvapi.example:8080/v1/getnoticelist.php";
			String json = WAPIUtil.http_get_content(url);
			// The result is read from noticeResponse afterwards rather than from the return value.
			WAPIUtil.convertSingleObject(noticeResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (noticeResponse.data != null && noticeResponse.data.length > 0) {
				// Shows the first notice after each fetch; curGongGao is not reset here.
				textSwitcher.setText(noticeResponse.data[0].title);
			}
			super.onPostExecute(result);
		}
	}

	private void startTimer() {

		// Both checks make repeated calls harmless: a second startTimer while a task exists
		// schedules nothing more.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new HomePageTimerTask();
			timer.schedule(timerTask, CHANGEVIEWPAGE_TIME, CHANGEVIEWPAGE_TIME);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so both fields are nulled to make the next
			// startTimer create fresh ones.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
		CommonUtil.freeToast();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	public class PicturePagerAdapter extends PagerAdapter {
		private List<ImageView> mList;

		public PicturePagerAdapter(List<ImageView> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return (mList == null || mList.size() == 0) ? 0 : mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With fewer than three pages the views are left attached to the pager.
			if (mList == null || mList.size() < 3)
				return;
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView((View) object);
		}

		// A refresh builds new views for every page, so no page keeps the view it had.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (mList == null) {
				return null;
			} else {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.addView(mList.get(position));
				return mList.get(position);
			}

		}
	}

	@SuppressWarnings("rawtypes")
	class NewsAdapter extends MySuperBaseAdapter<NewsData> {
		@SuppressWarnings("unchecked")
		public NewsAdapter(List datas, Context context, int layourid) {
			super(datas, context, layourid);
		}

		@Override
		public void convert(ViewHolder viewHolder, NewsData t) {
			// Binds the thumbnail and the title with surrounding whitespace removed.
			viewHolder.setImageUrl(R.id.imageViewPic, t.photo).setText(R.id.textViewTitle, t.title.trim());
		}
	}

	/**
	 * 轮播图点击监听器
	 */
	View.OnClickListener onViewPagerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (news_recommendList != null && news_recommendList.size() != 0) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				// The view id set in initViewPagerData is the list index of the tapped slide.
				intent.putExtra("url", news_recommendList.get(id).detail_url);
				intent.putExtra("title", news_recommendList.get(id).title);
				intent.putExtra("imgUrl", news_recommendList.get(id).photo);
				intent.putExtra("description", news_recommendList.get(id).summary);
				startActivity(intent);
			}
		}
	};

	/**
	 * 新闻item点击监听器
	 */
	AdapterView.OnItemClickListener onNewsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The code treats the first two list positions as non-news rows, so position 2 maps to
			// news_dataList index 0.
			if (position != 0) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", news_dataList.get(position - 2).detail_url);
				intent.putExtra("imgUrl", news_dataList.get(position - 2).photo);
				intent.putExtra("title", news_dataList.get(position - 2).title);
				intent.putExtra("description", news_dataList.get(position - 2).summary);
				// Passes the channel name along with the article data.
				intent.putExtra("fenlei", tvTitleData.catname);
				intent.putExtra("isShowTitle", true);
				startActivity(intent);
			}
		}
	};

	/**
	 * 广告栏翻页监听器
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps the dot and the caption below the pager in step with the selected page.
			radioGroup.check(position);
			if (news_recommendList.get(position) != null && news_recommendList.get(position).title != null&& news_recommendList.size() > 0) {
				tv_news_title.setText(news_recommendList.get(position).title);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 广告栏定时任务
	 */
	class HomePageTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = handler.obtainMessage(CHANGEVIEWPAGE_MSG);
			// The TimerTask runs on the Timer's own thread, so it only posts a message and the
			// pager is moved on the UI thread in handler.
			handler.sendMessage(msg);
		}
	}

	/**
	 * 用于处理当前页面信息
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGEVIEWPAGE_MSG) {
				if (bTimerOrder) {
					// Ping-pong through the pages: with three pages and starting at 0 the sequence
					// is 0, 1, 2, 1, 0, 1 as bTimerOrder flips at each end.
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
				// Also drives the notice ticker, so notices rotate at the carousel's five-second
				// pace.
				isTime2UpdateNotice();
			}
		}
	};

	/**
	 * 获取更多新闻
	 */
	private class RefreshNewsAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Stops the carousel while the page loads; initViewPagerData restarts it only when
			// page 1 brings recommendations.
			stopTimer();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
            // The page number is appended with an ampersand, e.g. currPage 3 adds "&page=3" to the
            // channel url.
            newurl = tvTitleData.url + "&page=" + currPage;
			String json = WAPIUtil.http_get_content1(newurl,activity);
			WAPIUtil.convertSingleObject(newsData, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (newsData != null && "ok".equals(newsData.status)) {
				// Page 1 replaces both lists and rebuilds the carousel dots; later pages leave the
				// carousel alone and only append rows.
				if (currPage == 1) {
					news_recommendList.clear();
					news_dataList.clear();
					if (radioGroup != null && radioGroup.getChildCount() > 0) {
						radioGroup.removeAllViews();
					}
					if (newsData.recommend != null && newsData.recommend.length > 0) {
						news_recommendList.addAll(Arrays.asList(newsData.recommend));
						initViewPagerData();
					} else {
						rl_pic.setVisibility(View.GONE);
					}
				}
				if (newsData.data != null && newsData.data.length > 0) {
					news_dataList.addAll(Arrays.asList(newsData.data));
					newsAdapter.notifyDataSetChanged();
					// The completion message is delayed 500 ms rather than sent at once.
					refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
					hasMoreData = true;
				} else {
					hasMoreData = false;
					// An empty page ends the gesture and, through REFRESH_NO_DATA_TAG, shows the
					// no-data footer and disables pull-up.
					refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_NO_DATA_TAG, 300);
				}
				// A page with or without rows first restores BOTH and removes the footer; the
				// delayed no-data message then applies its own mode and footer after this.
				pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
				listView.removeFooterView(no_data_footer_view);
			} else {
				// Only an explicit "no" status shows a toast; any other failure just ends the
				// refresh gesture.
				if ("no".equals(newsData.status)) {
					CommonUtil.makeToast(activity, "获取新闻失败...");
				}
				refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
			}
			afterLoading();
		}
	}

	/**
	 * 刷新相关
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			if (!CommonUtil.isOpenNetwork(activity)) {
				refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_NO_NET_TAG, REFRESH_COMPLETE_DELAY_TIME);
			} else {
				// While a load is running, the gesture is only closed again and no second fetch
				// starts.
				if (!isLoading) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Reset inside the delayed runnable, so currPage changes only when the
							// reload actually starts 300 ms later.
							currPage = 1;
							new RefreshNewsAsync().execute();
						}
					}, 300);
				} else {
					refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
				}
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			if (!isLoading) {
				if (!CommonUtil.isOpenNetwork(activity)) {
					refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_NO_NET_TAG, 300);
				} else {
					if (!hasMoreData) {
						refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_NO_DATA_TAG, 300);
					} else {
						// isLoading is set before execute so a second pull-up during this load
						// only closes the gesture.
						currPage = currPage + 1;
						isLoading = true;
						new RefreshNewsAsync().execute();
					}
				}
			} else {
				refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, 300);
			}
		}
	};

	/**
	 * 用于刷新完成时处理当前页面信息
	 */
	Handler refreshCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE_TAG:
				pullToRefresh.onRefreshComplete();
				break;
			case REFRESH_NO_DATA_TAG:
				pullToRefresh.onRefreshComplete();
				listView.addFooterView(no_data_footer_view, null, false);
				// PULL_FROM_START leaves only pull down possible, so the user cannot keep asking
				// for pages past the end.
				pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case REFRESH_NO_NET_TAG:
				CommonUtil.makeToast(activity, R.string.no_network);
				pullToRefresh.onRefreshComplete();
				break;

			case REFRESH_STATUS_NO_TAG:
				// Shows msg.obj as text; this case does not end a refresh gesture.
				CommonUtil.makeToast(activity, String.valueOf(msg.obj));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_notice:
			// 通告尚未加载时不跳转
			if (noticeResponse.data == null || curGongGao >= noticeResponse.data.length) {
				break;
			}
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", noticeResponse.data[curGongGao].detail_url);
			intent.putExtra("title", noticeResponse.data[curGongGao].title);
			intent.putExtra("description", noticeResponse.data[curGongGao].summary);
			startActivity(intent);
			// Runs after startActivity so the transition applies to the activity just started.
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
	
	ViewSwitcher.ViewFactory myViewFactory = new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			// A marquee text view in white 13 sp, single line, used for both views of the notice
			// switcher.
			AlwaysMarqueeTextView t = new AlwaysMarqueeTextView(activity);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);// 设置字体的大小
			t.setTextColor(Color.parseColor("#ffffff"));// 设置字体颜色
			t.setSingleLine(true);// 单行显示
			t.setEllipsize(TextUtils.TruncateAt.MARQUEE);// 滚动
			t.setGravity(Gravity.CENTER_VERTICAL);
			return t;
		}
	};
}
