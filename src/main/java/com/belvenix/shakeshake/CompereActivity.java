/*
 * Shows a grid of square compere pictures loaded page by page from a web API, and opens a detail
 * screen for the tapped one. GetCompereInfoTask fetches page curPage into compereInfoResponse and
 * appends its items to compereList, which the adapter reads. The scroll listener starts the next
 * page once the grid comes to rest at its end. isLoading, hasMoreData and curPage are shared
 * between the listener and the task. The listener sets isLoading and advances the page; the task
 * clears isLoading, rolls the page back on failure and stops paging when a page comes back empty.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.mywidgets.CardsAnimationAdapter;
import com.belvenix.mywidgets.GridViewWithHeaderAndFooter;
import com.belvenix.response.CompereData_V1;
import com.belvenix.response.CompereInfoResponse_V1;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CompereActivity extends SwipeBackActivity implements View.OnClickListener{
	
	private static final String tag = "CompereActivity";
	Button buttonleft;
	TextView textViewtitle;
	private Activity activity;
	// 当前页码
	int curPage;
	// 是否正在加载
	boolean isLoading;
	// 是否还有更多的数据
	private boolean hasMoreData = true;
	CompereListviewAdapter compereListviewAdapter;
	CompereInfoResponse_V1 compereInfoResponse;
	List<CompereData_V1> compereList;
	View loadingView;
	GridViewWithHeaderAndFooter gridViewCompere;
	
	/**
	 * Positions map straight into compereList, so the grid items and the list must stay in the
	 * same order.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(activity, CompereDetailActivity.class);
			intent.putExtra("compere", compereList.get(position));
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling stops with the last item visible, no load running, a
			// response object already created and more pages expected.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading && compereInfoResponse != null
					&& hasMoreData) {
				curPage++;
				isLoading = true;
				// Adds the loading footer only when the grid has none, so repeated loads never
				// stack a second one.
				if (gridViewCompere.getFooterViewCount() == 0) {
					gridViewCompere.addFooterView(loadingView,null,false);
				}
				new GetCompereInfoTask().execute();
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
		setContentView(R.layout.fragment_compere);
		activity = this;
		initView();
		// Loads page 1 right after initView has set curPage to 1 and attached the adapter.
		new GetCompereInfoTask().execute();
	}
	
	public void initView(){
		curPage = 1;
		isLoading = false;
		compereList = new ArrayList<CompereData_V1>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_compere);
		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.message_foot_more, null);
		compereListviewAdapter = new CompereListviewAdapter(compereList, activity,R.layout.listitem_feed);
		gridViewCompere = (GridViewWithHeaderAndFooter) findViewById(R.id.gridViewCompere);
		// The loading footer is shown from the start, while page 1 is fetched.
		gridViewCompere.addFooterView(loadingView, null,
				false);
		// The animation adapter wraps the real adapter and is given the grid before it becomes the
		// grid's adapter.
		AnimationAdapter animCardArrayAdapter = new CardsAnimationAdapter(compereListviewAdapter);
		animCardArrayAdapter.setAbsListView(gridViewCompere);
		gridViewCompere.setAdapter(animCardArrayAdapter);
		gridViewCompere.setOnItemClickListener(onItemClickListener);
		gridViewCompere.setOnScrollListener(onScrollListener);
	}
	

	public class CompereListviewAdapter extends MySuperBaseAdapter<CompereData_V1> {

		public CompereListviewAdapter(List list, Context context, int item_layout_id) {
			super(list, context, item_layout_id);
		}

		@Override
		public void convert(ViewHolder holder, CompereData_V1 t) {
			int position = holder.getPosition();
			// Reads from compereList at the holder's position rather than from the passed item.
			holder.setImageUrl(R.id.imageViewpic, compereList.get(position).photo);
			ImageView imageViewpic = (ImageView) holder.getView(R.id.imageViewpic);
			// Two equal square cells across the screen minus 30 dp: on a 1080-pixel screen where
			// 30 dp is 90 pixels, each side is (1080 - 90) / 2 = 495.
			int width = (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 30))/2;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
			imageViewpic.setLayoutParams(layoutParams);
			holder.setText(R.id.textViewName, compereList.get(position).name);
			
		}
	}
	
	/*** 异步任务 */
	private class GetCompereInfoTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new response object per request, so onPostExecute reads only this page's result.
			compereInfoResponse = new CompereInfoResponse_V1();
		}

		protected Void doInBackground(Object... params) {
			
			// Fetches and parses off the UI thread; for later pages, curPage was already advanced
			// by the scroll listener.
			String httpUrl = "http://api.tv.example:8080/v1/compere.php?id=14187&page="+curPage;
			String scontent = WAPIUtil.http_get_content(httpUrl);
			WAPIUtil.convertSingleObject(compereInfoResponse, scontent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			if (compereInfoResponse != null && "ok".equals(compereInfoResponse.status)) {
				// A successful but empty page ends paging: the footer is removed, and hasMoreData
				// blocks further loads.
				if (compereInfoResponse.data != null && compereInfoResponse.data.length > 0) {
					compereList.addAll(Arrays.asList(compereInfoResponse.data));
					compereListviewAdapter.notifyDataSetChanged();
				} else {
					gridViewCompere.removeFooterView(loadingView);
					hasMoreData = false;
				}
			} else {
				// On failure the page number goes back, so the next scroll at the end retries the
				// same page; page 1 is never lowered.
				if (curPage > 1) {
					curPage--;
				}
				// Only a "no" status gets a toast; a failed request stays silent.
				if (compereInfoResponse != null && "no".equals(compereInfoResponse.status)) {
					CommonUtil.makeToast(activity,"没有数据哦~");
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Both statistics services are told of each resume and pause.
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
	
	/****************************** 滚动页面 **************************************/
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the whole list and uses the tapped view's id as the starting index into it.
			Intent intent = new Intent(activity,WebViewPagerActivity.class);
			intent.putExtra("strURL", (Serializable) compereList);
			intent.putExtra("index", v.getId());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			
		}
	};

	
}
