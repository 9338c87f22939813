/*
 * Shows a paged list of community boards, fetched from a web API and appended page by page as the
 * user scrolls to the bottom. onCreateView builds the views and starts the first
 * GetCommunityInfoTask, and the scroll listener starts each later one. The listener and the task
 * share curPage, isLoading and microCommunityResponse: the listener advances curPage and sets
 * isLoading before a fetch, and the task clears isLoading and, when a later page fails, restores
 * the earlier response and page number. Tapping a row opens MicroCommunityListActivity with that
 * row's title and id.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.baidu.mobstat.StatService;
import com.belvenix.response.MicroCommunityData;
import com.belvenix.response.MicroCommunityResponse;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MicroCommunityFragment extends Fragment implements
		View.OnClickListener {
	private static final String tag = "MicroCommunityFragment";
	/** context */
	Activity activity = null;
	Button buttonleft;
	TextView textViewtitle;
	MicroCommunityListviewAdapter microCommunityListviewAdapter;
	ListView listView;
	/**
	 * Footer row shown while more pages may follow; it is removed once the last page or an empty
	 * page arrives.
	 */
	View loadingView;// 加载更多相关
	private AsyncImageLoader asyImg;
	/**
	 * Latest parsed reply; its info.num is the page count checked before another page is
	 * requested.
	 */
	MicroCommunityResponse microCommunityResponse;
	List<MicroCommunityData> microCommunityList;
	/**
	 * Page number sent with the next request, starting at 1.
	 */
	int curPage;
	/**
	 * True while a fetch runs, so a second idle-at-bottom scroll cannot start another one.
	 */
	boolean isLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_microcommunity,
				container, false);
		initView(rootView);
		new GetCommunityInfoTask().execute();
		return rootView;
	}

	/**
	 * Must run before any GetCommunityInfoTask, because the task, adapter and listeners use the
	 * list, loader and views created here.
	 */
	public void initView(View rView) {
		activity = this.getActivity();
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		microCommunityList = new ArrayList<MicroCommunityData>();
		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_microcommunity);
		// 添加更多
		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.message_foot_more, null);

		microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
		listView = (ListView) rView.findViewById(R.id.listView);
		// The footer is added before setAdapter because older Android versions accept footers only
		// before an adapter is set; false makes it unselectable.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonleft:
			break;
		default:
			break;
		}
	}

	public class MicroCommunityListviewAdapter extends BaseAdapter {
		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
		}

		@Override
		public int getCount() {
			return microCommunityList == null ? 0 : microCommunityList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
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
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.microcommunity_list_item, null);
				holder.imageViewpic = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The footer is not counted by this adapter, so position always indexes
			// microCommunityList directly.
			asyImg.LoadImage(microCommunityList.get(position).image,
					holder.imageViewpic);
			holder.textViewName
					.setText(microCommunityList.get(position).title);
			return convertView;
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only list rows reach here, because the footer was added as unselectable, so position
			// matches the list index.
			Intent intent = new Intent(activity, MicroCommunityListActivity.class);
			intent.putExtra("title", microCommunityList.get(position).title);
			intent.putExtra("id", microCommunityList.get(position).id);
			startActivity(intent);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with 10 rows plus the footer, getCount is 11, so the last visible position
			// must be 10, meaning the footer is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 滚动到底部时
				// Example: with info.num 3 and curPage 2, page 3 is requested; once curPage is 3,
				// nothing further is fetched.
				if (!isLoading && microCommunityResponse != null
						&& microCommunityResponse.info != null
						&& curPage < microCommunityResponse.info.num) {
					curPage += 1;
					isLoading = true;
					// 显示加载更多的布局
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView, null, false);
					}
					new GetCommunityInfoTask().execute();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private class GetCommunityInfoTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * Reply held before this run, kept so a failed page can be rolled back.
		 */
		private MicroCommunityResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = microCommunityResponse;
			// A fresh object is created so the background parse fills a clean instance.
			microCommunityResponse = new MicroCommunityResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String cflag = ProfileUtil.get_Flag(activity);
			// curPage is read when the task runs, so it already holds the value the scroll
			// listener advanced it to.
			String param = "&source=yaoyiyao"
					+ "&cflag=" + cflag
					+ "&page=" + curPage
					+ "&op=listforum";
			String result = WAPIUtil.postParam("http://shake.tvstation.example/plugin.php?id=cutv_shake:api_get_weiba", param);
			// Fills the fields of microCommunityResponse in place, and onPostExecute reads them.
			WAPIUtil.convertSingleObject(microCommunityResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before any status check, so a later scroll can retry even after a failure.
			isLoading = false;
			if (microCommunityResponse != null
					&& "ok".equals(microCommunityResponse.status)) {
				if (microCommunityResponse.data != null && microCommunityResponse.data.length> 0) {
					// without paging info no further page can be requested
					if (microCommunityResponse.info == null
							|| curPage >= microCommunityResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					// Rows are appended rather than replaced, so the pages build up in order.
					microCommunityList.addAll(Arrays.asList(microCommunityResponse.data));
					microCommunityListviewAdapter.notifyDataSetChanged();
				} else {
					// An ok reply with no rows ends paging and removes the footer.
					listView.removeFooterView(loadingView);
				}
			} else if (microCommunityResponse != null
					&& "no".equals(microCommunityResponse.status)) {
				// A "no" status shows the server's message; other statuses pass here silently.
				CommonUtil.makeToast(activity, microCommunityResponse.message);
			}
			// On the first page there is no earlier reply, so curPage stays 1. Example: if page 3
			// fails, curPage goes back to 2 and the page 2 reply is restored.
			if (previousResponse != null && !"ok".equals(microCommunityResponse.status)) {
				// A failed later page keeps the earlier paging info, so a later scroll asks again.
				microCommunityResponse = previousResponse;
				curPage--;
			}
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the statistics service, paired with the onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the toast that CommonUtil shows for "no" replies.
		CommonUtil.freeToast();
	}
}
