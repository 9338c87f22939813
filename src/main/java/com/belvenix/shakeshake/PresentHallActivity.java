/*
 * Shows a paged list of gifts loaded from a server, with a footer view that acts as the "load
 * more" indicator. onCreate loads page 1; the scroll listener asks for the next page when the list
 * comes to rest on its last row. It decides using curPage, isLoading and the page count info.num
 * from the last response. Each GetPresentInfoTask appends its data to presentHallList and notifies
 * the adapter. On a reply that is not "ok", the task restores the previous response and steps
 * curPage back so the same page can be requested again. Tapping a row or its button opens
 * WebViewActivity with the gift's link.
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
import com.belvenix.response.PresentHallData;
import com.belvenix.response.PresentHallResponse;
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
 * 礼品大厅
 */
public class PresentHallActivity extends SwipeBackActivity implements View.OnClickListener{
	private static final String tag = "PresentHallActivity";
	Button buttonleft;
	ListView listViewPresentHall;
	private AsyncImageLoader asyImg;
	List<PresentHallData> presentHallList;
	PresentHallResponse presentHallResponse;
	PresentListviewAdapter presentListviewAdapter;
	View loadingView;
	TextView textViewtitle;
	/**
	 * 1-based number of the page last requested; a failed fetch steps it back.
	 */
	int curPage;
	/**
	 * True from the moment a scroll-triggered fetch starts until its onPostExecute runs, so
	 * repeated scroll stops do not start a second request.
	 */
	boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presenthall);
		initView();
		new GetPresentInfoTask().execute();
	}

	public void initView() {
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		presentHallList = new ArrayList<PresentHallData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
		// The title text depends on the CommonUtil.bHNJSYaoYaoKan flag.
		if(CommonUtil.bHNJSYaoYaoKan){
			textViewtitle.setText(R.string.title_activity_presenthall_v1);
		}else{
			textViewtitle.setText(R.string.title_activity_presenthall);
		}
		
		// The footer is added as non-selectable; it is removed once the last page arrives and
		// re-added before a later fetch if needed.
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		presentListviewAdapter = new PresentListviewAdapter();
		listViewPresentHall = (ListView) findViewById(R.id.listViewCompere);
		listViewPresentHall.addFooterView(loadingView, null, false);
		listViewPresentHall.setAdapter(presentListviewAdapter);

		listViewPresentHall.setOnItemClickListener(onItemClickListener);
		listViewPresentHall.setOnScrollListener(onScrollListener);
	}
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.buttonleft) {
			finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
		/** 统计使用时长 **/
			@Override
		protected void onResume() {
			super.onResume();
			// Both statistics services are told of each resume and pause so they can measure time
			// spent on this screen.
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

	private class GetPresentInfoTask extends AsyncTask<Object, Void, Void> {
	/**
	 * The response in effect before this run, kept so a failed page can be rolled back.
	 */
	private PresentHallResponse previousResponse;

	protected void onPreExecute() {
		super.onPreExecute();
		previousResponse = presentHallResponse;
		// A new empty response is swapped in before the request, so during a fetch the field no
		// longer holds the last page's info.
		presentHallResponse = new PresentHallResponse();
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Sends the page number, the profile's flag and the current time in milliseconds.
		String param = "&source=yaoyiyao" + "&cflag=" + ProfileUtil.get_Flag(PresentHallActivity.this)
				+ "&page=" + curPage + "&time_str=" + Long.toString(System.currentTimeMillis());
		String result = WAPIUtil.postParam("http://yao.shakeapp.example/plugin.php?id=cutv_shake:api_get_giftshow", param);
		WAPIUtil.convertSingleObject(presentHallResponse, result);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		isLoading = false;
		if (presentHallResponse != null && "ok".equals(presentHallResponse.status)) {
			if (presentHallResponse.data != null && presentHallResponse.data.length > 0) {
				// For example, with info.num 3 and curPage 3 the footer is dropped and no more
				// pages load; an empty data array drops it too.
				if (curPage >= presentHallResponse.info.num) {// 当前页大于等于服务器最大页，更新footview，不要滚动加载了
					listViewPresentHall.removeFooterView(loadingView);
				}
				presentHallList.addAll(Arrays.asList(presentHallResponse.data));
				presentListviewAdapter.notifyDataSetChanged();
			} else {
				listViewPresentHall.removeFooterView(loadingView);
			}
		} else if (presentHallResponse != null && "no".equals(presentHallResponse.status)) {
			CommonUtil.makeToast(PresentHallActivity.this, presentHallResponse.message);
		}
		// For example, if page 3 fails after page 2 succeeded, page 2's response comes back and
		// curPage returns to 2, so the next scroll to the end asks for 3 again. On page 1
		// previousResponse is null and nothing is rolled back.
		if (previousResponse != null && !"ok".equals(presentHallResponse.status)) {
			presentHallResponse = previousResponse;
			curPage--;
		}
	}
}

	public class PresentListviewAdapter extends BaseAdapter {

		public PresentListviewAdapter() {

		}

		public int getCount() {
			return presentHallList == null ? 0 : presentHallList.size();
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
			// Row views are recycled through the ViewHolder tag; the image, text and button are
			// rebound on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PresentHallActivity.this).inflate(R.layout.compere_list_item, null);
				holder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.buttonexchange = (Button) convertView.findViewById(R.id.buttonexchange);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			asyImg.LoadImage(presentHallList.get(position).img, holder.imageViewpic);
			holder.textViewName.setText(presentHallList.get(position).title);
			// The button's id is set to the row position so the shared onClickListener can read it
			// back as the list index.
			holder.buttonexchange.setId(position);
			holder.buttonexchange.setOnClickListener(onClickListener);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public Button buttonexchange;

			public ViewHolder() {

			}
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row tap passes the link, title and image, with the title also used as the
			// description.
			Intent intent = new Intent(PresentHallActivity.this, WebViewActivity.class);
			intent.putExtra("url", presentHallList.get(position).link_content);
			intent.putExtra("title", presentHallList.get(position).title);
			intent.putExtra("imgUrl", presentHallList.get(position).img);
			intent.putExtra("description", presentHallList.get(position).title);
			
			startActivity(intent);
			PresentHallActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}

	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// view.getCount() includes the footer, so while the footer is shown it is the last row
			// that must be visible.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) // 是否到最后
					&& scrollState == SCROLL_STATE_IDLE) {
				if (isLoading) {// 如果正在加载数据
					return;
				}
				// Needs info from an earlier reply; curPage is raised before the task runs so
				// doInBackground requests the next page.
				if (presentHallResponse != null && presentHallResponse.info != null
						&& curPage < presentHallResponse.info.num) {// 不超过服务器最大页
					curPage++;
					isLoading = true;
					// Re-adds the footer if an earlier empty page removed it.
					if (listViewPresentHall.getFooterViewsCount() == 0) {
						listViewPresentHall.addFooterView(loadingView, null, false);
					}

					new GetPresentInfoTask().execute();
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(PresentHallActivity.this, WebViewActivity.class);
			// The position comes from the id that getView gave the button; the page title is
			// fixed, unlike a row tap.
			int position = v.getId();
			intent.putExtra("url", presentHallList.get(position).link_content);
			intent.putExtra("title", "礼品简介");
			startActivity(intent);
			PresentHallActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
}
