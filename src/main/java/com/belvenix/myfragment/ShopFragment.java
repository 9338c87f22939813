/*
 * Shows a paged grid of auction items from a remote API, with pull-to-refresh and loading of the
 * next page when the user scrolls to the end. Loaded pages are kept in WAPIUtil static fields
 * (response, item list, page number), so a recreated view restores them through reInitView instead
 * of requesting again. LoadShopListTask appends one page, while RefreshShopListTask restarts at
 * page 1 with a new list and adapter. A trailing null in shopListItemInfos marks the footer row.
 * Each load removes it, appends the page and re-adds it while more pages remain. The flags
 * bLoading, bRefreshing and bLoadFinished keep loads and refreshes from overlapping.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvenix.footerview.ItemAdapter;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ShopListItemInfo;
import com.belvenix.response.ShopListResponse;
import com.belvenix.shakeshake.ShopDetailActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopFragment extends Fragment implements View.OnClickListener {
	private final static String tag = "ShopFragment";

	Button buttonleft;
	TextView textViewtitle;

	// 下拉刷新
	SwipeRefreshLayout swipeLayout;
	GridView gridView;

	ItemAdapter gridViewAdapter;
	/**
	 * Items shown by ItemAdapter; a null last element is the footer placeholder, so code reading
	 * items by index must allow for null.
	 */
	List<ShopListItemInfo> shopListItemInfos;
	/**
	 * Latest page response; its info.page, info.num and info.perpage decide whether another page
	 * is expected.
	 */
	ShopListResponse shopListResponse;
	/**
	 * True from a scroll-triggered load until LoadShopListTask finishes; it blocks refresh and
	 * further page loads.
	 */
	boolean bLoading;
	/**
	 * Set once the last page has arrived (page not below num, or fewer than perpage items), so
	 * scrolling to the end stops requesting.
	 */
	boolean bLoadFinished;
	/**
	 * 1-based page number sent to the server: incremented before a next-page load, reset to 1 by
	 * refresh, and stepped back when a next-page load returns nothing.
	 */
	int curPage;
	private AsyncImageLoader asyImg;

	Activity activity = null;

	/**
	 * True from the pull gesture until RefreshShopListTask finishes.
	 */
	boolean bRefreshing;
	/**
	 * Only the first LoadShopListTask shows a loading dialog; later page loads rely on the footer
	 * status instead.
	 */
	boolean bFirstLoad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop, container,
				false);
		initView(rootView);
		// Registered on the activity after initView has set activity, and unregistered in
		// onDestroy; the two must stay paired.
		activity.registerReceiver(broadcastReceiver, new IntentFilter(
				"resetTotalNum"));
		// A cached static response means earlier pages were already loaded, so they and their page
		// number are reused instead of calling the API.
		if (WAPIUtil.g_shopListResponse == null) {
			new LoadShopListTask().execute();
		} else {
			bFirstLoad = false;
			curPage = WAPIUtil.g_ShopCurPage;
			shopListResponse = WAPIUtil.g_shopListResponse;
			reInitView();
		}
		return rootView;
	}

	public void initView(View rView) {
		bLoading = false;
		// The activity is taken here rather than in onAttach; registerReceiver in onCreateView
		// depends on this having run first.
		activity = getActivity();
		bLoadFinished = false;
		bFirstLoad = true;
		curPage = 1;
		bRefreshing = false;
		// The cached list is shared by reference, so later appends also change the list stored in
		// WAPIUtil.
		if (WAPIUtil.g_shopListResponse != null) {
			shopListItemInfos = WAPIUtil.g_shopListItemInfos;
		} else {
			shopListItemInfos = new ArrayList<ShopListItemInfo>();
		}

		asyImg = new AsyncImageLoader();
		// 设置头标题
		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_shop);
		gridView = (GridView) rView.findViewById(R.id.gridView);
		gridViewAdapter = new ItemAdapter(activity, shopListItemInfos, asyImg,
				onClickListener);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnScrollListener(onScrollListener);
		gridView.setOnItemClickListener(onItemClickListener);

		swipeLayout = (SwipeRefreshLayout) rView
				.findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	public void reInitView() {
		// The cached list may already end with the footer null, so it is removed and re-added only
		// when more pages remain. For example, page 2 of 5 with perpage 10 and 10 items keeps a
		// footer, while page 5 of 5 does not.
		if (shopListResponse.data != null && shopListResponse.data.length > 0) {
			if (shopListItemInfos.get(shopListItemInfos.size() - 1) == null) {
				shopListItemInfos.remove(shopListItemInfos
						.get(shopListItemInfos.size() - 1));
			}
			if (shopListResponse.info.page < shopListResponse.info.num
					&& shopListResponse.data.length >= shopListResponse.info.perpage) {

				shopListItemInfos.add(null);
				gridViewAdapter.setFootreViewEnable(true);
				bLoadFinished = false;
			} else {
				gridViewAdapter.setFootreViewEnable(false);
				bLoadFinished = true;
			}
			gridViewAdapter.notifyDataSetChanged();
		}
		// Moves the footer away from status 2 (loading), so the scroll listener can trigger
		// another page.
		gridViewAdapter.setFooterViewStatus(1);
	}

	@Override
	public void onClick(View v) {
		v.getId();

	}

	// 加载商品列表
	private class LoadShopListTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (bFirstLoad) {
				bFirstLoad = false;
				progressDialog = LoadingDialog.createLoadingDialog(activity);
				progressDialog.show();
			}
			// Each request parses into a new object, so fields from the previous page cannot leak
			// into this one.
			shopListResponse = new ShopListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String strPostData = "page=" + curPage + "&source=yaoyiyao"
					+ "&cflag=" + ProfileUtil.get_Flag(activity)
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String strTemp = WAPIUtil
					.postParam("http://shake.example/plugin.php?id=shake_plugin:api_get_auction",
							strPostData);
			WAPIUtil.convertSingleObject(shopListResponse, strTemp);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			bLoading = false;
			// An empty or failed page after a next-page load steps curPage back, e.g. a failed
			// page 3 returns curPage to 2, so the next scroll asks for page 3 again.
			if (shopListResponse.data != null
					&& shopListResponse.data.length > 0) {
				// The footer null is removed before appending, so the new items follow the
				// previous page directly.
				if (gridViewAdapter.isFooterViewEnable()) {
					shopListItemInfos
							.remove(shopListItemInfos.get(shopListItemInfos
									.size() - 1));
				}
				shopListItemInfos.addAll(Arrays.asList(shopListResponse.data));
				if (shopListResponse.info.page < shopListResponse.info.num
						&& shopListResponse.data.length >= shopListResponse.info.perpage) {

					shopListItemInfos.add(null);
					gridViewAdapter.setFootreViewEnable(true);
					bLoadFinished = false;
				} else {
					gridViewAdapter.setFootreViewEnable(false);
					bLoadFinished = true;
				}
				gridViewAdapter.notifyDataSetChanged();
				// 用来保存
				WAPIUtil.g_shopListResponse = shopListResponse;
				WAPIUtil.g_shopListItemInfos = shopListItemInfos;
				WAPIUtil.g_ShopCurPage = curPage;
			} else if (curPage > 1) {
				curPage--;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			gridViewAdapter.setFooterViewStatus(1);

		}

	}

	// 下拉刷新事件
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A refresh starts only when neither a refresh nor a page load is running, after a 300
			// ms delay. During a page load the spinner is cancelled at once. If a refresh is
			// already pending, the spinner is left alone.
			if (!bRefreshing && !bLoading) {
				bRefreshing = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new RefreshShopListTask().execute();
					}
				}, 300);
			} else if (!bRefreshing) {
				swipeLayout.setRefreshing(false);
			}
		}
	};

	// 刷新用的AsyncTask
	private class RefreshShopListTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
			shopListResponse = new ShopListResponse();
			// Reset here on the UI thread before doInBackground builds the request, so the refresh
			// always asks for page 1.
			curPage = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String strPostData = "page=" + curPage + "&source=yaoyiyao"
					+ "&cflag=" + ProfileUtil.get_Flag(activity)
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String strTemp = WAPIUtil
					.postParam("http://shake.example/plugin.php?id=shake_plugin:api_get_auction",
							strPostData);
			WAPIUtil.convertSingleObject(shopListResponse, strTemp);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			bRefreshing = false;
			swipeLayout.setRefreshing(false);
			// A new list and adapter are built instead of clearing the old list, so the list still
			// referenced by WAPIUtil stays unchanged unless this refresh succeeds and replaces the
			// cached references.
			shopListItemInfos = new ArrayList<ShopListItemInfo>();
			asyImg = new AsyncImageLoader();
			gridViewAdapter = new ItemAdapter(activity, shopListItemInfos,
					asyImg, onClickListener);
			gridView.setAdapter(gridViewAdapter);

			if (shopListResponse.data != null
					&& shopListResponse.data.length > 0) {
				if (gridViewAdapter.isFooterViewEnable()) {
					shopListItemInfos
							.remove(shopListItemInfos.get(shopListItemInfos
									.size() - 1));
				}
				shopListItemInfos.addAll(Arrays.asList(shopListResponse.data));
				if (shopListResponse.info.page < shopListResponse.info.num
						&& shopListResponse.data.length >= shopListResponse.info.perpage) {

					shopListItemInfos.add(null);
					gridViewAdapter.setFootreViewEnable(true);
					bLoadFinished = false;
				} else {
					gridViewAdapter.setFootreViewEnable(false);
					bLoadFinished = true;
				}
				gridViewAdapter.notifyDataSetChanged();
				// 用来保存
				WAPIUtil.g_shopListResponse = shopListResponse;
				WAPIUtil.g_shopListItemInfos = shopListItemInfos;
				WAPIUtil.g_ShopCurPage = curPage;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			gridViewAdapter.setFooterViewStatus(1);
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Triggers only when scrolling stops with the last row visible; the footer row
				// counts in getCount, so reaching it counts as the end.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// 状态2表示底部正在加载
					if (!bLoadFinished
							&& !bLoading
							&& !bRefreshing
							&& gridViewAdapter.getFooterView().getStatus() != 2) {
						bLoading = true;
						gridViewAdapter
								.setFooterViewStatus(2);
						curPage++;
						new LoadShopListTask().execute();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};

	// 图片的点击事件
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's id is used as the list index, so the adapter must give each
			// clickable view its item position as id.
			int id = v.getId();
			Intent intent = new Intent(activity, ShopDetailActivity.class);
			intent.putExtra("detail", shopListItemInfos.get(id));
			intent.putExtra("id", id);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	};

	// Item的点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(activity, ShopDetailActivity.class);
			// The position maps straight into shopListItemInfos, whose last row may be the footer.
			intent.putExtra("detail", shopListItemInfos.get(position));
			intent.putExtra("id", position);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing index defaults to 0. The checks skip a null number, out-of-range indexes
			// and the footer null before the item's number is overwritten.
			int index = intent.getIntExtra("index", 0);
			String totalnum = intent.getStringExtra("totalnum");
			if (totalnum != null && shopListItemInfos != null
					&& index >= 0 && index < shopListItemInfos.size()
					&& shopListItemInfos.get(index) != null) {
				shopListItemInfos.get(index).number = totalnum;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Balances the registerReceiver call in onCreateView.
		activity.unregisterReceiver(broadcastReceiver);
		CommonUtil.freeToast();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
