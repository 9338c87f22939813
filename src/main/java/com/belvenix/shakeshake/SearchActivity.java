/*
 * Searches news by keyword over a paged HTTP API and shows the results in a pull-to-refresh list.
 * A keyboard search action or a pull-down reloads page INITPAGE. A pull-up fetches the next page
 * while hasMoreData is true. doSearch parses each response: on the first page it clears the list,
 * removes the no-data footer and restores both pull directions, then appends the results and
 * removes entries whose title or photo repeats. Every completed request ends in afterLoading,
 * which clears isLoading and ends the pull gesture through refreshCompleteHandler. Tapping a row
 * opens NewsDetialsActivity with that item.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.adapter.NewsAdapter;
import com.belvenix.base.BaseActivity;
import com.belvenix.network.HttpCallBack;
import com.belvenix.network.MyHttpUtils;
import com.belvenix.response.NewsData;
import com.belvenix.response.SearchResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_search;
	private PullToRefreshListView pullToRefresh;
	private ListView listView;
	private NewsAdapter adapter;
	private List<NewsData> searchList;
	private View no_data_footer_view;
	private final static int INITPAGE = 1;
	/**
	 * Page last requested; INITPAGE is 1, and pull-up increments it before the request.
	 */
	private int currPage = INITPAGE;
	/**
	 * Last keyword submitted from the keyboard; pulls reuse it.
	 */
	private String mKeyword = null;
	/**
	 * True when the last response carried at least one item; pull-up checks it before requesting.
	 */
	private boolean hasMoreData = true;
	/**
	 * Set only by pull-up and cleared by afterLoading; keyboard and pull-down searches do not set
	 * it.
	 */
	private boolean isLoading = false;

	/**
	 * Delay in ms before refresh-ending messages are handled; the constants below are distinct
	 * message codes for refreshCompleteHandler.
	 */
	public static final int REFRESH_COMPLETE_DELAY_TIME = 500;
	public static final int REFRESH_COMPLETE_TAG = 291;// 停止刷新
	public static final int REFRESH_NO_DATA_TAG = 4660;// 没更多的数据
	public static final int REFRESH_NO_NET_TAG = 74565;// 网络未开启
	public static final int REFRESH_STATUS_NO_TAG = 1193046;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_search;
	}

	@Override
	protected void initBase() {
		findViewById(R.id.buttonleft).setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pulltorefresh_listview);
		pullToRefresh.setOnRefreshListener(onRefreshListener2);
		listView = pullToRefresh.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		// Both directions start enabled; REFRESH_NO_DATA_TAG narrows to pull-down, and a
		// first-page success restores BOTH.
		pullToRefresh.setMode(Mode.BOTH);
		// Inflated once so the same view can be added and removed as a footer.
		no_data_footer_view = LayoutInflater.from(activity).inflate(
				R.layout.no_data_footer_view, null);
		initData();
		
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The soft keyboard is forced visible while the field has focus and hidden after a
				// search is submitted.
				if(hasFocus)
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		// A search from the keyboard starts the keyword from INITPAGE, as a pull-down does.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// Empty or whitespace-only text triggers a toast and no request.
					if(v.getText().toString().trim().length() > 0){
						mKeyword = v.getText().toString().trim();
						currPage = INITPAGE;
						doSearch(mKeyword, currPage);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}else{
						CommonUtil.makeToast(activity, "请输入查找内容~");
					}
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});
	}

	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Without a network, the toast appears and the pull ends after 500 ms.
			if (!CommonUtil.isOpenNetwork(activity)) {
				refreshCompleteHandler.sendEmptyMessageDelayed(
						REFRESH_NO_NET_TAG, REFRESH_COMPLETE_DELAY_TIME);
			} else if (!isLoading) {
				// Reloads page INITPAGE after a 300 ms delay with the current mKeyword.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						currPage = INITPAGE;
						doSearch(mKeyword, currPage);
					}
				}, 300);

			} else {
				// A pull-up load is in progress, so only the pull gesture is ended.
				refreshCompleteHandler.sendEmptyMessageDelayed(
						REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isLoading) {
				if (!CommonUtil.isOpenNetwork(activity)) {
					refreshCompleteHandler.sendEmptyMessageDelayed(
							REFRESH_NO_NET_TAG, 300);
				} else if (!hasMoreData) {
					refreshCompleteHandler.sendEmptyMessageDelayed(
							REFRESH_NO_DATA_TAG, 300);
				} else {
					// isLoading makes further pull-ups only end their gesture until afterLoading
					// runs.
					currPage++;
					isLoading = true;
					doSearch(mKeyword, currPage);
				}
			} else {
				refreshCompleteHandler.sendEmptyMessageDelayed(
						REFRESH_COMPLETE_TAG, 300);
			}
		}
	};

	Handler refreshCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE_TAG:
				pullToRefresh.onRefreshComplete();
				break;
			case REFRESH_NO_DATA_TAG:
				pullToRefresh.onRefreshComplete();
				// Added as a non-selectable footer; a first-page success removes it again.
				listView.addFooterView(no_data_footer_view, null, false);
				pullToRefresh.setMode(Mode.PULL_FROM_START);
				break;
			case REFRESH_NO_NET_TAG:
				CommonUtil.makeToast(activity, R.string.no_network);
				pullToRefresh.onRefreshComplete();
				break;
			case REFRESH_STATUS_NO_TAG:
				// Shows whatever text object the message carries.
				CommonUtil.makeToast(activity, String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		};
	};

	public void initData() {
		searchList = new ArrayList<NewsData>();
		adapter = new NewsAdapter(searchList, this, R.layout.tvnews_list_item);
		// The adapter is backed by searchList itself, so doSearch mutates the list in place and
		// then calls notifyDataSetChanged.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onNewsItemClickListener);
	}

	AdapterView.OnItemClickListener onNewsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// Positions are offset by one: position 0 is ignored, and position n opens searchList
			// entry n-1.
			if (position != 0 && searchList.get(position - 1) != null) {
				Intent intent = new Intent(activity, NewsDetialsActivity.class);
				intent.putExtra("data", (Serializable) searchList.get(position - 1));
				intent.putExtra("fenlei", "搜索");
				intent.putExtra("isShowTitle", true);
				intent.putExtra("isShowCollection", true);
				intent.putExtra("fontSettingEnabled", true);
				startActivity(intent);
				NBSEventTraceEngine.onItemClickExit();
			} else {
				NBSEventTraceEngine.onItemClickExit();
			}
		}

	};

	private void doSearch(String keyword, final int page) {
		MyHttpUtils.search(activity, page, "1", keyword, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					SearchResponse response = new SearchResponse();
					WAPIUtil.convertSingleObject(response, data);
					// The status is compared case-insensitively with "ok"; any other status shows
					// a no-results toast and leaves the list as it was.
					if (response != null && response.status.equalsIgnoreCase("ok")) {
						if(page == INITPAGE){
							searchList.clear();
							listView.removeFooterView(no_data_footer_view);
							pullToRefresh.setMode(Mode.BOTH);
						}
						searchList.addAll(Arrays.asList(response.data));
						
						// Based on the raw page before duplicates are removed, so a page made only
						// of repeats still counts as more data.
						hasMoreData = response.data.length > 0;
						
						// Drop entries that repeat an earlier title or photo
						for (int i = 0; i < searchList.size(); i++) {
							for (int j = i + 1; j < searchList.size(); j++) {
								if (searchList.get(i).title.trim().equals(searchList.get(j).title.trim())
										|| searchList.get(i).photo.equals(searchList.get(j).photo)) 
								{
									searchList.remove(j);
									j--;
								}
							}
						}
						adapter.notifyDataSetChanged();
						
					} else {
						CommonUtil.makeToast(activity, "对不起，没有相关内容");
					}
				} catch (Exception e) {
					// Any exception during parsing or dedupe shows its message as a toast;
					// afterLoading still runs below.
					CommonUtil.makeToast(activity, e.getMessage());
				}
				afterLoading();
			}
			
			@Override
			public void onFailure(String data) {
				CommonUtil.makeToast(activity, "查找出错！");
				afterLoading();
			}
		});
	}

	private void afterLoading() {
		// Reached on success, parse error and failure alike, so the loading flag and the pull
		// indicator never stay stuck.
		isLoading = false;
		refreshCompleteHandler.sendEmptyMessageDelayed(
				REFRESH_COMPLETE_TAG, REFRESH_COMPLETE_DELAY_TIME);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
