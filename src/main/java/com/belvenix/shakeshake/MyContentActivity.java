/*
 * Lists the signed-in user's own community posts one page at a time. initView resets the paging
 * state and attaches a non-selectable footer that serves as a loading indicator, and onCreate then
 * fetches page 1. Once scrolling stops with the last row visible, the scroll listener requests the
 * next page if no request is running and curPage is below the page count info.num from the last
 * response. Each task swaps in a new response object, appends the posts on success and removes the
 * footer at the last page or on an empty page. Row clicks open a post's detail screen, and
 * lifecycle hooks report resume and pause to two statistics services.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MicroCommunityListData;
import com.belvenix.response.MicroCommunityListResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyContentActivity extends SwipeBackActivity implements View.OnClickListener {
	 Button buttonleft;
	 TextView textViewtitle;
	 ListView listView;
	 MicroCommunityListviewAdapter microCommunityListviewAdapter;
     List<MicroCommunityListData> microCommunityList;
     MicroCommunityListResponse microCommunityListResponse;
	 View loadingView;
	 /**
	  * Starts at 1; the scroll listener advances it before each further request.
	  */
	 int curPage;//当前page
	 /**
	  * Prevents overlapping page requests; cleared when a request completes.
	  */
	 boolean isLoading;
	 private static final String tag = "MyContentActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycontent);
		initView();
		new GetMicroCommunityListInfoTask().execute();
	}

	public void initView() {
		curPage = 1;
		isLoading = false;
		microCommunityList = new ArrayList<MicroCommunityListData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_mycontent);
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Added before setAdapter, which older Android versions require; the false flag makes the
		// footer non-clickable, so item clicks only ever come from post rows.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(MyContentActivity.this, MicroCommunityDetailActivity_V1.class);
			// Positions map directly to list entries because the footer sits after all posts.
			intent.putExtra("tid", microCommunityList.get(position).tid);
			intent.putExtra("fid", microCommunityList.get(position).fid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so with 20 posts the count is 21 and this fires once
			// position 20, the footer, is visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading
						&& null != microCommunityListResponse
						&& null != microCommunityListResponse.info
						&& curPage < microCommunityListResponse.info.num) {
					curPage++;
					isLoading = true;
					// An earlier empty page may have removed the footer, so it is put back while
					// loading.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView, null, false);
					}
					new GetMicroCommunityListInfoTask().execute();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	/**
	 * 获取社区列表数据的异步类
	 */
	private class GetMicroCommunityListInfoTask extends AsyncTask<Object, Void, Void> {
		private MicroCommunityListResponse previousResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old response is kept so a request without info can restore it, keeping the
			// scroll listener's page limit available.
			previousResponse = microCommunityListResponse;
			microCommunityListResponse = new MicroCommunityListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://community.media-hub.example/plugin.php?id=cutv_shake:api_get_mythread_v2";
			// Each request carries the page number, the current time in milliseconds and the
			// stored flag and user name.
			String input = "&source=yaoyiyao&cflag="+ ProfileUtil.get_Flag(MyContentActivity.this)
					+ "&page="+ curPage + "&time_str="+ Long.toString(System.currentTimeMillis())
					+ "&username="+ ProfileUtil.get_UserName(MyContentActivity.this);
			String json = WAPIUtil.postParam(url, input);
			WAPIUtil.convertSingleObject(microCommunityListResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			if(null != microCommunityListResponse && "ok".equals(microCommunityListResponse.status)
					&& null != microCommunityListResponse.info){
				if(null != microCommunityListResponse.data && microCommunityListResponse.data.length > 0){
					// On the last page the footer is removed, but that page's posts are still
					// appended.
					if (curPage >= microCommunityListResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityList.addAll(Arrays.asList(microCommunityListResponse.data)); 
					microCommunityListviewAdapter.notifyDataSetChanged();
				}else{
					// A successful response with no posts means nothing more to load, so only the
					// footer is removed.
					listView.removeFooterView(loadingView);
				}
			}else if(null != microCommunityListResponse && "no".equals(microCommunityListResponse.status)){
				CommonUtil.makeToast(MyContentActivity.this, microCommunityListResponse.message);
			}
			// A response without info keeps the earlier one, and the page is requested again.
			if (null == microCommunityListResponse || null == microCommunityListResponse.info) {
				microCommunityListResponse = previousResponse;
				// Going back one page: if page 3 fails, curPage returns to 2, and the next scroll
				// to the bottom advances it to 3 again; page 1 is never decremented.
				if (curPage > 1) {
					curPage--;
				}
			}
		}
	}
	
	public  class MicroCommunityListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 if the list has not been created yet.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyContentActivity.this).inflate(R.layout.microcommunitylist_list_item, null);
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.textViewNew = (TextView) convertView.findViewById(R.id.textViewNew);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewTitle.setText(microCommunityList.get(position).title);
			// Falls back to the user name when no nickname is set.
			if(null != microCommunityList.get(position).nickname){
				holder.textViewName.setText(microCommunityList.get(position).nickname);
			}else{
				holder.textViewName.setText(microCommunityList.get(position).username);
			}
			holder.textViewTime.setText(microCommunityList.get(position).dateline);
			// Only the exact string "0" hides the badge; any other value, null included, shows it
			// with that text.
			if("0".equals(microCommunityList.get(position).newcomment)){
				holder.textViewNew.setVisibility(View.GONE);
			}else{
				holder.textViewNew.setVisibility(View.VISIBLE);
				holder.textViewNew.setText(microCommunityList.get(position).newcomment);
			}
			return convertView;
		}
		public class ViewHolder {
			public TextView textViewTitle;
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewNew;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both statistics services are notified here and in onPause, keeping each resume paired
		// with a pause.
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
		super.onDestroy();
		// Releases the shared toast held by CommonUtil once this screen is gone.
		CommonUtil.freeToast();
	}
}
