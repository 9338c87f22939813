/*
 * Shows a paged list of system messages fetched from a web API. onCreate builds the views and
 * starts the first fetch. Scrolling to the resting end of the list advances curPage and starts
 * another GetMyMessageInfoTask, guarded by isLoading and the page count in the latest response.
 * Each task appends returned items to myMessageDatas and drops the loading footer once no pages
 * remain, or rolls curPage back on failure. Tapping an item opens its link according to
 * content_type.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.belvenix.response.MyMessageData;
import com.belvenix.response.MyMessageResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MySystemMessageActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private static final String tag = "MySystemMessageActivity";

	private View mMainView;

	Button buttonleft;

	TextView textViewtitle;

	ListView listView;

	MyMessageListviewAdapter myMessageListviewAdapter;

	/**
	 * 1-based page number sent with each request; raised before a fetch and lowered again when a
	 * later page fails.
	 */
	int curPage;
	/**
	 * Set by the scroll listener and cleared in onPostExecute, so scrolling to the end while a
	 * page is in flight starts no second task.
	 */
	boolean isLoading;

	View loadingView;

	/**
	 * Items from every loaded page in arrival order; the adapter and click listener index it
	 * directly.
	 */
	List<MyMessageData> myMessageDatas;
	/**
	 * Latest response; its info.num is the total page count checked before loading more.
	 */
	MyMessageResponse myMessageResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mysystemmessage);

		initView();

		new GetMyMessageInfoTask().execute();
	}

	public void initView() {
		curPage = 1;
		isLoading = false;
		myMessageDatas = new ArrayList<MyMessageData>();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_mysystemmessage);

		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);

		listView = (ListView) findViewById(R.id.listView);

		myMessageListviewAdapter = new MyMessageListviewAdapter();

		// The footer is not selectable, so taps on it never reach onItemClickListener and
		// positions stay within myMessageDatas.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(myMessageListviewAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
	}

	// Loads the next page once the list has come to rest at its last item
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		    // getCount includes the footer, so with 10 items the count is 11 and the footer at
		    // position 10 must be the last visible row.
		    if (view.getLastVisiblePosition() == view.getCount()-1 && scrollState==SCROLL_STATE_IDLE) {
		    	// Example: curPage 2 and info.num 3 loads page 3; once curPage reaches 3 no
		    	// further request is made.
		    	if (!isLoading&&myMessageResponse != null&&myMessageResponse.info!=null&&curPage<myMessageResponse.info.num) {
		    		curPage++;
		    		isLoading=true;
		    		// A final or failed page may have removed the footer, so it is added back
		    		// before loading.
		    		if(listView.getFooterViewsCount()==0)
		    		{
		    			listView.addFooterView(loadingView, null, false);
		    		}
		    	            new GetMyMessageInfoTask().execute();
		    	}
		    }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Plain text messages do nothing on tap.
			if("txt".equals(myMessageDatas.get(position).content_type)){
				
			}else if("http_link".equals(myMessageDatas.get(position).content_type)){
				// http_link items go to whatever app handles ACTION_VIEW for the URI.
				Intent httpintent = new Intent(Intent.ACTION_VIEW);
				httpintent.setData(Uri.parse(myMessageDatas.get(position).from_link));
				startActivity(httpintent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}else if("native_link".equals(myMessageDatas.get(position).content_type)){
				Intent intentWebview = new Intent(MySystemMessageActivity.this, WebViewActivity.class);
				// native_link items open in WebViewActivity with a fixed title.
				intentWebview.putExtra("title", "系统消息");
				intentWebview.putExtra("url", myMessageDatas.get(position).from_link);
				startActivity(intentWebview);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	private class GetMyMessageInfoTask extends AsyncTask<Object, Void, Void> {

		MyMessageResponse lastResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the previous response so a failed later page can restore it and info.num stays
			// available for the next scroll check.
			lastResponse=myMessageResponse;
			// A fresh object is filled in on the background thread by convertSingleObject.
			myMessageResponse=new MyMessageResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// curPage is read here on the background thread, after the scroll listener has already
			// advanced it.
			String strParams = "&source=yaoyiyao&type=system&cflag="
					+ ProfileUtil.get_Flag(MySystemMessageActivity.this)
					+ "&page="
					+ curPage
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis())
					+ "&uid="
					+ Integer.toString(ProfileUtil
							.get_LoginState(MySystemMessageActivity.this));

			String result = WAPIUtil
					.postParam(
							"http://api.example/plugin.php?id=cutv_shake:api_get_my_notice_detail_v2",
							strParams);
			WAPIUtil.convertSingleObject(myMessageResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading=false;
			
			if (myMessageResponse != null&&"ok".equals(myMessageResponse.status)) {
				if (myMessageResponse.data != null&& myMessageResponse.data.length>0) {
					// The footer stays while pages remain; for example, page 3 of 3 removes it.
					if(myMessageResponse.info != null)
					{
						if(curPage<myMessageResponse.info.num)
						{
						}	
						else
						{
							listView.removeFooterView(loadingView);
						}
					}else
					{
						listView.removeFooterView(loadingView);
					}
					// Appending keeps earlier pages above later ones.
					myMessageDatas.addAll(Arrays.asList(myMessageResponse.data));
					myMessageListviewAdapter.notifyDataSetChanged();
				} 
				else 
				{
					listView.removeFooterView(loadingView);
				}
			}
			else if (myMessageResponse != null && "no".equals(myMessageResponse.status))
			{
				// A "no" status only shows the server message.
				CommonUtil.makeToast(MySystemMessageActivity.this,myMessageResponse.message);
			}
			else
			{
				// Example: page 3 fails, curPage returns to 2 and the previous response comes
				// back, so the next scroll to the end retries page 3.
				listView.removeFooterView(loadingView);
				if (curPage > 1)
				{
					curPage--;
					myMessageResponse = lastResponse;
				}
			}
		}

	}

	public class MyMessageListviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return myMessageDatas == null ? 0 : myMessageDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the message data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row inflates the layout once and caches its child views in the tag; recycled
			// rows reuse them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MySystemMessageActivity.this).inflate(R.layout.mymessage_list_item,null);				
				viewHolder.rl_message = (RelativeLayout) convertView.findViewById(R.id.rl_message);
				viewHolder.rl_accept = (RelativeLayout) convertView.findViewById(R.id.rl_accept);
				viewHolder.textViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);
				viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				viewHolder.buttonReject = (Button) convertView.findViewById(R.id.buttonReject);
				viewHolder.buttonAgree = (Button) convertView.findViewById(R.id.buttonAgree);
				viewHolder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset on every bind because a recycled row may carry any earlier
			// state; only time and note text are filled.
			viewHolder.rl_message.setVisibility(View.VISIBLE);
			viewHolder.rl_accept.setVisibility(View.GONE);
			viewHolder.textViewTime.setText(myMessageDatas.get(position).dateline);
			viewHolder.textViewMessage.setText(myMessageDatas.get(position).note);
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

}
