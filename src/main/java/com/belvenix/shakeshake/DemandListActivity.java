/*
 * Shows a paged list of items fetched from the URL passed in the launching intent, and plays the
 * video of a tapped item. onCreate reads the intent extras, wires up the list, adapter, footer and
 * listeners, then starts the first background fetch. Each fetch appends its page to the shared
 * newsList that the adapter renders. Scrolling to the bottom while idle bumps curPage and fetches
 * the next page. isLoading and hasMoreData gate further fetches, and the loading footer is taken
 * off after each "ok" response.
 */
package com.belvenix.shakeshake;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.response.DemandListResponse;
import com.belvenix.response.NewsResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class DemandListActivity extends SwipeBackActivity implements View.OnClickListener{

	DemandListAdapter demandListAdapter;
	private static final String tag="DemandListActivity";
	
	Button  buttonleft;
	TextView textViewtitle;
	
	
	DemandListResponse demandResponse;
	ListView listViewDemandList;
	List<NewsResponse> newsList;
	String title, fid, url;
	String streamInfoHigh = "#EXT-X-STREAM-INF:PROGRAM-ID=1, BANDWIDTH=524000";
	String streamInfoLow = "#EXT-X-STREAM-INF:PROGRAM-ID=1, BANDWIDTH=64000";

	/**
	 * Page number appended to the request URL; set to 1 in initView and incremented before each
	 * scroll-triggered fetch.
	 */
	int curPage;
	
	/**
	 * Cleared once an "ok" response carries no data; after that, scrolling starts no further
	 * fetch.
	 */
	private boolean hasMoreData;
	/**
	 * Set when a scroll-triggered fetch starts and cleared in onPostExecute, so at most one such
	 * fetch runs at a time.
	 */
	boolean isLoading;
	View loadingView;

	private String type = "radio";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demandlist);

		hasMoreData = true;
		initView();
		new GetDemandListTask().execute();
	}

	public void initView(){
    	Intent intent = getIntent();
    	title = intent.getStringExtra("title");
    	fid = intent.getStringExtra("tid");
    	url = intent.getStringExtra("url");
    	// Replaces the "radio" default; if the extra is absent this becomes null.
    	type = intent.getStringExtra("type");
    	curPage = 1;
    	isLoading= false;
    	newsList = new ArrayList<NewsResponse>();
        buttonleft = (Button) findViewById(R.id.buttonleft);
        buttonleft.setVisibility(View.VISIBLE);
        buttonleft.setOnClickListener(this);
        textViewtitle = (TextView) findViewById(R.id.textviewtitle);
        textViewtitle.setText(title);
        
		findViewById(R.id.buttonright).setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams_in_textviewtitle = (RelativeLayout.LayoutParams)textViewtitle.getLayoutParams();
		layoutParams_in_textviewtitle.addRule(RelativeLayout.LEFT_OF,R.id.buttonright);
		layoutParams_in_textviewtitle.addRule(RelativeLayout.RIGHT_OF,R.id.buttonleft);
		textViewtitle.setLayoutParams(layoutParams_in_textviewtitle);
		textViewtitle.setGravity(Gravity.CENTER);
    	loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
    	demandListAdapter = new DemandListAdapter(newsList, this, R.layout.demandlist_item);
    	listViewDemandList = (ListView) findViewById(R.id.listViewDemandList);
    	// The footer is not selectable and is the only extra row, so list positions of items match
    	// newsList indexes.
    	listViewDemandList.addFooterView(loadingView, null, false);
    	listViewDemandList.setAdapter(demandListAdapter);
    	listViewDemandList.setOnItemClickListener(onItemClickListener);
    	listViewDemandList.setOnScrollListener(onScrollListener);;
	}
	
	public class DemandListAdapter extends MySuperBaseAdapter<NewsResponse> {

		public DemandListAdapter(List list, Context context, int layourid) {
			super(list, context, layourid);
		}

		@Override
		public void convert(ViewHolder viewHolder, NewsResponse item) {
			// Reads title and photo from newsList at the holder's position rather than from the
			// item argument.
			int i = viewHolder.getPosition();
			viewHolder.setText(R.id.textViewTitle, newsList.get(i).title);
			viewHolder.setImageUrl(R.id.imageViewPic, newsList.get(i).photo);

		}
	}
	
	private class GetDemandListTask extends AsyncTask<Object, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh object per run, so onPostExecute only sees this page's result.
			demandResponse = new DemandListResponse();
		}
		
		@Override
		protected Void doInBackground(Object... arg0) {
			// Appends with "&", so url must already hold a query string; for example, "...?fid=3"
			// on page 2 becomes "...?fid=3&page=2".
			String url2 = url+"&page="+curPage;
			String result = WAPIUtil.http_get_content(url2);
			WAPIUtil.convertSingleObject(demandResponse,result);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
    		// "ok" with data appends the page, and "ok" with null or empty data ends paging. "no"
    		// only shows a toast and leaves the footer in place. Any other status changes nothing
    		// beyond clearing isLoading.
    		if(demandResponse != null &&  "ok".equals(demandResponse.status)){
    			if(demandResponse.data != null && demandResponse.data.length>0 ){
    				newsList.addAll(Arrays.asList(demandResponse.data));
    				demandListAdapter.notifyDataSetChanged();
    			}else{
    				hasMoreData = false;
    			}
    			listViewDemandList.removeFooterView(loadingView);
    		}else if(demandResponse != null && "no".equals(demandResponse.status)){
	    		CommonUtil.makeToast(DemandListActivity.this,"获取数据为空");
    		}
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Video URL, title and gid come from the tapped item, while type and fid come from the
			// launching intent.
			CommonUtil.playVideo(DemandListActivity.this,newsList.get(position).video_downurl,newsList.get(position).title, type, fid, newsList.get(position).gid);
		}
	};
	
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer; with 10 items the count is 11, so this fires when
			// position 10, the footer, is visible and scrolling has stopped.
			if(view.getLastVisiblePosition() == view.getCount()-1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading){
				// Requires that the last response parsed a data array; after a "no" response with
				// no data, scrolling does not retry.
				if(demandResponse != null && demandResponse.data != null && hasMoreData){
					curPage ++;
					isLoading = true;
					// An "ok" fetch removed the footer, so it is added back to show loading again.
					if(listViewDemandList.getFooterViewsCount() == 0){
						listViewDemandList.addFooterView(loadingView, null, false);
					}
					new GetDemandListTask().execute();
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
		if(v.getId()==R.id.buttonleft){
			finish();
			// Called after finish so the exit uses these slide animations.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//StatService
		StatService.onResume(this);
		//Mta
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
		// Releases the shared toast used by CommonUtil.makeToast when this screen goes away.
		CommonUtil.freeToast();
	}
}
