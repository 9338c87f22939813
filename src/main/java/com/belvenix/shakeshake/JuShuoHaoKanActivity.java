/*
 * Shows a paged list of program items with an image and title each. Tapping an item opens
 * WebViewActivity with that item's link_content. Page 1 loads in onCreate. Each later page loads
 * when the list is scrolled to its end while idle, guarded by isLoading and by curPage staying
 * below info.num. GetGoldenProgramInfoTask appends successful pages to goldenprogramDatas. When a
 * page fails, the task restores the previous response and page number so the same page can be
 * requested again.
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

public class JuShuoHaoKanActivity extends SwipeBackActivity implements View.OnClickListener{

	private static final String tag = JuShuoHaoKanActivity.class.getSimpleName();
	Button buttonleft;
	TextView textViewtitle;
	ListView listViewGoldenProgram;
	GoldenProgramListviewAdapter programListviewAdapter;
	/**
	 * Rows shown by the adapter, in the order the pages arrived.
	 */
	List<CompereData> goldenprogramDatas;
	GoldenProgramResponse goldenProgramResponse;
	private AsyncImageLoader asyImg;
	View loadingView;
	/**
	 * 1-based page number sent to the server and compared with info.num.
	 */
	int curPage;
	boolean isLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldenprogram);
		initView();
		new GetGoldenProgramInfoTask().execute();
	}

	public void initView(){
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		goldenprogramDatas = new ArrayList<CompereData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_jushuohaokan);

		// The footer shows that more items are loading. It is removed after the last page or an
		// empty page.
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		programListviewAdapter = new GoldenProgramListviewAdapter();
		listViewGoldenProgram = (ListView) findViewById(R.id.listViewGoldenProgram);
		listViewGoldenProgram.addFooterView(loadingView, null, false);
		listViewGoldenProgram.setAdapter(programListviewAdapter);
		listViewGoldenProgram.setOnItemClickListener(onItemClickListener);
		listViewGoldenProgram.setOnScrollListener(onScrollListener);

	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(JuShuoHaoKanActivity.this,WebViewActivity.class);
			// position indexes the data directly. This works because the list has no header and
			// the footer is not selectable.
			intent.putExtra("url", goldenprogramDatas.get(position).link_content);
			intent.putExtra("title", "\u97a0\u8bf4\u597d\u770b\u7b80\u4ecb");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// getCount includes the footer, so the last row index equals count minus 1 only when
			// the footer is visible at the end of the list.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading
					&& goldenProgramResponse != null
					&& goldenProgramResponse.info != null
					&& curPage < goldenProgramResponse.info.num) {
				curPage++;
				isLoading = true;
				// The footer is restored if an earlier last or empty page removed it.
				if (listViewGoldenProgram.getFooterViewsCount() == 0) {
					listViewGoldenProgram.addFooterView(loadingView, null, false);
				}
				new GetGoldenProgramInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	};

	private class GetGoldenProgramInfoTask extends AsyncTask<Object, Void, Void> {

		/**
		 * The response in place before this request. It is put back if this request does not come
		 * back "ok".
		 */
		private GoldenProgramResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Saved before being replaced with a new object for this request.
			previousResponse = goldenProgramResponse;
			goldenProgramResponse = new GoldenProgramResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://shake.portal.example/plugin.php?id=cutv_shake:api_get_jushuohaokan";
			// The request carries the flag from ProfileUtil, the page, and the current time in
			// milliseconds.
			String postData = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(JuShuoHaoKanActivity.this) + "&page=" + curPage + "&time_str=" + Long.toString(System.currentTimeMillis());
			String response = WAPIUtil.postParam(url, postData);
			// The fields of goldenProgramResponse are read afterwards, so this call is relied on
			// to fill them.
			WAPIUtil.convertSingleObject(goldenProgramResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so the next scroll can start a request whatever the result.
			isLoading = false;
			if (goldenProgramResponse != null
					&& "ok".equals(goldenProgramResponse.status)) {


				if (goldenProgramResponse.data != null
						&& goldenProgramResponse.data.length > 0) {
					// The page just loaded is the last one, so the footer goes away.
					if (curPage >= goldenProgramResponse.info.num) {
						listViewGoldenProgram.removeFooterView(loadingView);
					}
					// New rows are appended to the existing pages.
					goldenprogramDatas.addAll(Arrays.asList(goldenProgramResponse.data));
					programListviewAdapter.notifyDataSetChanged();
				} else {
					listViewGoldenProgram.removeFooterView(loadingView);
				}
			} else if (goldenProgramResponse != null
					&& "no".equals(goldenProgramResponse.status)) {
				CommonUtil.makeToast(JuShuoHaoKanActivity.this, goldenProgramResponse.message);
			}
			// Example: a scroll moves curPage from 2 to 3 and page 3 fails. The page-2 response is
			// restored and curPage drops back to 2. On the first load previousResponse is null, so
			// curPage stays at 1.
			if (!"ok".equals(goldenProgramResponse.status) && previousResponse != null) {
				// A later page that did not load keeps the earlier info and can be requested again.
				goldenProgramResponse = previousResponse;
				curPage--;
			}
		}
	}

//  节目列表适配器
	public class GoldenProgramListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 when the list is null.
			return (goldenprogramDatas == null ? 0 : goldenprogramDatas.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its holder from the tag, inflating only when no view is
			// passed in.
			GoldenProgramListviewAdapter.ViewHolder vh;
			if (convertView == null) {
				vh = new GoldenProgramListviewAdapter.ViewHolder();
				convertView = LayoutInflater.from(JuShuoHaoKanActivity.this).inflate(
						R.layout.tvnews_list_item, null);
				vh.imageViewPic = (ImageView) convertView
						.findViewById(R.id.imageViewPic);
				vh.textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				convertView.setTag(vh);
			} else {
				vh = (GoldenProgramListviewAdapter.ViewHolder) convertView.getTag();
			}
			// Loads the image asynchronously into the reused row's ImageView.
			asyImg.LoadImage(goldenprogramDatas.get(position).img,
					vh.imageViewPic);
			vh.textViewTitle.setText(goldenprogramDatas.get(position).title);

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
		// Session tracking for two analytics libraries, paired with the calls in onPause.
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
		// Releases the shared toast used by CommonUtil.makeToast.
		CommonUtil.freeToast();
	}
}
