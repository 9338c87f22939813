/*
 * Shows the signed-in user's shake prizes as a paged list. The next page is fetched when scrolling
 * stops at the footer row. Each GetMyPresentListInfoTask posts the page number and profile values
 * to one of two endpoints chosen by type. It parses the reply into the shared response field and
 * appends its data array to the list the adapter reads. The scroll listener advances curPage and
 * sets isLoading before starting a task, and onPostExecute clears isLoading, removes the footer
 * when paging ends and may roll curPage back.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MyLiveShakePresentData;
import com.belvenix.response.MyLiveShakePresentResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyLiveShakePresentActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private static final String tag = "MyLiveShakePresentActivity";

	// view
	Button buttonleft;
	TextView textViewtitle;

	// listview
	ListView listView;
	View loadingView;
	PresentListviewAdapter presentListviewAdapter;

	// image
	private AsyncImageLoader asyImg;

	// activity info
	int curPage;// 当前页数
	/**
	 * Set only by the scroll listener before a page request and cleared in onPostExecute, so only
	 * one scroll-triggered request runs at a time; the first load from onCreate does not set it.
	 */
	boolean isLoading;// 是否正在加载

	// data
	List<MyLiveShakePresentData> myLiveShakePresentDatas;
	/**
	 * Replaced by an empty object in each task's onPreExecute and filled on the worker thread; the
	 * scroll listener reads info.page from it as the total page count.
	 */
	MyLiveShakePresentResponse myLiveShakePresentResponse;

	int type; // 0：shake 奖品接口，其他：shakegg 奖品接口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myliveshakepresent);
		// A missing extra yields 0, so the first endpoint in doInBackground is the default.
		type = this.getIntent().getIntExtra("type", 0);
		initView();
		// Loads page 1; initView must run first because the task appends to the list and notifies
		// the adapter it creates.
		new GetMyPresentListInfoTask().execute();
	}

	public void initView() {

		// info
		curPage = 1;
		isLoading = false;

		// image
		asyImg = new AsyncImageLoader();

		//listview
		myLiveShakePresentDatas = new ArrayList<MyLiveShakePresentData>();

		// top
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_myliveshakepresent);

		// listview
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		presentListviewAdapter = new PresentListviewAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The footer is added before setAdapter and is not selectable; it serves as the loading
		// row until a reply shows there are no more pages.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(presentListviewAdapter);
		listView.setOnScrollListener(onScrollListener);
	}

	/******************************** listener **********************************/

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// While the footer is attached it counts in getCount, so with 10 prizes plus the footer
		// the check passes when the last visible position is 10 and scrolling has gone idle.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			/**
			 * 当前页面最后一个可见的item是ListView的最后一项
			 */
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				if (!isLoading) {
					if (myLiveShakePresentResponse != null
							&& myLiveShakePresentResponse.info != null) {
						// Example: with info.page 3 and page 2 loaded, curPage becomes 3 and one
						// request starts; at page 3 of 3 the scroll is ignored.
						if (curPage < myLiveShakePresentResponse.info.page) {
							curPage++;
							isLoading = true;// 防止重入
							// An earlier reply may have removed the footer, so it is attached
							// again before loading more.
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(loadingView, null, false);
							}
							new GetMyPresentListInfoTask().execute();
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Do nothing
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{
			case R.id.buttonleft:
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				break;
		}
	}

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
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/******************************** task **********************************/

	private class GetMyPresentListInfoTask extends
			AsyncTask<Object, Void, Void> {

		private MyLiveShakePresentResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the last parsed reply so onPostExecute can put it back if this request fails.
			previousResponse = myLiveShakePresentResponse;
			myLiveShakePresentResponse = new MyLiveShakePresentResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// curPage is read here on the worker thread, after the listener has already advanced
			// it; the millisecond timestamp makes each request body differ.
			String data = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(MyLiveShakePresentActivity.this)
					+ "&page=" + curPage + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(MyLiveShakePresentActivity.this))
					+ "&time_str=" + Long.toString(System.currentTimeMillis())
			;
			String api = type == 0 ? "http://shake.example/hd/api.php/shake/myprize" : "http://shake.example/hd/api.php/shakegg/myprize";
			String str = WAPIUtil.postParam(api, data);
			// Fills the fresh response object created in onPreExecute, which the UI thread reads
			// again in onPostExecute.
			WAPIUtil.convertSingleObject(myLiveShakePresentResponse, str);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared on every outcome so the next idle scroll can start another request.
			isLoading = false;
			if (myLiveShakePresentResponse != null
					&& "ok".equals(myLiveShakePresentResponse.status)) {
				if (myLiveShakePresentResponse.data != null
						&& myLiveShakePresentResponse.data.length > 0) {
					// Example: info.page 3 and curPage 3 means the last page just arrived, so the
					// footer is removed; its rows are still appended below.
					if (curPage >= myLiveShakePresentResponse.info.page) {
						listView.removeFooterView(loadingView);
					}
					myLiveShakePresentDatas.addAll(Arrays
							.asList(myLiveShakePresentResponse.data));
					presentListviewAdapter.notifyDataSetChanged();
				} else {
					// An ok reply with no rows ends paging by removing the footer.
					listView.removeFooterView(loadingView);
				}

			} else if (myLiveShakePresentResponse != null
					&& "no".equals(myLiveShakePresentResponse.status)) {
				// A no status only shows the server message; curPage stays advanced and the new
				// response stays in place.
				CommonUtil.makeToast(MyLiveShakePresentActivity.this,
						myLiveShakePresentResponse.message);
			} else if (previousResponse != null) {
				// The page counter and the last good response are restored so a later scroll
				// can request this page again.
				curPage--;
				myLiveShakePresentResponse = previousResponse;
			}
		}
	}

	public class PresentListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only appended prize rows; the footer is supplied by the ListView itself.
			return myLiveShakePresentDatas == null ? 0
					: myLiveShakePresentDatas.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and their child views cached in the tag, so recycled rows
			// skip the view lookups.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(MyLiveShakePresentActivity.this)
						.inflate(R.layout.myliveshakepresent_listitem, null);
				viewHolder.imageViewPic = (ImageView) view
						.findViewById(R.id.imageViewPic);
				viewHolder.textViewPresentFuntionName = (TextView) view
						.findViewById(R.id.textViewPresentFuntionName);
				viewHolder.textViewPresentNum = (TextView) view
						.findViewById(R.id.textViewPresentNum);
				viewHolder.textViewPresentName = (TextView) view
						.findViewById(R.id.textViewPresentName);
				viewHolder.textViewPresentSend = (TextView) view
						.findViewById(R.id.textViewPresentSend);
				viewHolder.textViewTime = (TextView) view
						.findViewById(R.id.textViewTime);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The row's img value is handed to the async loader together with the target view.
			asyImg.LoadImage(
					myLiveShakePresentDatas.get(position).img,
					viewHolder.imageViewPic);

			viewHolder.textViewPresentFuntionName
					.setText(myLiveShakePresentDatas.get(position).task_name);
			viewHolder.textViewPresentNum
					.setText(myLiveShakePresentDatas.get(position).level);
			viewHolder.textViewPresentName
					.setText(myLiveShakePresentDatas.get(position).prize_name);
			viewHolder.textViewPresentSend
					.setText(myLiveShakePresentDatas.get(position).delivery_status);
			viewHolder.textViewTime
					.setText(myLiveShakePresentDatas.get(position).create_time);

			return view;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewPresentFuntionName;
			public TextView textViewPresentNum;
			public TextView textViewPresentName;
			public TextView textViewPresentSend;
			public TextView textViewTime;
		}
	}
}
