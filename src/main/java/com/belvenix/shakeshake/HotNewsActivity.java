/*
 * Shows a paged list of hot-news items fetched from the WAPI hotnews URL, with a loading footer
 * while more pages remain. Opening the screen loads page 1. When the list comes to rest at its
 * last row, the next page is requested if the latest response's info.num says there is one.
 * isLoading stops requests from overlapping. A page that fails restores the previous response and
 * page number so it can be asked for again. Tapping a row opens WebViewActivity with that item's
 * link, title and image.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.response.CompereData;
import com.belvenix.response.GoldenProgramResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 热点追踪：分页取平台热点收藏列表，点击打开WebViewActivity
 */
public class HotNewsActivity extends BaseActivity implements View.OnClickListener {

	TextView textViewtitle;
	ListView listView;
	/**
	 * Footer row kept while more pages may follow; it is removed for good on the last page, an
	 * empty page or an error.
	 */
	View loadingView;
	List<CompereData> hotNewsList;
	HotNewsAdapter hotNewsAdapter;
	/**
	 * Latest response; its info.num is the total number of pages, which the scroll listener
	 * compares with curPage.
	 */
	GoldenProgramResponse hotNewsResponse;
	AsyncImageLoader asyImg;
	/**
	 * 1-based page number sent in the next request.
	 */
	int curPage;
	/**
	 * True from the moment a request is started until its onPostExecute, so at most one page
	 * request runs at a time.
	 */
	boolean isLoading;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_hotnews;
	}

	@Override
	protected void initBase() {
		curPage = 1;
		asyImg = new AsyncImageLoader();
		hotNewsList = new ArrayList<CompereData>();

		Button buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText("热点追踪");

		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		hotNewsAdapter = new HotNewsAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Added before setAdapter, as older ListView versions require. Passing false means taps on
		// the footer never reach onItemClick, so positions there always index hotNewsList.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(hotNewsAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);

		// Set before the first task, so the scroll check stops at !isLoading and never reads
		// hotNewsResponse.info until a response exists.
		isLoading = true;
		new GetHotNewsTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finishCurrentActivity();
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(HotNewsActivity.this, WebViewActivity.class);
			intent.putExtra("url", hotNewsList.get(position).link_content);
			intent.putExtra("title", hotNewsList.get(position).title);
			intent.putExtra("imgUrl", hotNewsList.get(position).img);
			// The title doubles as the description extra.
			intent.putExtra("description", hotNewsList.get(position).title);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	/**
	 * 滑到底部且还有下一页时加载下一页
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so with 10 items plus footer this fires when position
			// 10 is the last visible one.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
					&& !isLoading && hotNewsResponse.info != null && curPage < hotNewsResponse.info.num) {
				curPage++;
				isLoading = true;
				new GetHotNewsTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private class GetHotNewsTask extends AsyncTask<Object, Void, Void> {
		private GoldenProgramResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the current response for rollback and swaps in a fresh one on the UI thread,
			// before doInBackground fills it.
			previousResponse = hotNewsResponse;
			hotNewsResponse = new GoldenProgramResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// curPage is read here, after the scroll listener has already advanced it.
			String param = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(HotNewsActivity.this)
					+ "&page=" + curPage
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String json = WAPIUtil.postParam(WAPIUtil.WAPI_POST_HOTNEWS_URL, param);
			// Fills the fresh response object's fields in place from the JSON.
			WAPIUtil.convertSingleObject(hotNewsResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			if ("ok".equals(hotNewsResponse.status)) {
				if (hotNewsResponse.data != null && hotNewsResponse.data.length > 0) {
					// With no page info, or on the last page (e.g. curPage 3 of num 3), the footer
					// goes because nothing more can load.
					if (hotNewsResponse.info == null || curPage >= hotNewsResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					hotNewsList.addAll(Arrays.asList(hotNewsResponse.data));
					hotNewsAdapter.notifyDataSetChanged();
				} else {
					// An "ok" reply with no items also ends paging.
					listView.removeFooterView(loadingView);
				}
			} else {
				listView.removeFooterView(loadingView);
				// Only a "no" status shows the server's message; any other failure just drops the
				// footer.
				if ("no".equals(hotNewsResponse.status)) {
					CommonUtil.makeToast(HotNewsActivity.this, hotNewsResponse.message);
				}
			}
			// Rollback applies only after a page after the first fails: if page 2 fails, curPage
			// returns to 1 and the page-1 response comes back, so the next request asks for page 2
			// again.
			if (previousResponse != null && !"ok".equals(hotNewsResponse.status)) {
				hotNewsResponse = previousResponse;
				curPage--;
			}
		}
	}

	public class HotNewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotNewsList.size();
		}

		@Override
		public Object getItem(int position) {
			return hotNewsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(HotNewsActivity.this).inflate(R.layout.tvnews_list_item, null);
				holder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageViewPic);
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Image loading is left to AsyncImageLoader for the recycled ImageView.
			asyImg.LoadImage(hotNewsList.get(position).img, holder.imageViewPic);
			holder.textViewTitle.setText(hotNewsList.get(position).title);
			return convertView;
		}

		class ViewHolder {
			ImageView imageViewPic;
			TextView textViewTitle;
		}
	}
}
