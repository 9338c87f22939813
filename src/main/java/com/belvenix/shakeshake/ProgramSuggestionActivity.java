/*
 * Shows a paged list of suggestion rows and opens ProgramSuggestionListActivity when a row is
 * tapped. It pages the same way as its companion screen. GetSuggestionInfoTask is started once
 * from onCreate, then again each time the list comes to rest with its last row visible while
 * curPage is below info.num. The activity, the scroll listener and the task share curPage,
 * isLoading and programSuggestionResponse. The task appends entries, removes the loading footer on
 * the last or an empty page, and restores the previous response and page after a failed fetch.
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
import com.belvenix.response.ProgramSuggestionData;
import com.belvenix.response.ProgramSuggestionResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ProgramSuggestionActivity extends SwipeBackActivity implements View.OnClickListener{
	private final static String tag = "ProgramSuggestionActivity";
	Button buttonleft;
	TextView textViewtitle;
	
	/**
	 * One-based page to request next. It goes up before each scroll-triggered fetch and down again
	 * on a failed one.
	 */
	int curPage;
	/**
	 * Blocks further scroll-triggered fetches until onPostExecute clears it.
	 */
	boolean isLoading;
	View loadingView;//更多
	
	ListView listView;
	ProgramSuggestionListviewAdapter programSuggestionListviewAdapter;
	List<ProgramSuggestionData> programSuggestionList;//栏目建议数据
	
	/**
	 * Replaced with a fresh object before every fetch. Its info.num bounds paging.
	 */
	ProgramSuggestionResponse programSuggestionResponse;
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only a fixed title extra is passed; the tapped position is not sent.
			Intent intent = new Intent(ProgramSuggestionActivity.this,ProgramSuggestionListActivity.class);
			intent.putExtra("title", "栏目名称");
	        startActivity(intent);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// All conditions must hold. For example, with info.num = 2, a fetch runs at curPage 1
			// but not at curPage 2. A null response or missing info also blocks fetching.
			if(view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading && programSuggestionResponse != null
					&& programSuggestionResponse.info != null && curPage < programSuggestionResponse.info.num) {
				curPage++;
				isLoading = true;
				// The footer may have been removed earlier, so it is added back only if the list
				// has none.
				if(listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView, null, false);
				}
				new GetSuggestionInfoTask().execute();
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
		setContentView(R.layout.activity_programsuggestion);
		
		initView();
		new GetSuggestionInfoTask().execute();
	}
	
	public void initView() {
		// Reset here, before onCreate starts the first fetch.
		curPage = 1;
		isLoading = false;

		programSuggestionList = new ArrayList<ProgramSuggestionData>();
		
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_programsuggest);
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
        
		programSuggestionListviewAdapter = new ProgramSuggestionListviewAdapter();
		listView = (ListView)findViewById(R.id.listView);
		// The footer is in place before the adapter is set and shows during the first fetch.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(programSuggestionListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonleft) {
			// Closes without an explicit transition animation.
			finish();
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

	public class ProgramSuggestionListviewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The list is built in initView, so the null case only arises before that call.
			return programSuggestionList == null ? 0:programSuggestionList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the stored entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their holder in the view tag, so the lookups run once per
			// inflated row.
			ViewHolder viewHolder = null;
			if(convertView == null) {
			    viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ProgramSuggestionActivity.this).inflate(R.layout.programsuggestion_list_item, null);
				viewHolder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Each row's text is its position number; the image view is left unset and the fetched
			// entries are not read here.
			viewHolder.textViewName.setText(""+position);
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
		}
	}
	
	private class GetSuggestionInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * The response before this fetch, kept for the rollback in onPostExecute.
		 */
		private ProgramSuggestionResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background request, so the old response is saved
			// before the new object is filled.
			previousResponse = programSuggestionResponse;
			programSuggestionResponse = new ProgramSuggestionResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// The parameters carry the page being requested and the current time in milliseconds.
			String parameterContent = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ProgramSuggestionActivity.this)
					+ "&page=" + curPage+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String result= WAPIUtil.postParam("http://shake-api.example/plugin.php?id=cutv_shake:api_get_zhuchiren", parameterContent);
			// Fills the object created in onPreExecute in place.
			WAPIUtil.convertSingleObject(programSuggestionResponse, result);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Cleared on every outcome so that the next scroll can fetch.
			isLoading = false;
			if(programSuggestionResponse != null && "ok".equals(programSuggestionResponse.status)) {
				if(programSuggestionResponse.data != null && programSuggestionResponse.data.length > 0) {
					// Reaching info.num means no more pages remain, so the footer goes.
					if(curPage >= programSuggestionResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					programSuggestionList.addAll(Arrays.asList(programSuggestionResponse.data));
					programSuggestionListviewAdapter.notifyDataSetChanged();
				} else {
					// An "ok" reply with no entries ends paging.
					listView.removeFooterView(loadingView);
				}
			}
			else if (programSuggestionResponse != null && "no".equals(programSuggestionResponse.status)) {
				// A "no" status shows the server's message.
				CommonUtil.makeToast(ProgramSuggestionActivity.this, programSuggestionResponse.message);
			}
			// The response is never null here because onPreExecute set it. Any status other than
			// "ok" after a prior response rolls back: failing page 2 sets curPage to 1 and
			// restores the old info, so scrolling again retries page 2. On the first load
			// previousResponse is null, so nothing is undone.
			if(previousResponse != null && !"ok".equals(programSuggestionResponse.status)) {
				programSuggestionResponse = previousResponse;
				curPage--;
				listView.removeFooterView(loadingView);
			}
		}
		
		
	}
	
	
}
