/*
 * Shows a paged list of polls fetched from a web API and opens a poll's page in a web view when a
 * row or its button is tapped. Creating the view builds the list with a non-selectable footer and
 * starts the first fetch. Each fetch posts the current page number, appends the returned polls,
 * and drops the footer once the last page is reached. Scrolling to the bottom while idle advances
 * curPage and starts the next fetch, guarded by isLoading and the page total from the last
 * response. A failed fetch steps curPage back and restores the previous response, so the next
 * attempt retries the same page.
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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.response.VoteData;
import com.belvenix.response.VoteInfoResponse;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoteFragment extends Fragment  implements View.OnClickListener{
	private final static String tag = "VoteFragment";
	
	/**
	 * Cleared in the constructor and set from getActivity in initView; every later use depends on
	 * initView having run.
	 */
	Activity activity;
	
	/* title */
	TextView textViewtitle;
	Button 	 buttonleft;
	
	ListView listViewVote;
	List<VoteData> voteList;
	VoteListviewAdapter voteListviewAdapter;
	
	/* 分页加载更多view */
	View loadingView;
	
	/* 分页 */
	boolean isLoading;
	/**
	 * Latest response. The scroll listener reads its info.num as the total page count. Each fetch
	 * replaces it with a fresh object and puts back the old one on failure.
	 */
	VoteInfoResponse voteInfoResponse;
	/**
	 * 1-based number of the page the next fetch requests.
	 */
	int curPage;
	
	public VoteFragment(){
		activity = null;
	}
	
	//点击返回按钮
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_vote, container, false);
		initView(rootView);
		// Started after initView, so voteList, the adapter and the footer exist when onPostExecute
		// runs.
		new GetVoteInfoTask().execute();
		return rootView;
	}
	/**
	 * 初始化控件
	 */
	public void initView(View rView){
		activity = getActivity();
		
		curPage = 1;
		isLoading = false;
		voteList = new ArrayList<VoteData>();
		
		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_vote);
		
		//设置加载更多
		loadingView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
		voteListviewAdapter = new VoteListviewAdapter();
		listViewVote = (ListView) rView.findViewById(R.id.listViewVote);
		// The footer is added before setAdapter, which older platform versions require. Passing
		// false makes the footer not selectable.
		listViewVote.addFooterView(loadingView, null, false);
		listViewVote.setAdapter(voteListviewAdapter);
		listViewVote.setOnItemClickListener(onItemClickListener);
		listViewVote.setOnScrollListener(onScrollListener);
		
	}
	/**
	 * item click
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		// With no header and only a trailing footer, position equals the index in voteList.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//id==>列表位置
			startVoteDetail(position);
		}
	};

	/**
	 * 打开投票详情页，已登录时附加加密的用户参数
	 * @param position
	 */
	public void startVoteDetail(int position){
		Intent intent = new Intent(activity, WebViewActivity.class);
		String urlString = voteList.get(position).link_content;
		
		// A login state of 0 or above counts as logged in. Negative values open the plain link
		// without the q parameter.
		if(ProfileUtil.get_LoginState(activity)  >= 0 ){
			String qParam = "source=yaoyiyao&cflag="+ProfileUtil.get_Flag(activity)+"&username="+ProfileUtil.get_UserName(activity) +"&time_str="+Long.toString(System.currentTimeMillis() );
			DES crypt = new DES("DES_KEY_PLACEHOLDER");
			String encryptQParam = null;
			try {
				// If encrypt throws, the trace is printed and encryptQParam stays null, so the
				// link opens without q.
				encryptQParam = crypt.encrypt(qParam);
			} catch (Exception e) { e.printStackTrace();  }
			if(encryptQParam != null){ //将“+”替换为“_cutv_”
				encryptQParam = encryptQParam.replace("+", "_cutv_");
				urlString = urlString + "&q=" + encryptQParam;
			}
		}
		intent.putExtra("url",urlString);
		intent.putExtra("title","调查投票详情");
		intent.putExtra("description",voteList.get(position).title);
		startActivity(intent);
	}
	/**
	 * 分页  
	 * 监听listview滚动到底部时，加载更多，并且增加集合长度，利用适配器通知更新
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling stops on the last row the list counts, and that count
			// includes the footer. For example, with 10 polls plus the footer, the count is 11, so
			// the last visible position must be 10.
			if(view.getLastVisiblePosition() == (view.getCount()-1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  ) {
				// Example: with info.num 3 and curPage 2, this loads page 3. At curPage 3, no
				// further fetch starts.
				if(isLoading==false && voteInfoResponse!=null && voteInfoResponse.info!=null && curPage<voteInfoResponse.info.num) {
					curPage++;
					isLoading = true;
					// An earlier empty or failed fetch may have removed the footer, so it is
					// re-added before loading.
					if(listViewVote.getFooterViewsCount() == 0){
						listViewVote.addFooterView(loadingView, null, false);
					}
					new GetVoteInfoTask().execute();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//id==>列表位置
			startVoteDetail(v.getId());
		}
	};
	
	/**
	 * 投票列表适配器
	 */
	public class VoteListviewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return voteList == null?0:voteList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the VoteData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.vote_list_item, null);
				holder.textViewTitle =  (TextView) convertView.findViewById(R.id.textViewTitle);
				holder.buttonexchange =  (Button) convertView.findViewById(R.id.buttonexchange);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewTitle.setText(voteList.get(position).title);
			// The id is rewritten on every bind, so a recycled button always carries its current
			// row index.
			holder.buttonexchange.setId(position);
			holder.buttonexchange.setOnClickListener(onClickListener);
			return convertView;
		}
		
		public class ViewHolder {
			public TextView textViewTitle;
			public Button buttonexchange;
		}
	}
	
	/**
	 * 获取数据线程
	 */
	private class GetVoteInfoTask extends AsyncTask<Object, Void, Void>{
		/**
		 * Response held before this fetch began, kept for the rollback in onPostExecute.
		 */
		private VoteInfoResponse previousResponse;

		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = voteInfoResponse;
			// The fresh object is in place before doInBackground runs, and onPostExecute reads the
			// result from it.
			voteInfoResponse = new VoteInfoResponse();
		}
		@Override
		protected Void doInBackground(Object... params) {
			// Sends curPage as it stands when the background thread builds the request.
			String input ="&source=yaoyiyao&cflag="+ProfileUtil.get_Flag(activity)+"&page="+curPage+"&time_str="+Long.toString(System.currentTimeMillis());
			String json = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_vote", input);
			WAPIUtil.convertSingleObject(voteInfoResponse, json);
			return null;
		}
		protected void onPostExecute(Void result) {
			isLoading = false;
			if (voteInfoResponse!=null&&"ok".equals(voteInfoResponse.status)) {
				if (voteInfoResponse.data!=null&&voteInfoResponse.data.length >0){
					// Drops the footer once the last page arrives, e.g. curPage 3 with info.num 3.
					if(curPage>=voteInfoResponse.info.num){
						listViewVote.removeFooterView(loadingView);
					}
					voteList.addAll(Arrays.asList(voteInfoResponse.data));
					voteListviewAdapter.notifyDataSetChanged();
				}
				else{
					// An "ok" response with no data ends paging visually while curPage keeps its
					// value.
					listViewVote.removeFooterView(loadingView);
				}
			}else if(voteInfoResponse != null && "no".equals(voteInfoResponse.status) ){
				CommonUtil.makeToast(activity, voteInfoResponse.message);
			}
			// Rolls back only when a previous response with info exists, so a failed first page is
			// not undone. For example, if page 3 fails, curPage returns to 2 with the page-2
			// response, and the next bottom scroll requests page 3 again.
			if ((voteInfoResponse == null || !"ok".equals(voteInfoResponse.status))
					&& previousResponse != null && previousResponse.info != null) {
				curPage--;
				voteInfoResponse = previousResponse;
				listViewVote.removeFooterView(loadingView);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the statistics library sees when this fragment
		// is visible.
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
	
}
