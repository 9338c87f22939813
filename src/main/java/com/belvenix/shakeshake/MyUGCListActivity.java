/*
 * Lists the entries fetched for the stored user name as a paged list and opens a detail screen for
 * a tapped entry. onCreate builds the views and starts the first page load, and reaching the
 * bottom of the list requests the next page through the same background task. The task, the scroll
 * listener and the adapter share curPage, isLoading, myUGCListResponse and myUGCDataList on the UI
 * thread. Each finished page is appended to myUGCDataList before the adapter is refreshed. The
 * "type" extra picks which of two server endpoints feeds the list and is passed on to the detail
 * screen.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MyUGCListData;
import com.belvenix.response.MyUGCListResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyUGCListActivity extends SwipeBackActivity implements  View.OnClickListener  {

	private static final String tag = "MyUGCListActivity";
	
	
	Button buttonleft;
	TextView textViewtitle;
	ListView listView;
	myUGCDataListviewAdapter myUGCDataListviewAdapter;
	/**
	 * Page number last requested; it rises by one for each scroll-triggered load and is rolled
	 * back when that load fails.
	 */
	int curPage;//1为首页
	/**
	 * True while a scroll-triggered page load is running, so reaching the bottom again does not
	 * start a second request.
	 */
	boolean isLoading;

	/**
	 * Latest parsed server reply; its info.num is read as the total page count that bounds
	 * curPage.
	 */
	MyUGCListResponse myUGCListResponse;
	List<MyUGCListData> myUGCDataList;
	View loadingView;
	
	/**
	 * 0 selects the first endpoint in doInBackground, and any other value selects the second.
	 */
	int	type;
	
	/**
	 * Reads the tapped row straight from myUGCDataList by position; the footer is added as
	 * non-selectable, so taps on it do not reach this listener.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Intent intent = new Intent(MyUGCListActivity.this, MyUGCDetailActivity.class);
			intent.putExtra("tid", myUGCDataList.get(position).tid);
			intent.putExtra("fid", myUGCDataList.get(position).fid);
			intent.putExtra("type", type);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
    		//is scrollstate_idle (scroll end)
    		if (view.getLastVisiblePosition() == view.getCount()-1
    				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
    				&& isLoading == false 
    				&& myUGCListResponse != null
    				&& myUGCListResponse.info != null 
    				&& curPage < myUGCListResponse.info.num) {
    			curPage ++;
    			isLoading =true;
    			// The footer may have been removed after the last page, an empty page or a failed
    			// load, so it is put back before loading again.
    			if(listView.getFooterViewsCount() == 0)
    			{
    				listView.addFooterView(loadingView,null,false);
    			}
				
				new GetmyUGCDataListInfoTask().execute();				
    		}    		
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myugclist);
		initView();
		new GetmyUGCDataListInfoTask().execute();	
	}

	public void initView()
	{
		// Defaults to 0 when the extra is absent.
		type = this.getIntent().getIntExtra("type", 0);
		
		curPage = 1;
		isLoading = false;
		myUGCDataList =  new ArrayList<MyUGCListData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_myugc);
		
		// Loading footer, shown while a page loads and removed once no more pages are expected.
		loadingView =  LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		
		myUGCDataListviewAdapter = new myUGCDataListviewAdapter();
		listView = (ListView) findViewById(R.id.listView);
		listView.addFooterView(loadingView,null,false);
		listView.setAdapter(myUGCDataListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.buttonleft:
				this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        com.tencent.stat.StatService.onResume(this); 
    }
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
	
	/**
	 * Fetches page curPage and merges it into the list, keeping the prior reply so that a failure
	 * can be undone.
	 */
	private class GetmyUGCDataListInfoTask extends AsyncTask<Object,  Void, Void> {
		private MyUGCListResponse previousResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old reply is kept because the fresh object replaces myUGCListResponse at once,
			// and the scroll listener reads its info.num.
			previousResponse = myUGCListResponse;
			myUGCListResponse = new MyUGCListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {	
			String httpUrl;
			// The request carries the stored flag, the user name, the page number and the current
			// time in milliseconds.
			String postParam = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(MyUGCListActivity.this)
					+ "&page=" + curPage
					+ "&username=" + ProfileUtil.get_UserName(MyUGCListActivity.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			
			if(type==0){
				httpUrl = "http://shake.example/plugin.php?id=cutv_shake:api_get_baoliao_my";
			}else{
				httpUrl = "http://shake.example/plugin.php?id=cutv_shake:api_get_anti_fraud_my";				
			}
			String postResult = WAPIUtil.postParam(httpUrl, postParam);
			// Fills the fresh response object in place; onPostExecute reads it back on the UI
			// thread.
			WAPIUtil.convertSingleObject(myUGCListResponse, postResult);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			if(myUGCListResponse != null && "ok".equals(myUGCListResponse.status)){
				if(myUGCListResponse.data != null && myUGCListResponse.data.length >0)
				{
					// Once the page just loaded is the last one reported by info.num, the footer
					// is dropped; with info.num 3 this happens on page 3.
					if(curPage >= myUGCListResponse.info.num)
					{
						listView.removeFooterView(loadingView);
					}
					myUGCDataList.addAll(Arrays.asList(myUGCListResponse.data));
					myUGCDataListviewAdapter.notifyDataSetChanged();	
				}else{
					// An ok reply with no entries ends paging by removing the footer.
					listView.removeFooterView(loadingView);
				}
			}
			else if(myUGCListResponse != null && "no".equals(myUGCListResponse.status))
			{
				CommonUtil.makeToast(MyUGCListActivity.this, myUGCListResponse.message);
			}
			
			// A non-ok reply to a later page restores the previous reply and page number, so the
			// next scroll to the bottom asks for the same page again. For example, a failed page 3
			// sets curPage back to 2. The first load has no previous reply and is not rolled back.
			if(previousResponse != null && !"ok".equals(myUGCListResponse.status))
			{
				myUGCListResponse = previousResponse;
				curPage--;
				listView.removeFooterView(loadingView);
			}
		}
	}
	
	public class myUGCDataListviewAdapter extends BaseAdapter
	{
 		public int getCount() {
			return (myUGCDataList == null ? 0 : myUGCDataList.size());
		}

		/**
		 * Returns the position itself, not the entry; rows are read from myUGCDataList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyUGCListActivity.this).inflate(R.layout.myugclist_list_item,null);
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textViewTitle.setText(myUGCDataList.get(position).title);
			// Shows the nickname when present and otherwise the user name.
			if (myUGCDataList.get(position).nickname != null) {
				holder.textViewName.setText(myUGCDataList.get(position).nickname);
			} else {
				holder.textViewName.setText(myUGCDataList.get(position).username);
			}
			
			holder.textViewTime.setText(myUGCDataList.get(position).dateline);
			return convertView;
		}

		public class ViewHolder {
			public TextView textViewName;
			public TextView textViewTitle;
			public TextView textViewTime;
		}

	}
}
