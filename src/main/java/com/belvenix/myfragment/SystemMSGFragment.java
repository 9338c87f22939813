/*
 * Shows a paged list of notices from a remote endpoint, where tapping a row or its button opens
 * WebViewActivity with the item's link_content as the URL. Each view creation starts at page 1
 * with an empty list, and scrolling to the end loads the next page. GetProgramInfoTask appends
 * each page, and on failure puts back the previous page number and response. The isLoading flag
 * keeps scrolling from starting overlapping requests. StatService is told of resume and pause.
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
import com.belvenix.response.CompereData;
import com.belvenix.response.ProgramInfoResponse;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemMSGFragment extends Fragment implements View.OnClickListener{
    private static final String tag = "SystemMSGFragment";
    private AsyncImageLoader asyImg;
    Button buttonleft;
    Activity activity = null;
	ListView listViewProgram;
	TextView textViewtitle;
	/**
	 * Backing list of the adapter, holding every loaded page in order.
	 */
	List<CompereData> programList;
	ProgramListviewAdapter programListviewAdapter;
	/**
	 * Latest response; its info.num is the page total used to stop paging.
	 */
	ProgramInfoResponse programInfoResponse;
	View loadingView;
	int curPage;
	boolean isLoading;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.activity_sysmsg, container, false);
        initView(rootView);
        // Nothing is cached, so page 1 is always fetched when the view is created.
        new GetProgramInfoTask().execute();
        return rootView;
    }
    
    public void initView(View rView) {
		activity = getActivity();
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
	    programList = new ArrayList<CompereData>();
		buttonleft = (Button)rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_sysmsg);
		
	    loadingView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
	    programListviewAdapter = new ProgramListviewAdapter();
	    
		listViewProgram = (ListView) rView.findViewById(R.id.listViewProgram);
		// The footer is added before setAdapter and is unselectable, so it never reaches the click
		// listener.
		listViewProgram.addFooterView(loadingView, null, false);
		listViewProgram.setAdapter(programListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Intent intent = new Intent(activity, WebViewActivity.class);
 			// Row positions match list indexes because there is no header view.
 			intent.putExtra("url", programList.get(position).link_content);
 			intent.putExtra("title", "公告内容");
 			startActivity(intent);
        }
    };
    
    // The button id holds the row position, set in getView
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent(activity, WebViewActivity.class);
 			intent.putExtra("url", programList.get(v.getId()).link_content);
 			intent.putExtra("title", "公告内容");
 			startActivity(intent);
        }
    };
    
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when the last row is visible, scrolling has stopped, no
			// request is running and pages remain. For example, curPage 1 with info.num 4 requests
			// page 2.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& (scrollState == SCROLL_STATE_IDLE)
					&& !isLoading && programInfoResponse != null
					&& programInfoResponse.info != null
					&& curPage < programInfoResponse.info.num) {
					curPage++;
					isLoading = true;
					// Puts the footer back if it was removed earlier.
					if (listViewProgram.getFooterViewsCount() == 0)
						listViewProgram.addFooterView(loadingView, null, false);
					new GetProgramInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
    
    private class GetProgramInfoTask extends AsyncTask<Object, Void, Void> {
    	/**
    	 * Holds the response from before this request so a failure can be undone.
    	 */
    	private ProgramInfoResponse previousResponse;

    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = programInfoResponse;
			// The background call fills this new object in place.
			programInfoResponse = new ProgramInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(activity) + "&page=" + curPage
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String strResponse = WAPIUtil.postParam("http://yao.example/plugin.php?id=cutv_shake:api_get_gonggao",
					param);
			WAPIUtil.convertSingleObject(programInfoResponse,
					strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			if (programInfoResponse != null
					&& "ok".equals(programInfoResponse.status)) {
				if (programInfoResponse.data != null
						&& programInfoResponse.data.length > 0) {
					if (curPage >= programInfoResponse.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					programList.addAll(Arrays
							.asList(programInfoResponse.data));
					programListviewAdapter.notifyDataSetChanged();
				} else {
					listViewProgram.removeFooterView(loadingView);
				}
			} else if (programInfoResponse != null
					&& "no".equals(programInfoResponse.status)) {
				// Status "no" shows the server message; other statuses change nothing on screen.
				CommonUtil.makeToast(activity, programInfoResponse.message);
			}
			// On failure, the page number and response go back one step. For example, page 2
			// failing returns curPage to 1. No rollback happens on the first load, since
			// previousResponse is then null.
			if ((programInfoResponse == null || !"ok".equals(programInfoResponse.status))
					&& previousResponse != null) {
				curPage--;
				programInfoResponse = previousResponse;
			}
		}
	}
    
    /**
     * Reads the fragment's programList on each call.
     */
    public class ProgramListviewAdapter extends BaseAdapter {
 		@Override
 		public int getCount() {
 			return programList == null ? 0 : programList.size();
 		}

 		@Override
 		public Object getItem(int position) {
 			// Returns the position rather than the data item.
 			return position;
 		}

 		@Override
 		public long getItemId(int position) {
 			return position;
 		}

 		@Override
 		public View getView(final int position, View convertView, ViewGroup parent) {
 			ViewHolder holder = null;
 			if (convertView == null) {
 				holder = new ViewHolder();
 				convertView = LayoutInflater.from(activity)
 						.inflate(R.layout.compere_list_item, null);
 				holder.imageViewpic = (ImageView) convertView
 						.findViewById(R.id.imageViewpic);
 				holder.textViewName = (TextView) convertView
 						.findViewById(R.id.textViewName);
 				holder.buttonexchange = (Button) convertView.findViewById(R.id.buttonexchange);
 				convertView.setTag(holder);
 			} else {
 				holder = (ViewHolder) convertView.getTag();
 			}

 			asyImg.LoadImage(programList.get(position).img, holder.imageViewpic);
 			holder.textViewName.setText(programList.get(position).title);
 			// The id is set on each bind because recycled rows move to new positions.
 			holder.buttonexchange.setId(position);
 			holder.buttonexchange.setOnClickListener(onClickListener);
 			return convertView;
 		}

 		public class ViewHolder {
 			public ImageView imageViewpic;
 			public TextView textViewName;
 			public Button buttonexchange;
 	    	}
    }
   
    @Override
    public void onClick(View v) {
        v.getId();
    }
   
    @Override
    public void onResume() {
        super.onResume();
        // StatService is called in onResume and onPause, so it is told of both.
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
