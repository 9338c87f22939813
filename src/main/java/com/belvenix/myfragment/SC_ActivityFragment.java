/*
 * Shows a paged list of activities loaded from a server, with a footer shown while more pages may
 * exist. onCreateView calls initView, which resets the page to 1, creates the empty list and
 * adapter, and wires the footer and listeners; it then starts the first GetJoinInfoTask. Each task
 * posts the current page number, parses the reply into a fresh JoinResponse, and on the UI thread
 * appends the rows and refreshes the adapter. The scroll listener moves to the next page when the
 * list is idle at its bottom. curPage, isLoading, joinResponse and joinDatasList are shared by the
 * task, the adapter and the listeners.
 */
package com.belvenix.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.belvenix.mywidgets.BaomingDialog;
import com.belvenix.response.JoinData;
import com.belvenix.response.JoinResponse;
import com.belvenix.shakeshake.JoinDetailActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SC_ActivityFragment extends Fragment{
	
	Button buttonleft;
	private Context context;
	/** 活动信息 列表视图 */
	ListView listView;
	/** 内容适配器 */
	JoinListviewAdapter joinListviewAdapter;
	/** 活动列表 更多视图 */
	View loadingView;
	/** 当前页，从1 开始 */
	int curPage;
	/** 是否正在加载数据标记 */
	boolean isLoading;
	/** 活动信息 */
	JoinResponse joinResponse;
	/** 网络图片加载 */
	private AsyncImageLoader asyImg;
	/** 本地数据实例 */
	List<JoinData> joinDatasList;
	
	private static final String tag = "JoinActivity";
	private FragmentActivity activity;
	public BaomingDialog baomingDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 context = this.getActivity();
		View rView = inflater.inflate(R.layout.activity_join2, container, false);
		initView(rView);
		
		// Marked before execute, after initView has cleared it, so a scroll event that arrives
		// while the first page is in flight cannot start a second request.
		isLoading = true;
		new GetJoinInfoTask().execute();
		return rView;
		
	}

	/** 获取 活动信息 异步任务 */
	private class GetJoinInfoTask extends AsyncTask<Object, Void, Void> {

		private JoinResponse previous;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old response is kept so onPostExecute can put it back if this page fails; the
			// fresh object is filled in doInBackground.
			previous = joinResponse;
			joinResponse = new JoinResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			final String postUrl = "http://shake.example/plugin.php?id=cutv_shake:api_get_activitylist";
			StringBuilder builder = new StringBuilder();
			// Parameters are sent as one "&key=value" string; page carries curPage, which the
			// scroll listener has already advanced.
			builder.append("&source=yaoyiyao");
			builder.append("&cflag=").append(ProfileUtil.get_Flag(activity));
			builder.append("&status=").append("1");
			builder.append("&page=").append(curPage);
			builder.append("&time_str=").append(
					Long.toString(System.currentTimeMillis()));
			String content = WAPIUtil.postParam1(postUrl, builder.toString(),
					activity, tag);
			WAPIUtil.convertSingleObject(joinResponse, content);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;

			if (joinResponse != null && "ok".equals(joinResponse.status)) {

				if (joinResponse.data != null && joinResponse.data.length > 0) {
					// info.num is treated as the page total: with num 3, the footer goes when page
					// 3 arrives and stays after page 2.
					if (curPage >= joinResponse.info.num) { // 移除加载更多
						listView.removeFooterView(loadingView);
					}
					joinDatasList.addAll(Arrays.asList(joinResponse.data));
					joinListviewAdapter.notifyDataSetChanged();
				} else {
					// An ok reply with no rows also ends paging by dropping the footer.
					listView.removeFooterView(loadingView);
				}

			}else if(null != joinResponse && "no".equals(joinResponse.status)){
				// Only status "no" shows the server message; any other non-ok status fails
				// silently.
				CommonUtil.makeToast(activity, joinResponse.message);
			}
			// On the first page previous is null, so nothing is restored. For example, if page 3
			// fails, curPage goes back to 2 and the page-2 response returns with its info.num, so
			// the next scroll to the bottom asks for page 3 again.
			if ((joinResponse == null || !"ok".equals(joinResponse.status)) && previous != null) {
				// A later page failed: keep the last good page total and request this page again.
				joinResponse = previous;
				curPage--;
			}
		}
	}

	public class JoinListviewAdapter extends BaseAdapter {
		/**
		 * One formatter per adapter, used only from getView on the UI thread.
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		@Override
		public int getCount() {
			return joinDatasList == null ? 0 : joinDatasList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the JoinData; callers index joinDatasList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = (LayoutInflater.from(activity)).inflate(
						R.layout.join_listitem, null);

				holder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.posIcon = (ImageView) convertView.findViewById(R.id.posIcon);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.renqiValue = (TextView) convertView.findViewById(R.id.renqiValue);
				holder.renqi = (TextView) convertView.findViewById(R.id.renqi);
				holder.baoming = (TextView) convertView.findViewById(R.id.baoming);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows are recycled, so each bind loads the image of the current row into the reused
			// ImageView.
			asyImg.LoadImage(joinDatasList.get(position).ImgUrl,holder.imageViewpic);
			holder.textViewName.setText(joinDatasList.get(position).Subject);
			// 开始时间以秒为单位，补 000 转为毫秒
			holder.textViewTime.setText(df.format(Long.valueOf(joinDatasList.get(position).StartTime+"000")));
			holder.address.setText(joinDatasList.get(position).Addr);
			holder.renqiValue.setText(joinDatasList.get(position).readnum);
			// The listener is set again on every bind so that a recycled row opens the dialog for
			// its current position, not the old one.
			holder.baoming.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Each tap replaces the dialog kept in the public field with a new one for
					 // this row's Id.
					 baomingDialog = new BaomingDialog(context, joinDatasList.get(position).Id);
					baomingDialog.show();
				}
			});
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public TextView textViewTime;
			public ImageView posIcon;
			public TextView address;
			public TextView renqiValue;
			public TextView renqi;
			public TextView baoming;
		}
	}

	/** item 点击跳转活动详情 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(activity,
					JoinDetailActivity.class);
			// Positions map straight to joinDatasList because this list has no header, and the
			// footer was added as not selectable.
			intent.putExtra("id", joinDatasList.get(position).Id);
			intent.putExtra("imgurl", joinDatasList.get(position).ImgUrl);
			startActivity(intent);
		}
	};

	/** 加载更多监听器 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this fires when the footer or the last row is the
			// lowest visible item.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				boolean canLoadMore = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& !isLoading
						&& joinResponse != null
						&& joinResponse.info != null
						&& curPage < joinResponse.info.num;
				if (canLoadMore) {
					// Advanced before the task starts, because doInBackground reads curPage to
					// choose the page.
					curPage += 1;
					isLoading = true;
					// Puts the footer back if an earlier reply removed it.
					if (listView.getFooterViewsCount() == 0)
						listView.addFooterView(loadingView, null, false); // 加更多
					new GetJoinInfoTask().execute();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	public void initView(View rView) {
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		joinDatasList = new ArrayList<JoinData>();

		activity = this.getActivity();
		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.message_foot_more, null); // 动态设置 ListView
													// 的更多按钮
		joinListviewAdapter = new JoinListviewAdapter();
		listView = (ListView) rView.findViewById(R.id.listView);
		listView.addFooterView(loadingView, null, false); // 在setAdapter之前添加
		listView.setAdapter(joinListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared toast held by CommonUtil when the fragment goes away.
		CommonUtil.freeToast();
	}
	
}
