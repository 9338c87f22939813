/*
 * Shows a paged list of friend notices and lets the user accept or refuse pending friend requests.
 * initBase creates the list, adapter and footer, and doBase starts the first GetMyMessageInfoTask;
 * each later page is fetched only when a scroll comes to rest on the last row. Pages are appended
 * to the shared myMessageDatas, and curPage, isLoading and myMessageResponse keep track of paging
 * between tasks. AgreeTask and RejectTask post a decision for one row, then change that row's
 * status so getView redraws it with a status label instead of buttons.
 */
package com.belvenix.myfragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.base.BaseFragment;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.AgreeFriendRespon;
import com.belvenix.response.MyMessageData;
import com.belvenix.response.MyMessageResponse;
import com.belvenix.response.RejectFriendRespon;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFriendsMessageFragment extends BaseFragment {
	private static final String tag = "MyFriendsMessageFragment";
	/**
	 * Every row loaded so far, appended one page at a time. Button tags hold indexes into this
	 * list, which is how the agree and refuse tasks find their row.
	 */
	List<MyMessageData> myMessageDatas;
	ListView listView;
	MyMessageListviewAdapter myMessageListviewAdapter;
	View loadingView;
	/**
	 * The 1-based page number sent as the page parameter. It goes up before a fetch and back down
	 * in GetMyMessageInfoTask.onPostExecute if that fetch fails after an earlier success.
	 */
	int curPage;
	/**
	 * Stops a second page fetch while one is running; the scroll listener sets it and
	 * onPostExecute clears it. The first fetch from doBase leaves it false.
	 */
	boolean isLoading;
	/**
	 * The latest page response; its info.num is read as the total page count. Each fetch replaces
	 * it in onPreExecute, so it holds an empty object while a request is in flight.
	 */
	MyMessageResponse myMessageResponse;
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// load the next page once the list rests at its last item
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading) {
				// Example: with info.num 3 and curPage 2, page 3 is requested; once curPage is 3,
				// nothing more is fetched.
				if (myMessageResponse != null && myMessageResponse.info != null
						&& curPage < myMessageResponse.info.num) {
					curPage++;
					isLoading = true;
					// The footer may have been removed after an earlier page or a failure, so it
					// is re-added only when none is attached.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView, null, false);
					}
					new GetMyMessageInfoTask().execute();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	View.OnClickListener onClickAgreeListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The tag is the row index set in getView for pending rows.
			int position = (Integer) v.getTag();
			new AgreeTask().execute(position);
		}
	};
	/**
	 * Shows a loading dialog, posts an agree request for one row, then marks the row "1" on "ok"
	 * or shows the server message on "no". For any other status only the dialog is dismissed.
	 */
	private class AgreeTask extends AsyncTask<Object, Void, Void> 
	{
		AgreeFriendRespon agreeFriendRespon;
		Dialog progressDialog;
		/**
		 * Copied from the execute argument in the background so onPostExecute knows which row to
		 * update.
		 */
		int position = 0;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			agreeFriendRespon = new AgreeFriendRespon();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params)
		{
			position = (Integer) params[0];
			// The request names the other user by the row's authorid and the notice by its nid;
			// uid is the stored login state.
			String input = "&source=yaoyiyao" + "&cflag="
					+ ProfileUtil.get_Flag(activity) 
					+ "&fuid="
					+ myMessageDatas.get(position).authorid
					+ "&nid="
					+ myMessageDatas.get(position).nid +
					"&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity));
			String output = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_add_friend", input);
			// Fills the fields of the response object made in onPreExecute from the server output.
			WAPIUtil.convertSingleObject(agreeFriendRespon, output);
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			progressDialog.dismiss();
			if (agreeFriendRespon != null && "ok".equals(agreeFriendRespon.status))
			{
				// Status "1" selects the branch in getView that hides both buttons and shows the
				// label for accepted requests.
				myMessageDatas.get(position).status = "1";
				myMessageListviewAdapter.notifyDataSetChanged();
			}
			else if (agreeFriendRespon != null && "no".equals(agreeFriendRespon.status))
			{
				CommonUtil.makeToast(activity, agreeFriendRespon.message);
			}
		}
	}
	View.OnClickListener onClickRejectListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int position = (Integer) v.getTag();
			new RejectTask().execute(position);
		}
	};
	/**
	 * Works like AgreeTask but posts to the refuse endpoint and marks the row "2" on success.
	 */
	private class RejectTask extends AsyncTask<Object, Void, Void> 
	{
		RejectFriendRespon rejectFriendRespon;
		Dialog progressDialog;
		int position = 0;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			rejectFriendRespon = new RejectFriendRespon();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params)
		{
			position = (Integer) params[0];
			String input = "&source=yaoyiyao" + "&cflag="
					+ ProfileUtil.get_Flag(activity) 
					+ "&fuid="
					+ myMessageDatas.get(position).authorid
					+ "&nid="
					+ myMessageDatas.get(position).nid +
					"&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity));
			String output = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_refuse_friend", input);
			WAPIUtil.convertSingleObject(rejectFriendRespon, output);
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			progressDialog.dismiss();
			if (rejectFriendRespon != null && "ok".equals(rejectFriendRespon.status))
			{
				myMessageDatas.get(position).status = "2";
				myMessageListviewAdapter.notifyDataSetChanged();
			}
			else if (rejectFriendRespon != null && "no".equals(rejectFriendRespon.status))
			{
				CommonUtil.makeToast(activity, rejectFriendRespon.message);
			}
		}
	}
	@Override
	protected int setLayoutId()
	{
		return R.layout.activity_myfriendsmessage;
	}
	@Override
	protected void initBase(View rootView)
	{
		// Paging state starts over here, so the first fetch asks for page 1 with no request marked
		// as running.
		curPage = 1;
		isLoading = false;
		myMessageDatas = new ArrayList<MyMessageData>();
		loadingView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		myMessageListviewAdapter = new MyMessageListviewAdapter();
		// The footer is added before setAdapter, because older Android versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(myMessageListviewAdapter);
		listView.setOnScrollListener(onScrollListener);
	}

	@Override
	protected void doBase() {
		// Fetches page 1 using the list and adapter that initBase created.
		new GetMyMessageInfoTask().execute();
	}


	/**
	 * Fetches page curPage and appends its rows. It removes the loading footer when no pages
	 * remain and rolls paging back when a later page fails.
	 */
	private class GetMyMessageInfoTask extends
	AsyncTask<Object, Void, Void> {

		/**
		 * Holds the response from before this fetch so that a failure can restore it.
		 */
		MyMessageResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = myMessageResponse;
			myMessageResponse = new MyMessageResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String input = "&source=yaoyiyao"
					+ "&type=friend"
					+ "&cflag="
					+ ProfileUtil.get_Flag(activity) 
					+ "&page="
					+ curPage 
					+ "&time_str=" + Long.toString(System.currentTimeMillis()) + 
					"&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity));
			String output = WAPIUtil.postParam(
					"http://shake.example/plugin.php?id=cutv_shake:api_get_my_notice_detail_v2", input);
			WAPIUtil.convertSingleObject(myMessageResponse, output);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading =false;
			if (myMessageResponse != null
					&& "ok".equals(myMessageResponse.status)) {
				// load data
				if (myMessageResponse.data != null
						&& myMessageResponse.data.length > 0) {

					// Example: if info.num is 2 and curPage is 2, this was the last page and the
					// footer goes; with no info at all, paging is treated as finished.
					if (myMessageResponse.info != null) {
						if (curPage >= myMessageResponse.info.num) {
							listView.removeFooterView(loadingView);
						}
					} else {
						listView.removeFooterView(loadingView);
					}

					myMessageDatas.addAll(Arrays.asList(myMessageResponse.data));
					myMessageListviewAdapter.notifyDataSetChanged();
				} else {
					// An "ok" response with no rows is treated as the end of the list.
					listView.removeFooterView(loadingView);
				}
			} else if (myMessageResponse != null
					&& "no".equals(myMessageResponse.status)) {
				CommonUtil.makeToast(activity, myMessageResponse.message);
			}
			// Runs only after an earlier response exists. For example, if page 3 fails, curPage
			// goes back to 2 and page 2's info returns, so the next rest at the bottom retries
			// page 3 and re-adds the footer. If the first fetch fails, nothing is rolled back and
			// the failed response stays.
			if (previousResponse != null && !"ok".equals(myMessageResponse.status)) {
				listView.removeFooterView(loadingView);
				myMessageResponse = previousResponse;
				--curPage;
			}
		}
	}

	public class MyMessageListviewAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// Returns 0 before initBase has created the list.
			return myMessageDatas==null?0:myMessageDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses rows through ViewHolder. A "friend_btn_add" row shows the accept layout, with
		 * buttons or a label chosen by status. A "txt" row shows the message layout. For any other
		 * content_type only the time is set, and the row keeps the layout left by its recycled
		 * view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.mymessage_list_item, null);
				holder.rl_message = (RelativeLayout) convertView.findViewById(R.id.rl_message);
				holder.rl_accept = (RelativeLayout) convertView.findViewById(R.id.rl_accept);
				holder.textViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);
				holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.buttonReject = (Button) convertView.findViewById(R.id.buttonReject);
				holder.buttonAgree = (Button) convertView.findViewById(R.id.buttonAgree);
				holder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewTime.setText(myMessageDatas.get(position).dateline);
			if ("friend_btn_add".equals(myMessageDatas.get(position).content_type))
			{
				holder.rl_message.setVisibility(View.GONE);
				holder.rl_accept.setVisibility(View.VISIBLE);
				String msg = myMessageDatas.get(position).note;
				SpannableString sp;
				int start, end;
				// The nickname is highlighted when present, otherwise the author. Example: note
				// "Amy wants to add you" and nickname "Amy" give start 0 and end 3, so the first
				// three characters turn orange. When the name is not in the note, indexOf returns
				// -1 and the plain note is shown.
				if (myMessageDatas.get(position).nickname != null)
				{
					start = msg.indexOf(myMessageDatas.get(position).nickname);
					end = start + myMessageDatas.get(position).nickname.length();
					if (start != -1)
					{
						sp = new SpannableString(msg);
						sp.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.orangecolor)), start, end,
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.textViewName.setText(sp);
					}
					else
					{
						holder.textViewName.setText(msg);
					}
				}
				else
				{
					start = msg.indexOf(myMessageDatas.get(position).author);
					end = start + myMessageDatas.get(position).author.length();
					if (start != -1)
					{
						sp = new SpannableString(msg);
						sp.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.orangecolor)), start, end,
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.textViewName.setText(sp);
					}
					else
					{
						holder.textViewName.setText(msg);
					}
				}
				// A pending request. The listeners and tags are set again on every bind because a
				// recycled button may last have served another row.
				if ("0".equals(myMessageDatas.get(position).status))
				{
					holder.buttonAgree.setVisibility(View.VISIBLE);
					holder.buttonReject.setVisibility(View.VISIBLE);
					holder.buttonAgree.setOnClickListener(onClickAgreeListener);
					holder.buttonAgree.setTag(position);
					holder.buttonReject.setOnClickListener(onClickRejectListener);
					holder.buttonReject.setTag(position);
					holder.textViewStatus.setVisibility(View.GONE);
				}
				else if ("1".equals(myMessageDatas.get(position).status))
				{
					// INVISIBLE keeps the buttons' space in the layout. The listeners are cleared
					// so a recycled row cannot resend a decision.
					holder.buttonAgree.setVisibility(View.INVISIBLE);
					holder.buttonReject.setVisibility(View.INVISIBLE);
					holder.buttonAgree.setOnClickListener(null);
					holder.buttonReject.setOnClickListener(null);
					holder.textViewStatus.setText("已同意");
					holder.textViewStatus.setVisibility(View.VISIBLE);
				}
				else if ("2".equals(myMessageDatas.get(position).status))
				{
					holder.buttonAgree.setVisibility(View.INVISIBLE);
					holder.buttonReject.setVisibility(View.INVISIBLE);
					holder.buttonAgree.setOnClickListener(null);
					holder.buttonReject.setOnClickListener(null);
					holder.textViewStatus.setText("已拒绝");
					holder.textViewStatus.setVisibility(View.VISIBLE);
				}
			}
			else if ("txt".equals(myMessageDatas.get(position).content_type))
			{
				// Text notices hide the accept layout and highlight the name inside
				// textViewMessage in the same way.
				holder.rl_message.setVisibility(View.VISIBLE);
				holder.rl_accept.setVisibility(View.GONE);
				String msg = myMessageDatas.get(position).note;
				SpannableString sp;
				int start, end;
				if (myMessageDatas.get(position).nickname != null)
				{
					start = msg.indexOf(myMessageDatas.get(position).nickname);
					end = start + myMessageDatas.get(position).nickname.length();
					if (start != -1)
					{
						sp = new SpannableString(msg);
						sp.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.orangecolor)), start, end,
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.textViewMessage.setText(sp);
					}
					else
					{
						holder.textViewMessage.setText(msg);
					}
				}
				else
				{
					start = msg.indexOf(myMessageDatas.get(position).author);
					end = start + myMessageDatas.get(position).author.length();
					if (start != -1)
					{
						sp = new SpannableString(msg);
						sp.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.orangecolor)), start, end,
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.textViewMessage.setText(sp);
					}
					else
					{
						holder.textViewMessage.setText(msg);
					}
				}
			}
			return convertView;
		}
		/**
		 * Holds the views looked up once when a row is inflated, so later binds of that row skip
		 * findViewById.
		 */
		public class ViewHolder 
		{
			public RelativeLayout rl_message, rl_accept;
			public TextView textViewMessage, textViewTime, textViewName, textViewStatus;
			public Button buttonAgree, buttonReject;
		}
	}
}
