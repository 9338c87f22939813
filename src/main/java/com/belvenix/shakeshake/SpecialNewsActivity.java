/*
 * Shows a paged list of programme entries fetched from a web API, with a header carousel of
 * recommended news above it. onCreate builds the views and starts a GetGoldenProgramInfoTask for
 * page 1. Scrolling to the bottom while idle raises curPage and starts another task while more
 * pages remain. The task's onPostExecute appends the results; on the first successful load it also
 * adds the header, fills recommend_news, builds the radio dots and images, and starts a Timer
 * whose task posts messages to handler, which moves the ViewPager back and forth. Tapping a row or
 * a carousel image opens WebViewActivity with that item's link.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.MyViewPager;
import com.belvenix.response.CompereData;
import com.belvenix.response.GoldenProgramResponse;
import com.belvenix.response.RecommendNews;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SpecialNewsActivity  extends SwipeBackActivity implements View.OnClickListener {

	private static final String tag = SpecialNewsActivity.class
			.getSimpleName();
	Button buttonleft;
	TextView textViewtitle;
	private AsyncImageLoader asyImg;

	View loadingView;
	View headerView;
	GoldenProgramListviewAdapter programListviewAdapter;
	GoldenProgramResponse goldenProgramResponse;
	List<CompereData> goldenprogramDatas;
	ListView listView;
	/**
	 * 1-based page number sent with each request; the scroll listener treats info.num as the total
	 * page count.
	 */
	int curPage;
	/**
	 * Set before a next-page task and cleared in onPostExecute, so a second idle scroll at the
	 * bottom during a fetch starts no duplicate request.
	 */
	boolean isLoading;

	RadioGroup radioGroup;
	TextView textViewRecommend;
	MyViewPager viewPager;
	List<ImageView> imageViewsliList;
	HomePageAdapter viewPageAdapter;
	Timer timer;
	HomePageTimerTask timerTask;
	/**
	 * Used both as the initial delay and as the period, in milliseconds.
	 */
	private final int CHANGEVIEWPAGE_TIME = 8 * 1000;
	private final int CHANGEVIEWPAGE_MSG = 1;
	/**
	 * Carousel direction: false steps forward, true steps backward; handler flips it at either
	 * end.
	 */
	boolean bTimerOrder = false;
	/**
	 * The five slots stay null until the first successful load fills them; listeners index this
	 * array by view id.
	 */
	RecommendNews[] recommend_news = new RecommendNews[5];

	View.OnClickListener onClickViewPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// onPostExecute sets each image's id to its loop index, so the id selects the matching
			// recommend_news entry.
			int id = v.getId();
			if (recommend_news != null && recommend_news.length > 0) {
				Intent intent = new Intent(SpecialNewsActivity.this,
						WebViewActivity.class);
				intent.putExtra("url", recommend_news[id].link_content);
				intent.putExtra("title", "新闻");
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header views take the first list positions, so subtracting their count gives the
			// data index; e.g. with one header, position 3 maps to index 2, and index >= size
			// catches the footer row.
			int index = position - listView.getHeaderViewsCount();
			// 点击头部时不跳转
			if (index < 0 || index >= goldenprogramDatas.size()) {
				return;
			}
			Intent intent = new Intent(SpecialNewsActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", goldenprogramDatas
					.get(index).link_content);
			intent.putExtra("title", "黄金剧场简介");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Reached only when the last row is visible and scrolling has stopped; e.g. with
				// info.num 3 and curPage 2, page 3 is requested, and at curPage 3 nothing more is
				// fetched.
				if (!isLoading && goldenProgramResponse != null&& goldenProgramResponse.info!= null) {

					// 当前页小于总页数时，增加一页继续加载下一页
					if (curPage < goldenProgramResponse.info.num) {
						curPage++;
						isLoading = true;
						// The footer may have been removed after an empty, final or failed page,
						// so it is re-added here; checking the count keeps it from being added
						// twice.
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(loadingView, null, false);
						}
						new GetGoldenProgramInfoTask().execute();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};


	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Radio button ids equal page positions, so checking the position highlights the
			// matching dot.
			radioGroup.check(position);
			if (recommend_news != null && recommend_news.length > 0)
				textViewRecommend.setText(recommend_news[position].title);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created on the main thread, so these ViewPager changes run there
			// rather than on the Timer thread.
			if (msg.what == CHANGEVIEWPAGE_MSG) {
				// 来回轮播：到达一端后反向
				if (bTimerOrder) {
					// With 5 pages, forward moves 0 to 4; at 4, 4+1 >= 5 flips direction and moves
					// to 3; backward runs to 0, where 0-1 <= -1 flips again and moves to 1.
					if (viewPager.getCurrentItem() - 1 <= -1) {
						bTimerOrder = false;
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					}
				} else {
					if (viewPager.getCurrentItem() + 1 >= viewPager.getAdapter()
							.getCount()) {
						bTimerOrder = true;
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialnews);
		initView();
		// The first request uses the curPage of 1 set in initView.
		new GetGoldenProgramInfoTask().execute();
	}

	public void initView() {
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		goldenprogramDatas = new ArrayList<CompereData>();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_specialnews);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.specialnews_header, null);
		programListviewAdapter = new GoldenProgramListviewAdapter();

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		// Stays hidden until the first page with data makes it visible.
		listView.setVisibility(View.INVISIBLE);

		imageViewsliList = new ArrayList<ImageView>();
		 radioGroup = (RadioGroup)headerView.findViewById(R.id.radioGroup);
		 viewPager = (MyViewPager) headerView.findViewById(R.id.viewpagegallery);
		textViewRecommend = (TextView)headerView.findViewById(R.id.textViewRecommend);
		// The adapter shares imageViewsliList, so images added later in onPostExecute appear after
		// notifyDataSetChanged.
		viewPageAdapter=new HomePageAdapter(imageViewsliList);
		viewPager.setAdapter(viewPageAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stopped first so no further messages reach handler once the activity goes away.
		stopTimer();
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/**
	 * A TimerTask can be scheduled only once, so a second call without stopTimer in between would
	 * throw IllegalStateException.
	 */
	public void startTimer() {
		if (timer == null)
			timer = new Timer();
		if (timerTask == null)
			timerTask = new HomePageTimerTask();
		timer.schedule(timerTask, CHANGEVIEWPAGE_TIME, CHANGEVIEWPAGE_TIME);
	}

	/**
	 * Both are cancelled and nulled so a later startTimer builds fresh instances.
	 */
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

	private class GetGoldenProgramInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		/**
		 * Kept so a failed request can restore the last good paging info.
		 */
		GoldenProgramResponse previousResponse = null;

		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = goldenProgramResponse;
			// A fresh object is filled in place by convertSingleObject in doInBackground.
			goldenProgramResponse = new GoldenProgramResponse();
			progressDialog = LoadingDialog.createLoadingDialog(SpecialNewsActivity.this);
			progressDialog.show();
		}

		protected Void doInBackground(Object... params) {
			// Sends source, the flag from ProfileUtil, the page and the current time in
			// milliseconds.
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(SpecialNewsActivity.this) + "&page="
					+ curPage + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String result = WAPIUtil.postParam("http://media.example/plugin.php?id=cutv_shake:api_get_juchang", param);
			WAPIUtil.convertSingleObject(goldenProgramResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Cleared before the outcome is checked, so the next scroll can continue or retry.
			isLoading = false;
			if (goldenProgramResponse != null
					&& "ok".equals(goldenProgramResponse.status)) {
				if (goldenProgramResponse.data != null
						&& goldenProgramResponse.data.length > 0) {
					// 头部、适配器和推荐轮播只在首次加载时初始化
					if (listView.getHeaderViewsCount() == 0) {
						// On older ListView versions, headers and footers must be added before
						// setAdapter, so this happens first.
						listView.addFooterView(loadingView, null, false);

						listView.addHeaderView(headerView, null, true);
						listView.setAdapter(programListviewAdapter);

						// 填充测试用的推荐新闻
						for(int i=0;i<recommend_news.length;i++)
						{
							// Every slot gets a title with its index; even indexes (0, 2, 4) get
							// the first image and link, odd ones (1, 3) the second.
							recommend_news[i] = new RecommendNews();
							recommend_news[i].title="测试"+i;
							if(i%2==0)
							{
								recommend_news[i].img = "http://media.example/data/attachment/forum/162049mufmwyivfhyyrmff.jpg_150_150.jpg";
								recommend_news[i].link_content = "http://media.example/plugin.php?id=cutv_shake:sztvviewthread&tid=260405";
							}
							else
							{
								recommend_news[i].img = "http://media.example/data/attachment/forum/180217dcpdn252c22lmvvl.jpg_150_150.jpg";
								recommend_news[i].link_content = "http://media.example/plugin.php?id=cutv_shake:sztvviewthread&tid=260131";
							}
						}
						if (recommend_news != null && recommend_news.length > 0) {
							// Each indicator dot is 13 by 8 dp, converted to pixels.
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
									CommonUtil.dip2px(SpecialNewsActivity.this, 13),
									CommonUtil.dip2px(SpecialNewsActivity.this, 8));
							for (int i = 0; i < recommend_news.length; i++)
							{
								RadioButton radio = (RadioButton) LayoutInflater.from(SpecialNewsActivity.this).inflate(
										R.layout.radiobutton, null);
								radio.setLayoutParams(params);
								radio.setId(i);
								radioGroup.addView(radio);
							}
							// Clearing first guarantees that only the first dot ends up checked.
							radioGroup.clearCheck();
							radioGroup.check(0);
							textViewRecommend.setText(recommend_news[0].title);
							for (int i = 0; i < recommend_news.length; i++) {
								ImageView imageView = new ImageView(SpecialNewsActivity.this);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								asyImg.LoadImage(recommend_news[i].img, imageView);
								imageView.setId(i);
								imageView.setOnClickListener(onClickViewPageListener);
								imageViewsliList.add(imageView);
							}
							// Cycling only makes sense with more than one page.
							if (recommend_news.length > 1)
								startTimer();
						}
					}
					// Makes the pager pick up images added on the first load.
					viewPageAdapter.notifyDataSetChanged();

					// On the last page the footer is removed so no loading row remains; e.g. with
					// num 1 it goes right after the first load.
					if (curPage >= goldenProgramResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					goldenprogramDatas.addAll(Arrays
							.asList(goldenProgramResponse.data));
					programListviewAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);

				} else {
					// Status ok with no data means nothing more to load.
					listView.removeFooterView(loadingView);
				}
			} else if (goldenProgramResponse != null
					&& "no".equals(goldenProgramResponse.status)) {
				// A "no" status shows the server's message instead of changing the list.
				CommonUtil.makeToast(SpecialNewsActivity.this,
						goldenProgramResponse.message);
			}
			// A failed later page keeps the earlier paging info so scrolling can request it again.
			if (!(goldenProgramResponse != null && "ok".equals(goldenProgramResponse.status))
					&& previousResponse != null && previousResponse.info != null) {
				// E.g. if page 2 fails, curPage drops back to 1 and page 1's response returns with
				// its info.num, so the next idle scroll at the bottom asks for page 2 again.
				goldenProgramResponse = previousResponse;
				curPage--;
				listView.removeFooterView(loadingView);
			}
		}

	}

	public class GoldenProgramListviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts only data rows; the ListView adds the header and footer around them.
			return goldenprogramDatas == null ? 0 : goldenprogramDatas.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the position itself, not the data item.
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder, skipping repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SpecialNewsActivity.this).inflate(
						R.layout.tvnews_list_item, null);
				viewHolder.imageViewPic = (ImageView) convertView
						.findViewById(R.id.imageViewPic);
				viewHolder.textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Here position is already an adapter position, so it excludes the header.
			asyImg.LoadImage(
					goldenprogramDatas.get(position).img,
					viewHolder.imageViewPic);
			viewHolder.textViewTitle.setText(goldenprogramDatas.get(position).title);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewTitle;
		}
	}



	// 适配器
	public class HomePageAdapter extends PagerAdapter {
		List<ImageView> ivList;
		public HomePageAdapter(List<ImageView> ls)
		{
			ivList = ls;
		}
		@Override
		public int getCount()
		{
			return ivList == null ? 0 : ivList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{

			// Each page's key object is its ImageView, so identity comparison suffices.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(ivList != null) {
				ViewPager pViewPager = (ViewPager) container;
				// The view leaves the pager but stays in ivList, so it can be added again later.
				pViewPager.removeView(ivList.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if(ivList == null)
				return  null;
			ViewPager pViewPager = (ViewPager) container;
			// Pages are added on demand, and the returned ImageView serves as the key checked in
			// isViewFromObject.
			pViewPager.addView(ivList.get(position));
			return ivList.get(position);

		}
	}

	public class HomePageTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread and only posts a message, leaving the page change to
			// handler.
			Message msg = handler.obtainMessage(CHANGEVIEWPAGE_MSG);
			handler.sendMessage(msg);
		}
	};
}
