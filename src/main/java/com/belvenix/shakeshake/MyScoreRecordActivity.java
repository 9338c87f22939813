/*
 * Shows the signed-in user's score history as a paged list that fetches the next page when
 * scrolling stops at the footer row. Each GetMyScoreRecordInfoTask posts the page number and
 * profile values, parses the reply into the shared response field and appends its data array to
 * the list the adapter reads. The scroll listener advances curPage and sets isLoading before
 * starting a task. onPostExecute clears isLoading and removes the footer once the last page is in.
 * For any reply that is not ok beyond page 1, it rolls curPage and the response back. Rows show a
 * score in green when it contains a plus sign and in red otherwise.
 */
package com.belvenix.shakeshake;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MyScoreRecordData;
import com.belvenix.response.MyScoreRecordResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 我的积分界面
 */
public class MyScoreRecordActivity extends SwipeBackActivity implements
		View.OnClickListener {

	// static
	private static final String tag = "MyScoreRecordActivity";

	// view
	Button buttonleft;
	TextView textViewtitle;

	// activity info
	int curPage;// 当前页数
	/**
	 * Set true only by the scroll listener before a request and cleared in onPostExecute; the
	 * initial load from onCreate does not set it.
	 */
	boolean isLoading;// 是否正在加载

	// listview
	ListView listView;
	View loadingView;
	MyScoreRecordListviewAdapter myScoreRecordListviewAdapter;

	// data
	List<MyScoreRecordData> myScoreRecordDatas;
	/**
	 * Replaced by an empty object in each task's onPreExecute; the scroll listener reads info.num
	 * from it as the total page count.
	 */
	MyScoreRecordResponse myScoreRecordResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscorerecord);
		initView();

		// Loads page 1 into the list and adapter that initView has just created.
		new GetMyScoreRecordInfoTask().execute();
	}

	public void initView() {

		// info
		curPage = 1;
		isLoading = false;
		// data
		myScoreRecordDatas = new ArrayList<MyScoreRecordData>();

		// top
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_myscorerecord);

		// listview
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		listView = (ListView) findViewById(R.id.listView);
		myScoreRecordListviewAdapter = new MyScoreRecordListviewAdapter();
		// Added before setAdapter and not selectable; the footer acts as the loading row until
		// paging ends.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(myScoreRecordListviewAdapter);
		listView.setOnScrollListener(onScrollListener);
	}

	/******************************** listener **********************************/

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// With the footer attached it is counted in getCount, so the trigger is an idle scroll
		// whose last visible position is the footer or, once removed, the last record.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			/**
			 * 当前页面最后一个可见的item是ListView的最后一项
			 */
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				if (!isLoading) {
					if (myScoreRecordResponse != null && myScoreRecordResponse.info != null) {
						// Example: with info.num 4 and page 1 loaded, curPage becomes 2 and a
						// request starts; at page 4 of 4 nothing happens.
						if (curPage < myScoreRecordResponse.info.num) {
							curPage++;
							isLoading = true;// 防止重入
							// The footer may have been removed by an earlier reply, so it is
							// attached again before loading more.
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(loadingView, null, false);
							}
							new GetMyScoreRecordInfoTask().execute();
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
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

	private class GetMyScoreRecordInfoTask extends AsyncTask<Object, Void, Void> {

		private MyScoreRecordResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Saved so a failed page can restore the reply that still holds the correct page
			// total.
			previousResponse = myScoreRecordResponse;
			myScoreRecordResponse = new MyScoreRecordResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// curPage is read on the worker thread after the listener has advanced it; the
			// timestamp makes each request body unique.
			String data = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(MyScoreRecordActivity.this)
					+ "&page=" + curPage
					+ "&time_str=" + Long.toString(System.currentTimeMillis()) + "&uid=" + Integer.toString(ProfileUtil.get_LoginState(MyScoreRecordActivity.this)
					);
			String str = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_my_score_record", data);
			WAPIUtil.convertSingleObject(myScoreRecordResponse, str);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared whatever the outcome so a later idle scroll can try again.
			isLoading = false;
			if (myScoreRecordResponse != null && "ok".equals(myScoreRecordResponse.status)) {

				if (myScoreRecordResponse.data != null
						&& myScoreRecordResponse.data.length > 0) {
					// Example: info.num 5 and curPage 5 means the last page arrived, so the footer
					// goes while its rows are still appended.
					if (curPage >= myScoreRecordResponse.info.num) {
						listView.removeFooterView(loadingView);
					}

					myScoreRecordDatas.addAll(Arrays.asList(myScoreRecordResponse.data));
					myScoreRecordListviewAdapter.notifyDataSetChanged();

				} else {
					// An ok reply with no rows ends paging by removing the footer.
					listView.removeFooterView(loadingView);
				}

			} else if (myScoreRecordResponse != null && "no".equals(myScoreRecordResponse.status)) {
				// The rollback below still applies to a no status when curPage is above 1.
				CommonUtil.makeToast(MyScoreRecordActivity.this,
						myScoreRecordResponse.message
				);
			}
			// A failed scroll-triggered page is requested again on the next scroll.
			if ((myScoreRecordResponse == null || !"ok".equals(myScoreRecordResponse.status))
					&& curPage > 1) {
				// Page 1 is never rolled back, so a failed first load keeps curPage 1 and the
				// empty response; example: page 3 fails, curPage returns to 2 and the page-2 reply
				// is restored.
				curPage--;
				myScoreRecordResponse = previousResponse;
			}
		}
	}

	/**
	 * ListView加载adapter
	 *
	 */
	public class MyScoreRecordListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myScoreRecordDatas == null ? 0
					: myScoreRecordDatas.size();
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
			// A holder is built only for a newly inflated row; the tag is read back on every call,
			// including just after inflation.
			if (view == null) {
				ViewHolder viewHolder = new ViewHolder();
				view = LayoutInflater.from(MyScoreRecordActivity.this).inflate(
						R.layout.myscorerecord_list_item, null);
				viewHolder.textViewType = (TextView) view
						.findViewById(R.id.textViewType);
				viewHolder.textViewMessage = (TextView) view
						.findViewById(R.id.textViewMessage);
				viewHolder.textViewTime = (TextView) view
						.findViewById(R.id.textViewTime);
				viewHolder.textViewScore = (TextView) view
						.findViewById(R.id.textViewScore);
				view.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.textViewType.setText(myScoreRecordDatas.get(position).type);

			holder.textViewMessage.setText(myScoreRecordDatas.get(position).content);

			holder.textViewTime.setText(myScoreRecordDatas.get(position).dateline);

			// Example: "+10" contains a plus and is shown in green, while "-5" or "0" has none and
			// is shown in red.
			int index = myScoreRecordDatas.get(position).score.indexOf("+");
			if (index == -1) {
				holder.textViewScore.setTextColor(Color.RED);
			} else {
				holder.textViewScore.setTextColor(Color.GREEN);
			}
			holder.textViewScore.setText(myScoreRecordDatas.get(position).score);

			return view;
		}

		public class ViewHolder {
			public TextView textViewType;
			public TextView textViewMessage;
			public TextView textViewTime;
			public TextView textViewScore;
		}
	}
}
