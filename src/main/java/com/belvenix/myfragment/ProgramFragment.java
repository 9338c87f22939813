/*
 * Shows a paged list of program entries loaded from a web API, and opens an entry's linked page in
 * WebViewActivity when its row or its button is tapped. onCreateView builds the views and starts
 * the first GetProgramInfoTask. The scroll listener asks for the next page once the list rests on
 * its last row and the response's info reports more pages. Each task fills a fresh response on a
 * worker thread, then appends the rows and refreshes the adapter. A failed later page lowers
 * curPage again, so the next idle scroll asks for it once more.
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

public class ProgramFragment extends Fragment implements View.OnClickListener {
	private static final String tag = ProgramFragment.class.getSimpleName();
	Activity activity = null;
	Button buttonleft;
	TextView textViewtitle;
	View loadingView;
	/**
	 * One-based number of the last requested page; it is sent as the page parameter and compared
	 * with info.num as the page count.
	 */
	int curPage;
	/**
	 * Raised by the scroll listener and cleared in onPostExecute, so only one scroll-triggered
	 * request runs at a time.
	 */
	boolean isLoading;
	List<CompereData> programList;
	ListView listViewProgram;
	/**
	 * Replaced by each task's onPreExecute and filled by its worker; its info gates further
	 * paging.
	 */
	ProgramInfoResponse programInfoResponse;
	ProgramListviewAdapter programListviewAdapter;
	private AsyncImageLoader asyImg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_program, container, false);
		initView(rootView);
		new GetProgramInfoTask().execute();
		return rootView;
	}
	
	public void initView(View rView){
		activity = this.getActivity();
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		programList = new ArrayList<CompereData>() ;
		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_program);

		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.message_foot_more, null);

		programListviewAdapter = new ProgramListviewAdapter();
		
		listViewProgram = (ListView) rView.findViewById(R.id.listViewProgram);
		// The footer is added before setAdapter, which older Android versions require, and passing
		// false keeps the loading row out of item clicks.
		listViewProgram.addFooterView(loadingView, null, false);
		listViewProgram.setAdapter(programListviewAdapter);
		listViewProgram.setOnItemClickListener(onItemClickListener);
		listViewProgram.setOnScrollListener(onScrollListener);
		
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	@Override
	public void onResume() {
		super.onResume();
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
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			// The footer comes after all data rows and cannot be selected, so position indexes
			// programList directly.
			intent.putExtra("url", programList.get(position).link_content);
			intent.putExtra("title", "节目简介");
			startActivity(intent);
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			// getView stores each row's position as its button's id, which serves here as the list
			// index.
			intent.putExtra("url", programList.get(v.getId()).link_content);
			intent.putExtra("title", "节目简介");
			startActivity(intent);
			
		}
		
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so resting on it passes the first test; with info.num
			// 4 and curPage 2, page 3 is requested next.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isLoading == false && programInfoResponse != null && programInfoResponse.info != null
					&& curPage < programInfoResponse.info.num) {
				curPage++;
				isLoading = true;
				// The footer may have been removed after a page with no rows, so it is added back
				// before the request.
				if (listViewProgram.getFooterViewsCount() == 0) {
					listViewProgram.addFooterView(loadingView, null, false);
				}
				new GetProgramInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	private class GetProgramInfoTask extends AsyncTask<Object, Void, Void> {

		// onPreExecute用于异步处理前的操作
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each request fills a fresh object, so data from an earlier page cannot leak into
			// this one. Only the page count is kept, so a failed request can be retried.
			ProgramInfoResponse previous = programInfoResponse;
			programInfoResponse = new ProgramInfoResponse();
			// On the first request there is no previous response, so info stays unset until the
			// reply fills it.
			if (previous != null) {
				programInfoResponse.info = previous.info;
			}
		}

		// doInBackground用于执行异步操作，可以接收输入参数执行异步任务，将执行结果返回到onPostExecute方法
		@Override
		protected Void doInBackground(Object... arg0) {
			// 用于组装请求参数
			String time_str = Long.toString(System.currentTimeMillis());
			// curPage is read on the worker thread, after the scroll listener has advanced it;
			// time_str is the current time in milliseconds.
			String post_param = "&source=yaoyiyao&cflag="+ProfileUtil.get_Flag(activity)+"&page=" + curPage + "&time_str=" + time_str;
			// 将参数发送到指定的URL上，并获取返回结果，通过convertSingleObject方法把JSON数据转化为对象，用于更新到UI
			String json = WAPIUtil.postParam("http://yao.shakeapp.example/plugin.php?id=cutv_shake:api_get_jiemudaoshi", post_param);
			// Fills programInfoResponse in place; the UI thread reads it in onPostExecute.
			WAPIUtil.convertSingleObject(programInfoResponse, json);
			return null;
		}

		// onPostExecute用于在执行完后台任务后更新UI,显示结果,根据返回的respense结构信息来确定是否成功。
		@Override
		protected void onPostExecute(Void result) {

			isLoading = false;
			// The curPage > 1 test keeps the page number at least 1; for example, if page 3 fails,
			// curPage drops to 2 and the next idle scroll asks for 3 again.
			if (programInfoResponse != null && !"ok".equals(programInfoResponse.status) && curPage > 1) {
				// A failed page is requested again on the next idle scroll.
				curPage--;
			}
			if (programInfoResponse != null
					&& "ok".equals(programInfoResponse.status)) {
				if (programInfoResponse.data != null && programInfoResponse.data.length > 0) {
					// With info.num 3, page 3 gives curPage 3 >= 3, so the loading row goes away.
					if (curPage >= programInfoResponse.info.num) {
						listViewProgram.removeFooterView(loadingView);
					}
					programList.addAll(Arrays.asList(programInfoResponse.data));
					programListviewAdapter.notifyDataSetChanged();
				}
				else{
					// An "ok" reply with no rows leaves nothing to append, so only the footer is
					// dropped.
					listViewProgram.removeFooterView(loadingView);
				}
			}
			else if(programInfoResponse != null  && "no".equals(programInfoResponse.status)){
				CommonUtil.makeToast(activity, programInfoResponse.message);
			}
		}

	}
	public class ProgramListviewAdapter extends BaseAdapter {

		public int getCount() {
			// Counts data rows only; ListView adds the footer row on top of this count.
			return programList == null ? 0 : programList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is passed in, and its holder travels as
			// the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.compere_list_item,null);
				viewHolder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				viewHolder.buttonexchange = (Button) convertView.findViewById(R.id.buttonexchange);
				convertView.setTag(viewHolder);
			} 
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			asyImg.LoadImage(programList.get(position).img, viewHolder.imageViewpic);
			viewHolder.textViewName.setText(programList.get(position).title);
			// The id is reset on every bind because a recycled button still holds the position of
			// its earlier row.
			viewHolder.buttonexchange.setId(position);
			viewHolder.buttonexchange.setOnClickListener(onClickListener);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public Button buttonexchange;
		}
	}
}
