/*
 * Shows a list of article rows with a loading footer and adds pages when the user scrolls to the
 * bottom. GetRollInfoAsyncTask does no background work; its onPostExecute appends ten fixed
 * placeholder rows. LoadMoreAsyncTask posts the current page number and appends the returned data
 * array. Both tasks replace the shared userArticleResponse in onPreExecute, write to articleList,
 * which backs ArticleAdapter, and clear isLoading through afterLoading.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.response.ArticleListData;
import com.belvenix.response.UserArticleResponse;
import com.belvenix.shakeshake.MyUGCDetailActivity;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaoLiaoFragment extends Fragment implements View.OnClickListener {
	private ListView listView;
	private ArticleAdapter articleAdapter;
	private BitmapUtils bitmapUtils;
	private FragmentActivity activity;
	private LinearLayout ll_loading;
	/**
	 * Created in initView, so initlist and both tasks must run after initView.
	 */
	public List<ArticleListData> articleList;
	private UserArticleResponse userArticleResponse;
	private List<ImageView> imageViewList;
	private View loadingView;
	/**
	 * Set when a load starts and cleared in afterLoading; while true, scrolling starts no new
	 * request.
	 */
	boolean isLoading;
	/**
	 * Page sent to the server, starting at 1. The scroll check increments it only while it is
	 * below 5, so at most pages 2 to 5 are requested: from 4 it becomes 5, and then 5 < 5 stops
	 * further loads.
	 */
	private int currPage = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rView = inflater.inflate(R.layout.fragment_userarticle, container, false);
		initView(rView);
		return rView;
	}
	/**
	 * Appends ten identical rows, adding to whatever articleList already holds.
	 */
	public void initlist(){
		for(int i = 0 ; i < 10 ; i++){
			ArticleListData articleListData = new ArticleListData();
			articleListData.title = "快来看报料！新人第一次报料，求关注";
			articleListData.time = "2015-5-21 20:23";
			articleListData.praise_num = "20";
			articleListData.comment_num = "10";
			articleList.add(articleListData);
		}
	}
	private void initView(View rView) {
		activity = getActivity();
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext());
		articleList = new ArrayList<ArticleListData>();
		ll_loading = (LinearLayout) rView.findViewById(R.id.ll_loading);
		loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.message_foot_more, null);
		listView = (ListView) rView.findViewById(R.id.listView);
		// Added before setAdapter, which older Android releases require for list footers.
		listView.addFooterView(loadingView);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		articleAdapter = new ArticleAdapter();
		listView.setAdapter(articleAdapter);
		// First load, which fills the placeholder rows when it finishes.
		new GetRollInfoAsyncTask().execute();
	}
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity,MyUGCDetailActivity.class);
			// The extras are fixed, so every row opens the same detail regardless of position.
			intent.putExtra("tid", "1");
			intent.putExtra("fid", "1");
			intent.putExtra("type", "0");
			startActivity(intent);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this fires only when the footer is the last visible
			// row, scrolling has stopped and no load is running.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE && !isLoading && currPage < 5) {
				currPage = currPage + 1;
				isLoading = true;
				// Re-adds the footer if an earlier response removed it, as a non-selectable row.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView, null, false);
				}
				new LoadMoreAsyncTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * Returns early if the activity is gone, and in that case isLoading stays true and scroll
	 * loads stop.
	 */
	private void afterLoading() {
		if (activity == null || activity.isFinishing())
			return;
		isLoading = false;
		ll_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}
	@Override
	public void onClick(View v) {
	}
	
	public class ArticleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return articleList == null ? 0 : articleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ArticleListData, so callers cannot get the row through
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_baoliao_list_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.time.setText(articleList.get(position).time);
			holder.tv_title.setText(articleList.get(position).title);
			return convertView;
		}

		public class ViewHolder {
			TextView time, tv_title;
		}
	}
	public class GetRollInfoAsyncTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			// onPostExecute fills articleList directly; nothing fills this response.
			userArticleResponse = new UserArticleResponse();
			isLoading = true;
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Object... arg0) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			afterLoading();
			initlist();
			articleAdapter.notifyDataSetChanged();
			if (userArticleResponse == null)
				return;
			if ("ok".equals(userArticleResponse.status)) {
				if (userArticleResponse.data != null && userArticleResponse.data.length > 0) {
					// The footer is removed once the current page reaches the server's page count;
					// for example, currPage 3 with info.num 3 removes it, while the rows are still
					// appended.
					if (currPage >= userArticleResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					articleList.addAll(Arrays.asList(userArticleResponse.data));
					articleAdapter.notifyDataSetChanged();
				} else {
					// An empty or missing data array means no more pages, so the footer is
					// dropped.
					listView.removeFooterView(loadingView);
				}
			} else if ("no".equals(userArticleResponse.status)) {
				// Only "no" shows the message; any other status leaves the list unchanged.
				CommonUtil.makeToast(activity, userArticleResponse.message);
			}
		}
	}
	public class LoadMoreAsyncTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			// A fresh object per request keeps an earlier page's data from being appended again.
			userArticleResponse = new UserArticleResponse();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Object... arg0) {
			// For example, currPage 2 gives "&action=activitylist&page=2&cflag==dspd".
			String input = "&action=activitylist&page=" + currPage + "&cflag==dspd";
			String result = WAPIUtil.postParam("http://api.tvstation.example/index.php?m=Api&c=Activity&a=activitylist", input);
			WAPIUtil.convertSingleObject(userArticleResponse, result);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			afterLoading();
			if (userArticleResponse == null)
				return;
			if ("ok".equals(userArticleResponse.status)) {
				if (userArticleResponse.data != null && userArticleResponse.data.length > 0) {
					if (currPage >= userArticleResponse.info.num) {
						// Same end-of-pages rule as the first load: currPage at or above info.num
						// removes the footer.
						listView.removeFooterView(loadingView);
					}
					articleList.addAll(Arrays.asList(userArticleResponse.data));
					articleAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
			} else if ("no".equals(userArticleResponse.status)) {
				CommonUtil.makeToast(activity, userArticleResponse.message);
			}
		}
	}
}
