/*
 * Shows a paged list of shop items fetched from a remote endpoint, with pull-to-refresh and
 * load-more when the list is scrolled to its end. GetShopListInfoTask appends page curPage to the
 * list, while RefreshShopListInfoTask resets to page 1 and rebuilds the adapter and list. The last
 * good response, the item list and the page number are stored in WAPIUtil static fields, so a
 * recreated view shows the cached pages instead of fetching again. The isLoading flag keeps scroll
 * and refresh from starting a second request while one is running. The footer loading view is
 * removed once curPage reaches the page total in info.num.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ShopListData_V1;
import com.belvenix.response.ShopListResponse_V1;
import com.belvenix.shakeshake.ShopDetailActivity_V1;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopFragment_V1 extends Fragment implements View.OnClickListener{
    private static final String tag = "ShopFragment_V1";
    private AsyncImageLoader asyImg;
    Button buttonleft;
	Activity activity = null;
	ListView listViewProgram;
	TextView textViewtitle;
	/**
	 * Backing list of the adapter, holding every loaded page in order; after a successful load
	 * WAPIUtil.g_shopListItemInfos_v1 points to this same list object.
	 */
	List<ShopListData_V1> shopListData_V1s;
	ShopListviewAdapter shopListviewAdapter;
	/**
	 * Latest response; its info.num is the page total that curPage is compared against.
	 */
	ShopListResponse_V1 shopListResponse_V1;
	View loadingView;
	SwipeRefreshLayout swipeLayout;
	/**
	 * One-based number of the page most recently requested.
	 */
	int curPage;
	/**
	 * Set by the scroll and refresh listeners before a task starts and cleared in each task's
	 * onPostExecute.
	 */
	boolean isLoading;
	/**
	 * Kept so onDestroy can cancel a running refresh and dismiss its dialog.
	 */
	RefreshShopListInfoTask refreshTask;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.activity_shop_v1, container, false);
        initView(rootView);
        // initView must run first because both branches use the list view and adapter it creates.
        // With no cached response, page 1 is fetched; otherwise the cached page number overrides
        // the 1 set by initView.
        if (WAPIUtil.g_shopListResponse_v1 == null) {
			new GetShopListInfoTask().execute();
		} else {
			curPage = WAPIUtil.g_ShopCurPage;
			shopListResponse_V1 = WAPIUtil.g_shopListResponse_v1;
			reInitView();
		}
        return rootView;
    }
    
    /**
     * Only adjusts the footer for restored cached data, since the adapter already reads the cached
     * list. For example, curPage 3 with info.num 3 removes the footer because no page is left.
     */
    public void reInitView(){
    	if (shopListResponse_V1.data != null
				&& shopListResponse_V1.data.length > 0) {
			if (curPage >= shopListResponse_V1.info.num) {
				listViewProgram.removeFooterView(loadingView);
			}
			shopListviewAdapter.notifyDataSetChanged();
		}else{
			listViewProgram.removeFooterView(loadingView);
		}
    }
    
    public void initView(View rView) {
		activity = getActivity();
		curPage = 1;
		isLoading = false;
	    asyImg = new AsyncImageLoader();
	    // With a cached response the cached list is reused, so the adapter shows earlier pages at
	    // once.
	    if(WAPIUtil.g_shopListResponse_v1!=null){
	    	shopListData_V1s = WAPIUtil.g_shopListItemInfos_v1;
	    }else{
	    	shopListData_V1s = new ArrayList<ShopListData_V1>();
	    }
	    
		buttonleft = (Button)rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		// Flags are checked in order, so bYaoYiYao wins when both are set.
		if(CommonUtil.bYaoYiYao){
			textViewtitle.setText(R.string.title_activity_shop);
		}else if(CommonUtil.bHNJSYaoYaoKan){
			textViewtitle.setText(R.string.title_activity_shop_v2);
		}else{
			textViewtitle.setText(R.string.title_activity_shop_v1);
		}
		
	    loadingView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
	    shopListviewAdapter = new ShopListviewAdapter();
	    
		listViewProgram = (ListView) rView.findViewById(R.id.listView);
		// The footer is added before setAdapter, and the false argument makes it unselectable, so
		// item clicks come only from data rows.
		listViewProgram.addFooterView(loadingView, null, false);
		listViewProgram.setAdapter(shopListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
		swipeLayout = (SwipeRefreshLayout) rView
				.findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh while loading is ignored; otherwise the task starts after a 300 ms delay.
			if (!isLoading) {
				isLoading = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshTask = new RefreshShopListInfoTask();
						refreshTask.execute();
					}
				}, 300);
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Intent intent = new Intent(activity, ShopDetailActivity_V1.class);
            // With no header views, the click position indexes the data list directly.
            intent.putExtra("tid", shopListData_V1s.get(position).tid);
            startActivity(intent);
    		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    };
    
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when the last row (the footer while shown) is visible,
			// scrolling has stopped, no request is running and pages remain. For example, curPage
			// 2 with info.num 5 requests page 3.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& (scrollState == SCROLL_STATE_IDLE)
					&& !isLoading && shopListResponse_V1 != null
					&& shopListResponse_V1.info != null
					&& curPage < shopListResponse_V1.info.num) {
					curPage++;
					isLoading = true;
					// Puts the footer back if an earlier load removed it.
					if (listViewProgram.getFooterViewsCount() == 0)
						listViewProgram.addFooterView(loadingView, null, false);
					new GetShopListInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
    
	private class RefreshShopListInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object is filled in the background, and paging restarts at 1.
			shopListResponse_V1 = new ShopListResponse_V1();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
			curPage = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The query carries the page number and the current time in milliseconds.
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(activity) + "&page=" + curPage
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String strResponse = WAPIUtil.postParam("http://yao.example/plugin.php?id=cutv_shake:api_get_auction_v2",
					param);
			// Fills the fields of the passed response object from the response text.
			WAPIUtil.convertSingleObject(shopListResponse_V1,
					strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			progressDialog.dismiss();
			// On success the old list, adapter and image loader are replaced, and the footer is
			// removed then added so exactly one remains.
			if (shopListResponse_V1 != null
					&& "ok".equals(shopListResponse_V1.status)) {
				shopListData_V1s = new ArrayList<ShopListData_V1>();
				shopListviewAdapter = new ShopListviewAdapter();
				listViewProgram.removeFooterView(loadingView);
				listViewProgram.addFooterView(loadingView, null, false);
				listViewProgram.setAdapter(shopListviewAdapter);
				asyImg = new AsyncImageLoader();
				if (shopListResponse_V1.data != null
						&& shopListResponse_V1.data.length > 0) {
					if (curPage >= shopListResponse_V1.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					shopListData_V1s.addAll(Arrays
							.asList(shopListResponse_V1.data));
					shopListviewAdapter.notifyDataSetChanged();
					// Publishing to the WAPIUtil fields lets onCreateView restore this state
					// later.
					WAPIUtil.g_shopListResponse_v1 = shopListResponse_V1;
					WAPIUtil.g_shopListItemInfos_v1 = shopListData_V1s;
					WAPIUtil.g_ShopCurPage = curPage;
				} else {
					listViewProgram.removeFooterView(loadingView);
				}
			} else if (shopListResponse_V1 != null
					&& "no".equals(shopListResponse_V1.status)) {
				CommonUtil.makeToast(activity, shopListResponse_V1.message);
			}
		}
	}

    private class GetShopListInfoTask extends AsyncTask<Object, Void, Void> {
    	/**
    	 * Kept so a failed page can be undone in onPostExecute.
    	 */
    	ShopListResponse_V1 previousResponse;
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = shopListResponse_V1;
			shopListResponse_V1 = new ShopListResponse_V1();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(activity) + "&page=" + curPage
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String strResponse = WAPIUtil.postParam("http://yao.example/plugin.php?id=cutv_shake:api_get_auction_v2",
					param);
			WAPIUtil.convertSingleObject(shopListResponse_V1,
					strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			if (shopListResponse_V1 != null
					&& "ok".equals(shopListResponse_V1.status)) {
				if (shopListResponse_V1.data != null
						&& shopListResponse_V1.data.length > 0) {
					if (curPage >= shopListResponse_V1.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					shopListData_V1s.addAll(Arrays
							.asList(shopListResponse_V1.data));
					shopListviewAdapter.notifyDataSetChanged();
					WAPIUtil.g_shopListResponse_v1 = shopListResponse_V1;
					WAPIUtil.g_shopListItemInfos_v1 = shopListData_V1s;
					WAPIUtil.g_ShopCurPage = curPage;
				} else {
					listViewProgram.removeFooterView(loadingView);
				}
			} else if (shopListResponse_V1 != null
					&& "no".equals(shopListResponse_V1.status)) {
				CommonUtil.makeToast(activity, shopListResponse_V1.message);
			}
			// On a failed page, curPage and the response go back to their previous values, so the
			// next scroll asks for the same page again. For example, page 3 failing returns
			// curPage to 2 with the earlier page total. No rollback happens when the previous
			// response has no info, so a failed first load keeps curPage at 1.
			if (!"ok".equals(shopListResponse_V1.status)
					&& previousResponse != null && previousResponse.info != null) {
				curPage--;
				shopListResponse_V1 = previousResponse;
			}
		}
	}

    @Override
    public void onClick(View v) {
        v.getId();
    }
    
    /**
     * Reads the fragment's list field on each call, so replacing that field changes what the
     * adapter shows.
     */
    public class ShopListviewAdapter extends BaseAdapter {
 		@Override
 		public int getCount() {
 			return shopListData_V1s == null ? 0 : shopListData_V1s.size();
 		}

 		@Override
 		public Object getItem(int position) {
 			// Returns the position rather than the data item.
 			return position;
 		}

 		@Override
 		public long getItemId(int position) {
 			return position;
 		}

 		@Override
 		public View getView(final int position, View convertView,
 				ViewGroup parent) {
 			ViewHolder holder = null;
 			// Rows are recycled; the holder cached in the tag saves repeated view lookups.
 			if (convertView == null) {
 				holder = new ViewHolder();
 				convertView = LayoutInflater.from(activity)
 						.inflate(R.layout.shop_list_item_v1, null);
 				holder.imageViewpic = (ImageView) convertView
 						.findViewById(R.id.imageViewpic);
 				holder.textViewName = (TextView) convertView
 						.findViewById(R.id.textViewName);
 				holder.textViewStore = (TextView) convertView
 						.findViewById(R.id.textViewStore);
 				holder.textViewScore = (TextView) convertView
 						.findViewById(R.id.textViewScore);
 				holder.textViewSend = (TextView) convertView
 						.findViewById(R.id.textViewSend);
 				holder.imageViewEnd = (ImageView) convertView
 						.findViewById(R.id.imageViewEnd);
 				convertView.setTag(holder);
 			} else {
 				holder = (ViewHolder) convertView.getTag();
 			}
 			asyImg.LoadImage(shopListData_V1s.get(position).att,
 					holder.imageViewpic);
 			holder.textViewName.setText(shopListData_V1s.get(position).name);
 			holder.textViewStore.setText(shopListData_V1s.get(position).stock);
 			holder.textViewScore.setText(shopListData_V1s.get(position).ext_price);
 			holder.textViewSend.setText(shopListData_V1s.get(position).gettype);
 			// Only the value "1" hides imageViewEnd; any other value, including null, shows it.
 			if("1".equals(shopListData_V1s.get(position).isok)){
 				holder.imageViewEnd.setVisibility(View.GONE);
 			}else{
 				holder.imageViewEnd.setVisibility(View.VISIBLE);
 			}
 			return convertView;
 		}

 		public class ViewHolder {
 			public ImageView imageViewpic;
 			public TextView textViewName;
 			public TextView textViewStore;
 			public TextView textViewScore;
 			public TextView textViewSend;
 			public ImageView imageViewEnd;
 	    	}
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running refresh and dismisses its dialog before the view goes away.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            if (refreshTask.progressDialog != null && refreshTask.progressDialog.isShowing()) {
                refreshTask.progressDialog.dismiss();
            }
        }
        CommonUtil.freeToast();
    } 
}
