/*
 * Shows the signed-in user's system messages as a list that fills page by page from the server.
 * initBase resets paging state and installs the adapter, the loading footer and both listeners,
 * and then doBase requests page 1. Scrolling to the last row while idle asks for the next page,
 * but only if no load is running and the current page is below info.num of the latest response.
 * Each GetMyMessageInfoTask puts a fresh response object in myMessageResponse. When it finishes it
 * appends the rows and removes the footer at the last page; on failure it restores the previous
 * response and page number.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.base.BaseFragment;
import com.belvenix.response.MyMessageData;
import com.belvenix.response.MyMessageResponse;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MySystemMessageFragment extends BaseFragment  {
	private static final String tag = "MySystemMessageActivity";
	// 网络部分访问
	MyMessageResponse myMessageResponse;
	Button buttonleft;
	ListView listView;
	MyMessageListviewAdapter myMessageListviewAdapter;
	// 分页
	int curPage;// 当前页
	/**
	 * Set when a page request starts and cleared when it finishes, so that one idle scroll event
	 * cannot start a second request.
	 */
	boolean isLoading;// 正在加载
	View loadingView;
	List<MyMessageData> myMessageDatas;
	
	private View mMainView;

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// All five tests must pass. For example, with info.num 3 and curPage 2 this loads page
			// 3; after that 3 < 3 fails and paging stops.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == SCROLL_STATE_IDLE && isLoading == false
					&& myMessageResponse != null
					&& myMessageResponse.info != null
					&& curPage < myMessageResponse.info.num) {
				curPage++;
				isLoading = true;
				// The footer may have been removed by an earlier last-page or failed result, so it
				// is added again to show the load.
				if (listView.getFooterViewsCount() == 0) {
					// 加载更多
					listView.addFooterView(loadingView, null, false);
				}
				new GetMyMessageInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// The position indexes myMessageDatas directly. A "txt" row does nothing when
				// tapped.
				if ("txt".equals(myMessageDatas.get(position).content_type)) {

				} else if ("http_link"
						.equals(myMessageDatas.get(position).content_type)) {
					// An "http_link" row hands from_link to whichever app handles ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse(myMessageDatas.get(position).from_link));
					startActivity(intent);
					activity.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else if ("native_link"
						.equals(myMessageDatas.get(position).content_type)) {
					// A "native_link" row opens from_link in WebViewActivity with a fixed title.
					Intent intent = new Intent(activity,
							WebViewActivity.class);
					intent.putExtra("title", "系统消息");
					intent.putExtra("url",
							myMessageDatas.get(position).from_link);
					startActivity(intent);
					activity.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				}
		}
	};

	@Override
	protected int setLayoutId() {
		return R.layout.activity_mysystemmessage;
	}

	@Override
	protected void initBase(View view) {
		curPage = 1;
		isLoading = false;
		myMessageDatas = new ArrayList<MyMessageData>();

		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.message_foot_more, null);
		listView = (ListView) view.findViewById(R.id.listView);

		myMessageListviewAdapter = new MyMessageListviewAdapter();

		// The footer shows loading during the first request and is added before setAdapter. It is
		// not selectable.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(myMessageListviewAdapter);

		listView.setOnScrollListener(onScrollListener);

		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void doBase() {
		new GetMyMessageInfoTask().execute();
	}



	public class MyMessageListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only message rows. The footer is managed by the ListView itself.
			return myMessageDatas == null ? 0 : myMessageDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the MyMessageData, so callers must read myMessageDatas
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.mymessage_list_item, null);

				viewHolder.rl_message = (RelativeLayout) convertView
						.findViewById(R.id.rl_message);
				viewHolder.rl_accept = (RelativeLayout) convertView
						.findViewById(R.id.rl_accept);
				viewHolder.textViewMessage = (TextView) convertView
						.findViewById(R.id.textViewMessage);
				viewHolder.textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				viewHolder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				viewHolder.buttonReject = (Button) convertView
						.findViewById(R.id.buttonReject);
				viewHolder.buttonAgree = (Button) convertView
						.findViewById(R.id.buttonAgree);
				viewHolder.textViewStatus = (TextView) convertView
						.findViewById(R.id.textViewStatus);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every row is forced to the message layout with the accept area hidden. Only time and
			// note are filled in.
			viewHolder.rl_message.setVisibility(View.VISIBLE);
			viewHolder.rl_accept.setVisibility(View.GONE);
			viewHolder.textViewTime
					.setText(myMessageDatas.get(position).dateline);
			viewHolder.textViewMessage
					.setText(myMessageDatas.get(position).note);
			return convertView;
		}

		public class ViewHolder {
			public RelativeLayout rl_message;
			public RelativeLayout rl_accept;
			public TextView textViewMessage;
			public TextView textViewTime;
			public TextView textViewName;
			public Button buttonReject;
			public Button buttonAgree;
			public TextView textViewStatus;
		}
	}

	private class GetMyMessageInfoTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * The response that was current before this request; it is restored if this page fails.
		 */
		MyMessageResponse lastResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lastResponse = myMessageResponse;
			// The object is replaced before the request, so the scroll test sees a response
			// without info until the result is parsed.
			myMessageResponse = new MyMessageResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Form body whose page comes from curPage, whose time_str is the current epoch millis
			// and whose uid is the login-state integer.
			String postContent = "&source=yaoyiyao"
					+ "&type=system&cflag=" + ProfileUtil.get_Flag(activity)
					+ "&page=" + curPage + "&time_str="
					+ Long.toString(System.currentTimeMillis()) + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity));
			String result = WAPIUtil.postParam(
					"http://shake.example/plugin.php?id=cutv_shake:api_get_my_notice_detail_v2",
					postContent);
			// Parses the reply into the fields of the object that onPreExecute created.
			WAPIUtil.convertSingleObject(myMessageResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before anything else so that scrolling can trigger the next page no matter
			// how this one ended.
			isLoading = false;
			if (myMessageResponse != null
					&& "ok".equals(myMessageResponse.status)) {
				if (myMessageResponse.data != null
						&& myMessageResponse.data.length > 0) {
					if (myMessageResponse.info != null) {
						// On the last page the footer goes; for example, with num 2 and curPage 2
						// it is removed.
						if (curPage >= myMessageResponse.info.num) {
							listView.removeFooterView(loadingView);
						}
					} else {
						// A response without info is treated as the last page.
						listView.removeFooterView(loadingView);
					}
					myMessageDatas.addAll(Arrays
							.asList(myMessageResponse.data));
					myMessageListviewAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
			} else {
				if (myMessageResponse != null
						&& "no".equals(myMessageResponse.status)) {
					CommonUtil.makeToast(activity,
							myMessageResponse.message);
				}
				// No previous response means this was the first load, and then nothing is rolled
				// back. Otherwise curPage steps back and the old response returns, so the same
				// page can be requested again.
				if (lastResponse != null) {
					listView.removeFooterView(loadingView);
					curPage--;
					myMessageResponse = lastResponse;
				}
			}
		}
	}


}
