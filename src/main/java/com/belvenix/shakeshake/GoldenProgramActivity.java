/*
 * Shows a paged list of entries fetched from a server, each with an image and a title, and opens a
 * web page when an entry is tapped. onCreate builds the views and starts the first fetch. Each
 * fetch is an AsyncTask that posts the current page number and fills a fresh response object on a
 * background thread. Back on the UI thread it appends the entries to the shared list and refreshes
 * the adapter. Scrolling to the end while idle advances curPage and starts the next fetch.
 * isLoading keeps this to one request at a time, and the response's info.num serves as the page
 * count.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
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
import com.belvenix.response.CompereData;
import com.belvenix.response.GoldenProgramResponse;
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
 * 黄金剧场相关功能界面
 * 
 */
public class GoldenProgramActivity extends SwipeBackActivity implements OnClickListener{
	private final static String tag = "GoldenProgramActivity";

	
	Button buttonleft;
	TextView textViewtitle;
	
	private AsyncImageLoader asyImg;
	List<CompereData> goldenprogramDatas;
	GoldenProgramListviewAdapter programListviewAdapter;
	ListView listViewGoldenProgram;
	GoldenProgramResponse goldenProgramResponse;
	/**
	 * 1-based number of the page to request; it is incremented before a scroll-triggered request
	 * and stepped back if that request fails.
	 */
	int curPage;
	
	View loadingView;
	/**
	 * True from a scroll-triggered request until its onPostExecute, so reaching the end again in
	 * the meantime starts nothing.
	 */
	boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldenprogram);
		initView();
		new GetGoldenProgramInfoTask().execute();
	}
	
	public void initView()
	{
		curPage = 1;
		isLoading = false;
		
		asyImg = new AsyncImageLoader();
		
		goldenprogramDatas = new ArrayList<CompereData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_goldenprogram);
		
		// Footer row that shows loading; it is removed once the last page or an empty page
		// arrives.
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		
		programListviewAdapter = new GoldenProgramListviewAdapter();
		listViewGoldenProgram = (ListView) findViewById(R.id.listViewGoldenProgram);
		// The footer is added before setAdapter, which older Android versions require. Passing
		// false for isSelectable keeps taps on it from reaching the item listener.
		listViewGoldenProgram.addFooterView(loadingView, null, false);
		listViewGoldenProgram.setAdapter(programListviewAdapter);
		listViewGoldenProgram.setOnItemClickListener(onItemClickListener);
		listViewGoldenProgram.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	OnItemClickListener onItemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(GoldenProgramActivity.this,WebViewActivity.class);
			// position indexes goldenprogramDatas directly, which works because the only footer
			// comes after all the rows and cannot be clicked.
			intent.putExtra("url", goldenprogramDatas.get(position).link_content);
			intent.putExtra("title", "黄金剧场简介");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);	
		}
	};
	
	OnScrollListener onScrollListener=new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer while it is attached, so this is true once the footer,
			// or the last row if the footer is gone, is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState==SCROLL_STATE_IDLE) {
				if (!isLoading) {
					// With info.num of 3, pages 2 and 3 are requested in turn, and at curPage 3
					// nothing more is fetched.
					if (goldenProgramResponse != null && goldenProgramResponse.info != null
							&& curPage < goldenProgramResponse.info.num) {
						curPage++;
						isLoading = true;
						// An earlier empty page may have removed the footer, so it is put back
						// before loading again.
						if (listViewGoldenProgram.getFooterViewsCount() == 0) {
							listViewGoldenProgram.addFooterView(loadingView, null, false);
						}
						new GetGoldenProgramInfoTask().execute();
					}

				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	private class GetGoldenProgramInfoTask extends
			AsyncTask<Object, Void, Void> {

		private GoldenProgramResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last good response is kept aside and a blank one is filled in, so a failed
			// request can put the old one back.
			previousResponse = goldenProgramResponse;
			goldenProgramResponse = new GoldenProgramResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String posturl = "http://shake.example/plugin.php?id=cutv_shake:api_get_juchang";
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(GoldenProgramActivity.this)
					+ "&page=" + curPage
					+ "&time_str="+Long.toString(System.currentTimeMillis());
			String json = WAPIUtil.postParam(posturl, param);
			// Parsed fields are written into goldenProgramResponse in place rather than returned.
			WAPIUtil.convertSingleObject(goldenProgramResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so that any outcome lets the next scroll start a request.
			isLoading = false;
			if (goldenProgramResponse != null && "ok".equals(goldenProgramResponse.status)) {
				// 表示是否成功获取数据
				if (goldenProgramResponse.data != null
						&& goldenProgramResponse.data.length > 0) {
					// 判断是否还有数据
					if (curPage >= goldenProgramResponse.info.num) {
						// This page is the last one, for example curPage 3 with num 3, so the
						// loading footer is dropped.
						listViewGoldenProgram.removeFooterView(loadingView);
					}
					goldenprogramDatas.addAll(Arrays.asList(goldenProgramResponse.data));
					programListviewAdapter.notifyDataSetChanged();
				} else {
					// A successful reply with no entries also ends the loading footer.
					listViewGoldenProgram.removeFooterView(loadingView);
				}
			} else {
				// 没有获取到数据
				if ((goldenProgramResponse != null)
						&& "no".equals(goldenProgramResponse.status)) {
					CommonUtil.makeToast(GoldenProgramActivity.this,
							goldenProgramResponse.message);
				}
				// previousResponse is null only for the fetch started in onCreate, so a failed
				// first load restores neither the response nor the page.
				if (previousResponse != null) {
					goldenProgramResponse = previousResponse;
					curPage--;
				}
			}
		}
	}

	public class GoldenProgramListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the data rows, not the footer.
			return goldenprogramDatas == null ? 0 : goldenprogramDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; callers read goldenprogramDatas instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when there is no recycled view, and its child views are
			// cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GoldenProgramActivity.this)
						.inflate(R.layout.tvnews_list_item, null);
				holder.imageViewPic = (ImageView) convertView
						.findViewById(R.id.imageViewPic);
				holder.textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Images load through asyImg on every bind, including binds of recycled rows.
			asyImg.LoadImage(goldenprogramDatas.get(position).img,
					holder.imageViewPic);
			holder.textViewTitle.setText(goldenprogramDatas.get(position).title);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewTitle;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both StatService classes are told about resume and pause in pairs.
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
		// Releases the toast kept by CommonUtil.
		CommonUtil.freeToast();
	}
	
	
}
