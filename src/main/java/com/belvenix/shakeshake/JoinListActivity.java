/*
 * Shows a paged list of users for the item whose id comes in the "Eid" intent extra, fetched from
 * a web API in the background. onCreate loads page 1 through GetDemandListTask. Scrolling to the
 * end while idle loads the next page, and pull-to-refresh runs RefreshJoinListTask to start again
 * from page 1. Both tasks share curPage, joinListResponse and joinListData, and isLoading keeps
 * the scroll and refresh triggers from starting a second request while one is running. The footer
 * loadingView stays under the list while more pages remain and is removed once curPage reaches
 * info.num or a page comes back empty.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.JoinListData;
import com.belvenix.response.JoinListResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class JoinListActivity extends SwipeBackActivity implements View.OnClickListener{

	private static final String tag = JoinListActivity.class.getSimpleName();
	Button buttonleft;
	TextView textViewtitle;
	String title="已报名用户";
	private SwipeRefreshLayout swipeLayout;
	ListView listViewDemandList;
	JoinListAdapter joinListAdapter;
	View loadingView;
	/**
	 * 1-based number of the page last requested; it is sent to the server and compared with
	 * info.num.
	 */
	int curPage;
	private JoinListResponse joinListResponse;
	/**
	 * Rows shown by the adapter; pages are appended here, and only a refresh replaces the list.
	 */
	List<JoinListData> joinListData;
	private AsyncImageLoader asyImg;
	/**
	 * True while a request started by onCreate, a scroll or a refresh is in flight.
	 */
	boolean isLoading;
	private String Eid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Eid = getIntent().getStringExtra("Eid");
		setContentView(R.layout.activity_joinlist);
		initView();
		// Set after initView, because initView resets the flag to false.
		isLoading = true;
		new GetDemandListTask().execute();
	}
	public void initView(){
		asyImg = new AsyncImageLoader();
		curPage = 1;
		isLoading = false;
		joinListData = new ArrayList<JoinListData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(title);
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(onRefreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		findViewById(R.id.buttonright).setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewtitle.getLayoutParams();
		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.buttonright);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.buttonleft);
		textViewtitle.setLayoutParams(layoutParams);
		textViewtitle.setGravity(Gravity.CENTER);
		
		// Inflated once and reused, so it can be removed and added again as paging state changes.
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		joinListAdapter = new JoinListAdapter();
		listViewDemandList = (ListView) findViewById(R.id.listViewDemandList);
		// Passing false makes the footer non-selectable, so it never acts as a list item.
		listViewDemandList.addFooterView(loadingView, null, false);
		listViewDemandList.setAdapter(joinListAdapter);
		listViewDemandList.setOnScrollListener(onScrollListener);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// getCount includes the footer, so with 10 rows the count is 11 and the end is reached
			// when position 10 is visible. info.num is the page limit: with curPage 2 and num 3,
			// page 3 is requested.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading
					&& joinListResponse != null
					&& joinListResponse.info != null
					&& curPage < joinListResponse.info.num) {
				curPage++;
				isLoading = true;
				// The footer may have been removed after an earlier last or empty page, so it is
				// restored before loading.
				if (listViewDemandList.getFooterViewsCount() == 0) {
					listViewDemandList.addFooterView(loadingView, null, false);
				}
				new GetDemandListTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	};

	SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A refresh during another load is dropped, and the spinner is stopped at once so it
			// does not spin forever.
			if (!isLoading) {
				isLoading = true;
				new RefreshJoinListTask().execute();
			} else {
				swipeLayout.setRefreshing(false);
			}
		}
	};

	private class GetDemandListTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new response object for each request means the scroll check reads info from the
			// most recent request.
			joinListResponse = new JoinListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://service.tvstation.example/index.php?m=Api&c=Activity&a=activityuser";
			// curPage is read when the background work runs, so the page is the one the scroll
			// listener just advanced to.
			String postData = "action=activityuser&Eid="+Eid+"&page="+curPage;
			String response = WAPIUtil.postParam(url, postData);
			// The result is read from joinListResponse's fields afterwards, so this call is relied
			// on to fill that object.
			WAPIUtil.convertSingleObject(joinListResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so a failed or empty response still lets the next scroll or refresh
			// start a request.
			isLoading = false;
			if (joinListResponse != null
					&& "ok".equals(joinListResponse.status)) {


				if (joinListResponse.data != null
						&& joinListResponse.data.length > 0) {
					// The page just loaded is the last one, so the "more" footer goes away.
					if (curPage >= joinListResponse.info.num) {
						listViewDemandList.removeFooterView(loadingView);
					}
					joinListData.addAll(Arrays.asList(joinListResponse.data));
					joinListAdapter.notifyDataSetChanged();
				} else {
					listViewDemandList.removeFooterView(loadingView);
				}
			} else if (joinListResponse != null
					&& "no".equals(joinListResponse.status)) {
				// A "no" status shows the server's message. Any other status leaves the list as it
				// was.
				CommonUtil.makeToast(JoinListActivity.this, joinListResponse.message);
			}
		}
	}
	
	public class JoinListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (joinListData == null ? 0 : joinListData.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // Views are recycled. The holder stored in the view's tag saves repeated findViewById
			 // calls.
			 JoinListAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new JoinListAdapter.ViewHolder();
				convertView = LayoutInflater.from(JoinListActivity.this).inflate(R.layout.activity_joinlistitem, null);
				holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (JoinListAdapter.ViewHolder) convertView.getTag();
			}
			
			// The avatar loads asynchronously into the recycled ImageView for this row.
			asyImg.LoadImage(joinListData.get(position).avatar, holder.iv_header);
			holder.username.setText(joinListData.get(position).username);
			holder.time.setText(joinListData.get(position).create_time);
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView iv_header;
			public TextView username;
			public TextView time;
			public TextView tv_username;
			public TextView tv_time;
		}

	}
	private class RefreshJoinListTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			joinListResponse = new JoinListResponse();
			// A blocking loading dialog is shown on top of the pull-to-refresh spinner. Both are
			// closed in onPostExecute.
			progressDialog = LoadingDialog.createLoadingDialog(JoinListActivity.this);
			progressDialog.show();
			// Reset so that scrolling after the refresh continues from page 2.
			curPage = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://service.tvstation.example/index.php?m=Api&c=Activity&a=activityuser";
			String postData = "action=activityuser&Eid="+Eid+"&page=1";
			String response = WAPIUtil.postParam(url, postData);
			WAPIUtil.convertSingleObject(joinListResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			progressDialog.dismiss();
			// The old rows and adapter are dropped before the status is checked, so a failed
			// refresh leaves an empty list.
			joinListData = new ArrayList<JoinListData>();
			joinListAdapter = new JoinListAdapter();
			// Removing and then adding the footer leaves exactly one footer whether or not it was
			// present before.
			listViewDemandList.removeFooterView(loadingView);
			listViewDemandList.addFooterView(loadingView, null, false);
			// The footer is added before setAdapter, which older ListView versions require.
			listViewDemandList.setAdapter(joinListAdapter);
			if (joinListResponse != null && "ok".equals(joinListResponse.status)) {
				if (joinListResponse.data != null && joinListResponse.data.length > 0) {
					if (curPage >= joinListResponse.info.num) {
						listViewDemandList.removeFooterView(loadingView);
					}
					joinListData.addAll(Arrays.asList(joinListResponse.data));
					joinListAdapter.notifyDataSetChanged();
				} else {
					listViewDemandList.removeFooterView(loadingView);
				}
			} else if (joinListResponse != null
					&& "no".equals(joinListResponse.status)) {
				CommonUtil.makeToast(JoinListActivity.this, joinListResponse.message);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking for two analytics libraries, paired with the calls in onPause.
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
		// Releases the shared toast used by CommonUtil.makeToast.
		CommonUtil.freeToast();
	}
}
