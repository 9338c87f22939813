/*
 * Shows a paged, pull-to-refresh list of shop items fetched from a remote API, opens an item's
 * detail screen on tap, and starts an exchange by fetching buy info for the tapped row's tid.
 * onCreate calls initView and then GetShopListInfoTask for page 1. Scrolling to the bottom
 * advances curPage and appends the next page. A swipe refresh resets to page 1 through
 * RefreshShopListInfoTask, which rebuilds the list and adapter. The listeners and tasks share
 * curPage, isLoading, shopListResponse_V1 and shopListData_V1s, and tasks that show a loading
 * dialog are tracked so onDestroy can cancel them.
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ShopDetailBuyResponse;
import com.belvenix.response.ShopListData_V1;
import com.belvenix.response.ShopListResponse_V1;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopActivity_V1 extends SwipeBackActivity implements View.OnClickListener {
	private static final String tag = "ShopActivity_V1";
	Button buttonleft;
	TextView textViewtitle;
	
	private AsyncImageLoader asyImg;
	
	/**
	 * Latest list response, whose info.num is compared with curPage as the page count. Each list
	 * task replaces it in onPreExecute, and the background fetch fills that object in place.
	 */
	ShopListResponse_V1 shopListResponse_V1;
	/**
	 * Rows accumulated across pages. The adapter reads this field directly, so when the list is
	 * replaced the adapter must be notified or replaced too.
	 */
	List<ShopListData_V1> shopListData_V1s;
	
	ShopListviewAdapter shopListviewAdapter;
	ListView listViewProgram;
	/**
	 * One-based page number sent as the "page" parameter. It is raised before a next-page load and
	 * lowered again if that load fails.
	 */
	int curPage;
	/**
	 * Set while a list load is pending so scroll and refresh events don't start a second one. Each
	 * list task clears it in onPostExecute.
	 */
	boolean isLoading;
	/**
	 * Footer row that is shown while more pages may remain. It is removed when curPage reaches
	 * info.num or a page comes back empty.
	 */
	View loadingView;
	
	SwipeRefreshLayout swipeLayout;
	
	/**
	 * Tasks that show a loading dialog add themselves and their dialog to these lists and remove
	 * them when they finish, so onDestroy only cancels or dismisses what is still pending.
	 */
	List<AsyncTask<Object, Void, Void>> dialogTasks = new ArrayList<AsyncTask<Object, Void, Void>>();
	List<Dialog> progressDialogs = new ArrayList<Dialog>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_v1);
		
		initView();
		
		new GetShopListInfoTask().execute();
	}
	
	public void initView() {
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		shopListData_V1s = new ArrayList<ShopListData_V1>();
		
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
		if (CommonUtil.bYaoYiYao) {
			textViewtitle.setText(R.string.title_activity_shop);
		} else if (CommonUtil.bHNJSYaoYaoKan) {
			textViewtitle.setText(R.string.title_activity_shop_v2);
		} else {
			textViewtitle.setText(R.string.title_activity_shop_v1);
		}
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		
		shopListviewAdapter = new ShopListviewAdapter();
		listViewProgram = (ListView)findViewById(R.id.listView);
		// The footer is added before setAdapter because older platform versions reject footers
		// added afterwards. Passing false makes it unselectable, so it never reaches
		// onItemClickListener.
		listViewProgram.addFooterView(loadingView, null, false);
		
		listViewProgram.setAdapter(shopListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
		
		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.buttonleft:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			default:
				break;
		}
	}
	
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A refresh during a pending load is ignored. The spinner still stops, because every
			// list task calls setRefreshing(false). isLoading is set before the 300 ms delay so a
			// scroll cannot start a page load in that gap.
			if (!isLoading) {
				isLoading = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new RefreshShopListInfoTask().execute();
					}
				}, 300);
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			Intent intent;
			intent = new Intent(ShopActivity_V1.this, ShopDetailActivity_V1.class);
			// The position indexes shopListData_V1s directly, because the only extra view is the
			// unselectable footer after the data rows.
			intent.putExtra("tid", shopListData_V1s.get(position).tid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling has stopped and the footer or last row is visible. For
			// example, with 10 rows plus the footer the count is 11, so it fires when position 10
			// is visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading) {
				if (null != shopListResponse_V1 && null != shopListResponse_V1.info) {
					// For example, with info.num of 3 this loads pages 2 and 3 and then stops.
					if (curPage < shopListResponse_V1.info.num) {
						curPage++;
						isLoading = true;
						
						// The footer is re-added if an earlier response removed it.
						if (listViewProgram.getFooterViewsCount() == 0)
							listViewProgram.addFooterView(loadingView, null, false);
						new GetShopListInfoTask().execute();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	private class GetShopListInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Snapshot of the response before this load, kept so a failed page can be rolled back.
		 */
		ShopListResponse_V1 previousResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = shopListResponse_V1;
			shopListResponse_V1 = new ShopListResponse_V1();
		};

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://api.example/plugin.php?id=cutv_shake:api_get_auction_v2";
			// curPage is read here on the background thread, after the scroll listener has already
			// advanced it.
			String postfix = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ShopActivity_V1.this) + "&page=" + curPage + "&time_str=" + Long.toString(System.currentTimeMillis());
			String jsonString = WAPIUtil.postParam(url, postfix);
			WAPIUtil.convertSingleObject(shopListResponse_V1, jsonString);
			return null;
		};

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			if (null != shopListResponse_V1 && "ok".equals(shopListResponse_V1.status)) {
				if (null != shopListResponse_V1.data && 0 < shopListResponse_V1.data.length) {
					// After appending the last page the footer is dropped. For example, with
					// info.num of 2 it is dropped once page 2 arrives.
					if (curPage >= shopListResponse_V1.info.num) 
						listViewProgram.removeFooterView(loadingView);

					shopListData_V1s.addAll(Arrays.asList(shopListResponse_V1.data));
					shopListviewAdapter.notifyDataSetChanged();
				} else {
					listViewProgram.removeFooterView(loadingView);
				}
			} else {
				if ((null != shopListResponse_V1) && "no".equals(shopListResponse_V1.status)) {
					CommonUtil.makeToast(ShopActivity_V1.this, shopListResponse_V1.message);
				}
			}
			// When a load fails after an earlier response that has info, curPage is lowered and
			// that response restored, so the next bottom scroll retries the same page against a
			// valid info.num. For example, a failed page 3 sets curPage back to 2. On the first
			// load previousResponse is null, so curPage stays 1.
			if (!"ok".equals(shopListResponse_V1.status)
					&& previousResponse != null && previousResponse.info != null) {
				curPage--;
				shopListResponse_V1 = previousResponse;
			}
		};
	}
	
	private class RefreshShopListInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old response is discarded and curPage reset to 1 here. onPreExecute finishes
			// before doInBackground builds the request, so the refresh always asks for page 1.
			shopListResponse_V1 = new ShopListResponse_V1();
			progressDialog = LoadingDialog.createLoadingDialog(ShopActivity_V1.this);
			progressDialog.show();
			progressDialogs.add(progressDialog);
			dialogTasks.add(this);
			curPage = 1;
		};

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://api.example/plugin.php?id=cutv_shake:api_get_auction_v2";
			String postfix = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ShopActivity_V1.this) + "&page=" + curPage + "&time_str=" + Long.toString(System.currentTimeMillis());
			String jsonString = WAPIUtil.postParam(url, postfix);
			WAPIUtil.convertSingleObject(shopListResponse_V1, jsonString);
			return null;
		};

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			
			progressDialog.dismiss();
			progressDialogs.remove(progressDialog);
			dialogTasks.remove(this);

			
			if (null != shopListResponse_V1 && "ok".equals(shopListResponse_V1.status)) {
				// On success the rows, adapter and image loader are all replaced. The footer is
				// removed and then added again so exactly one footer exists before setAdapter. On
				// failure the rows already shown stay unchanged.
				shopListData_V1s = new ArrayList<ShopListData_V1>();
				shopListviewAdapter = new ShopListviewAdapter();
				listViewProgram.removeFooterView(loadingView);
				listViewProgram.addFooterView(loadingView, null, false);
				listViewProgram.setAdapter(shopListviewAdapter);
				asyImg = new AsyncImageLoader();
				if (null != shopListResponse_V1.data && 0 < shopListResponse_V1.data.length) {
					// curPage is 1 here, so the footer is removed at once when info.num is 1 or
					// less.
					if (curPage >= shopListResponse_V1.info.num) 
						listViewProgram.removeFooterView(loadingView);

					shopListData_V1s.addAll(Arrays.asList(shopListResponse_V1.data));
					shopListviewAdapter.notifyDataSetChanged();
				} else {
					listViewProgram.removeFooterView(loadingView);
				}
			} else {
				if ((null != shopListResponse_V1) && "no".equals(shopListResponse_V1.status)) {
					CommonUtil.makeToast(ShopActivity_V1.this, shopListResponse_V1.message);
				}
			}
		};
	}
	
	public class ShopListviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null row list counts as empty.
			return (null == shopListData_V1s) ? 0 : shopListData_V1s.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row data, so callers index shopListData_V1s
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is passed in, so the exchange
			// listener is attached once per inflated row, not on each bind.
			if (null == convertView) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(ShopActivity_V1.this).inflate(R.layout.shop_list_item_v1, null);
				holder.imageViewpic = (ImageView)convertView.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
				holder.textViewStore = (TextView)convertView.findViewById(R.id.textViewStore);
				holder.textViewScore = (TextView)convertView.findViewById(R.id.textViewScore);
				holder.textViewSend = (TextView)convertView.findViewById(R.id.textViewSend);
				holder.imageViewEnd = (ImageView)convertView.findViewById(R.id.imageViewEnd);
				holder.buttonExchange = (Button)convertView.findViewById(R.id.buttonExchange);
				
				holder.buttonExchange.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A login state below zero is treated as logged out. Any other value is
						// sent as the uid by GetBuyInfoTask.
						if (ProfileUtil.get_LoginState(ShopActivity_V1.this) < 0) {
							CommonUtil.makeToast(ShopActivity_V1.this, "请先登录才能兑换商品！");
							Intent intent = new Intent(ShopActivity_V1.this, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						} else {
							// the row view is recycled, so the current position is read from the button tag
							int itemPosition = (Integer) v.getTag();
							new GetBuyInfoTask().execute(shopListData_V1s.get(itemPosition).tid);
						}
					}
				});
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The tag is reset on every bind, including recycled rows, which keeps the listener's
			// position current.
			holder.buttonExchange.setTag(position);
			
			asyImg.LoadImage(shopListData_V1s.get(position).att, holder.imageViewpic);
			holder.textViewName.setText(shopListData_V1s.get(position).name);
			holder.textViewStore.setText(shopListData_V1s.get(position).stock);
			holder.textViewScore.setText(shopListData_V1s.get(position).ext_price);
			holder.textViewSend.setText(shopListData_V1s.get(position).gettype);
			
			// Only the exact string "1" enables exchange. Any other value, including null, shows
			// the end marker and disables the button.
			if ("1".equals(shopListData_V1s.get(position).isok)) {
				holder.imageViewEnd.setVisibility(View.GONE);
				holder.buttonExchange.setText("兑换");
				holder.buttonExchange.setEnabled(true);
			} else {
				holder.imageViewEnd.setVisibility(View.VISIBLE);
				holder.buttonExchange.setText("已兑完");
				holder.buttonExchange.setEnabled(false);
			}
			
			return convertView;
		}
		
		public class ViewHolder {
			public TextView textViewName, textViewStore, textViewScore, textViewSend;
			public Button buttonExchange;
			public ImageView imageViewpic, imageViewEnd; 
		}
	}
	
	/**
	 * Fetches order info for one tid and opens the exchange screen with that data and tid when the
	 * status is "ok".
	 */
	private class GetBuyInfoTask extends AsyncTask<Object, Void, Void> {
		String tid;
		ShopDetailBuyResponse shopDetailBuyResponse;
		Dialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			shopDetailBuyResponse = new ShopDetailBuyResponse();
			progressDialog = LoadingDialog.createLoadingDialog(ShopActivity_V1.this);
			progressDialog.show();
			progressDialogs.add(progressDialog);
			dialogTasks.add(this);
		};

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] must be a String tid, as passed by the row's exchange button.
			tid = (String)params[0];
			String url = "http://api.example/plugin.php?id=cutv_shake:api_auction_order_car_v2";
			String postfix = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ShopActivity_V1.this) + "&uid=" + Integer.toString(ProfileUtil.get_LoginState(ShopActivity_V1.this)) + "&tid=" + tid + "&time_str=" + Long.toString(System.currentTimeMillis());
			String jsonString = WAPIUtil.postParam(url, postfix);
			WAPIUtil.convertSingleObject(shopDetailBuyResponse, jsonString);
			return null;
		};

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			progressDialogs.remove(progressDialog);
			dialogTasks.remove(this);
			if ((null != shopDetailBuyResponse) && "ok".equals(shopDetailBuyResponse.status)) {
				Intent intent = new Intent(ShopActivity_V1.this, ShopExchangeActivity.class);
				intent.putExtra("detail", shopDetailBuyResponse.data);
				intent.putExtra("tid", tid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				if ((null != shopDetailBuyResponse) && "no".equals(shopDetailBuyResponse.status)) {
					CommonUtil.makeToast(ShopActivity_V1.this, shopDetailBuyResponse.message);
				
					AnimationUtils.loadAnimation(ShopActivity_V1.this, R.anim.shake);
				}
				// This code check also runs for statuses other than "no". For "no_bind_addr" it
				// sends the user to the address screen.
				if ("no_bind_addr".equals(shopDetailBuyResponse.code)) {
					Intent intent = new Intent(ShopActivity_V1.this, AddressActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		};
	}
	
	//统计
	protected void onResume() {
		// Each resume is reported to both statistics services and paired with the matching onPause
		// calls.
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}
	
	protected void onDestroy() {
        // Only the refresh and buy tasks register in these lists. Next-page loads started by
        // GetShopListInfoTask are not cancelled here.
        for (AsyncTask<Object, Void, Void> task : dialogTasks) {
            task.cancel(true);
        }
        for (Dialog dialog : progressDialogs) {
            dialog.dismiss();
        }
        super.onDestroy();
        CommonUtil.freeToast();
    }
 }
