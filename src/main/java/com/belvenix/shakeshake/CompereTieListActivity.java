/*
 * Shows a paged list of threads for the forum id passed in the intent. Each page is fetched from a
 * remote list endpoint on a background task, and its items are appended to an in-memory list that
 * backs the ListView adapter. The first page loads on creation and later pages load when the list
 * comes to rest at its bottom; a pull-to-refresh or a successful post reloads from page one. The
 * scroll listener and both tasks share curPage, isLoading and the latest response, and the scroll
 * listener only asks for another page while no load is running and curPage is below the page count
 * the server reported. A footer row signals that more may load, and it is removed once the last
 * page arrives or a page comes back empty.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.belvenix.mywidgets.LoadingDialog;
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

public class CompereTieListActivity extends SwipeBackActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private final static String tag = "CompereTieListActivity";
	/**
	 * Request code for the post screen; onActivityResult only reloads for results tagged with it.
	 */
	private final static int REQUEST_CODE = 1;
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	/**
	 * Latest parsed response; its info.num (page count) gates paging in the scroll listener, and
	 * GetMicroCommunityListInfoTask puts the earlier one back if a page fails.
	 */
	MicroCommunityListResponse microCommunityListResponse;
	List<MicroCommunityListData> microCommunityList;
	MicroCommunityListviewAdapter microCommunityListviewAdapter;
	ListView listView;
	View loadingView;
	/**
	 * Page number sent to the server, starting at 1; the scroll listener raises it before a fetch
	 * and a refresh resets it to 1.
	 */
	int curPage;
	String fid;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Set when a fetch is scheduled and cleared in both tasks' onPostExecute, so pull-to-refresh
	 * and scroll paging do not start overlapping loads.
	 */
	boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitylist2);
		initView();
		// initView must run first, because the task reads fid and curPage and writes into the
		// views it sets up.
		new GetMicroCommunityListInfoTask().execute();
	}

	public void initView() {
		fid = getIntent().getStringExtra("fid");
		curPage = 1;
		isLoading = false;
		microCommunityList = new ArrayList<MicroCommunityListData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setText("发贴");
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		String titleString=getIntent().getStringExtra("title");
		textViewtitle.setText(titleString);
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The footer is attached before setAdapter and is not selectable (false); it stays while
		// more pages may exist.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	@Override
	public void onRefresh() {
		// A refresh that arrives while a load is running is ignored, and that running task's
		// onPostExecute stops the spinner.
		if(!isLoading){
			isLoading=true;
			// The refresh task starts after a 300 ms delay on the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new RefreshMicroCommunityListInfoTask().execute();
				}
			}, 300);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonleft:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonright:
			// A negative login state sends the user to the login screen instead of the post
			// screen.
			if (ProfileUtil.get_LoginState(this) < 0) {
				CommonUtil.makeToast(CompereTieListActivity.this, "请先登录才能发帖！");
				Intent intent = new Intent(CompereTieListActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				Intent intent = new Intent(this, CommentActivity.class);
				// The forum id and type 1 go to the post screen; its outcome returns through
				// onActivityResult.
				intent.putExtra("id", fid);
				intent.putExtra("type", 1);
				startActivityForResult(intent,REQUEST_CODE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled post screen changes
		// nothing.
		if (resultCode == 0) return;
		if (requestCode == REQUEST_CODE) {
			if (data == null) return;
			Bundle bundle = data.getExtras();
			String status = bundle.getString("status");
			// Only an "ok" status from the post screen triggers a reload from page one, so the new
			// thread appears.
			if ("ok".equals(status)) {
				new RefreshMicroCommunityListInfoTask().execute();
			}
		}
	}

	private class GetMicroCommunityListInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Response held before this fetch, kept so that a failed page can be rolled back.
		 */
		MicroCommunityListResponse previousResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each fetch gets a fresh response object, which convertSingleObject fills in place.
			previousResponse = microCommunityListResponse;
			microCommunityListResponse = new MicroCommunityListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String apiURL = "http://shakeapi.example/plugin.php?id=cutv_shake:api_host_liaoliao_list";
			// Page and forum id are sent in the form body; the refresh task builds the same
			// request.
			String paramString = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(CompereTieListActivity.this) + "&page=" + curPage + "&fid=" + fid + "&op=listthread";
			String result = WAPIUtil.postParam(apiURL, paramString);
			WAPIUtil.convertSingleObject(microCommunityListResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading=false;
			swipeLayout.setRefreshing(false);
			if (microCommunityListResponse != null && "ok".equals(microCommunityListResponse.status)) {
				if (microCommunityListResponse.data != null && microCommunityListResponse.data.length > 0) {
					// Once curPage reaches info.num the server has no further pages, so the footer
					// is dropped; for example, num 3 with curPage 3 removes it.
					if (microCommunityListResponse.info != null && curPage >= microCommunityListResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityList.addAll(Arrays.asList(microCommunityListResponse.data));
					microCommunityListviewAdapter.notifyDataSetChanged();
				} else {
					// An "ok" page with no data also ends paging by removing the footer.
					listView.removeFooterView(loadingView);
				}
			} else if (microCommunityListResponse != null && "no".equals(microCommunityListResponse.status)) {
				CommonUtil.makeToast(CompereTieListActivity.this, microCommunityListResponse.message);
			}
			// When this fetch did not succeed, the page counter goes back one and the previous
			// response returns, so the next stop at the bottom asks for the same page again; for
			// example, a failed page 3 leaves curPage at 2, and the next idle scroll requests 3.
			// This step is skipped when no earlier response with page info exists, as on the first
			// load.
			if (!"ok".equals(microCommunityListResponse.status)
					&& previousResponse != null && previousResponse.info != null) {
				curPage--;
				microCommunityListResponse = previousResponse;
			}
		}
	}

	private class RefreshMicroCommunityListInfoTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Loading dialog shown for the whole refresh.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(CompereTieListActivity.this);
			progressDialog.show();
			microCommunityListResponse = new MicroCommunityListResponse();
			// A refresh always restarts at page one.
			curPage = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String apiURL = "http://shakeapi.example/plugin.php?id=cutv_shake:api_host_liaoliao_list";
			String paramString = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(CompereTieListActivity.this) + "&page=" + curPage + "&fid=" + fid + "&op=listthread";
			String result = WAPIUtil.postParam(apiURL, paramString);
			WAPIUtil.convertSingleObject(microCommunityListResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			swipeLayout.setRefreshing(false);
			isLoading=false;
			if (microCommunityListResponse != null && "ok".equals(microCommunityListResponse.status)) {
				// On success the list and adapter are replaced rather than cleared, and the footer
				// is removed and added again so that it appears once before the new adapter is
				// set.
				microCommunityList = new ArrayList<MicroCommunityListData>();
				microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
				listView.removeFooterView(loadingView);
				listView.addFooterView(loadingView, null, false);
				listView.setAdapter(microCommunityListviewAdapter);
				if (microCommunityListResponse.data != null && microCommunityListResponse.data.length > 0) {
					// The footer follows the same end-of-pages rule as in
					// GetMicroCommunityListInfoTask.
					if (microCommunityListResponse.info != null && curPage >= microCommunityListResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityList.addAll(Arrays.asList(microCommunityListResponse.data));
					microCommunityListviewAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
			} else if (null != microCommunityListResponse && "no".equals(microCommunityListResponse.status)) {
				// A "no" status shows the server's message; after a failed refresh, the items
				// already on screen stay in place.
				CommonUtil.makeToast(CompereTieListActivity.this, microCommunityListResponse.message);
			}
		}
	}

	public class MicroCommunityListviewAdapter extends BaseAdapter {

		public int getCount() {
			// Reads the activity's current list field, so a list replaced by the refresh task is
			// what the adapter counts.
			return microCommunityList == null ? 0 : microCommunityList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the data row; click handling reads
			// microCommunityList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, which avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CompereTieListActivity.this).inflate(R.layout.microcommunitylist_list_item, null);
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewTitle.setText(microCommunityList.get(position).title);
			
			// The nickname is shown when present, and the username otherwise.
			if (microCommunityList.get(position).nickname != null) {
				holder.textViewName.setText(microCommunityList.get(position).nickname);
			} else {
				holder.textViewName.setText(microCommunityList.get(position).username);
			}
			holder.textViewTime.setText(microCommunityList.get(position).dateline);
			return convertView;
		}

		public class ViewHolder {
			public TextView textViewTitle;
			public TextView textViewName;
			public TextView textViewTime;
		}
	}

	// Loads the next page when the list comes to rest at its last item
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling stops with the last row visible, no load is running, a
			// response with page info exists and more pages remain; getCount includes the footer
			// when it is attached. For example, num 4 with curPage 2 loads page 3.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading && microCommunityListResponse != null && microCommunityListResponse.info != null && curPage < microCommunityListResponse.info.num) {
				curPage += 1;
				isLoading=true;
				// A footer removed after an empty or final page is put back while a page loads.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView, null, false);
				}
				new GetMicroCommunityListInfoTask().execute();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(CompereTieListActivity.this, CompereTieDetailActivity_V1.class);
			// Passes the tapped row's tid and fid to the detail screen.
			intent.putExtra("tid", microCommunityList.get(position).tid);
			intent.putExtra("fid",microCommunityList.get(position).fid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Both statistics services are told of each resume and pause, so that time on this screen
		// is tracked.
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
		CommonUtil.freeToast();
	}
}
