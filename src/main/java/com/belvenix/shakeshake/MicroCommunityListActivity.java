/*
 * Shows the posts of one community forum as a paged list, loading page one on creation and
 * appending each further page when the list comes to rest at its end. Both loaders post the same
 * query (flag, page, fid) and read the reply through the shared microCommunityListResponse field,
 * which each replaces with an empty object in onPreExecute before the background call fills it.
 * Pull-to-refresh, or an "ok" result back from the posting screen, reloads from page 1 and swaps
 * in a new list and adapter. The isLoading flag and curPage tie the scroll listener, the refresh
 * trigger and the tasks together, and the footer view stays attached only while more pages remain.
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

public class MicroCommunityListActivity extends SwipeBackActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	private static final String tag = "MicroCommunityListActivity";
	/**
	 * Request code for the posting screen; onActivityResult refreshes only when this code comes
	 * back.
	 */
	private static final int REQUEST_CODE = 1;
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	ListView listView;
	/**
	 * Footer inflated once and then attached or detached as pages remain; it is added
	 * unselectable, so item clicks never reach it.
	 */
	View loadingView;

	List<MicroCommunityListData> microCommunityList;
	MicroCommunityListviewAdapter microCommunityListviewAdapter;
	/**
	 * Reply for the most recent page request; the scroll listener reads info.num from it to decide
	 * whether another page exists, and both tasks overwrite it.
	 */
	MicroCommunityListResponse microCommunityListResponse;
	
	SwipeRefreshLayout swipeLayout;
	/**
	 * 1-based page number sent to the server; it is advanced before a page load and stepped back
	 * if that load fails.
	 */
	int curPage;
	String fid;
	GetMicroCommunityListInfoTask listTask;
	RefreshMicroCommunityListInfoTask refreshTask;
	/**
	 * True while a page load or refresh is pending; it blocks a second scroll load or
	 * pull-to-refresh.
	 */
	boolean isLoading;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitylist2);
		// initView must run before the task starts, since the task reads fid and curPage and
		// touches swipeLayout and listView when it finishes.
		initView();
		listTask = new GetMicroCommunityListInfoTask();
		listTask.execute();
	}
	
	public void initView() {
		Intent intent = getIntent();
		// The community id from the "id" extra is sent with every query and handed to the posting
		// screen.
		fid = intent.getStringExtra("id");
		curPage = 1;
		isLoading = false;
		
		microCommunityList = new ArrayList<MicroCommunityListData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.VISIBLE); 
		buttonright.setText("我的帖子"); 
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		String titleString = getIntent().getStringExtra("title"); 
		
		textViewtitle.setText(titleString);
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
		
		listView = (ListView) findViewById(R.id.listView);
		// Added before setAdapter so the footer shows from the first load; false makes it
		// unselectable.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
            android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
	}

	public void onRefresh(){
		if(!isLoading){
			isLoading = true;
			// The refresh task starts 300 ms later from a main-thread handler; isLoading is set
			// now so repeated pull gestures in that gap start nothing.
			new Handler().postDelayed(new Runnable(){ 
				public void run() { 
					new RefreshMicroCommunityListInfoTask().execute();
				} 
			}, 300); 
		}
		
	}
	
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MicroCommunityListActivity.this,
					MicroCommunityDetailActivity_V1.class);
			// position indexes microCommunityList directly; there is no header view, and the
			// unselectable footer never arrives here.
			intent.putExtra("tid", microCommunityList.get(position).tid);
			intent.putExtra("fid", microCommunityList.get(position).fid);
			MicroCommunityListActivity.this.startActivity(intent);
			MicroCommunityListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out); 
		}
	};
	
	
	// Loads the next page once the list has come to rest at its last item
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// getCount includes the footer while it is attached, so this matches when the footer
			// (or, once removed, the last post) is the last visible row. A null response or info
			// means no page has been parsed yet.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading
					&& microCommunityListResponse != null
					&& microCommunityListResponse.info != null) {
				// info.num is treated as a page count: with num 3 and curPage 2, the page becomes
				// 3 and loads; at curPage 3 nothing more is requested.
				if (curPage < microCommunityListResponse.info.num) {
					curPage++;
					isLoading = true;
					// An earlier final or empty page may have removed the footer, so it is put
					// back before loading.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView, null,false);
					}
					listTask = new GetMicroCommunityListInfoTask();
					listTask.execute();
				} 
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {			
		}
	};
	
	
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.buttonleft:
			finish();
			MicroCommunityListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out); 
			break;
		case R.id.buttonright:
			// A negative login state sends the user to LoginActivity instead of the posting
			// screen.
			if (ProfileUtil.get_LoginState(this) < 0) {
				CommonUtil.makeToast(this, "请先登录才能发帖！");				
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				MicroCommunityListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out); 
				return;
			} else {	
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("id", fid);
				// The result comes back to onActivityResult under REQUEST_CODE.
				startActivityForResult(intent, REQUEST_CODE);
				MicroCommunityListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out); 
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		} else {
			if (requestCode == REQUEST_CODE) {
				if (data != null) {
					// Only a status extra of "ok" refreshes; unlike onRefresh, this starts the
					// task at once, with no delay and no isLoading check.
					String status = data.getExtras().getString("status");
					if ("ok".equals(status)) {
						new RefreshMicroCommunityListInfoTask().execute();						
					}
				}
			}
		}
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);  // for baidu
		com.tencent.stat.StatService.onResume(this); // for tencent
	}
	
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);  // for baidu
		com.tencent.stat.StatService.onPause(this); // for tencent
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling with true interrupts the background call; the loading dialog of an unfinished
		// refresh is dismissed here so it does not outlive the activity window.
		if (listTask != null) {
			listTask.cancel(true);
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			if (refreshTask.progressDialog != null && refreshTask.progressDialog.isShowing()) {
				refreshTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
		CommonUtil.freeToast();
	}

	private class GetMicroCommunityListInfoTask extends AsyncTask<Object, Void, Void> {		
		/**
		 * Reply that was current before this load, kept so that a failed page can roll back to it.
		 */
		MicroCommunityListResponse previousResponse;

		protected Void doInBackground(Object... args) {
			String url = "http://app.example/plugin.php?id=cutv_shake:api_get_weiba";			
			String params = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(MicroCommunityListActivity.this) + "&page=" + curPage + "&fid=" + fid + "&op=listthread";
			String result = WAPIUtil.postParam(url, params);			
			// The field is not reassigned here, so onPostExecute sees only what this call writes
			// into the empty object created in onPreExecute.
			WAPIUtil.convertSingleObject(microCommunityListResponse, result);
			
			return null;
		}

		protected void onPostExecute(Void v) {

			isLoading = false;
			// Cleared for every outcome so the scroll listener and pull-to-refresh can fire again.
			swipeLayout.setRefreshing(false);
			if (microCommunityListResponse != null
					&& "ok".equals(microCommunityListResponse.status)
					) {
				if (microCommunityListResponse.data != null
						&& microCommunityListResponse.data.length > 0) {					
					// Reaching the last page removes the footer while still appending that page;
					// e.g. num 2 and curPage 2 removes it and shows the posts.
					if (curPage >= microCommunityListResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityList.addAll(Arrays
							.asList(microCommunityListResponse.data));
					microCommunityListviewAdapter.notifyDataSetChanged();
				}  else {
					// An ok reply with no posts also ends paging by removing the footer.
					listView.removeFooterView(loadingView);
				}
			} else if (microCommunityListResponse != null
					&& "no".equals(microCommunityListResponse.status)) {
				CommonUtil
						.makeToast(MicroCommunityListActivity.this, microCommunityListResponse.message);
			}
			// On any non-ok reply the page counter steps back and the earlier reply is restored,
			// so the next scroll retries the same page with the last known page count. On the
			// first load there is no earlier reply, so nothing rolls back.
			if (!"ok".equals(microCommunityListResponse.status) && previousResponse != null
					&& previousResponse.info != null) {
				curPage--;
				microCommunityListResponse = previousResponse;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Saves the current reply before replacing it with an empty one for doInBackground to
			// fill.
			previousResponse = microCommunityListResponse;
			microCommunityListResponse = new MicroCommunityListResponse();			
		}
	}
	
	private class RefreshMicroCommunityListInfoTask extends AsyncTask<Object, Void, Void> {		
		Dialog progressDialog;
		protected Void doInBackground(Object... args) {
			String url = "http://app.example/plugin.php?id=cutv_shake:api_get_weiba";			
			String params = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(MicroCommunityListActivity.this) + "&page=" + curPage + "&fid=" + fid + "&op=listthread";
			String result = WAPIUtil.postParam(url, params);			
			WAPIUtil.convertSingleObject(microCommunityListResponse, result);
			
			return null;
		}

		protected void onPostExecute(Void v) {
			// Dialog, spinner and isLoading are reset before the reply is checked, whatever the
			// outcome.
			progressDialog.dismiss();
			swipeLayout.setRefreshing(false);
			isLoading = false;	
			if (microCommunityListResponse != null
					&& "ok".equals(microCommunityListResponse.status)) {
				// Only an ok reply discards the old posts: a new list and adapter replace them,
				// and the footer is removed and re-added so exactly one copy is attached, whether
				// or not paging had removed it.
				microCommunityList = new ArrayList<MicroCommunityListData>();
				microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
				listView.removeFooterView(loadingView);
				listView.addFooterView(loadingView, null, false);
				listView.setAdapter(microCommunityListviewAdapter);
			}

			// From here page 1 is handled the same way as a page in
			// GetMicroCommunityListInfoTask.onPostExecute.
			if (microCommunityListResponse != null
					&& "ok".equals(microCommunityListResponse.status)
					) {
				if (microCommunityListResponse.data != null
						&& microCommunityListResponse.data.length > 0) {					
					if (curPage >= microCommunityListResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityList.addAll(Arrays
							.asList(microCommunityListResponse.data));
					microCommunityListviewAdapter.notifyDataSetChanged();
				}  else {
					listView.removeFooterView(loadingView);
				}
			} else if (microCommunityListResponse != null
					&& "no".equals(microCommunityListResponse.status)) {
				CommonUtil
						.makeToast(MicroCommunityListActivity.this, microCommunityListResponse.message);
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(MicroCommunityListActivity.this);
			progressDialog.show();
			
			microCommunityListResponse = new MicroCommunityListResponse();
			// Refresh always restarts at page 1; registering itself in refreshTask lets onDestroy
			// cancel it and close its dialog.
			curPage = 1;
			refreshTask = this;
		}
	}	

	public class MicroCommunityListviewAdapter extends BaseAdapter {

		
		public int getCount() {
			// Counts posts only; ListView adds the footer on top of this count.
			return microCommunityList == null ? 0 : microCommunityList.size();
		}
		public Object getItem(int position) {
			// Returns the position rather than the post; callers read microCommunityList directly.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once with their TextViews cached in a ViewHolder tag, then reused
			// when ListView recycles the view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MicroCommunityListActivity.this).inflate(
						R.layout.microcommunitylist_list_item, null);
				viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.textViewTitle.setText(microCommunityList.get(position).title);
			
			// The nickname is shown when present, otherwise the username.
			if (microCommunityList.get(position).nickname != null)
				viewHolder.textViewName.setText(microCommunityList.get(position).nickname);
			else
				viewHolder.textViewName.setText(microCommunityList.get(position).username);
			
			viewHolder.textViewTime.setText(microCommunityList.get(position).dateline);
			return convertView;
		}

		public class ViewHolder {
			public TextView textViewTitle;
			public TextView textViewName;
			public TextView textViewTime;
		}
	}
	

}
