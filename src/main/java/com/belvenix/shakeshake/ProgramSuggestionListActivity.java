/*
 * Shows a paged list of program suggestions fetched from the server and opens a community detail
 * screen for the tapped entry. onCreate builds the views and starts GetSuggestionListInfoTask for
 * page 1. Each task swaps in a fresh response object, posts the page request in the background,
 * then appends the returned items to programSuggestionList and refreshes the adapter. The scroll
 * listener starts the next page when the user stops at the bottom. curPage, isLoading, the footer
 * view and programSuggestionListResponse are shared between the task and the listener, so their
 * updates must stay in step.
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
import com.belvenix.response.ProgramSuggestionListData;
import com.belvenix.response.ProgramSuggestionListResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 节目单建议
 *
 */
public class ProgramSuggestionListActivity extends SwipeBackActivity implements View.OnClickListener {

	private static final String tag = "ProgramSuggestionListActivity";

	Button buttonleft;
	TextView textViewtitle;	
	
	/**
	 * 建议列表
	 */
	ListView  listView;
	/** 建议列表数据 */
	List<ProgramSuggestionListData> programSuggestionList;
	/** 建议列表适配器 */
	ProgramSuggestionListviewAdapter programSuggestionListviewAdapter;
	/** 建议列表返回数据 */
	ProgramSuggestionListResponse programSuggestionListResponse;
	/**加载更多*/
	View loadingView;
	/**
	 * Guards against overlapping page requests: the scroll listener sets it before starting a task
	 * and onPostExecute clears it.
	 */
	boolean isLoading;
	/**
	 * Page number sent to the server, starting at 1; it is advanced before a request and stepped
	 * back if that request does not return "ok".
	 */
	int curPage;
	private AsyncImageLoader asyImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_programsuggestionlist);
		
		initView();
		// First request, for page 1; later pages are only requested from the scroll listener.
		new GetSuggestionListInfoTask().execute();
	}

	public void initView() {
		
		curPage=1;
		isLoading=false;
		asyImg=new AsyncImageLoader();
		programSuggestionList=new ArrayList<ProgramSuggestionListData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_programsuggest);
		
		//数据
		loadingView= LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		programSuggestionListviewAdapter=new ProgramSuggestionListviewAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The footer is added before setAdapter, which older ListView versions require; passing
		// false makes it unselectable, so item clicks only reach data rows.
		listView.addFooterView(loadingView,null,false);
		listView.setAdapter(programSuggestionListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session in both statistics services; onPause ends it.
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
	
    /**
	 * 后台加载节目单建议
	 * 
	 * */
	private class GetSuggestionListInfoTask extends AsyncTask<Object, Void, Void> {
		
		/**
		 * Response from the prior page, kept so a failed request can restore it and the scroll
		 * listener can still read info.num.
		 */
		private ProgramSuggestionListResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = programSuggestionListResponse;
			// A new object for each request, so the background fill never writes into the response
			// that the scroll listener is reading.
			programSuggestionListResponse = new ProgramSuggestionListResponse();

		}

		@Override
		protected Void doInBackground(Object... params) {
			// The current time in milliseconds is appended, so each request URL is distinct.
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(ProgramSuggestionListActivity.this)
					+ "&page=" + curPage + "&time_str="+Long.toString(System.currentTimeMillis());
			String strUrl = "http://api.shakeserver.example/plugin.php?id=cutv_shake:api_get_dianping";
			String strResponse = WAPIUtil.postParam(strUrl, param);
			// Parses the reply into the fresh response object; the result is read only on the UI
			// thread in onPostExecute.
			WAPIUtil.convertSingleObject(programSuggestionListResponse, strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first so the next scroll can start another request whatever this one
			// returned.
			isLoading=false;
			if (null != programSuggestionListResponse) {
				if ("ok".equals(programSuggestionListResponse.status)) {
					if(null!=programSuggestionListResponse.data&&programSuggestionListResponse.data.length>0){
						// info.num is the page count. For example, with num 3, the footer is
						// removed once page 3 loads, so the spinner stops showing.
						if(curPage>=programSuggestionListResponse.info.num){
							listView.removeFooterView(loadingView);
						}
						programSuggestionList.addAll(Arrays
								.asList(programSuggestionListResponse.data));
						programSuggestionListviewAdapter.notifyDataSetChanged();
					}else{
						// An "ok" reply with no items also ends paging by removing the footer.
						listView.removeFooterView(loadingView);
					}
				} else if ("no".equals(programSuggestionListResponse.status)) {
					CommonUtil.makeToast(ProgramSuggestionListActivity.this,
							programSuggestionListResponse.message);
				}
			}
			// Rollback for a failed page: if curPage went from 2 to 3 and page 3 failed, curPage
			// returns to 2 and the old response comes back. The next scroll then asks for page 3
			// again. On the first load previousResponse is null, so nothing is rolled back.
			if (previousResponse != null && !"ok".equals(programSuggestionListResponse.status)) {
				programSuggestionListResponse = previousResponse;
				curPage--;
			}
		}
	}
	
	/**
     * 建议列表的滑动翻页
     * */
    AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer row, so this holds when the footer, or the last item
			// once the footer is gone, is visible.
			if(view.getLastVisiblePosition() == (view.getCount() - 1)){
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading){
					// Needs a parsed info block and a page left. For example, curPage 1 with num 3
					// requests page 2.
					if(   programSuggestionListResponse!=null && programSuggestionListResponse.info!=null&&   curPage<programSuggestionListResponse.info.num  ){
						curPage++;
						isLoading=true;
						// Puts the footer back if an earlier empty or last page removed it.
						if(listView.getFooterViewsCount()==0){
							listView.addFooterView(loadingView,null,false);
						}
						new GetSuggestionListInfoTask().execute();
					}	
				}
       	}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
    /**
     * 节目单建议的 项的点击 事件
     * */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ProgramSuggestionListActivity.this,
					MicroCommunityDetailActivity.class);
			// The footer sits after all data rows, so a clickable position always indexes
			// programSuggestionList directly.
			intent.putExtra("tid", programSuggestionList.get(position).tid);
			intent.putExtra("fid", programSuggestionList.get(position).fid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	

	/**
	 * 节目单建议的 适配器
	 *
	 */
	public class ProgramSuggestionListviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count covers data items only; ListView adds the footer row itself.
			return programSuggestionList==null?0:programSuggestionList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the element; click and view code read
			// programSuggestionList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder tag; recycled rows reuse
			// the tag and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProgramSuggestionListActivity.this).inflate(R.layout.programsuggestionlist_list_item, null);
				holder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewTime=(TextView) convertView.findViewById(R.id.textViewTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bind reassigns the image, title and time, so a recycled row never keeps the
			// previous item's content.
			asyImg.LoadImage(programSuggestionList.get(position).image, holder.imageViewpic);
			holder.textViewName.setText(programSuggestionList.get(position).title);
			holder.textViewTime.setText(programSuggestionList.get(position).dateline);
			return convertView;
		}
		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName,textViewTime;
		}
	}
}
