/*
 * Shows a pull-to-refresh list whose rows each display up to three images chosen at random from
 * three drawables. No data is fetched: both tasks sleep three seconds in the background and then
 * generate ten rows on the UI thread. A pull up appends rows with LoadDataAsync, and a pull down
 * clears the list and rebuilds it with RefreshNewsAsync. The tasks and the listeners share
 * isLoading and currPage. afterLoading ends each load, and refreshCompleteHandler closes the
 * refresh indicator when a pull is refused.
 */
package com.belvenix.myfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.response.TvTitleData;
import com.belvenix.shakeshake.MicrobarDetailFollowActivity;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BreakFragment extends Fragment {

	private ListView listView;
	private BreakAdapter newsAdapter;
	private Activity activity;
	private BitmapUtils bitmapUtils;
	private LinearLayout ll_loading;
	/**
	 * Starts true because onCreateView begins a load at once, so pulls made before it finishes
	 * start nothing.
	 */
	private boolean isLoading = true;
	/**
	 * Raised both by onPullUpToRefresh and by LoadDataAsync, so each pull up adds 2. The first
	 * load moves it from 1 to 2, and later pull ups take it to 4, 6, 8 and 10, after which pull
	 * ups are refused. A pull down resets it to 1.
	 */
	private int currPage = 1;
	private PullToRefreshListView pullToRefresh;
	/**
	 * One inner list per row, holding 0 to 3 drawable ids.
	 */
	private List<List<Integer>> list = new ArrayList<List<Integer>>();

	/**
	 * The argument is not stored; this behaves like the empty constructor.
	 */
	public BreakFragment(TvTitleData tvTitleData) {
	}

	public BreakFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_break, container, false);
		initView(rootView);

		new LoadDataAsync().execute();
		return rootView;
	}

	@SuppressLint("InlinedApi")
	private void initView(View rView) {
		activity = getActivity();
		bitmapUtils = BitmapHelp.getBitmapUtils(activity.getApplicationContext());

		ll_loading = (LinearLayout) rView.findViewById(R.id.ll_loading);

		pullToRefresh = (PullToRefreshListView) rView.findViewById(R.id.listView);
		pullToRefresh.setOnRefreshListener(onRefreshListener2);
		listView = pullToRefresh.getRefreshableView();
		// BOTH enables pull down (refresh) and pull up (append).
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

		newsAdapter = new BreakAdapter();
		listView.setAdapter(newsAdapter);

		listView.setOnItemClickListener(onBreakItemClickListener);

	}

	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!CommonUtil.isOpenNetwork(activity)) {
				CommonUtil.makeToast(activity, R.string.no_network);
				// With no network, the indicator is closed after 1500 ms without loading.
				refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
				return;
			}

			// When idle, a refresh starts after 300 ms; during a load, only the indicator is
			// closed.
			if (!isLoading) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new RefreshNewsAsync().execute();
					}
				}, 300);
			} else {
				refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// If a load is running, nothing is called here, and the running load's afterLoading
			// closes the indicator.
			if (!isLoading) {
				if (!CommonUtil.isOpenNetwork(activity)) {
					CommonUtil.makeToast(activity, R.string.no_network);
					refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, 300);
					return;
				}

				// The limit of 10 is checked before the increment, so it is reached after the
				// fourth pull up from the first page.
				if (currPage >= 10) {
					CommonUtil.makeToast(activity, R.string.no_more_data);
					refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, 300);
					return;
				} else {
					currPage = currPage + 1;
					new LoadDataAsync().execute();
				}
			}
		}
	};

	AdapterView.OnItemClickListener onBreakItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toasts the position, then opens the same detail screen with isFromBreak set for any
			// row.
			CommonUtil.makeToast(activity, new StringBuilder().append(position).toString());
			 Intent intent=new Intent();  
	         intent.setClass(activity,MicrobarDetailFollowActivity.class);  
	         intent.putExtra("isFromBreak", true);
	         startActivity(intent); 
		}
	};

	/**
	 * Ends every load: redraws the rows, hides the loading layout, closes the pull indicator and
	 * allows the next pull.
	 */
	private void afterLoading() {
		newsAdapter.notifyDataSetChanged();
		ll_loading.setVisibility(View.GONE);
		pullToRefresh.onRefreshComplete();

		isLoading = false;
		listView.setVisibility(View.VISIBLE);
	}

	class LoadDataAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Stands in for the request time; an interruption is printed and the task goes on.
				Thread.sleep(3 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread and appends the rows.
			initData();
			// The increment happens after the rows are added, on top of the one made by
			// onPullUpToRefresh.
			currPage = currPage + 1;
			afterLoading();
		}

	}

	// 下拉刷新
	private class RefreshNewsAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The page is reset and the rows cleared before ten fresh rows are appended after the
			// delay.
			currPage = 1;
			// Clearing here leaves the list empty during the three-second wait.
			list.clear();
			newsAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			initData();
			afterLoading();
		}
	}

	/**
	 * Appends ten generated rows to list; callers refresh the adapter afterward.
	 */
	private void initData() {
		for (int i = 0; i < 10; i++) {
			list.add(initInData());
		}
	}

	private List<Integer> initInData() {
		// The loop bound calls Math.random on every check, so each row gets 0 to 3 ids. For
		// example, draws giving a bound of 3 and then 1 stop after one id.
		List<Integer> inList = new ArrayList<Integer>();
		// 随机放入若干张测试图片
		for (int i = 0; i < (int) (Math.random() * 4); i++) {

			// (int)(Math.random() * 3) is only 0, 1 or 2, so the default branch never runs.
			switch ((int) (Math.random() * 3)) {
			case 0:
				inList.add(R.drawable.bb_shake_off);
				break;
			case 1:
				inList.add(R.drawable.bb_city_off);
				break;
			case 2:
				inList.add(R.drawable.bb_service_on);
				break;
			default:
				break;
			}

		}
		return inList;

	}

	class BreakAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.microbar_detail_post_item_withpic, null);
				viewHolder.tv_fatietime = (TextView) convertView.findViewById(R.id.tv_fatietime);
				viewHolder.tv_huifucount = (TextView) convertView.findViewById(R.id.tv_huifucount);
				viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				viewHolder.tv_itemtitle = (TextView) convertView.findViewById(R.id.tv_itemtitle);
				viewHolder.tv_itemmessage = (TextView) convertView.findViewById(R.id.tv_itemmessage);
				viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.ll_ivgroup = (LinearLayout) convertView.findViewById(R.id.ll_ivgroup);

				viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				viewHolder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reset on each bind because a recycled view may have been hidden by the empty case.
			viewHolder.ll_ivgroup.setVisibility(View.VISIBLE);
			// The size is capped at 3, matching the three ImageViews, and unused slots are given
			// the placeholder so a recycled view shows no old image.
			switch (list.get(position).size()>3?3:list.get(position).size()) {
			case 0:
				viewHolder.imageView1.setImageResource(R.drawable.aaaared);
				viewHolder.imageView2.setImageResource(R.drawable.aaaared);
				viewHolder.imageView3.setImageResource(R.drawable.aaaared);
				viewHolder.ll_ivgroup.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.imageView1.setImageResource(list.get(position).get(0));
				viewHolder.imageView2.setImageResource(R.drawable.aaaared);
				viewHolder.imageView3.setImageResource(R.drawable.aaaared);
				break;
			case 2:
				viewHolder.imageView1.setImageResource(list.get(position).get(0));
				viewHolder.imageView2.setImageResource(list.get(position).get(1));
				viewHolder.imageView3.setImageResource(R.drawable.aaaared);
				break;
			case 3:
				viewHolder.imageView1.setImageResource(list.get(position).get(0));
				viewHolder.imageView2.setImageResource(list.get(position).get(1));
				viewHolder.imageView3.setImageResource(list.get(position).get(2));
				break;
			default:
				break;
			}

			return convertView;
		}

		class ViewHolder {

			private TextView tv_fatietime;

			private TextView tv_huifucount;

			private TextView tv_username;

			private TextView tv_itemtitle;

			private TextView tv_itemmessage;

			private ImageView iv_head;

			private ImageView imageView1;

			private ImageView imageView2;

			private ImageView imageView3;

			private LinearLayout ll_ivgroup;

		}
	}

	/**
	 * handleMessage ignores msg.what, so any message sent to the handler closes the indicator.
	 */
	public static final int REFRESH_COMPLETE_TAG = 0x123;

	public static final int REFRESH_COMPLETE_DELAY_TIME = 1500;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment.
	 */
	Handler refreshCompleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pullToRefresh.onRefreshComplete();
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

}
