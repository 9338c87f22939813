/*
 * Shows a list of groups with a create-group header, a search box, pull-to-refresh and loading
 * more at the bottom; every row is filled from built-in sample data after a timed wait. initView
 * wires the views and adapter and starts LoadGroupDataAsync. A full load clears groupItemDataList,
 * resets currPage to 1 and adds 20 items. Scrolling to the idle bottom runs PullLoadDataAsync,
 * which appends 20 more. Both the refresh and the scroll paths check isLoading before they start,
 * and each task clears it when done.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.response.GroupItemResponse;
import com.belvenix.shakeshake.GroupCreatActivity;
import com.belvenix.shakeshake.GroupSearchResult;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;

public class SC_GroupFragment extends Fragment implements View.OnClickListener{

	private FragmentActivity activity;
	private LinearLayout ll_loading;
	private ProgressBar message_list_more_progressbar;
	private TextView message_list_more_tv;
	private EditText et_search;
	private ImageView iv_search;
	private SwipeRefreshLayout swipe_refresh;
	private boolean isLoading;
	private ArrayList<GroupItemResponse> groupItemDataList = new ArrayList<>();
	private ListView  lv_group;
	private GroupAdapter groupAdapter;
	private View message_foot_more;
	private int currPage =1;
	private View fragment_group_head;
	private TextView tv_groupcount,tv_creatgroup;
	private ImageView tv_creatgroupicon;
	private RelativeLayout rl_search;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rView = inflater.inflate(R.layout.fragment_sc_group, null);
		this.initView(rView);
		return rView;
	}
	private void initView(View rView) {
		this.activity = getActivity();
		rl_search = (RelativeLayout)rView.findViewById(R.id.rl_search);
		// The search bar and list stay hidden until the first full load finishes.
		rl_search.setVisibility(View.INVISIBLE);
		iv_search = (ImageView)rView.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		et_search = (EditText)rView.findViewById(R.id.et_search);
		
		
		ll_loading = (LinearLayout)rView.findViewById(R.id.ll_loading);
		message_list_more_progressbar = (ProgressBar)rView.findViewById(R.id.message_list_more_progressbar);
		message_list_more_tv = (TextView)rView.findViewById(R.id.message_list_more_tv);
		swipe_refresh = (SwipeRefreshLayout)rView.findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(onRefreshListener);
		swipe_refresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		lv_group = (ListView)rView.findViewById(R.id.lv_group);
		lv_group.setVisibility(View.INVISIBLE);
		lv_group.setOnScrollListener(onScrollListener);
		fragment_group_head = LayoutInflater.from(activity)
				.inflate(R.layout.fragment_group_head, null);
		tv_groupcount = (TextView)rView.findViewById(R.id.tv_groupcount);
		tv_creatgroup =(TextView) fragment_group_head.findViewById(R.id.tv_creatgroup);
		tv_creatgroup.setOnClickListener(this);
		tv_creatgroupicon = (ImageView)rView.findViewById(R.id.tv_creatgroupicon);
	
		// Added before setAdapter, so the header sits at list position 0 above the adapter rows.
		lv_group.addHeaderView(fragment_group_head);
		
		
		message_foot_more = LayoutInflater.from(activity)
				.inflate(R.layout.message_foot_more, null);
		// The footer is attached but invisible; only PullLoadDataAsync shows it while it waits.
		message_foot_more.setVisibility(View.INVISIBLE);
		lv_group.addFooterView(message_foot_more);
		groupAdapter = new GroupAdapter(groupItemDataList);
		lv_group.setAdapter(groupAdapter);
		
		// Starts the first full load as soon as the views are wired.
		new LoadGroupDataAsync().execute();
		
		System.out.println("initview==============");
	}
	
	/** 填充示例群数据 */
	public void initList() {
		
		// Each call appends 20 items without clearing; a full load clears the list first.
		for(int i =0;i<20;i++){
			GroupItemResponse groupItemResponse = new GroupItemResponse();
			groupItemResponse.imgUrl = R.drawable.loading_thumb;
			groupItemResponse.title="疯狂派对交友聚会群";
			groupItemResponse.address="深圳中心村 0.46km";
			groupItemResponse.introduction="本群是深圳福田交友聚会群，群里不定期组织活动。。。";
			groupItemDataList.add(groupItemResponse);
		}
		
	}

	/**
	 * A refresh while a load is running just stops the spinner; otherwise the full load starts 300
	 * ms later through a Handler on the UI thread.
	 */
	SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			if(!isLoading){
				isLoading = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						new LoadGroupDataAsync().execute();
					}
				}, 300);
			} else {
				swipe_refresh.setRefreshing(false);
			}
		}
		
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the header and footers, so this fires when the last list child,
			// usually the footer, is visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				boolean canLoadMore = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& !isLoading;
				// The cap of 10 means 9 pulls after a full load: 20 + 9 × 20 = 200 items at most.
				if (canLoadMore && currPage < 10 ) {
					currPage += 1;
					isLoading = true;
					if (lv_group.getFooterViewsCount() == 0)
						lv_group.addFooterView(ll_loading, null, false); // 加更多
					new PullLoadDataAsync().execute();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			
		}
	};
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_creatgroup:
			intent = new Intent(getActivity(), GroupCreatActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.iv_search:
			// Opens search results only when the trimmed text is non-empty.
			if(!TextUtils.isEmpty(et_search.getText().toString().trim())){
				intent = new Intent(getActivity(),GroupSearchResult.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			
			break;

		default:
			break;
		}
	}
	public class GroupAdapter extends BaseAdapter {
		private ArrayList<GroupItemResponse> list;
		
		private GroupAdapter(ArrayList<GroupItemResponse> list){
			this.list = list;
		}

		@Override
		public int getCount() {
			// Reads the fragment's list directly, the same list that initList fills and the tasks
			// clear.
			return groupItemDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupItemDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = (LayoutInflater.from(activity)).inflate(
						R.layout.group_list_item, null);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_introduct = (TextView) convertView.findViewById(R.id.tv_introduct);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			GroupItemResponse groupItemResponse = groupItemDataList.get(position);
			// imgUrl holds a drawable resource id, set in initList, not a web address.
			holder.iv_pic.setImageResource(groupItemResponse.imgUrl);
			holder.tv_title.setText(groupItemResponse.title);
			holder.tv_address.setText(groupItemResponse.address);
			holder.tv_introduct.setText(groupItemResponse.introduction);
			return convertView;
		}
		
		public class ViewHolder  {
			public ImageView iv_pic;
			public TextView tv_title;
			public TextView tv_address;
			public TextView tv_introduct;
		}
	}
	
	/** 加载数据  异步任务 */
	public class LoadGroupDataAsync extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ll_loading.setVisibility(View.VISIBLE);
			rl_search.setVisibility(View.INVISIBLE);
			lv_group.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 3 seconds off the UI thread; if interrupted, it prints the trace and goes
				// on to onPostExecute.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoading = false;
			rl_search.setVisibility(View.VISIBLE);
			lv_group.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.GONE);
			// Stops the pull-to-refresh spinner that onRefresh left running.
			swipe_refresh.setRefreshing(false);
			if (lv_group.getFooterViewsCount() != 0)
				lv_group.removeFooterView(ll_loading);
			// Clearing and resetting the page restart paging, so a refresh always ends with
			// exactly 20 items.
			groupItemDataList.clear();
			currPage = 1;
			initList();
			groupAdapter.notifyDataSetChanged();
			
		};
		
	}
	public class PullLoadDataAsync extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the footer so the wait is visible at the bottom of the list.
			message_foot_more.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clears isLoading so the next scroll to the bottom can pull another page.
			isLoading = false;
			rl_search.setVisibility(View.VISIBLE);
			lv_group.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.GONE);
			message_foot_more.setVisibility(View.INVISIBLE);
			if (lv_group.getFooterViewsCount() != 0)
				lv_group.removeFooterView(ll_loading);
			// Appends to the current items without clearing, so each pull grows the list by 20.
			initList();
			groupAdapter.notifyDataSetChanged();
			
		};
		
	}
}
