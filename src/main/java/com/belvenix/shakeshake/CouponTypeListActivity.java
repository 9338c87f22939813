/*
 * Shows a paged, pull-to-refresh list of coupons fetched from a web API, either as a plain listing
 * or, when started with type 1, as search results whose first page arrives in the launching
 * Intent. onCreate reads the extras, builds the views, then either shows the passed response
 * through initData or starts GetCouponListInfoTask. Scrolling to the bottom loads the next page
 * with that same task, a pull refresh reloads page 1 with RefreshCouponListInfoTask, and a search
 * runs SearchListInfoTask and opens a new instance of this activity with its result. The list
 * tasks share couponListResponse, couponListDatas, curPage and isLoading, which the listeners also
 * read to decide when another load may start.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Implements View.OnClickListener itself so the back button, the right button and the search icon
 * all go through the one onClick dispatcher.
 */
public class CouponTypeListActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private static final String tag = "CouponTypeListActivity";
	Button buttonleft;
	Button buttonright;
	ListView listViewProgram;
	CouponListviewAdapter couponListviewAdapter;
	private AsyncImageLoader asyImg;
	/**
	 * One-based page number sent as the page parameter; it is compared with info.num from the
	 * server, which the code treats as the last page number.
	 */
	int curPage;
	/**
	 * Latest page response; the scroll listener reads its info.num to decide whether another page
	 * may be requested.
	 */
	CouponListResponse couponListResponse;
	List<CouponListData> couponListDatas;
	/**
	 * Blocks overlapping loads: set when a refresh or next-page load is scheduled and cleared in
	 * both list tasks' onPostExecute; searches do not touch it.
	 */
	boolean isLoading;
	TextView textviewtitle;
	EditText editTextSearch;
	ImageView imageViewSearchIcon;
	RelativeLayout rl_search;
	String cid;
	String searchString;
	InputMethodManager im;
	SwipeRefreshLayout swipeLayout;
	int type;// 0是列表，1是搜索返回的新列表

	/**
	 * Ignores pulls while a load runs; otherwise it marks loading at once, so a second pull is
	 * dropped, and starts the reload 300 ms later on the main thread.
	 */
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (isLoading == false) {
				isLoading = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new RefreshCouponListInfoTask().execute();
					}
				}, 300);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_couponlist_v1);
		im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		// Defaults to 0, the plain list, when the extra is absent; it must be read before
		// initView, which picks the title or the search bar from it.
		type = intent.getIntExtra("type", 0);
		cid = intent.getStringExtra("cid");
		// Runs before initData because initData needs the list, adapter and footer view that
		// initView creates.
		initView();
		if (type == 1) {// 搜索后
			// The passed response is already page 1, matching curPage as initView set it.
			couponListResponse = (CouponListResponse) intent
					.getSerializableExtra("searchListResponse");
			searchString = intent.getStringExtra("searchString");
			initData();
		} else {
			new GetCouponListInfoTask().execute();
		}
	}

	public void initView() {
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		couponListDatas = new ArrayList<CouponListData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setOnClickListener(this);
		textviewtitle = (TextView) findViewById(R.id.textviewtitle);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Footer shown while more pages may exist; adding it as not selectable keeps taps on it
		// out of onItemClick, and it is added before setAdapter, which older Android releases
		// require.
		loadingView = mInflater.inflate(R.layout.message_foot_more, null);
		couponListviewAdapter = new CouponListviewAdapter();
		listViewProgram = (ListView) findViewById(R.id.listView);
		listViewProgram.addFooterView(loadingView, null, false);
		listViewProgram.setAdapter(couponListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
		// 设置加载时的颜色变化
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.setOnEditorActionListener(onEditorActionListener);
		imageViewSearchIcon = (ImageView) findViewById(R.id.imageViewSearchIcon);
		imageViewSearchIcon.setOnClickListener(this);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		if (type == 1) {
			textviewtitle.setVisibility(View.VISIBLE);
			// INVISIBLE hides the search bar but keeps its space in the layout, unlike GONE used
			// for the title.
			rl_search.setVisibility(View.INVISIBLE);
		} else {
			textviewtitle.setVisibility(View.GONE);
			rl_search.setVisibility(View.VISIBLE);
		}
	}

	public class CouponListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return couponListDatas == null ? 0 : couponListDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows reuse the child views cached in the holder, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CouponTypeListActivity.this)
						.inflate(R.layout.coupon_list_item_v1, null);
				holder.imageViewpic = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.textViewScore = (TextView) convertView
						.findViewById(R.id.textViewScore);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bind reloads the image for this row's imgurl, since a recycled ImageView may
			// still hold another row's picture.
			asyImg.LoadImage(couponListDatas.get(position).imgurl,
					holder.imageViewpic);
			holder.textViewName.setText(couponListDatas.get(position).name);
			holder.textViewScore.setText(couponListDatas.get(position).credit);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public TextView textViewScore;
		}
	}

	private class GetCouponListInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Holds the response in place before this load so a failed page can roll back to it.
		 */
		CouponListResponse previousResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = couponListResponse;
			// A fresh object receives the parsed reply, while the old one stays reachable through
			// previousResponse.
			couponListResponse = new CouponListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String string;
			if (type == 1) {// 搜索列表
				// Example: curPage 2, cid "5" and search term "a b" give
				// "&action=list&cflag=<flag>&page=2&cid=5&cate=search&name=a+b".
				string = "&action=list&cflag=" + ProfileUtil.get_Flag(CouponTypeListActivity.this)
						+ "&page=" + curPage + "&cid=" + cid
						+ "&cate=search&name=" + encodeParam(searchString);
			} else {
				string = "&action=list&cflag=" + ProfileUtil.get_Flag(CouponTypeListActivity.this) + "&page="
						+ curPage + "&cid=" + cid;
			}
			String url = "http://shake-api.example/plugin.php?id=cutv_shake:api_get_coupons";
			String response = WAPIUtil.postParam(url, string);
			// The reply string is parsed into the fields of couponListResponse in place;
			// doInBackground returns nothing.
			WAPIUtil.convertSingleObject(couponListResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			if (couponListResponse != null
					&& "ok".equals(couponListResponse.status)) {
				// An empty page means nothing more to load, so the footer goes away.
				if (couponListResponse.data == null
						|| couponListResponse.data.length <= 0) {
					listViewProgram.removeFooterView(loadingView);
				} else {
					// Example: info.num 3 and curPage 3 remove the footer, and the scroll listener
					// then stops because 3 < 3 is false.
					if (curPage >= couponListResponse.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					// Appends, so each new page's rows follow the rows already shown.
					couponListDatas.addAll(Arrays
							.asList(couponListResponse.data));
					couponListviewAdapter.notifyDataSetChanged();
				}
			} else if (couponListResponse != null
					&& "no".equals(couponListResponse.status)) {
				// Only status "no" shows the server's message; any other status is passed over
				// silently.
				CommonUtil.makeToast(CouponTypeListActivity.this,
						couponListResponse.message);
			}
			// A failed page load keeps the last good response and page, so scrolling can retry it.
			if ((couponListResponse == null || !"ok".equals(couponListResponse.status))
					&& previousResponse != null && previousResponse.info != null) {
				curPage--;
				couponListResponse = previousResponse;
			}
		}
	}

	private class RefreshCouponListInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			couponListResponse = new CouponListResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(CouponTypeListActivity.this);
			progressDialog.show();
			// Reset here, before doInBackground reads it, so the refresh always asks for page 1.
			curPage = 1;
		}

		@Override
		protected Void doInBackground(Object... params) {
			String string;
			if (type == 1) {// 搜索列表
				string = "&action=list&cflag=" + ProfileUtil.get_Flag(CouponTypeListActivity.this)
						+ "&page=" + curPage + "&cid=" + cid
						+ "&cate=search&name=" + encodeParam(searchString);
			} else {
				string = "&action=list&cflag=" + ProfileUtil.get_Flag(CouponTypeListActivity.this) + "&page="
						+ curPage + "&cid=" + cid;
			}
			String url = "http://shake-api.example/plugin.php?id=cutv_shake:api_get_coupons";
			String response = WAPIUtil.postParam(url, string);
			WAPIUtil.convertSingleObject(couponListResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			swipeLayout.setRefreshing(false);
			isLoading = false;
			progressDialog.dismiss();
			// Rebuilds the data list, adapter and image loader instead of clearing them; removing
			// the footer first keeps it from being added twice, and re-adding it before setAdapter
			// keeps it attached.
			couponListDatas = new ArrayList<CouponListData>();
			couponListviewAdapter = new CouponListviewAdapter();
			listViewProgram.removeFooterView(loadingView);
			listViewProgram.addFooterView(loadingView, null, false);
			listViewProgram.setAdapter(couponListviewAdapter);
			asyImg = new AsyncImageLoader();
			if (couponListResponse != null
					&& "ok".equals(couponListResponse.status)) {
				if (couponListResponse.data == null
						|| couponListResponse.data.length <= 0) {
					listViewProgram.removeFooterView(loadingView);
				} else {
					if (curPage >= couponListResponse.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					couponListDatas.addAll(Arrays
							.asList(couponListResponse.data));
					couponListviewAdapter.notifyDataSetChanged();
				}
			} else if (couponListResponse != null
					&& "no".equals(couponListResponse.status)) {
				CommonUtil.makeToast(CouponTypeListActivity.this,
						couponListResponse.message);
			}
		}
	}

	/**
	 * Applies the same status and paging rules as the list tasks' onPostExecute to a response
	 * passed in the Intent, with no network call.
	 */
	public void initData() {
		if (couponListResponse != null
				&& "ok".equals(couponListResponse.status)) {
			if (couponListResponse.data == null
					|| couponListResponse.data.length <= 0) {
				listViewProgram.removeFooterView(loadingView);
			} else {
				if (curPage >= couponListResponse.info.num) {
					listViewProgram.removeFooterView(loadingView);
				}
				couponListDatas.addAll(Arrays.asList(couponListResponse.data));
				couponListviewAdapter.notifyDataSetChanged();
			}
		} else if (couponListResponse != null
				&& "no".equals(couponListResponse.status)) {
			CommonUtil
					.makeToast(this, couponListResponse.message);
		}
	}

	/**
	 * Shared footer: removed once the last page is reached and put back by the scroll listener or
	 * a refresh.
	 */
	View loadingView;
	// listview滑动监听器
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滑到底部要刷新的内容
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Loads only when scrolling settles to idle, with no load running and a known page
				// count still above curPage.
				if (scrollState == SCROLL_STATE_IDLE
						&& isLoading == false
						&& couponListResponse != null
						&& couponListResponse.info != null
						&& curPage < couponListResponse.info.num) {
					// Raised before the task starts so doInBackground asks for the next page;
					// GetCouponListInfoTask lowers it again if that load fails.
					curPage++;
					isLoading = true;
					// Puts the footer back if an earlier empty or final page removed it.
					if (listViewProgram.getFooterViewsCount() == 0) {
						listViewProgram.addFooterView(loadingView, null, false);
					}
					new GetCouponListInfoTask().execute();
				}
			}
		}
	};

	// 列表项
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(CouponTypeListActivity.this, CouponDetailActivity.class);
			// Subtracts header rows to turn a list position into an index into couponListDatas.
			intent.putExtra("id", couponListDatas.get(position
					- listViewProgram.getHeaderViewsCount()).id);
			CouponTypeListActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	};

	// 搜索列表数据
	private class SearchListInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		/**
		 * A separate response object, so the current list's couponListResponse and curPage stay as
		 * they were.
		 */
		CouponListResponse searchListResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchListResponse = new CouponListResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(CouponTypeListActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// A search always asks for page 1; later pages are loaded by the new screen it opens.
			String string = "&action=list&cflag=" + ProfileUtil.get_Flag(CouponTypeListActivity.this)
					+ "&page=1&cate=search&name=" + encodeParam(searchString) + "&cid="
					+ cid;
			String url = "http://shake-api.example/plugin.php?id=cutv_shake:api_get_coupons";
			String response = WAPIUtil.postParam(url, string);
			WAPIUtil.convertSingleObject(searchListResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (searchListResponse != null
					&& "ok".equals(searchListResponse.status)) {
				if (searchListResponse.data == null
						|| searchListResponse.data.length <= 0) {
					CommonUtil.makeToast(CouponTypeListActivity.this,
							"没有相关搜索！");
				} else {
					// Clears the box before opening the results screen so this screen shows it
					// empty on return.
					editTextSearch.setText("");
					Intent intent = new Intent(CouponTypeListActivity.this,
							CouponTypeListActivity.class);
					intent.putExtra("cid", cid);
					intent.putExtra("type", 1);
					intent.putExtra("searchListResponse", searchListResponse);
					intent.putExtra("searchString", searchString);
					CouponTypeListActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			} else if (searchListResponse != null
					&& "no".equals(searchListResponse.status)) {
				CommonUtil
						.makeToast(CouponTypeListActivity.this, searchListResponse.message);
			}
		}
	}

	// 编辑框监听，监听搜索
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Reacts to the keyboard's search action or a hardware Enter key; returning true marks
			// the event handled.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && KeyEvent.KEYCODE_ENTER == event
							.getKeyCode())) {
				searchString = editTextSearch.getText().toString().trim();
				// An empty term shows a prompt and shakes the search icon instead of sending a
				// request.
				if ("".equals(searchString) || searchString == null) {
					CommonUtil.makeToast(CouponTypeListActivity.this,
							R.string.entersearchcontent);
					Animation shake = AnimationUtils.loadAnimation(
							CouponTypeListActivity.this, R.anim.shake);
					imageViewSearchIcon.startAnimation(shake);
					return true;
				}
				// Hides the soft keyboard before the loading dialog appears.
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				new SearchListInfoTask().execute();
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		} else if (viewId == R.id.buttonright) {

		} else if (viewId == R.id.imageViewSearchIcon) {// 搜索框
			searchString = editTextSearch.getText().toString().trim();
			if ("".equals(searchString) || searchString == null) {
				CommonUtil.makeToast(CouponTypeListActivity.this,
						R.string.entersearchcontent);
				Animation shake = AnimationUtils.loadAnimation(
						CouponTypeListActivity.this, R.anim.shake);
				imageViewSearchIcon.startAnimation(shake);
				return;
			}
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			new SearchListInfoTask().execute();
		}
	}

	/**
	 * A null value stays null, so string concatenation then sends "name=null"; otherwise reserved
	 * characters are escaped, e.g. "a&b" becomes "a%26b" and cannot split the parameter list.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this fallback to the raw text is not expected
			// to run.
			return value;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both statistics services get matching onResume and onPause calls so each session on this
		// screen is counted.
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
		// Frees the shared toast helper once this screen is destroyed.
		CommonUtil.freeToast();
	}
}
