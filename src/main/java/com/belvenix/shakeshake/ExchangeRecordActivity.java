/*
 * Shows the user's exchange records as a paged list, appending each server page as the user
 * scrolls to the end. onCreate builds the views and starts LoadExchangeRecordTask. The task posts
 * uid, page and flag, fills the shared exchangeRecordResponse, and back on the UI thread appends
 * the page to exchangeDataList and refreshes the adapter. The scroll listener raises curPage and
 * starts the next task only when the list is idle at its last row, no load is running and info.num
 * reports more pages. Tapping a row or its button opens a detail screen for that record's tid.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.ExchangeRecordData_V1;
import com.belvenix.response.ExchangeRecordResponse_V1;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ExchangeRecordActivity extends SwipeBackActivity implements View.OnClickListener{
	private final static String tag = "ExchangeRecordActivity";
	Button buttonleft;
	TextView textViewtitle;
	ListView listViewExchangeRecord;
	
	/**
	 * Shared by the task and the scroll listener. Each task replaces it in onPreExecute, so the
	 * scroll check always reads the latest page's info.
	 */
	ExchangeRecordResponse_V1 exchangeRecordResponse;
	ExchangeListviewAdapter exchangeListviewAdapter;
	/**
	 * Pages are only appended here and never cleared, so the list grows with every successful
	 * load.
	 */
	List<ExchangeRecordData_V1> exchangeDataList;
	
	private AsyncImageLoader asyImg;
	/**
	 * 1-based page number sent to the server. It is incremented just before each further load is
	 * started.
	 */
	int curPage;
	
	View loadingView;
	
	/**
	 * Prevents a second load while one is in flight. The scroll listener sets it and onPostExecute
	 * clears it; the first load from onCreate does not set it.
	 */
	boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		// initView must run first because the task's onPostExecute uses the list, the adapter and
		// the footer view.
		initView();
		new LoadExchangeRecordTask().execute();
	}
	
	public void initView(){
		curPage = 1;
		isLoading = false;
		exchangeDataList = new ArrayList<ExchangeRecordData_V1>();
		asyImg = new AsyncImageLoader();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_exchange_record);
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		exchangeListviewAdapter = new ExchangeListviewAdapter();
		
		listViewExchangeRecord = (ListView) findViewById(R.id.listViewExchangeRecord);
		// The footer is added with isSelectable false so the loading row cannot be clicked.
		// Because view.getCount() includes this footer, reaching the last position means the
		// footer row is visible.
		listViewExchangeRecord.addFooterView(loadingView, null, false);
		listViewExchangeRecord.setAdapter(exchangeListviewAdapter);
		listViewExchangeRecord.setOnItemClickListener(onItemClickListener);
		listViewExchangeRecord.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		//腾讯
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		//腾讯
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}
	
	public class ExchangeListviewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The footer is not counted here; the ListView adds it outside the adapter's count.
			return (exchangeDataList == null) ? 0 :exchangeDataList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null ){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ExchangeRecordActivity.this).inflate(R.layout.exchangerecord_list_item,
						null);
				holder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewScore = (TextView) convertView.findViewById(R.id.textViewScore);
				holder.buttonexchange = (Button) convertView.findViewById(R.id.buttonexchange);
				holder.textViewPostStatus = (TextView) convertView.findViewById(R.id.textViewPostStatus);
				convertView.setTag(holder);
				
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
	
			// Rows are recycled, so every field is set again on each call. A null poststatus is
			// written as "" so a reused row does not keep the previous record's status.
			asyImg.LoadImage(exchangeDataList.get(position).image, holder.imageViewpic);
			holder.textViewName.setText(exchangeDataList.get(position).name);
			holder.textViewScore.setText(exchangeDataList.get(position).cur_price);
			// The button id carries the list position for onClickListener
			holder.buttonexchange.setId(position);
			holder.buttonexchange.setOnClickListener(onClickListener);


			if(exchangeDataList.get(position).poststatus!=null){
				holder.textViewPostStatus.setText(exchangeDataList.get(position).poststatus);
			}else{
				holder.textViewPostStatus.setText("");
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public TextView textViewScore;
			public Button buttonexchange;
			public TextView textViewPostStatus;
		}
	}
	
	private class LoadExchangeRecordTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh object per request keeps status and data from an earlier page out of this
			// result.
			exchangeRecordResponse = new ExchangeRecordResponse_V1();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String methodName = "api_auction_my_gift_v2";
			// time_str carries the current milliseconds, so each request body differs from the
			// last.
			String sendMsg = "uid=" + Integer.toString(ProfileUtil.get_LoginState(ExchangeRecordActivity.this))
			+"&page="+curPage+"&source=yaoyiyao&cflag="+ProfileUtil.get_Flag(ExchangeRecordActivity.this)
					+"&time_str="+Long.toString(System.currentTimeMillis());
			String url = "http://app-server.example/plugin.php?id=cutv_shake:" + methodName;
			
			String info = WAPIUtil.postParam(url, sendMsg);
			// Parsing fills the fields of exchangeRecordResponse in place on the background
			// thread; onPostExecute reads them later.
			WAPIUtil.convertSingleObject(exchangeRecordResponse, info);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before any branch, so a failed or empty response still lets a later scroll
			// try again.
			isLoading = false;
			if (exchangeRecordResponse!=null&& "ok".equals(exchangeRecordResponse.status)) {
				if(exchangeRecordResponse.data!=null&&exchangeRecordResponse.data.length>0){
					// info.num is compared as the page count. For example, with curPage 3 and num
					// 3 this is the last page, so the loading footer is removed before the rows
					// are added.
					if(curPage>= exchangeRecordResponse.info.num){
						listViewExchangeRecord.removeFooterView(loadingView);
					}
					
					exchangeDataList.addAll(Arrays.asList(exchangeRecordResponse.data));
					
					exchangeListviewAdapter.notifyDataSetChanged();
				}else{
					// An empty page means there is nothing more to load, so the footer is dropped.
					listViewExchangeRecord.removeFooterView(loadingView);
				}
			} else if(exchangeRecordResponse!=null&& "no".equals(exchangeRecordResponse.status)){
				CommonUtil.makeToast(ExchangeRecordActivity.this, exchangeRecordResponse.message);
			}

		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index,
								long id) {

				Intent intent = new Intent(ExchangeRecordActivity.this,ShopDetailActivity_V1x.class);
				// There is no header view and the footer sits after the data, so the click index
				// maps directly into exchangeDataList.
				intent.putExtra("tid", exchangeDataList.get(index).tid);
				intent.putExtra("type", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads back the list position that getView stored in the button's id.
			int position = view.getId();
			Intent intent = new Intent(ExchangeRecordActivity.this,ShopDetailActivity_V1.class);
			intent.putExtra("tid", exchangeDataList.get(position).tid);
			intent.putExtra("type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// For example, 10 records plus the footer give getCount 11, so the load starts when
			// position 10 is visible and scrolling has stopped.
			if(view.getLastVisiblePosition() == view.getCount()-1 && scrollState == SCROLL_STATE_IDLE&&!isLoading){
				// If the last response lacked info, for example because the first request failed,
				// no further page is requested.
				if(exchangeRecordResponse!=null&& exchangeRecordResponse.info!=null &&  curPage < exchangeRecordResponse.info.num ){
					curPage ++;
					isLoading = true;
					// The footer may have been removed after an earlier response, so it is
					// re-added to show the loading row again.
					if(listViewExchangeRecord.getFooterViewsCount()==0){
						listViewExchangeRecord.addFooterView(loadingView, null, false);
					}
					
					new LoadExchangeRecordTask().execute();
				}
				

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

		}
	};
	
}
