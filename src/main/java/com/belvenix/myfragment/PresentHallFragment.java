/*
 * Shows a paged list of gift entries loaded from a web API, and opens an entry's linked page in
 * WebViewActivity when its row or its button is tapped. onCreateView builds the views and starts
 * the first GetPresentInfoTask. The scroll listener starts the next page's task once the list
 * rests on its last row and the last response reports more pages. Each task swaps in a fresh
 * response object, fills it on a worker thread, then appends the rows and refreshes the adapter.
 * The listener and the task share curPage, isLoading and presentHallResponse.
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
import com.belvenix.response.PresentHallData;
import com.belvenix.response.PresentHallResponse;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PresentHallFragment extends Fragment implements View.OnClickListener {
	private static final String tag = PresentHallFragment.class.getSimpleName();
	Activity activity = null;
	Button buttonleft;
	TextView textViewtitle;
	View loadingView;
	/**
	 * One-based number of the last requested page, sent as the page parameter and compared with
	 * info.num, which the code treats as the total page count.
	 */
	int curPage;
	/**
	 * Set before a scroll-triggered request and cleared in onPostExecute, so another idle scroll
	 * cannot start an overlapping request.
	 */
	boolean isLoading;
	List<PresentHallData> presentHallList;
	ListView listViewPresentHall;
	/**
	 * Null until the first task's onPreExecute; its info decides whether scrolling may ask for
	 * another page.
	 */
	PresentHallResponse presentHallResponse;
	PresentListviewAdapter presentListviewAdapter;
	private AsyncImageLoader asyImg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_presenthall, container, false);
		initView(rootView);
		new GetPresentInfoTask().execute();
		return rootView;
	}
	
	public void initView(View rView){
		activity = this.getActivity();
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		presentHallList = new ArrayList<PresentHallData>() ;
		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_presenthall);

		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.message_foot_more, null);

		presentListviewAdapter = new PresentListviewAdapter();
		
		listViewPresentHall = (ListView) rView.findViewById(R.id.listViewCompere);
		// The footer is added before setAdapter, which older Android versions require; passing
		// false makes the loading row unselectable.
		listViewPresentHall.addFooterView(loadingView, null, false);
		listViewPresentHall.setAdapter(presentListviewAdapter);
		listViewPresentHall.setOnItemClickListener(onItemClickListener);
		listViewPresentHall.setOnScrollListener(onScrollListener);
		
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
			// The non-selectable footer sits after all data rows, so any position that reaches
			// this listener indexes presentHallList directly.
			intent.putExtra("url", presentHallList.get(position).link_content);
			intent.putExtra("title", "礼品简介");
			startActivity(intent);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so resting on it meets the first test; with info.num 3
			// and curPage 1, this asks for page 2, and once curPage reaches 3 no further request
			// starts.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isLoading == false && presentHallResponse != null && presentHallResponse.info != null
					&& curPage < presentHallResponse.info.num) {
				curPage++;
				isLoading = true;
				// A page with no rows removes the footer in onPostExecute, so it is added back
				// here for the new request.
				if (listViewPresentHall.getFooterViewsCount() == 0) {
					listViewPresentHall.addFooterView(loadingView, null, false);
				}
				new GetPresentInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			// getView sets each button's id to its row position, so the id indexes
			// presentHallList.
			intent.putExtra("url", presentHallList.get(v.getId()).link_content);
			intent.putExtra("title", "礼品简介");
			startActivity(intent);
			
		}
		
	};
	private class GetPresentInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Holds the response that onPreExecute replaces, so it can be put back if this page does
		 * not come back "ok".
		 */
		private PresentHallResponse previousResponse;

		// onPreExecute用于异步处理前的操作
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = presentHallResponse;
			// A fresh object keeps fields from the prior reply out of this page's result.
			presentHallResponse = new PresentHallResponse();
		}

		// doInBackground用于执行异步操作，可以接收输入参数执行异步任务，将执行结果返回到onPostExecute方法
		@Override
		protected Void doInBackground(Object... arg0) {
			// 用于组装请求参数
			String time_str = Long.toString(System.currentTimeMillis());
			// curPage is read when the worker runs, after the scroll listener has already advanced
			// it; time_str is the current time in milliseconds.
			String post_param = "&source=yaoyiyao&cflag="+ProfileUtil.get_Flag(activity)+"&page=" + curPage + "&time_str=" + time_str;
			// 将参数发送到指定的URL上，并获取返回结果，通过convertSingleObject方法把JSON数据转化为对象，用于更新到UI
			String json = WAPIUtil.postParam("http://yao.shakeapp.example/plugin.php?id=cutv_shake:api_get_giftshow", post_param);
			// Fills presentHallResponse in place on the worker thread; onPostExecute reads the
			// result on the UI thread.
			WAPIUtil.convertSingleObject(presentHallResponse, json);
			return null;
		}

		// onPostExecute用于在执行完后台任务后更新UI,显示结果,根据返回的respense结构信息来确定是否成功。
		@Override
		protected void onPostExecute(Void result) {

			isLoading = false;
			if (presentHallResponse != null
					&& "ok".equals(presentHallResponse.status)) {
				if (presentHallResponse.data != null && presentHallResponse.data.length > 0) {
					// On the last page the loading row goes away; with info.num 2, page 2 gives
					// curPage 2 >= 2.
					if (curPage >= presentHallResponse.info.num) {
						listViewPresentHall.removeFooterView(loadingView);
					}
					presentHallList.addAll(Arrays.asList(presentHallResponse.data));
					presentListviewAdapter.notifyDataSetChanged();
				}
				else{
					// An "ok" reply with no rows has nothing to append, so only the footer is
					// dropped.
					listViewPresentHall.removeFooterView(loadingView);
				}
			}
			else if(presentHallResponse != null  && "no".equals(presentHallResponse.status)){
				CommonUtil.makeToast(activity, presentHallResponse.message);
			}
			// On the first page previousResponse is null, so nothing is restored and curPage stays
			// 1.
			if (previousResponse != null && !"ok".equals(presentHallResponse.status)) {
				// An unsuccessful later page keeps the earlier page data, so a later scroll asks again.
				presentHallResponse = previousResponse;
				curPage--;
			}
		}

	}
	public class PresentListviewAdapter extends BaseAdapter {

		public int getCount() {
			// Counts data rows only; ListView adds the footer row itself.
			return presentHallList == null ? 0 : presentHallList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is passed in; its holder is stored
			// as the tag so later binds skip findViewById.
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
			asyImg.LoadImage(presentHallList.get(position).img, viewHolder.imageViewpic);
			viewHolder.textViewName.setText(presentHallList.get(position).title);
			// The id is set again on every bind because a recycled button still carries the
			// position of the row it showed before.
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
