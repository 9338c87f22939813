/*
 * Shows a paged list of coupons from a web API, with pull-to-refresh and a load-more footer that
 * is driven by scrolling. Two AsyncTasks send the same request, built from the page number and a
 * profile flag. GetCouponListInfoTask appends the next page to couponListDatas.
 * RefreshCouponListInfoTask rebuilds the list, adapter and image loader starting from page one.
 * The shared fields curPage, couponListResponse and isLoading connect them: isLoading is set
 * before each task starts and cleared in its onPostExecute, and info.num from the latest reply
 * decides when scrolling may ask for more and when the footer is removed.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CouponListData;
import com.belvenix.response.CouponListResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CouponListActivity extends SwipeBackActivity implements View.OnClickListener{
	private static final String tag = CouponListActivity.class.getSimpleName();
	TextView textViewtitle;
	Button buttonleft;
	ListView listViewProgram;
	/**
	 * Latest parsed reply; each task swaps in a fresh object before its request and the background
	 * thread fills it in place.
	 */
	CouponListResponse couponListResponse; 
	CouponListviewAdapter couponListviewAdapter;
	/**
	 * Rows backing the adapter, in page order: paging appends to this list, while refresh replaces
	 * it with a new one.
	 */
	List<CouponListData> couponListDatas;
	private AsyncImageLoader asyImg;
	View loadingView;
	/**
	 * True while a request is running; both the refresh listener and the scroll listener check it
	 * before starting another task.
	 */
	boolean isLoading;
	/**
	 * Page number sent as page=; it starts at 1, goes up before each load-more request and goes
	 * back to 1 on refresh.
	 */
	int curPage;
	SwipeRefreshLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponlist);
		initView();
		// Must come after initView, which clears the flag; it stops a pull or a scroll from
		// starting a second request before page 1 arrives.
		isLoading = true;
		new GetCouponListInfoTask().execute();
	}
	
	public void initView(){
		this.curPage = 1;
		this.isLoading = false;
		this.asyImg = new AsyncImageLoader();
		this.couponListDatas = new ArrayList<CouponListData>();
		this.buttonleft = (Button) this.findViewById(R.id.buttonleft);
		this.buttonleft.setVisibility(View.VISIBLE);
		this.buttonleft.setOnClickListener(this);
		this.textViewtitle = (TextView) this.findViewById(R.id.textviewtitle);
		this.textViewtitle.setText(R.string.title_activity_coupon);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		couponListviewAdapter = new CouponListviewAdapter();
		listViewProgram = (ListView) this.findViewById(R.id.listView);
		// The footer is not selectable (false), so taps on it never reach onItemClick. On older
		// platform releases addFooterView must be called before setAdapter.
		listViewProgram.addFooterView(loadingView, null, false);
		listViewProgram.setAdapter(couponListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
		swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.buttonleft:
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}

	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener(){
		@Override
		public void onRefresh() {
			// isLoading is set at once, so repeated pulls during the 300 ms before the task starts
			// on the main-thread Handler are ignored.
			if (!isLoading) {
				isLoading = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						new RefreshCouponListInfoTask().execute();
					}
				}, 300);
			}
		}		
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
			// The position indexes couponListDatas directly, which works only because this list
			// has no header views.
			intent.putExtra("id", couponListDatas.get(position).id);
			CouponListActivity.this.startActivity(intent);
			CouponListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs only when scrolling comes to rest (state 0 is idle) with the last position
			// visible. Example: 10 rows plus the footer give getCount() 11, so position 10, the
			// footer, must be on screen.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& scrollState == 0) {
				if (!isLoading) {
					// Pages further only when the last reply carried info and pages remain: with
					// curPage 2 and info.num 3, curPage becomes 3 and page 3 is requested.
					if(couponListResponse != null 
							&& couponListResponse.info != null 
							&& curPage < couponListResponse.info.num){
						curPage++;
						isLoading = true;
						// Puts the footer back if a finished last page or an empty reply removed
						// it earlier.
						if (listViewProgram.getFooterViewsCount() == 0) {
							listViewProgram.addFooterView(loadingView, null, false);
						}
						new GetCouponListInfoTask().execute();
					}
				}
			}
		}
	};
	
	public class CouponListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return couponListDatas == null ? 0 : couponListDatas.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the coupon; the click handler reads couponListDatas
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when none is recycled, and its child views are cached in a
			// ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CouponListActivity.this).inflate(
						R.layout.coupon_list_item, null);
				viewHolder.imageViewpic = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				viewHolder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				viewHolder.textViewScore = (TextView) convertView
						.findViewById(R.id.textViewScore);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each bind starts a load with this row's URL, so a recycled ImageView is pointed at
			// the current coupon.
			CouponListActivity.this.asyImg.LoadImage(couponListDatas.get(position).imgurl,
					viewHolder.imageViewpic);
			viewHolder.textViewName.setText(couponListDatas.get(position).name);
			viewHolder.textViewScore.setText(couponListDatas.get(position).credit);
			return convertView;
		}

		public class ViewHolder {

			public ImageView imageViewpic;
			public TextView textViewName;
			public TextView textViewScore;
		}
	}
	
	private class GetCouponListInfoTask extends AsyncTask<Object, Void, Void>{

		CouponListResponse lastResponse;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// Each request gets a fresh response object, filled in on the background thread. Until
			// then info is null, so the scroll listener will not page further. The last one is kept
			// in case this page fails.
			lastResponse = couponListResponse;
			couponListResponse = new  CouponListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the main thread; the form body carries action, the profile flag and the
			// current page.
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("&action=list");
			sBuilder.append("&cflag=" + ProfileUtil.get_Flag(CouponListActivity.this));
			sBuilder.append("&page=" + curPage);
			String args = sBuilder.toString();
			String httpResponse = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_coupons", args);
			// Fills the object created in onPreExecute instead of returning one, which is why
			// onPostExecute reads the field.
			WAPIUtil.convertSingleObject(couponListResponse, httpResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner and busy flag are cleared first, whatever the outcome, so the user can
			// pull or scroll again.
			swipeLayout.setRefreshing(false);
			isLoading = false;
			if (couponListResponse != null 
					&& "ok".equals(couponListResponse.status)) {
				if (couponListResponse.data != null
						&& couponListResponse.data.length > 0) {
					// Once the fetched page reaches the total, the footer goes away: page 3 of 3
					// removes it, while page 2 of 3 keeps it.
					if(curPage >= couponListResponse.info.num){
						listViewProgram.removeFooterView(loadingView);
					}
					couponListDatas
							.addAll(Arrays.asList(couponListResponse.data));
					couponListviewAdapter.notifyDataSetChanged();
				}else{
					// An ok reply with no rows also removes the footer.
					listViewProgram.removeFooterView(loadingView);
				}
			}else if (couponListResponse != null
					&& "no".equals(couponListResponse.status)) {
				// A "no" status shows the server's message; any other status shows nothing.
				CommonUtil.makeToast(CouponListActivity.this, couponListResponse.message);
			}
			// A later page that did not load puts back the counter and the last good response, so
			// scrolling to the end requests it again.
			if (lastResponse != null && !"ok".equals(couponListResponse.status)) {
				// Example: page 3 fails, so curPage drops back to 2 and the page-2 reply with its
				// info returns.
				curPage--;
				couponListResponse = lastResponse;
			}
		}	
	}
	
	private class RefreshCouponListInfoTask extends AsyncTask<Object, Void, Void>{

		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// Starts from page 1 with an empty reply under a loading dialog; unlike paging, it
			// keeps no earlier reply to fall back on.
			couponListResponse = new  CouponListResponse();
			progressDialog = LoadingDialog.createLoadingDialog(CouponListActivity.this);
			progressDialog.show();
			curPage = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("&action=list");
			sBuilder.append("&cflag=" + ProfileUtil.get_Flag(CouponListActivity.this));
			sBuilder.append("&page=" + curPage);
			String args = sBuilder.toString();
			String httpResponse = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_coupons", args);
			WAPIUtil.convertSingleObject(couponListResponse, httpResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			progressDialog.dismiss();
			// The list, adapter and image loader are replaced rather than cleared. The footer is
			// removed and added again so that it appears once, ahead of setting the new adapter.
			couponListDatas = new ArrayList<CouponListData>();
			couponListviewAdapter = new CouponListviewAdapter();
			listViewProgram.removeFooterView(loadingView);
			listViewProgram.addFooterView(loadingView, null, false);
			listViewProgram.setAdapter(couponListviewAdapter);
			asyImg = new AsyncImageLoader();
			if (couponListResponse != null 
					&& "ok".equals(couponListResponse.status)) {
				if (couponListResponse.data != null
						&& couponListResponse.data.length > 0) {
					// A single-page result (info.num 1) removes the footer at once.
					if(curPage >= couponListResponse.info.num){
						listViewProgram.removeFooterView(loadingView);
					}
					couponListDatas
							.addAll(Arrays.asList(couponListResponse.data));
					couponListviewAdapter.notifyDataSetChanged();
				}else{
					listViewProgram.removeFooterView(loadingView);
				}
			}else if (couponListResponse != null
					&& "no".equals(couponListResponse.status)) {
				CommonUtil.makeToast(CouponListActivity.this, couponListResponse.message);
			}
		}	
	}
	/**
	 * Reports each resume and pause to both StatService classes.
	 */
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
	protected void onDestroy(){
		super.onDestroy();
		CommonUtil.freeToast();
	}
}
