/*
 * Shows a paged coupon list from a web API, with pull-to-refresh and load-more on scroll, using
 * the v1 layouts. Page 1 comes from RefreshCouponListInfoTask, which is started at the end of
 * initView under a loading dialog; that task also attaches the footer and sets the adapter.
 * GetCouponListInfoTask appends later pages to couponListDatas. It treats a page as loaded only
 * when the reply is ok and carries info, and otherwise rolls curPage and the reply back. The
 * shared fields curPage, couponListResponse and isLoading connect the listeners and tasks, and
 * info.num decides when paging stops.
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
import android.view.inputmethod.InputMethodManager;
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

public class CouponListActivity_V1 extends SwipeBackActivity implements View.OnClickListener{
	private static final String tag = CouponListActivity_V1.class.getSimpleName();
	Button buttonleft, buttonright;
	ListView listViewProgram;
	/**
	 * Latest parsed reply; its info.num is compared with curPage to allow further paging and to
	 * drop the footer.
	 */
	CouponListResponse couponListResponse; 
	CouponListviewAdapter couponListviewAdapter;
	/**
	 * Rows backing the adapter, in page order; paging appends to this list, while refresh replaces
	 * it with a new one.
	 */
	List<CouponListData> couponListDatas;
	private AsyncImageLoader asyImg;
	View loadingView;
	/**
	 * Checked by the refresh and scroll listeners; cleared in each task's onPostExecute.
	 */
	boolean isLoading;
	/**
	 * Page number sent as page=; it goes up before each load-more request and goes back to 1 on
	 * refresh.
	 */
	int curPage;
	SwipeRefreshLayout swipeLayout;
	LayoutInflater inflater;
    InputMethodManager im;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponlist_v1);
		this.im = ((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE));
		initView();
	}
	
	public void initView(){
		this.inflater = LayoutInflater.from(this);
		this.curPage = 1;
		this.isLoading = false;
		this.asyImg = new AsyncImageLoader();
		this.couponListDatas = new ArrayList<CouponListData>();
		this.buttonleft = (Button) this.findViewById(R.id.buttonleft);
		this.buttonleft.setVisibility(View.VISIBLE);
		this.buttonleft.setOnClickListener(this);
    	TextView tv = (TextView) this.findViewById(R.id.textviewtitle);
        tv.setText(R.string.title_activity_coupon);
        
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		couponListviewAdapter = new CouponListviewAdapter();
		listViewProgram = (ListView) this.findViewById(R.id.listView);
		// No footer and no adapter are set here; RefreshCouponListInfoTask attaches both once its
		// reply arrives.
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
		swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		// Loads page 1 through the refresh task, so the first screen shows the loading dialog and
		// builds a new adapter.
		new RefreshCouponListInfoTask().execute();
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
			Intent intent = new Intent(CouponListActivity_V1.this, CouponDetailActivity.class);
			// Subtracts the header count so the list position maps to an index in couponListDatas;
			// with no headers the offset is 0.
			intent.putExtra("id", couponListDatas.get(position-listViewProgram.getHeaderViewsCount()).id);
			CouponListActivity_V1.this.startActivity(intent);
			CouponListActivity_V1.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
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
			// visible. Example: 10 rows plus the footer give getCount() 11, so the footer at
			// position 10 must show.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& scrollState == 0) {
				if (!isLoading) {
					// Pages further only when the last reply carried info and pages remain: with
					// curPage 1 and info.num 2, curPage becomes 2 and page 2 is requested.
					if(couponListResponse != null 
							&& couponListResponse.info != null 
							&& curPage < couponListResponse.info.num){
						curPage++;
						isLoading = true;
						// Adds the footer back if a finished last page or an empty reply removed
						// it.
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
			int count = couponListDatas == null ? 0 : couponListDatas.size(); 
			return count;
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the coupon; the click handler reads couponListDatas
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
			// A row is inflated from coupon_list_item_v1 only when none is recycled, and its views
			// are cached in a ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CouponListActivity_V1.this).inflate(
						R.layout.coupon_list_item_v1, null);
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
			// Each bind starts a load with this row's URL, so a recycled ImageView shows the
			// current coupon.
			CouponListActivity_V1.this.asyImg.LoadImage(couponListDatas.get(position).imgurl,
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
			// A fresh, empty response replaces the last one. While it is being filled, info is
			// null and scroll paging is held back. The last one is kept in case this page fails.
			lastResponse = couponListResponse;
			couponListResponse = new  CouponListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Runs off the main thread; the form body carries action, the profile flag and the
			// current page.
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("&action=list");
			sBuilder.append("&cflag=" + ProfileUtil.get_Flag(CouponListActivity_V1.this));
			sBuilder.append("&page=" + curPage);
			String args = sBuilder.toString();
			String httpResponse = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_coupons", args);
			// Fills the object made in onPreExecute in place, which is why onPostExecute reads the
			// field rather than a result.
			WAPIUtil.convertSingleObject(couponListResponse, httpResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner and busy flag are cleared before the reply is checked, so a failed page
			// can be retried.
			swipeLayout.setRefreshing(false);
			isLoading = false;
			if (couponListResponse != null 
					&& "ok".equals(couponListResponse.status) && couponListResponse.info != null) {
				if (couponListResponse.data != null
						&& couponListResponse.data.length > 0) {
					// The footer is removed once the fetched page reaches the total: page 2 of 2
					// removes it, while page 1 of 2 keeps it.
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
				// A "no" status shows the server's message; other statuses show nothing.
				CommonUtil.makeToast(CouponListActivity_V1.this, couponListResponse.message);
			}
			// A page that did not load leaves the counter and the last good response in place,
			// so scrolling to the end requests it again.
			if (couponListResponse == null || !"ok".equals(couponListResponse.status)
					|| couponListResponse.info == null) {
				// Example: page 3 fails, so curPage drops back to 2 and the page-2 reply with its
				// info is restored.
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
			// Starts from page 1 with an empty reply under a loading dialog; no earlier reply is
			// kept to fall back on.
			couponListResponse = new  CouponListResponse();
			progressDialog = LoadingDialog.createLoadingDialog(CouponListActivity_V1.this);
			progressDialog.show();
			curPage = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("&action=list");
			sBuilder.append("&cflag=" + ProfileUtil.get_Flag(CouponListActivity_V1.this));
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
				CommonUtil.makeToast(CouponListActivity_V1.this, couponListResponse.message);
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
