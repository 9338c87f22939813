/*
 * Shows a paged list of announcements from a web API, and each row or its button opens the item's
 * link in WebViewActivity. onCreate sets up the list with a loading footer and starts the first
 * GetProgramInfoTask. When scrolling stops at the bottom, the scroll listener advances curPage and
 * starts another task. Each task appends its page to programList and removes the footer once the
 * last page is reached or a page comes back empty. The scroll listener, the task and the adapter
 * share curPage, isLoading, programInfoResponse and programList; only the task's network request
 * runs off the UI thread.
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

public class SystemMSGActivity extends SwipeBackActivity implements View.OnClickListener{
	Button buttonleft;
	TextView textViewtitle;
	
	ListView listViewProgram;
	ProgramInfoResponse programInfoResponse;
	ProgramListviewAdapter programListviewAdapter;
	List<CompereData> programList;
	/**
	 * One-based page number sent with each request; it is raised before a fetch and stepped back
	 * in onPostExecute if that fetch fails.
	 */
	int curPage;
	View loadingView;
	/**
	 * Blocks a second fetch while one is in flight; set by the scroll listener and cleared at the
	 * start of onPostExecute.
	 */
	boolean isLoading;
	
	private static final String tag = "SystemMSGActivity";
	private AsyncImageLoader asyImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg);

		initView();
		new GetProgramInfoTask().execute();
	}

	public void initView() {
		this.curPage = 1;
		this.isLoading = false;
		asyImg = new AsyncImageLoader();
		
		programList = new ArrayList<CompereData>();
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		 
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
        textViewtitle.setText(R.string.title_activity_sysmsg);
        
        loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		programListviewAdapter = new ProgramListviewAdapter ();
        listViewProgram = (ListView)findViewById(R.id.listViewProgram);
        // The footer is added before setAdapter, which older Android releases require; passing
        // false for selectable keeps taps on it from reaching onItemClickListener.
        listViewProgram.addFooterView(loadingView,null,false);
        listViewProgram.setAdapter(programListviewAdapter);
        listViewProgram.setOnItemClickListener(onItemClickListener);
        listViewProgram.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonleft:
			SystemMSGActivity.this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		default:break;
		}
	}

	private class GetProgramInfoTask extends AsyncTask<Object, Void, Void> {
		private ProgramInfoResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the last response so its info (page count) can be restored if this fetch
			// fails; the fresh object is filled in doInBackground.
			previousResponse = programInfoResponse;
			programInfoResponse = new ProgramInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... param) {
			String strParams = "&source=yaoyiyao" + "&cflag="
					+ ProfileUtil.get_Flag(SystemMSGActivity.this) + "&page="
					+ curPage
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String ret = WAPIUtil.postParam(
					"http://yao.api.example/plugin.php?id=cutv_shake:api_get_gonggao",
					strParams);
			// Fills programInfoResponse in place on the worker thread; its fields are read only in
			// onPostExecute.
			WAPIUtil.convertSingleObject(programInfoResponse, ret);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			// Failed page after an earlier response: the old info is kept and curPage rolls back,
			// so the next idle scroll asks for the same page again. For example, if page 3 fails,
			// curPage returns to 2 and the next request is again page 3. The status stays
			// non-"ok", so the code falls through to the "no" branch below.
			if (previousResponse != null && programInfoResponse != null
					&& !"ok".equals(programInfoResponse.status)) {
				programInfoResponse.info = previousResponse.info;
				curPage -= 1;
			}
			if (programInfoResponse != null&& "ok".equals(programInfoResponse.status)) {
				if (programInfoResponse.data != null&& programInfoResponse.data.length > 0) {
					// A page count of info.num marks the end. For example, with num 3, the footer
					// goes after page 3 loads and the scroll listener's curPage < num test stops
					// further fetches.
					if (curPage >= programInfoResponse.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					programList.addAll(Arrays.asList(programInfoResponse.data));
					programListviewAdapter.notifyDataSetChanged();
				} else {
					// An "ok" reply with no rows is treated as the end of the list.
					listViewProgram.removeFooterView(loadingView);
				}
			} else if (programInfoResponse != null&& "no".equals(programInfoResponse.status)) {
				CommonUtil.makeToast(SystemMSGActivity.this,
						programInfoResponse.message);
			}
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){  
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent callWebViewIntent = new Intent(SystemMSGActivity.this, WebViewActivity.class);
			// The position indexes programList directly, because the list has no header and the
			// footer sits after every item and cannot be clicked.
			callWebViewIntent.putExtra("url", programList.get(position).link_content);
			callWebViewIntent.putExtra("title", "公告内容");
			SystemMSGActivity.this.startActivity(callWebViewIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// the button's id holds the list position (set in getView)
			Intent callWebViewIntent = new Intent(SystemMSGActivity.this, WebViewActivity.class);
			callWebViewIntent.putExtra("url", programList.get(v.getId()).link_content);
			callWebViewIntent.putExtra("title", "公告内容");
			SystemMSGActivity.this.startActivity(callWebViewIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {  
		 public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Triggers only when scrolling has stopped with the last row (the footer counts in
			// getCount) visible, no fetch is running, and the known page count has not been
			// reached.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)&& scrollState == SCROLL_STATE_IDLE&& !isLoading&&
				programInfoResponse != null&& programInfoResponse.info != null&& curPage < programInfoResponse.info.num) {
					curPage += 1;
					isLoading = true;
					// The footer may have been removed after an empty page even though curPage <
					// num, so it is put back before loading.
					if (listViewProgram.getFooterViewsCount() == 0) {
						listViewProgram.addFooterView(loadingView,null,false);
					}
					new GetProgramInfoTask().execute();
			}
		}
		 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		 }
	};

	public class ProgramListviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return programList == null ? 0 : programList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the data; the listeners read programList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        
		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public Button buttonexchange;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holding;

			// Recycled rows reuse the views cached in their tag, so inflation and findViewById run
			// only for new rows.
			if (convertView == null) {
				holding = new ViewHolder();
				convertView = LayoutInflater.from(SystemMSGActivity.this).inflate(R.layout.compere_list_item, null);
				
				holding.imageViewpic = (ImageView)convertView.findViewById(R.id.imageViewpic);
				holding.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
				holding.buttonexchange = (Button)convertView.findViewById(R.id.buttonexchange);
				
				convertView.setTag(holding);
			}
			else {
				holding = (ViewHolder)convertView.getTag();
			}

			asyImg.LoadImage(programList.get(position).img, holding.imageViewpic);
			holding.textViewName.setText(programList.get(position).title);
			// Overwrites the button's layout id with the position on every bind, so a recycled row
			// reports its current item.
			holding.buttonexchange.setId(position);
			holding.buttonexchange.setOnClickListener(onClickListener);
			
			return convertView;
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The Baidu and Tencent stat services are both notified here and paired with the matching
		// calls in onPause.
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
}
