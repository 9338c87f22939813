/*
 * Shows the signed-in user's coupon records as a paged list. One page at a time is fetched from a
 * coupon web API and appended to myCouponRecordDatas, which the inner adapter draws. onCreate
 * builds the views and starts the first GetMyCouponRecordListInfoTask, and the scroll listener
 * starts each later page when the list comes to rest at its last row. The paging state in curPage,
 * isLoading and myCouponRecordResponse is read by the scroll listener and replaced or restored by
 * the task. Tapping a coupon's code image opens a bar-code popup for that code.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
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
import com.belvenix.mywidgets.BarCodePopWindow;
import com.belvenix.response.MyCouponRecordData;
import com.belvenix.response.MyCouponRecordResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyCouponRecordActivity extends SwipeBackActivity implements
		android.view.View.OnClickListener {
	private static final String tag = "MyCouponRecordActivity";
	ListView listViewProgram;
	Button buttonleft;
	TextView textViewtitle;
	View loadingView;
	/**
	 * Rows from every page loaded so far; pages are only appended, never replaced, and the adapter
	 * reads this list directly.
	 */
	List<MyCouponRecordData> myCouponRecordDatas;
	MyCouponRecordListviewAdapter myCouponRecordListviewAdapter;
	/**
	 * 1-based number of the most recently requested page. It is bumped before a task starts
	 * because doInBackground reads it to build the request.
	 */
	int curPage;
	/**
	 * Set when a follow-up page task starts and cleared in onPostExecute, so a second idle scroll
	 * at the bottom cannot launch a duplicate request.
	 */
	boolean isLoading;
	/**
	 * Latest parsed response; its info.num is the total page count that gates further loads. Each
	 * task swaps in a fresh object and puts the old one back if the result is not ok.
	 */
	MyCouponRecordResponse myCouponRecordResponse;
	private AsyncImageLoader asyImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycouponrecord);
		initView();
		new GetMyCouponRecordListInfoTask().execute();
	}

	/**
	 * Resets paging to page 1 and wires up the list. The loading footer is added as non-selectable
	 * before setAdapter, so it shows while the first page loads.
	 */
	public void initView() {
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		myCouponRecordDatas = new ArrayList<MyCouponRecordData>();
		buttonleft = (Button) this.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_mycouponrecord);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		myCouponRecordListviewAdapter = new MyCouponRecordListviewAdapter();
		listViewProgram = (ListView) findViewById(R.id.listView);
		listViewProgram.addFooterView(loadingView,null,false);
		listViewProgram.setAdapter(myCouponRecordListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when the list is idle (state 0), the last row including the
			// footer is visible, no load is running and more pages remain. With info.num 3 and
			// curPage 2, the page becomes 3 and one more request goes out; at curPage 3 the check
			// fails and loading stops.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == 0 && !isLoading
					&& myCouponRecordResponse != null
					&& myCouponRecordResponse.info != null
					&& curPage < myCouponRecordResponse.info.num) {
				curPage++;
				isLoading = true;
				// An earlier empty or final page may have removed the footer, so it is put back
				// before the request.
				if (listViewProgram.getFooterViewsCount() == 0) {
					listViewProgram.addFooterView(loadingView,null,false);
				}
				new GetMyCouponRecordListInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	private class GetMyCouponRecordListInfoTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * Response held before this run, kept so a failed fetch can roll the activity back to it.
		 */
		private MyCouponRecordResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The background thread fills a fresh response object, so a failed parse never mixes
			// with the prior page's fields; onPostExecute decides whether to keep it.
			previousResponse = myCouponRecordResponse;
			myCouponRecordResponse = new MyCouponRecordResponse();
		}

		@Override
		protected Void doInBackground(Object... args) {
			String urlStr = "http://api.example/plugin.php?id=cutv_shake:api_get_coupons";
			// The page number is read from curPage as it stands when this runs, and the user id
			// comes from the login state stored by ProfileUtil.
			String params = "&action=couponslist&cflag="
					+ ProfileUtil.get_Flag(MyCouponRecordActivity.this)
					+ "&page="
					+ curPage
					+ "&uid="
					+ Integer.toString(ProfileUtil
							.get_LoginState(MyCouponRecordActivity.this));
			String result = WAPIUtil.postParam(urlStr, params);
			// Fills the object created in onPreExecute from the server reply; the results are read
			// later on the UI thread in onPostExecute.
			WAPIUtil.convertSingleObject(myCouponRecordResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, whatever the outcome, so a later scroll can start another load.
			isLoading = false;
			if (myCouponRecordResponse != null
					&& "ok".equals(myCouponRecordResponse.status)) {
				if (myCouponRecordResponse.data != null
						&& myCouponRecordResponse.data.length > 0) {
					// Reaching the last page (curPage at or past info.num) drops the footer, since
					// no further load will start.
					if (curPage >= myCouponRecordResponse.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					myCouponRecordDatas.addAll(Arrays
							.asList(myCouponRecordResponse.data));
					myCouponRecordListviewAdapter.notifyDataSetChanged();
				} else {
					// An ok status with no rows means there is nothing more to show, so the footer
					// is removed.
					listViewProgram.removeFooterView(loadingView);
				}
			} else if (myCouponRecordResponse != null
					&& "no".equals(myCouponRecordResponse.status)) {
				// A status of no carries a server message, shown as a toast; any other non-ok
				// status shows nothing.
				CommonUtil.makeToast(MyCouponRecordActivity.this,
						myCouponRecordResponse.message);
			}
			// On a non-ok result after a previous response exists, the prior response and page
			// number are restored, so the next idle scroll asks for the same page again. On the
			// very first load previousResponse is null and nothing is rolled back.
			if (previousResponse != null
					&& !"ok".equals(myCouponRecordResponse.status)) {
				myCouponRecordResponse = previousResponse;
				curPage--;
			}
		}

	}

	public class MyCouponRecordListviewAdapter extends BaseAdapter {
		/**
		 * Formats coupon deadlines as year, month and day with literal separator characters.
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");

		@Override
		public int getCount() {
			return myCouponRecordDatas == null ? 0 : myCouponRecordDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; code that needs the data indexes
			// myCouponRecordDatas itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the view's tag, inflating and
		 * looking up child views only for new rows. Every field is set again on each call, so
		 * nothing from a row's previous coupon remains.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCouponRecordActivity.this)
						.inflate(R.layout.mycoupon_list_item, null);
				holder.imageViewCouponIMG = (ImageView) convertView
						.findViewById(R.id.imageViewCouponIMG);
				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.textViewDeadline = (TextView) convertView
						.findViewById(R.id.textViewDeadline);
				holder.imageViewQRCode = (ImageView) convertView
						.findViewById(R.id.imageViewQRCode);
				holder.textViewCode = (TextView) convertView
						.findViewById(R.id.textViewCode);
				holder.textViewStatus = (TextView) convertView
						.findViewById(R.id.textViewStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			asyImg.LoadImage(myCouponRecordDatas.get(position).imgurl,
					holder.imageViewCouponIMG);
			holder.textViewName
					.setText(myCouponRecordDatas.get(position).name);
			// end_time is in seconds; append "000" to get milliseconds
			holder.textViewDeadline.setText(df.format(Long
					.valueOf(myCouponRecordDatas.get(position).end_time + "000")));

			// The coupon code is stored as the image's tag; onClickListener reads it back as a
			// String to build the bar-code popup.
			holder.imageViewQRCode
					.setTag(myCouponRecordDatas.get(position).code);
			holder.imageViewQRCode.setOnClickListener(onClickListener);
			holder.textViewCode.setText(myCouponRecordDatas.get(position).code);
			holder.textViewStatus
					.setText(myCouponRecordDatas.get(position).status);
			// One specific status text is drawn in orange and every other status in grey.
			if("未使用".equals(myCouponRecordDatas.get(position).status)){
				holder.textViewStatus.setTextColor(getResources().getColor(R.color.orangecolor));
			}else{
				holder.textViewStatus.setTextColor(getResources().getColor(R.color.sgraycolor));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewCouponIMG;
			public TextView textViewName;
			public TextView textViewDeadline;
			public ImageView imageViewQRCode;
			public TextView textViewCode;
			public TextView textViewStatus;
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Code placed on the tag in getView; the popup is centered over the R.id.main view.
			String code = (String) v.getTag();
			BarCodePopWindow barCodePopWindow = new BarCodePopWindow(
					MyCouponRecordActivity.this, code);
			barCodePopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics StatService classes get a resume call here, paired with the pause calls
		// in onPause.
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
		// Releases the shared toast used by CommonUtil.makeToast.
		CommonUtil.freeToast();
	}
}
