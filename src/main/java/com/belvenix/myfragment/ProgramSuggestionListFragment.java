/*
 * Shows a paged list of suggestion entries fetched from a server and opens a detail screen for a
 * tapped entry. onCreateView builds the views through initView and starts
 * GetSuggestionListInfoTask for page 1. Later pages start from the scroll listener once the list
 * comes to rest with its last position in view. Each task swaps in a fresh response object, fills
 * it on a worker thread, and appends its rows on the main thread to programSuggestionList, which
 * the adapter reads directly. curPage, isLoading and the footer are shared by the listener and the
 * task, and info.num from the last response caps how far paging goes.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.belvenix.shakeshake.MicroCommunityDetailActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 节目建议
 *
 */
public class ProgramSuggestionListFragment extends Fragment implements View.OnClickListener {

    private static final String tag = ProgramSuggestionListFragment.class.getSimpleName();
	
	Button buttonleft;
	TextView textViewtitle;
	ListView listView;
	private View loadingView;
	
	 ProgramSuggestionListviewAdapter programSuggestionListviewAdapter;

	/**
	 * Response for the latest request; it is replaced before each request, keeping only the
	 * previous info so the scroll listener can still compare curPage with info.num.
	 */
	ProgramSuggestionListResponse programSuggestionListResponse;
	/**
	 * Rows from every page loaded so far, in page order; ListView positions index this list
	 * directly, and the footer comes after them.
	 */
	List<ProgramSuggestionListData> programSuggestionList;

	/**
	 * One-based page being requested or last loaded; onPostExecute steps it back by one when a
	 * later page fails.
	 */
	int curPage;
	// 标记是否正在加载
	boolean isLoading;
	
	private AsyncImageLoader asyImg ;

    Activity activity=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rView = inflater.inflate(
				R.layout.activity_programsuggestionlist, container, false);
		initView(rView);
		new GetSuggestionListInfoTask().execute();
		return rView;
	}
	

	public void initView(View rView) {
        activity=getActivity();
        curPage = 1;
        isLoading = false;
        asyImg = new AsyncImageLoader();
        programSuggestionList = new ArrayList<ProgramSuggestionListData>();

		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_programsuggest);

		// The footer is added before the first request, so it shows while page 1 loads;
		// isSelectable false keeps taps on it out of onItemClick, so position there indexes
		// programSuggestionList.
		loadingView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
        programSuggestionListviewAdapter = new ProgramSuggestionListviewAdapter();
        listView = (ListView) rView.findViewById(R.id.listView);
        listView.addFooterView(loadingView,null,false);
        listView.setAdapter(programSuggestionListviewAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(onScrollListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
            Intent microCommunityDetailActivityIntent = new Intent(activity, MicroCommunityDetailActivity.class);
            microCommunityDetailActivityIntent.putExtra("tid", programSuggestionList.get(position).tid);
            microCommunityDetailActivityIntent.putExtra("fid", programSuggestionList.get(position).fid);
            startActivity(microCommunityDetailActivityIntent);
		}
	};
	
	 //ListView 滑动监听
    AbsListView.OnScrollListener  onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastVisibleItemPosition = view.getLastVisiblePosition();
            // 还有数据未加载就不会出现footer，所以判断最后一个可见项是footer且加载更多线程不在执行的情况下加载更多数据
            if (lastVisibleItemPosition == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                // A request already in flight, or no response with paging info yet, means no new
                // request.
                if (isLoading||programSuggestionListResponse==null||programSuggestionListResponse.info==null) {
                    return;
                } else {
                    // Example: with info.num 3 and curPage 1, one idle scroll at the bottom asks
                    // for page 2 and the next asks for page 3; at curPage 3 nothing more is
                    // requested.
                    if (curPage < programSuggestionListResponse.info.num) {
                        curPage++;
                        // Set before execute so further idle events during the request are ignored
                        // until onPostExecute clears the flag.
                        isLoading = true;
                        // 添加加载更多控件
                        if(listView.getFooterViewsCount()==0){
                            listView.addFooterView(loadingView, null, false);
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
	 * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker
	 * thread between them, filling the object that onPreExecute set.
	 */
	private class GetSuggestionListInfoTask extends
			AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgramSuggestionListResponse previousResponse = programSuggestionListResponse;
			programSuggestionListResponse = new ProgramSuggestionListResponse();
			// Paging info carries over so a failed page can still be requested again.
			if (previousResponse != null) {
				programSuggestionListResponse.info = previousResponse.info;
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = null;
			url = "http://shake-api.example/plugin.php?id=cutv_shake:api_get_dianping";

			// The page number is read from curPage when the worker thread runs; time_str carries
			// the current time in milliseconds.
			String jram = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(activity) 
					+"&page=" + curPage 
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String jsonresult = WAPIUtil.postParam(url, jram);
			WAPIUtil.convertSingleObject(programSuggestionListResponse,
					jsonresult);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so the scroll listener may start another request whatever the outcome
			// below.
			isLoading = false;
			// A later page that did not load is requested again on the next idle scroll.
			if (curPage > 1 && !"ok".equals(programSuggestionListResponse.status)) {
				curPage--;
			}
			if (programSuggestionListResponse != null
					&& "ok".equals(programSuggestionListResponse.status)) {
				if (programSuggestionListResponse.data != null
						&& programSuggestionListResponse.data.length > 0) {
					// Example: with info.num 3, a page-3 response with rows removes the footer,
					// and since curPage is then not below info.num the listener never adds it
					// back.
					if (curPage >= programSuggestionListResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					// New rows go after earlier pages, and notifyDataSetChanged makes the ListView
					// rebind them through getView.
					programSuggestionList.addAll(Arrays.asList(programSuggestionListResponse.data));
					programSuggestionListviewAdapter.notifyDataSetChanged();
				}
				// 处理最后一页，移除正在加载视图
				else {
					listView.removeFooterView(loadingView);
				}

			} else if (programSuggestionListResponse != null
					&& "no".equals(programSuggestionListResponse.status)) {
				// A "no" status shows the server message as a toast; any other status changes
				// nothing on screen.
				CommonUtil.makeToast(activity,
						programSuggestionListResponse.message);
			}
		}
	}
	
	public class ProgramSuggestionListviewAdapter extends BaseAdapter {

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public TextView textViewTime;
		}

		public ProgramSuggestionListviewAdapter() {
		}
		
		@Override
		public int getCount() {
			return programSuggestionList ==null?0:programSuggestionList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; the click listener reads programSuggestionList by
			// position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so only new rows are inflated and
			// searched for child views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.programsuggestionlist_list_item,
								null);
				holder.imageViewpic = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Image, title and dateline are set on every bind, so a recycled row shows this
			// position's values.
			asyImg.LoadImage(programSuggestionList.get(position).image, holder.imageViewpic);
			holder.textViewName.setText(programSuggestionList.get(position).title);
			holder.textViewTime.setText(programSuggestionList.get(position).dateline);

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:

			break;
		}
	}
	 @Override  
	    public void onResume() {  
	        super.onResume();  
	        // StatService.onResume here and StatService.onPause below are called from the matching
	        // lifecycle methods of this fragment.
	        StatService.onResume(this); 
	    }  
	 @Override  
	    public void onPause() {  
	        super.onPause();  
	        StatService.onPause(this); 
	    }  
		@Override
		public void onDestroy() {
			super.onDestroy();
			CommonUtil.freeToast();
		}
	

}
