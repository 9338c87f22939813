/*
 * Lists the signed-in user's friends page by page, using the same paging scheme as the coupon
 * list. onCreate builds the views and starts GetMyFriendsInfoTask for page 1, and the scroll
 * listener starts each following page when the list rests at its bottom. Each page's rows are
 * appended to myFriendsDatas and drawn by MyFriendsListviewAdapter, with avatars loaded through
 * BitmapUtils. Tapping a row opens ChatActivity for that friend, and the invite row opens
 * AddFriends. The task replaces and rolls back the shared paging state in curPage, isLoading and
 * myFriendsResponse.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.MyFriendsData;
import com.belvenix.response.MyFriendsResponse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyFriendsActivity extends SwipeBackActivity implements
		android.view.View.OnClickListener {
	private static final String tag = "MyFriendsActivity";
	ListView listView;
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	View loadingView;
	List<MyFriendsData> myFriendsDatas;
	MyFriendsListviewAdapter myFriendsListviewAdapter;
	/**
	 * 1-based number of the most recently requested page, read by doInBackground when it builds
	 * the request.
	 */
	int curPage;
	boolean isLoading;
	/**
	 * Latest parsed response; its info.num is the total page count that the scroll listener
	 * compares with curPage.
	 */
	MyFriendsResponse myFriendsResponse;
	private BitmapUtils bitmapUtils;
	/**
	 * The activity itself, passed to IntentUtil.setIntent in onClick.
	 */
	private Activity activity;
	private LinearLayout ll_invite_friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriends);
		activity=this;
		initView();
		new GetMyFriendsInfoTask().execute();
	}

	/**
	 * Sets up paging at page 1, the title bar and the list. The right button gets an add-friend
	 * icon and a click handler but is then set to GONE.
	 */
	public void initView() {

		curPage = 1;
		isLoading = false;
		bitmapUtils = BitmapHelp.getBitmapUtils(this.getApplicationContext());
		myFriendsDatas = new ArrayList<MyFriendsData>();
		buttonleft = (Button) this.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) this.findViewById(R.id.buttonright);
		buttonright.setBackgroundResource(0);
		// setCompoundDrawables uses the drawable's own bounds, so they are set first to its
		// minimum width and height.
		Drawable img = getResources().getDrawable( R.drawable.btn_add_friend);
		img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		buttonright.setCompoundDrawables(img, null, null, null);
		buttonright.setOnClickListener(this);
		buttonright.setVisibility(View.GONE);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_myfriends);
		ll_invite_friend=(LinearLayout) findViewById(R.id.ll_invite_friend);
		ll_invite_friend.setOnClickListener(this);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		listView = (ListView) findViewById(R.id.listView);
		myFriendsListviewAdapter = new MyFriendsListviewAdapter();
		// The footer is added as non-selectable before setAdapter, so it shows during the first
		// load and never yields a row click.
		listView.addFooterView(loadingView,null,false);
		listView.setAdapter(myFriendsListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions map straight into myFriendsDatas because there is no header and the footer
			// cannot be clicked. The chat title uses the nickname when present and the user name
			// otherwise, matching the row text.
			Intent i_chat = new Intent(MyFriendsActivity.this,
					ChatActivity.class);
			if (myFriendsDatas.get(position).nickname != null) {
				i_chat.putExtra("title", myFriendsDatas.get(position).nickname);
			} else {
				i_chat.putExtra("title",
						myFriendsDatas.get(position).fusername);
			}
			// ChatActivity receives the friend's uid under the key fid.
			i_chat.putExtra("fid", myFriendsDatas.get(position).fuid);
			startActivity(i_chat);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when the list is idle (state 0), its last row is visible,
			// no load is running and more pages remain. With info.num 4 and curPage 1, this raises
			// curPage to 2 and requests page 2.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& scrollState == 0 && !isLoading
					&& myFriendsResponse != null
					&& myFriendsResponse.info != null
					&& curPage < myFriendsResponse.info.num) {
				curPage++;
				isLoading = true;
				// An earlier empty, final or failed page may have removed the footer, so it is
				// restored before the request.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView,null,false);
				}
				new GetMyFriendsInfoTask().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onClick(View v) {
		// The back button finishes with a slide-out animation, the right button opens
		// InviteFriendActivity, and the invite row opens AddFriends.
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonright:
			Intent i = new Intent(MyFriendsActivity.this,
					InviteFriendActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.ll_invite_friend: 
			IntentUtil.setIntent(activity, AddFriends.class);
			break;
		default:
			break;
		}
	}

	private class GetMyFriendsInfoTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * Response held before this run, restored if this fetch does not come back ok.
		 */
		private MyFriendsResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = myFriendsResponse;
			// A fresh object is filled in the background, so the prior response stays intact for a
			// rollback.
			myFriendsResponse = new MyFriendsResponse();
		}

		@Override
		protected Void doInBackground(Object... args) {
			String urlStr = "http://api.example/plugin.php?id=cutv_shake:api_get_myfriendlist";
			// The page number is read from curPage as it stands now, and the uid comes from the
			// stored login state.
			String params = "&source=yaoyiyao&cflag="+ProfileUtil.get_Flag(MyFriendsActivity.this)+"&page="+curPage+"&uid="+Integer.toString(ProfileUtil.get_LoginState(MyFriendsActivity.this));
			String result = WAPIUtil.postParam(urlStr, params);
			WAPIUtil.convertSingleObject(myFriendsResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, whatever the outcome, so a later scroll can start another load.
			isLoading=false;
			if(myFriendsResponse != null && "ok".equals(myFriendsResponse.status)){
				if(myFriendsResponse.data!=null&&myFriendsResponse.data.length>0){
					// Once the last page is shown (curPage at or past info.num), the footer goes
					// away and the scroll check stops further loads.
					if(curPage>=myFriendsResponse.info.num){
                        listView.removeFooterView(loadingView);
					}
					myFriendsDatas.addAll(Arrays.asList(myFriendsResponse.data));
					myFriendsListviewAdapter.notifyDataSetChanged();
				}else{
					// An ok status with no rows ends the list by removing the footer.
					listView.removeFooterView(loadingView);
				}
			}else if(myFriendsResponse != null && "no".equals(myFriendsResponse.status)){
				// A status of no carries a server message shown as a toast; other non-ok statuses
				// show nothing.
				CommonUtil.makeToast(MyFriendsActivity.this,myFriendsResponse.message);
			}
			// A non-ok result after a previous response restores that response and decrements
			// curPage, so the next idle scroll retries the same page. Here the footer is also
			// removed, and the scroll listener adds it back before a retry.
			if(previousResponse != null && !"ok".equals(myFriendsResponse.status)){
				myFriendsResponse = previousResponse;
				curPage--;
				listView.removeFooterView(loadingView);
			}
		}

	}

	public class MyFriendsListviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return myFriendsDatas == null ? 0 : myFriendsDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; the click listener indexes myFriendsDatas
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the ViewHolder stored in their tag; every field is set again on each
		 * call so no earlier friend's data lingers.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyFriendsActivity.this)
						.inflate(R.layout.myfriends_list_item, null);

				holder.imageViewUserHead = (ImageView) convertView
						.findViewById(R.id.imageViewUserHead);
				holder.textViewMsgNum = (TextView) convertView
						.findViewById(R.id.textViewMsgNum);
				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty avatar string falls back to the bundled default head image instead of a
			// BitmapUtils load.
			if(!"".equals(myFriendsDatas.get(position).avatar)){
				bitmapUtils.display(holder.imageViewUserHead, myFriendsDatas.get(position).avatar);
			}else{
				holder.imageViewUserHead.setImageResource(R.drawable.user_default_head);
			}
			// A message count of "0" hides the badge; INVISIBLE keeps its space, so the row layout
			// stays the same.
			if(!"0".equals(myFriendsDatas.get(position).messagenum)){
				holder.textViewMsgNum.setText(myFriendsDatas.get(position).messagenum);
				holder.textViewMsgNum.setVisibility(View.VISIBLE);
			}else{
				holder.textViewMsgNum.setVisibility(View.INVISIBLE);
			}
			// Nickname when the server sent one, otherwise the account user name.
			if(myFriendsDatas.get(position).nickname!=null){
				holder.textViewName.setText(myFriendsDatas.get(position).nickname);
			}else{
				holder.textViewName.setText(myFriendsDatas.get(position).fusername);
			}
			// The dateline is shown exactly as received, without date formatting.
			holder.textViewTime.setText(myFriendsDatas.get(position).dateline);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewUserHead;
			public TextView textViewMsgNum;
			public TextView textViewName;
			public TextView textViewTime;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics StatService classes get a resume call here, paired with the pause calls
		// in onPause.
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
