/*
 * Shows a paged list of programme entries and opens a web page for an entry when its row or its
 * row button is tapped. Pages are fetched one at a time by GetProgramInfoTask. The first fetch
 * starts in onCreate, and each later fetch starts when the list comes to rest with its last row
 * visible. The activity, the scroll listener and the task share curPage, isLoading and
 * programInfoResponse. The task appends each page's entries to programList and refreshes the
 * adapter. It removes the loading footer when the last page or an empty page arrives, and it rolls
 * back to the previous page after a failed fetch.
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
import com.belvenix.response.CompereData;
import com.belvenix.response.ProgramInfoResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ProgramActivity extends SwipeBackActivity implements View.OnClickListener {
	private final static String tag = "ProgramActivity";
	
	private AsyncImageLoader asyImg;
	Button buttonleft;
	TextView textViewtitle;
	
	/**
	 * One-based page to request next. It starts at 1, goes up before each scroll-triggered fetch,
	 * and goes back down when such a fetch fails.
	 */
	int curPage;
	/**
	 * Set before a scroll-triggered fetch and cleared in onPostExecute, so repeated idle events at
	 * the bottom cannot start overlapping fetches.
	 */
	boolean isLoading;
	View loadingView;//更多
	
	ListView listViewProgram;
	ProgramListviewAdapter programListviewAdapter;
	List<CompereData> programList;//节目数据
	
	/**
	 * Latest response. GetProgramInfoTask swaps in a fresh object before each fetch, and info.num
	 * (the page count) limits how far scrolling can page.
	 */
	ProgramInfoResponse programInfoResponse;
	/**
	 * The footer is added as non-selectable and no header exists, so position indexes programList
	 * directly.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(ProgramActivity.this,WebViewActivity.class);
			intent.putExtra("url", programList.get(position).link_content);
			intent.putExtra("title", "节目简介");
	        startActivity(intent);
	        overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	        
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// the button's id holds the row position
			Intent intent = new Intent(ProgramActivity.this,WebViewActivity.class);
			intent.putExtra("url", programList.get(v.getId()).link_content);
			intent.putExtra("title", "节目简介");
	        startActivity(intent);
	        overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fetches only when the list is at rest, the final row (the footer while it is shown)
			// is visible, no fetch is running, and a page count is known with more pages left. For
			// example, with info.num = 3 and curPage = 3, nothing more is requested.
			if(view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading && programInfoResponse != null
					&& programInfoResponse.info != null && curPage < programInfoResponse.info.num) {
				curPage++;
				isLoading = true;
				// The footer may have been removed after an empty page or a failure, so it is
				// added back only when absent. This avoids stacking duplicate footers.
				if(listViewProgram.getFooterViewsCount() == 0) {
					listViewProgram.addFooterView(loadingView, null, false);
				}
				new GetProgramInfoTask().execute();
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
		setContentView(R.layout.activity_program);
		
		initView();
		new GetProgramInfoTask().execute();
	}
	
	public void initView() {
		// Paging state is reset here, before the first task runs in onCreate.
		curPage = 1;
		isLoading = false;
		
		asyImg = new AsyncImageLoader();
		programList = new ArrayList<CompereData>();
		
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_program);
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
        
		programListviewAdapter = new ProgramListviewAdapter();
		listViewProgram = (ListView)findViewById(R.id.listViewProgram);
		// Added before any data arrives, so the loading footer shows while the first page is
		// fetched.
		listViewProgram.addFooterView(loadingView, null, false);
		listViewProgram.setAdapter(programListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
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

	public class ProgramListviewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The list is created in initView, so the null branch only matters if getCount runs
			// before that.
			return programList == null ? 0:programList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; the listeners read programList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The holder saved in the view's tag avoids repeated findViewById
			// calls, so every field below must be reset for each position.
			ViewHolder viewHolder = null;
			if(convertView == null) {
			    viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ProgramActivity.this).inflate(R.layout.compere_list_item, null);
				viewHolder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				viewHolder.buttonexchange=(Button)convertView.findViewById(R.id.buttonexchange);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The image is loaded asynchronously into the recycled ImageView.
			asyImg.LoadImage(programList.get(position).img,viewHolder.imageViewpic);
			viewHolder.textViewName.setText(programList.get(position).title);
			
			// The button's id is reused to carry its row position for onClickListener. It is reset
			// on every bind because recycled rows change position.
			viewHolder.buttonexchange.setId(position);
			viewHolder.buttonexchange.setOnClickListener(onClickListener);
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public Button buttonexchange;
		}
	}
	
	private class GetProgramInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * The response in place before this fetch, kept so a failed fetch can restore it.
		 */
		private ProgramInfoResponse previousResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the swap happens before the
			// background code fills the new object.
			previousResponse = programInfoResponse;
			programInfoResponse = new ProgramInfoResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// curPage is read on the background thread. The current time in milliseconds makes
			// each request's parameter string differ.
			String parameterContent = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ProgramActivity.this)
					+ "&page=" + curPage+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String result= WAPIUtil.postParam("http://shake-api.example/plugin.php?id=cutv_shake:api_get_jiemudaoshi", parameterContent);
			// Fills the object created in onPreExecute; onPostExecute then reads its status, data,
			// info and message.
			WAPIUtil.convertSingleObject(programInfoResponse, result);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Cleared first so that scrolling can trigger the next page whatever the outcome.
			isLoading = false;
			if(programInfoResponse != null && "ok".equals(programInfoResponse.status)) {
				if(programInfoResponse.data != null && programInfoResponse.data.length > 0) {
					// Once the page just loaded reaches the page count, the footer is dropped. For
					// example, with curPage = 3 and info.num = 3 the footer is removed and the
					// scroll guard blocks further fetches.
					if(curPage >= programInfoResponse.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					programList.addAll(Arrays.asList(programInfoResponse.data));
					programListviewAdapter.notifyDataSetChanged();
				} else {
					// An "ok" response with no entries also ends paging visually.
					listViewProgram.removeFooterView(loadingView);
				}
			}
			else if (programInfoResponse != null && "no".equals(programInfoResponse.status)) {
				// A "no" status shows the server's message.
				CommonUtil.makeToast(ProgramActivity.this, programInfoResponse.message);
			}
			// Rolls back only when an earlier response with page info exists. On the first load
			// previousResponse is null, so curPage stays 1. After a failed page 2, curPage returns
			// to 1 and the old info is restored, so the next idle scroll retries page 2.
			if(programInfoResponse != null && !"ok".equals(programInfoResponse.status)
					&& previousResponse != null && previousResponse.info != null) {
				curPage--;
				programInfoResponse = previousResponse;
				listViewProgram.removeFooterView(loadingView);
			}
		}
		
		
	}
	
}
