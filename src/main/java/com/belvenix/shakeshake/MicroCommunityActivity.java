/*
 * Shows a paged list of community forums fetched from a web API and opens a forum's list screen
 * when a row is tapped. onCreate builds the views, then starts GetCommunityInfoTask for page 1.
 * When the list comes to rest at its last row and more pages remain, the scroll listener advances
 * curPage and starts another task. Each task swaps in a fresh response object, appends the
 * returned rows to microCommunityList and refreshes the adapter. A non-ok reply rolls curPage and
 * the response back to their earlier values. The page number, the loading flag, the footer view
 * and the latest response are shared between the listener and the tasks, all on the UI thread
 * except the request itself.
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
import com.belvenix.response.MicroCommunityData;
import com.belvenix.response.MicroCommunityResponse;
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
 * Uses itself as the click listener for the two title-bar buttons.
 */
public class MicroCommunityActivity extends SwipeBackActivity implements View.OnClickListener{

	private static final String tag = "MicroCommunityActivity";
	
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	
	/**
	 * Holds the most recent reply; its info.num is read as the total page count by both the scroll
	 * listener and onPostExecute.
	 */
	MicroCommunityResponse microCommunityResponse;
	ListView listView;
	
	private AsyncImageLoader asyImg;
	/**
	 * Accumulates the rows of every loaded page in order; the adapter and the item click listener
	 * both index it by list position.
	 */
	List<MicroCommunityData> microCommunityList;
	MicroCommunityListviewAdapter microCommunityListviewAdapter;
	
	// 按页加载
	int curPage;			//当前在第几页
	/**
	 * Set when a next-page request starts and cleared in onPostExecute, so a second idle scroll
	 * cannot start an overlapping request.
	 */
	boolean isLoading;		//是否正在加载标记
	/**
	 * Footer row shown under the list while more pages may follow; it is removed once the last
	 * page or an empty page arrives.
	 */
	View loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_microcommunity);
		initView();
		
	    new GetCommunityInfoTask().execute();
	}	
    
	public void initView(){
		curPage = 1;
		isLoading = false;
		
		asyImg = new AsyncImageLoader();
		microCommunityList = new ArrayList<MicroCommunityData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(R.drawable.myugc_btn);	
		buttonright.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_microcommunity);
		
		// 分页
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		
		microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
		listView = (ListView) findViewById(R.id.listView);	
		// The footer is added before setAdapter and marked not selectable, so taps on it do not
		// reach onItemClick.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
		// A login state of zero or more shows the right button and a negative one hides it;
		// onResume repeats this check when the screen returns.
		if (ProfileUtil.get_LoginState(this) >= 0) {		
			buttonright.setVisibility(View.VISIBLE);
		} else {
			buttonright.setVisibility(View.GONE);
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The footer sits after all rows and there is no header, so position indexes
			// microCommunityList directly.
			Intent intent = new Intent(MicroCommunityActivity.this, MicroCommunityListActivity.class);
			intent.putExtra("title", microCommunityList.get(position).title);
			intent.putExtra("id", microCommunityList.get(position).id);
			startActivity(intent);
		}
		
    };
    
	/**
	 * 按页加载
	 */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// getCount includes the footer, so this holds when the footer or last row is on
			// screen. Example: with info.num 3 and curPage 2, an idle scroll requests page 3; at
			// curPage 3 nothing more is requested.
			if ((view.getLastVisiblePosition() == view.getCount() - 1)
					&& (scrollState==SCROLL_STATE_IDLE) && !isLoading
					&& microCommunityResponse != null && microCommunityResponse.info != null 
					&& curPage < microCommunityResponse.info.num) {
				
				curPage ++;
				isLoading = true;
				
				// The footer may have been taken off by an earlier empty reply, so it is put back
				// before loading.
				if(listView.getFooterViewsCount() == 0){
					listView.addFooterView(loadingView, null, false);
				}
				new GetCommunityInfoTask().execute();		// 加载下页数据
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
		}
	};
    
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.buttonleft) {
			this.finish();
		} else if (id == R.id.buttonright) {
			Intent intent = new Intent(this,MyContentActivity.class);
			startActivity(intent);
		}
		
	}

	private class GetCommunityInfoTask extends AsyncTask<Object, Void, Void> {
		
		/**
		 * Reply in place before this request, restored if this request does not return "ok".
		 */
		private MicroCommunityResponse previousResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = microCommunityResponse;

			// doInBackground fills this shared field in place, so each request needs its own
			// object; the old one is kept in previousResponse.
			microCommunityResponse = new MicroCommunityResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// curPage has already been advanced by the scroll listener, so this asks for the next
			// page.
			String param = "&source=yaoyiyao" +	"&cflag=" + ProfileUtil.get_Flag(MicroCommunityActivity.this) + "&page=" + curPage +
					       "&op=listforum";
		    String result = WAPIUtil.postParam("http://api.portal.example/plugin.php?id=cutv_shake:api_get_weiba", param);
		    	WAPIUtil.convertSingleObject(microCommunityResponse, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			
			if (microCommunityResponse!= null && "ok".equals(microCommunityResponse.status)) {
				if (microCommunityResponse.data != null && microCommunityResponse.data.length >0) {
					// Reaching the reported page count ends paging, so the loading footer is
					// removed.
					if(curPage >= microCommunityResponse.info.num){
						listView.removeFooterView(loadingView);
					}
					
					microCommunityList.addAll(Arrays.asList(microCommunityResponse.data));
					microCommunityListviewAdapter.notifyDataSetChanged();
				}else{
					// An "ok" reply with no rows also ends paging.
					listView.removeFooterView(loadingView);
				}
			} else if(microCommunityResponse!= null && "no".equals(microCommunityResponse.status)){
				// Only an explicit "no" status shows the server's message; other failures are
				// silent.
				CommonUtil.makeToast(MicroCommunityActivity.this, microCommunityResponse.message);
			}
			
			// A failed next-page request is undone so the same page is requested on the next scroll.
			if (!"ok".equals(microCommunityResponse.status) && curPage > 1) {
				curPage --;
				microCommunityResponse = previousResponse;
			}
		}
	}
	
	public class MicroCommunityListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return microCommunityList == null ? 0 : microCommunityList.size();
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

			// A recycled row already carries its ViewHolder as a tag, so its child views are not
			// looked up again.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(MicroCommunityActivity.this).inflate(R.layout.microcommunity_list_item, null);
				holder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);				
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image is loaded asynchronously into the recycled view, while the title is set at
			// once.
			asyImg.LoadImage(microCommunityList.get(position).image, holder.imageViewpic);
			holder.textViewName.setText(microCommunityList.get(position).title);
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (ProfileUtil.get_LoginState(this) >= 0) {		
			buttonright.setVisibility(View.VISIBLE);
		} else {
			buttonright.setVisibility(View.GONE);
		}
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
}
