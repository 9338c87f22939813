/*
 * Shows a paged list of items fetched from the server in a pull-to-refresh list. Pulling down
 * reloads page 1, and pulling up appends the next page. getUgcList fetches one page and either
 * replaces or extends ugcList. refreshCompleteHandler then closes the refresh indicator after a
 * delay. When a page returns nothing, it adds a no-more-data footer and limits pulling to the top.
 * currPage, hasMoreData and isLoading are shared by the refresh listener and the request
 * callbacks, and tapping a row opens its detail screen.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.adapter.NewsAdapter;
import com.belvenix.base.BaseActivity;
import com.belvenix.network.HttpCallBack;
import com.belvenix.network.MyHttpUtils;
import com.belvenix.response.NewsData;
import com.belvenix.response.UGCListResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UGCListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Cleared when a page comes back empty or unusable; pull-up then shows the no-data state
	 * instead of requesting again.
	 */
	private boolean hasMoreData=true;
	/**
	 * Set only by the pull-up path and reset in afterLoading; the pull-down path does not set it.
	 */
	private boolean isLoading = false;
	/**
	 * Page most recently requested; pull-up raises it before the request, and a failure steps it
	 * back.
	 */
	private int currPage=1;// 当前页
	private ListView listView;
	private PullToRefreshListView pullToRefresh; 
	private NewsAdapter newsAdapter;
	private List<NewsData> ugcList;
	//刷新时表示没有啦更多数据的footerView
	private View no_data_footer_view;
	/**
	 * Message codes handled by refreshCompleteHandler; the delays sent with them are in
	 * milliseconds.
	 */
	public static final int REFRESH_COMPLETE_TAG = 0x123;//(291)刷新完成
	public static final int REFRESH_COMPLETE_DELAY_TIME=500;
	public static final int REFRESH_STATUS_NO_TAG = 0x123456;//(1193046)没有数据或获取不到数据
	public static final int REFRESH_NO_DATA_TAG = 0x1234;//(4660)没有更多数据
	public static final int REFRESH_NO_NET_TAG = 0x12345;//(74565)没有网络
	@Override
	protected int setLayoutId() {
		return R.layout.activity_ugc_list;
	}

	@Override
	protected void initBase() {
		this.initTitleBar();
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pulltorefresh_listview);
		pullToRefresh.setOnRefreshListener(onRefreshListener2);
		listView = pullToRefresh.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		//头部填充ListView一块空间，展示效果图
		View headerView = new View(activity);
		headerView.setBackgroundResource(R.drawable.bg_ugc_top);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(activity, 165)));
		// A 165 dp banner header, converted to pixels for the screen and added as not selectable.
		listView.addHeaderView(headerView, null, false);
		// BOTH enables pull-down and pull-up; the no-data path later narrows this to
		// PULL_FROM_START.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(onNewsItemClickListener);
		// Inflated once and kept, so the same view can be removed and added again as the footer.
		no_data_footer_view = LayoutInflater.from(activity).inflate(R.layout.no_data_footer_view, null);
		findViewById(R.id.iv_edit).setOnClickListener(this);//点击编辑(上传UGC)
		initData();
		
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		ugcList = new ArrayList<>();
		newsAdapter = new NewsAdapter(ugcList, activity, R.layout.tvnews_list_item);
		listView.setAdapter(newsAdapter);
		// currPage starts at 1, so the first fetch takes the clearing branch.
		getUgcList(currPage);//获取ugc列表
		
	}
	
	/**
	 * 获取ugc列表,进行刷新和加载更多操作
	 * @param page 页码，为1时清除已有数据
	 */
	private void getUgcList(final int page) {
		MyHttpUtils.getUgcList(activity, new HttpCallBack() {
				@Override
				public void onSuccess(String data) {
					try {
						// 这里处理返回数据
						UGCListResponse response=new UGCListResponse();
						WAPIUtil.convertSingleObject(response, data);
						// A missing data array, a status other than "ok" (case ignored) or an
						// empty array all count as no more data. A null status makes
						// equalsIgnoreCase throw into the catch below.
						if (response != null
								&& response.data != null
								&& response.status.equalsIgnoreCase("ok")
								&& response.data.length > 0) {
							// 如果是每次刷新，先清除数据
							if (page  == 1){									
								//清除之前数据
								ugcList.clear();
								// Removing the footer and restoring BOTH on page 1 lets a reload
								// undo an earlier no-more-data state.
								listView.removeFooterView(no_data_footer_view);
								pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
							} 
							ugcList.addAll(Arrays.asList(response.data));
							newsAdapter.notifyDataSetChanged();
							// The indicator stays visible for the delay before
							// REFRESH_COMPLETE_TAG closes it.
							refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
							hasMoreData = true;
						} else {
							// An empty page 1 leaves the current list unchanged, since clearing
							// happens only in the success branch.
							hasMoreData = false;
							// 获取不到数据
							refreshCompleteHandler
									.sendEmptyMessageDelayed(REFRESH_NO_DATA_TAG, 300);
						}
					} catch (Exception e) {
						CommonUtil.makeToast(activity, "数据解析出错了~" );
						// After rollback, the next pull-up, which increments first, asks for the
						// same page again; page 1 is never rolled back.
						if (page > 1) currPage = page - 1;
						pullToRefresh.onRefreshComplete();
					}
					// 数据加载完后操作
					afterLoading();
				}
				
				@Override
				public void onFailure(String data) {
					CommonUtil.makeToast(activity, "获取报料出错了~" );
					if (page > 1) currPage = page - 1;
					pullToRefresh.onRefreshComplete();
					// isLoading is reset on success, parse error and failure alike, so pull-up is
					// never left locked.
					afterLoading();
				}
			}, page);
	}
	/**
	 * 数据加载完后操作
	 */
	private void afterLoading() {
		// 加载完成
		isLoading = false;
		listView.setVisibility(View.VISIBLE);
	}

	// 初始化标题栏
	private void initTitleBar() {
		findViewById(R.id.buttonleft).setOnClickListener(this);
		findViewById(R.id.buttonleft).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textviewtitle)).setText("新闻报料");// 名称
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			this.finish();
			break;
		case R.id.iv_edit://点击编辑图标
			IntentUtil.setIntent(activity, UGCActivity_V1.class);
			break;
		}
	}
	// 刷新操作的监听
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// With no network, REFRESH_NO_NET_TAG shows a toast and closes the indicator without a
			// request.
			if (!CommonUtil.isOpenNetwork(activity)) {
				refreshCompleteHandler.sendEmptyMessageDelayed(
						REFRESH_NO_NET_TAG, REFRESH_COMPLETE_DELAY_TIME);
			} else if (!isLoading) {
				// 下拉刷新
				 new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 300 ms later; resetting currPage to 1 makes the response replace
						// the list instead of extending it.
						currPage =1;
						getUgcList(currPage);
					}
				}, 300);
			} else {
				// A pull-down during a pull-up load only closes the indicator and sends no second
				// request.
				refreshCompleteHandler.sendEmptyMessageDelayed(
						REFRESH_COMPLETE_TAG,REFRESH_COMPLETE_DELAY_TIME);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isLoading) {// 下面开始加载更多
				if (!CommonUtil.isOpenNetwork(activity)) {
					refreshCompleteHandler.sendEmptyMessageDelayed(
							REFRESH_NO_NET_TAG, 300);
				} else if (!hasMoreData) {
						refreshCompleteHandler.sendEmptyMessageDelayed(REFRESH_NO_DATA_TAG, 300);
					
				} else {
					//加载更多数据
					currPage++;
					// isLoading blocks further pull-ups until afterLoading runs in the callback.
					isLoading=true;
					getUgcList(currPage);
				}
			} else {
				refreshCompleteHandler.sendEmptyMessageDelayed(
						REFRESH_COMPLETE_TAG, 300);
			}
		}
	};
	// 没有更多数据加载或各种情况引起的刷新结束调用
	Handler refreshCompleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REFRESH_COMPLETE_TAG: // 刷新完成
					pullToRefresh.onRefreshComplete();
					break;
				case REFRESH_STATUS_NO_TAG:// 没有或获取不到数据
					CommonUtil.makeToast(activity, String.valueOf(msg.obj));
					break;
				case REFRESH_NO_DATA_TAG:// 没有更多数据时不能再刷新了
					pullToRefresh.onRefreshComplete();
					// Removing the footer before adding it stops it being added twice when several
					// empty pages arrive. PULL_FROM_START then disables pull-up until a successful
					// page 1 restores BOTH.
					listView.removeFooterView(no_data_footer_view);
					listView.addFooterView(no_data_footer_view,null, false);
					pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					break;
				case REFRESH_NO_NET_TAG: // 没有网络
					CommonUtil.makeToast(activity,R.string.no_network);
					pullToRefresh.onRefreshComplete();
					break;
			}
		}
		

	};
	// 打开报料详情activity
	AdapterView.OnItemClickListener onNewsItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions count the header rows, so the code maps position 2 to ugcList index 0;
			// position 0 is ignored.
			if (position==0||ugcList.get(position-2)==null)return;
			Intent intent = new Intent(activity,
					NewsDetialsActivity.class);
			// The selected item goes to the detail screen as a Serializable under "data", with
			// display flags beside it.
			intent.putExtra("data", (Serializable)ugcList.get(position-2));
			intent.putExtra("fenlei", "新闻报料");
			intent.putExtra("isShowTitle", true);
			intent.putExtra("isShowCollection", true);//展示收藏
			intent.putExtra("fontSettingEnabled", true);
			startActivity(intent);
		}
	};

}
