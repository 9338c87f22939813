/*
 * Shows a paged list of vote titles fetched from the vote API and opens the chosen vote's link in
 * WebViewNoShareActivity. onCreate builds the list and requests page 1; the scroll listener
 * requests the next page when the list comes to rest on its last row and curPage is below the page
 * count in the latest reply. curPage, isLoading and voteInfoResponse are shared between the scroll
 * listener and GetVoteInfoTask, which appends each page to voteList and removes the footer loading
 * row once no pages remain. Resume and pause are reported to two analytics services.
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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.response.VoteData;
import com.belvenix.response.VoteInfoResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class VoteActivity extends SwipeBackActivity implements View.OnClickListener {
	private static final String tag = "VoteActivity";
	Button buttonleft;
	TextView textViewtitle;
	ListView listViewVote;
	/**
	 * All loaded votes in display order; each page is appended and none is replaced.
	 */
	List<VoteData> voteList;
	VoteListviewAdapter voteListviewAdapter;
	/**
	 * Latest reply; its info.num is the page count that the scroll listener compares curPage
	 * against.
	 */
	VoteInfoResponse voteInfoResponse;
	View loadingView;
	/**
	 * 1-based page to fetch; raised before a load starts and lowered again if that load fails.
	 */
	int curPage;
	/**
	 * Set while a page request is running so repeated scroll stops do not start a second one.
	 */
	boolean isLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		initView();
		new GetVoteInfoTask().execute();
	}

	public void initView() {
		curPage = 1;
		isLoading = false;
		voteList = new ArrayList<VoteData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_vote);
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		voteListviewAdapter = new VoteListviewAdapter();
		listViewVote = (ListView) findViewById(R.id.listViewVote);
		// The footer is added before setAdapter and cannot be selected; it stays while more pages
		// may come.
		listViewVote.addFooterView(loadingView, null, false);
		listViewVote.setAdapter(voteListviewAdapter);
		listViewVote.setOnItemClickListener(onItemClickListener);
		listViewVote.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} 
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startVoteDetail(position);
		}
	};
	
	public void startVoteDetail(int position) {
		Intent intent = new Intent(this,WebViewNoShareActivity.class);
		String urlString = voteList.get(position).link_content;
		// Logged-in users get an encrypted identity parameter appended
		if(ProfileUtil.get_LoginState(this) >= 0){
			// The plain parameters carry the flag, user name and current time, so the encrypted
			// value differs on every tap.
			String qParam = "source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(this)
					+ "&username=" + ProfileUtil.get_UserName(this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			DES crypt = new DES("YOUR_DES_KEY");
			String encryptQParam = null;
			try {
				// If encryption throws, encryptQParam stays null and the link opens without the q
				// parameter.
				encryptQParam = crypt.encrypt(qParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(encryptQParam != null){
				encryptQParam = encryptQParam.replace("+", "_cutv_");		
				urlString = urlString +"&q="+encryptQParam;	
			}
		}	
		intent.putExtra("url",urlString);
		intent.putExtra("title", "调查投票详情");
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Uses the clicked view's id as the list position for startVoteDetail.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startVoteDetail(v.getId());
		}

	};
	
	private class GetVoteInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Reply held before this load, put back if the new page fails so paging can go on from the
		 * last good state.
		 */
		private VoteInfoResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = voteInfoResponse;
			voteInfoResponse = new VoteInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(VoteActivity.this) 
			+ "&page=" + curPage
			+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String json = WAPIUtil.postParam("http://api.shake.example/plugin.php?id=cutv_shake:api_get_vote", input);
			WAPIUtil.convertSingleObject(voteInfoResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first so the next scroll stop can start a load whatever this one returned.
			isLoading = false;
			if (voteInfoResponse != null && "ok".equals(voteInfoResponse.status)) {			
			    if(voteInfoResponse.data != null && voteInfoResponse.data.length > 0){
			    	// The footer goes on the last page, for example with info.num 3 and curPage 3;
			    	// an ok reply with no data also removes it.
			    	if (curPage >= voteInfoResponse.info.num) {
						listViewVote.removeFooterView(loadingView);
					}
			    	voteList.addAll(Arrays.asList(voteInfoResponse.data));
			    	voteListviewAdapter.notifyDataSetChanged();
			    }else{
			    	listViewVote.removeFooterView(loadingView);
			    }
			}else if(voteInfoResponse != null && "no".equals(voteInfoResponse.status)){
				CommonUtil.makeToast(VoteActivity.this, voteInfoResponse.message);			
			}
			// A failure after an earlier good reply rolls back: curPage 3 failing goes back to 2
			// and the old reply returns, so another scroll to the bottom retries page 3. After a
			// failed first load previousResponse is null and nothing is rolled back.
			if ((voteInfoResponse == null || !"ok".equals(voteInfoResponse.status))
					&& previousResponse != null && previousResponse.info != null) {
				curPage--;
				voteInfoResponse = previousResponse;
				listViewVote.removeFooterView(loadingView);
			}
		}
	}
	
	
	public class VoteListviewAdapter extends BaseAdapter {


		@Override
		public int getCount() {					
			return voteList == null ? 0 : voteList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the VoteData; code here reads voteList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// holder keeps the title view for later reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(VoteActivity.this).inflate(R.layout.vote_list_item, null);
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
				
			holder.textViewTitle.setText(voteList.get(position).title);												
			return convertView;
		}

		public class ViewHolder {
			public TextView textViewTitle;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		// Releases the shared toast when the screen is destroyed.
		CommonUtil.freeToast();
	}
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Load the next page once the list rests at its last item
			if (view.getLastVisiblePosition() == view.getCount() - 1) {			
				// getCount includes the footer row, so this fires when that row is the last
				// visible one; the page check needs a reply with info, so no further page is
				// requested until a reply carrying info has arrived.
				if (scrollState == SCROLL_STATE_IDLE && !isLoading && voteInfoResponse != null && voteInfoResponse.info != null) {
					if (curPage < voteInfoResponse.info.num) {
						curPage++;
						isLoading = true;
						// Re-adds the footer if a rollback or the last page removed it.
						if (listViewVote.getFooterViewsCount() == 0) {
							listViewVote.addFooterView(loadingView, null, false);
						}
						new GetVoteInfoTask().execute();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
	
}
