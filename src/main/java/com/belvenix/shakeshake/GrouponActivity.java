/*
 * Shows a paged list of goods fetched from a server for the store chosen by the "type" intent
 * extra, which defaults to 2. Each row shows an image, a name, two prices and a sold count, and
 * tapping a row opens GrouponDetailActivity for that item's group id. Paging works through a
 * single AsyncTask class: it posts curPage, fills a fresh response off the UI thread, and appends
 * the results to the adapter's list. Scrolling to the end while idle requests the next page, as
 * long as isLoading is false and curPage is below info.num. The right-hand button opens
 * GrouponMyActivity with the same type, and it is shown only when the stored login state is zero
 * or more, checked at setup and on every resume.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.GrouponListData;
import com.belvenix.response.GrouponListResponse;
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
 * 团购相关功能界面
 * 
 */
public class GrouponActivity extends SwipeBackActivity implements OnClickListener{
	private final static String tag = "GrouponActivity";

	
	Button buttonleft;
	TextView textViewtitle;
	Button buttonright;
	private AsyncImageLoader asyImg;
	List<GrouponListData> grouponListDatas;
	GrouponListviewAdapter grouponListviewAdapter;
	ListView listViewGroupon;
	GrouponListResponse grouponListResponse;
	/**
	 * 1-based page to request; it goes up before a scroll-triggered request and comes back down if
	 * that request fails.
	 */
	int curPage;
	View loadingView;
	/**
	 * True while a scroll-triggered request is running, so only one runs at a time.
	 */
	boolean isLoading;
	/**
	 * One value drives the title, the store_id request parameter, and the extra passed to both the
	 * detail screen and the "my" screen.
	 */
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupon);
		initView();
		new GetGrouponInfoTask().execute();
	}
	
	public void initView()
	{
		type = getIntent().getIntExtra("type", 2);
		curPage = 1;
		isLoading = false;
		
		asyImg = new AsyncImageLoader();
		
		grouponListDatas = new ArrayList<GrouponListData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(R.drawable.myugc_btn);
		buttonright.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		// Only 2 and 4 pick a title; any other type leaves the title text from the layout as it
		// is.
		if(type==2)
		{
			textViewtitle.setText(R.string.title_activity_groupon);
		}
		else if(type == 4)
		{
			textViewtitle.setText(R.string.title_activity_groupon_first);
		}
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		
		grouponListviewAdapter = new GrouponListviewAdapter();
		listViewGroupon = (ListView) findViewById(R.id.listViewGroupon);
		// The footer is added before setAdapter, and being unselectable it never reaches
		// onItemClickListener.
		listViewGroupon.addFooterView(loadingView, null, false);
		listViewGroupon.setAdapter(grouponListviewAdapter);
		listViewGroupon.setOnItemClickListener(onItemClickListener);
		listViewGroupon.setOnScrollListener(onScrollListener);
 
		// A login state of zero or more counts as logged in and shows the right-hand button; below
		// zero hides it.
		if (ProfileUtil.get_LoginState(GrouponActivity.this) >= 0) {// 显示按钮
			buttonright.setVisibility(View.VISIBLE);
		} else {
			buttonright.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			break;
		case R.id.buttonright:
			Intent intent=new Intent(GrouponActivity.this,GrouponMyActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	OnItemClickListener onItemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(GrouponActivity.this, GrouponDetailActivity.class);
			intent.putExtra("type", type);
			// position maps straight onto grouponListDatas because the footer sits after every row
			// and cannot be clicked.
			intent.putExtra("groupid", grouponListDatas.get(position).group_id);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	OnScrollListener onScrollListener=new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// While the footer is attached it is the last position, so this fires when it scrolls
			// into view and the list comes to rest.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState==SCROLL_STATE_IDLE) {
				if(!isLoading){
					// For example, with info.num of 5 and curPage 2, page 3 is requested; at
					// curPage 5 no request is made.
					if(grouponListResponse!=null && grouponListResponse.info != null && curPage < grouponListResponse.info.num){
						curPage++;
						isLoading=true;
						// An empty page can remove the footer while pages remain, so it is
						// attached again before the next load.
						if (listViewGroupon.getFooterViewsCount() == 0) {
							listViewGroupon.addFooterView(loadingView, null, false);
						}
						new GetGrouponInfoTask().execute();
					}	
						
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	private class GetGrouponInfoTask extends
			AsyncTask<Object, Void, Void> {

		// The response that was current before this request, kept so a failed page can be retried.
		private GrouponListResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = grouponListResponse;
			// The previous response stays in the task until onPostExecute decides whether to
			// restore it.
			grouponListResponse = new GrouponListResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String posturl = "http://shake.example/groupbuy/plugin.php?app=cutv_groupbuy";
			// For type 4 on page 2 this gives "&store_id=4&action=goodslist&page=2".
			String param = "&store_id="+type+"&action=goodslist&page=" + curPage;
			String json = WAPIUtil.postParam(posturl, param);
			// The parsed reply is copied into the response object created in onPreExecute.
			WAPIUtil.convertSingleObject(grouponListResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reset before checking the result, so a failure does not block later scrolls.
			isLoading=false;
			if (grouponListResponse!=null&&"ok".equals(grouponListResponse.status)) {
				if (grouponListResponse.data != null&&grouponListResponse.data.length>0) {
                 	//判断是否还有数据
					if(curPage>=grouponListResponse.info.num){
						// Reaching the last page, for example curPage 5 with num 5, drops the
						// loading footer because no further request will be made.
						listViewGroupon.removeFooterView(loadingView);
					}
					grouponListDatas.addAll(Arrays.asList(grouponListResponse.data));
					grouponListviewAdapter.notifyDataSetChanged();
					
				}else{
					// An "ok" reply with no goods also removes the footer.
					listViewGroupon.removeFooterView(loadingView);
				}
			} else {
				//没有获取到数据
				if((grouponListResponse!=null)&&("no".equals(grouponListResponse.status))){
					// The server's message is shown only when status is "no"; other failures show
					// nothing.
					CommonUtil.makeToast(GrouponActivity.this, grouponListResponse.message);
				}
				// Keep the page count and step back a page so scrolling can request it again.
				if (previousResponse != null) {
					// The fetch from onCreate has no previous response, so a failed first load
					// leaves curPage at 1.
					grouponListResponse = previousResponse;
					curPage--;
				}
			}
		}
	}

	public class GrouponListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the data rows; the footer is handled by ListView itself.
			return grouponListDatas == null ? 0 : grouponListDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the goods entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated only when no recycled view is given, and their child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GrouponActivity.this).inflate(
						R.layout.groupon_listitem, null);
				holder.imageViewPic = (ImageView) convertView
						.findViewById(R.id.imageViewPic);
				holder.textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				holder.textViewSpec = (TextView) convertView
						.findViewById(R.id.textViewSpec);
				holder.textViewPrice = (TextView) convertView
						.findViewById(R.id.textViewPrice);
				holder.textViewSale = (TextView) convertView
						.findViewById(R.id.textViewSale);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			asyImg.LoadImage(grouponListDatas.get(position).default_image,
					holder.imageViewPic);
			holder.textViewTitle.setText(grouponListDatas.get(position).goods_name);
			// The group price goes into the spec view, while the regular price below it is drawn
			// struck through.
			holder.textViewSpec.setText(grouponListDatas.get(position).group_price);
			holder.textViewPrice.setText(grouponListDatas.get(position).price);
			// The strike-through flag is OR'ed in, so applying it again to a recycled row changes
			// nothing.
			holder.textViewPrice.setPaintFlags(holder.textViewPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The sold count is shown after the "已售" prefix.
			holder.textViewSale.setText("已售"+grouponListDatas.get(position).ordercount);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewTitle;
			public TextView textViewSpec;
			public TextView textViewPrice;
			public TextView textViewSale;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on each resume, so a login or logout made on another screen shows up on
		// return.
		if (ProfileUtil.get_LoginState(GrouponActivity.this) >= 0) {// 显示按钮
			buttonright.setVisibility(View.VISIBLE);
		} else {
			buttonright.setVisibility(View.GONE);
		}
		// Both StatService classes get matching resume and pause calls.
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
		// Releases the toast kept by CommonUtil when the screen is destroyed.
		CommonUtil.freeToast();
	}
	
	
}
