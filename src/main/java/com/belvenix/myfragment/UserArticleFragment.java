/*
 * Shows a list of article entries (title, time, board name, praise and comment counts, a default
 * head image) and loads more pages when the user scrolls to the bottom. onCreateView builds the
 * list, a loading footer and the adapter, then starts GetRollInfoAsyncTask; its onPostExecute adds
 * ten sample entries through initlist and appends any data found in the response. The scroll
 * listener advances currPage and runs LoadMoreAsyncTask, which posts the page number, parses the
 * reply into the shared userArticleResponse and appends its data. isLoading, currPage, articleList
 * and userArticleResponse are shared between the listener, the adapter and both tasks.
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
import com.belvenix.shakeshake.MicrobarDetailFollowActivity;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserArticleFragment extends Fragment implements View.OnClickListener {

	/**
	 * Starts at 1 for the first load. The scroll listener only advances it while it is below 5, so
	 * LoadMoreAsyncTask requests at most pages 2 to 5.
	 */
	private int currPage = 1;
	/**
	 * Set true before a load and cleared in afterLoading. It stops the scroll listener from
	 * starting a second LoadMoreAsyncTask while one is still running.
	 */
	boolean isLoading;
	private LinearLayout ll_loading;
	private View loadingView;
	private ListView listView;
	private FragmentActivity activity;
	private BitmapUtils bitmapUtils;
	private List<ImageView> imageViewList;
	private ArticleAdapter articleAdapter;
	/**
	 * Each task's onPreExecute replaces this with a fresh object, and that task's onPostExecute
	 * reads it back.
	 */
	private UserArticleResponse userArticleResponse;
	public List<ArticleListData> articleList;
	// 列表项点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(activity,MicrobarDetailFollowActivity.class);
			startActivity(intent);
		}
	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// 当lession已经显示到最后一个条目时，再向上拉
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// ListView's count includes the footer. With 10 articles and the footer attached,
			// getCount is 11, so this fires only when position 10 (the footer) is visible and
			// scrolling has stopped.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == SCROLL_STATE_IDLE && !isLoading
					&& currPage < 5) {
				// Incremented before the task starts, so doInBackground posts the new page number.
				currPage++;
				isLoading = true;
				// The footer is added again only if a load removed it because the last page was
				// reached or the data was empty. Passing false makes it unselectable.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView, null, false);
				}
				new LoadMoreAsyncTask().execute();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rv = inflater.inflate(R.layout.fragment_userarticle, container,
				false);
		initView(rv);
		return rv;
	}
	/**
	 * Appends ten identical hard-coded entries each time it runs. It runs on every
	 * GetRollInfoAsyncTask completion.
	 */
	public void initlist(){
		for(int i = 0 ; i < 10 ; i++){
			ArticleListData  mArticleListData  = new ArticleListData();
			mArticleListData.title ="新人第一次发帖，求关注";
			mArticleListData.time = "2015-5-21 20:23";
			mArticleListData.tieba = "自拍部落";
			mArticleListData.praise_num = "20";
			mArticleListData.comment_num ="10";
			articleList.add(mArticleListData);
		}
	}
	/**
	 * articleList must exist before setAdapter because getCount reads it. The footer is added
	 * before setAdapter, which older platform versions require.
	 */
	private void initView(View rView) {

		activity = getActivity();
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
				.getApplicationContext());
		articleList = new ArrayList<ArticleListData>();
		// 正在加载控件
		ll_loading = (LinearLayout) rView.findViewById(R.id.ll_loading);
		// 底部
		loadingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.message_foot_more, null);
		// listView控件
		listView = (ListView) rView.findViewById(R.id.listView);
		listView.addFooterView(loadingView);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);

		articleAdapter = new ArticleAdapter();
		listView.setAdapter(articleAdapter);
		new GetRollInfoAsyncTask().execute();
	}

	/**
	 * Does nothing once the activity is gone or finishing, and in that case isLoading also stays
	 * true.
	 */
	private void afterLoading() {
		if (activity != null && !activity.isFinishing()) {
			isLoading = false;
			ll_loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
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
			// Returns the position as an Integer, not the ArticleListData entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder is created once per inflated row and kept as its tag. Recycled rows reuse
			// it and skip the findViewById lookups.
			ViewHolder holder ;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.userarticle_list_item, null);
				holder.imageViewPic = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tieba = (TextView) convertView.findViewById(R.id.tieba);
				holder.tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num);
				holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageViewPic.setBackgroundResource(R.drawable.ic_head);
			holder.time.setText(articleList.get(position).time);
			holder.tv_title.setText(articleList.get(position).title);
			holder.tieba.setText(articleList.get(position).tieba);
			holder.tv_praise_num.setText(articleList.get(position).praise_num);
			holder.tv_comment_num.setText(articleList.get(position).comment_num);
			
			return convertView;
		}

		public class ViewHolder {
			ImageView imageViewPic;
			TextView  time; 
			TextView  tv_title;
			TextView  tieba;
			TextView  tv_praise_num;
			TextView  tv_comment_num;
		}
	}

	/**
	 * The initial load. doInBackground returns at once, so onPostExecute sees the object created
	 * in onPreExecute.
	 */
	public class GetRollInfoAsyncTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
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
			
			// The loading panel is hidden first. The sample entries are then added and shown
			// before any response data is appended.
			afterLoading();
			initlist();
			articleAdapter.notifyDataSetChanged();
			if (userArticleResponse != null
					&& "ok".equals(userArticleResponse.status)) {
				if (userArticleResponse.data != null
						&& userArticleResponse.data.length > 0) {
					// Removes the footer once the current page reaches the total page count. For
					// example, currPage 1 with info.num 1 removes it right away.
					if (currPage >= userArticleResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					articleList.addAll(Arrays.asList(userArticleResponse.data));
					articleAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
			} else if (userArticleResponse != null
					&& "no".equals(userArticleResponse.status)) {
				// A "no" status shows the server message. Any other status leaves the list
				// unchanged.
				CommonUtil.makeToast(activity, userArticleResponse.message);
			}
		}
	}

	public class LoadMoreAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			userArticleResponse = new UserArticleResponse();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			// currPage already holds the value the scroll listener just incremented, for example 2
			// on the first load-more.
			String param = "&action=activitylist&page=" + currPage + "&cflag==dspd";
			String result = WAPIUtil
					.postParam("http://api.tv.example/index.php?m=Api&c=Activity&a=activitylist",
							param);
			// Fills userArticleResponse in place from the reply, which onPostExecute then reads on
			// the UI thread.
			WAPIUtil.convertSingleObject(userArticleResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			afterLoading();
			if (userArticleResponse != null
					&& "ok".equals(userArticleResponse.status)) {
				if (userArticleResponse.data != null
						&& userArticleResponse.data.length > 0) {
					if (currPage >= userArticleResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					articleList.addAll(Arrays.asList(userArticleResponse.data));
					articleAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
			} else if (userArticleResponse != null
					&& "no".equals(userArticleResponse.status)) {
				CommonUtil.makeToast(activity, userArticleResponse.message);
			}
		}
	}
}
