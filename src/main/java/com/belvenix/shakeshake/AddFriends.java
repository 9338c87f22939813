/*
 * Screen where the signed-in user searches for other users by a typed keyword and sends friend
 * requests to the results. A search-button click or the keyboard's search or Enter action reads
 * the trimmed text into content and starts GetAddFriendsInfoTask. That task posts cflag, keyword
 * and uid to the search endpoint, and on "ok" copies the results into addFriendsDatas behind a new
 * adapter. Rows whose is_friend is neither "1" nor "99" get a clickable label tagged with their
 * position; clicking it runs AddFriendTask, which posts that row's fuid and on success marks the
 * row as sent. Each task shows a loading dialog from onPreExecute until onPostExecute.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.AddFriendEachother;
import com.belvenix.response.AddFriendsData;
import com.belvenix.response.AddFriendsResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AddFriends extends SwipeBackActivity implements OnClickListener {

	private static final String tag = "AddFriends";

	Button buttonleft;
	TextView textViewtitle;
	Button buttonSearch;
	EditText editTextPhone;
	ListView listView;
	
	/**
	 * Replaced by an empty object before each search, filled on the background thread, then read
	 * on the UI thread in onPostExecute.
	 */
	AddFriendsResponse addFriendsResponse;
	/**
	 * Last trimmed query; set on the UI thread just before the search task starts and read by
	 * doInBackground.
	 */
	String content;
	/**
	 * Stays null until the first successful search, so getCount returns 0 and the list is empty;
	 * AddFriendTask indexes it by row position.
	 */
	List<AddFriendsData> addFriendsDatas;
	AddFriendsListviewAdapter addFriendsListviewAdapter;
	
	/**
	 * Created only after a successful search and before the adapter is attached, so getView always
	 * has a loader when rows are drawn.
	 */
	private AsyncImageLoader asyImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriends);
		initView();
	}

	public void initView(){
		buttonleft=(Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_addfriends);
		buttonSearch = (Button) findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(this);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextPhone.setOnEditorActionListener(onEditorActionListener);
		listView = (ListView) findViewById(R.id.listView);
	}
	
	/**
	 * The back button closes the screen with a slide-out animation; the search button validates
	 * the query before any request is made.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}else if (view.getId() == R.id.buttonSearch) {
			content = editTextPhone.getText().toString().trim();
			// Because the text is trimmed first, input of only spaces counts as empty and gets the
			// toast and shake instead of a request.
			if(!"".equals(content) && content != null){
				new GetAddFriendsInfoTask().execute();
			}else{
				CommonUtil.makeToast(this, R.string.enterusernamemobil);
				Animation shake = AnimationUtils.loadAnimation(AddFriends.this,
						R.anim.shake);
				buttonSearch.startAnimation(shake);
			}
		}
	}

	/**
	 * Fires on the IME search action or a hardware Enter key; event is null for pure IME actions,
	 * hence the null check. Returning true consumes the action, while any other action returns
	 * false so default handling continues.
	 */
	OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				content = editTextPhone.getText().toString().trim();
				if(!"".equals(content) && content != null){
					new GetAddFriendsInfoTask().execute();
				} else {
					CommonUtil.makeToast(AddFriends.this, R.string.enterusernamemobil);
					Animation shake = AnimationUtils.loadAnimation(AddFriends.this,
							R.anim.shake);
					buttonSearch.startAnimation(shake);
				}
				return true;
			}
			return false;
		}
	};
	
	
	
	private class GetAddFriendsInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh object per search keeps a status from an earlier search from being shown
			// again if this request fails.
			addFriendsResponse = new AddFriendsResponse();
			progressDialog = LoadingDialog.createLoadingDialog(AddFriends.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Form-style parameter string; the keyword goes in exactly as typed and uid is the
			// integer login state as text.
			String addFriendsJSON = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(AddFriends.this)
					+ "&keyword="+ content + "&uid="
					+Integer.toString(ProfileUtil.get_LoginState(AddFriends.this));
			String addFriendsString = WAPIUtil.postParam(
					"http://shake.tvportal.example/plugin.php?id=cutv_shake:api_search_friend_v2", addFriendsJSON);
			// The reply is parsed into the object created in onPreExecute; the return value is not
			// used.
			WAPIUtil.convertSingleObject(addFriendsResponse, addFriendsString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// On "ok" the input is cleared and the list rebuilt; on "no" the server's message is
			// shown; any other status leaves the current list unchanged.
			if (addFriendsResponse != null && "ok".equals(addFriendsResponse.status)) {
				editTextPhone.setText("");
				asyImg = new AsyncImageLoader();
				addFriendsDatas = new ArrayList<AddFriendsData>();
				// Each successful search replaces the previous results with a new list and a new
				// adapter instead of appending to them.
				addFriendsDatas.addAll(Arrays.asList(addFriendsResponse.data));
				addFriendsListviewAdapter = new AddFriendsListviewAdapter();
				listView.setAdapter(addFriendsListviewAdapter);
			}else if (addFriendsResponse != null && "no".equals(addFriendsResponse.status)) {
				CommonUtil.makeToast(AddFriends.this, addFriendsResponse.message);
			}
		}
	}

	/**
	 * getItem and getItemId both return the position itself; rows are read directly from
	 * addFriendsDatas.
	 */
	public class AddFriendsListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (addFriendsDatas == null) {
				return 0;
			} else {
				return addFriendsDatas.size();
			}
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
		public View getView(int position, View view, ViewGroup parent) {
			AddFriendsListviewAdapter.ViewHolder mViewHolder;
			// A row layout is inflated only when no view is recycled; its child views are cached
			// in a ViewHolder kept in the view's tag.
			if (view == null) {
				mViewHolder = new ViewHolder();
				view = LayoutInflater.from(AddFriends.this).inflate(
						R.layout.addfriends_list_item, null);
				mViewHolder.imageViewUserHead = (ImageView) view.findViewById(R.id.imageViewUserHead);
				mViewHolder.textViewName = (TextView) view.findViewById(R.id.textViewName);
				mViewHolder.textViewHasAdd = (TextView) view.findViewById(R.id.textViewHasAdd);
				view.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}

			asyImg.LoadImage(
					addFriendsDatas.get(position).avatar,
					mViewHolder.imageViewUserHead, false);

			// A null nickname falls back to username; an empty but non-null nickname is still
			// shown as empty.
			if (addFriendsDatas.get(position).nickname != null) {
				mViewHolder.textViewName.setText(addFriendsDatas.get(position).nickname);
			} else {
				mViewHolder.textViewName.setText(addFriendsDatas.get(position).username);
			}
			
			// is_friend "1" shows a grey "已添加" label and "99" a grey "已发送" label, both with no
			// click action. Clearing the listener matters because a recycled view may still carry
			// the listener set for an earlier clickable row.
			if("1".equals(addFriendsDatas.get(position).is_friend)){
				mViewHolder.textViewHasAdd.setText("已添加");
				mViewHolder.textViewHasAdd.setTextColor(getResources().getColor(R.color.sgraycolor));
				mViewHolder.textViewHasAdd.setOnClickListener(null);
			}else if("99".equals(addFriendsDatas.get(position).is_friend)){
				mViewHolder.textViewHasAdd.setText("已发送");
				mViewHolder.textViewHasAdd.setTextColor(getResources().getColor(R.color.sgraycolor));
				mViewHolder.textViewHasAdd.setOnClickListener(null);
			}else {
				mViewHolder.textViewHasAdd.setText("+添加");
				mViewHolder.textViewHasAdd.setTextColor(getResources().getColor(R.color.addfriends_item_textcolor));
				// The row position travels in the tag so the shared onClickListener knows which
				// entry to request.
				mViewHolder.textViewHasAdd.setTag(position);
				mViewHolder.textViewHasAdd.setOnClickListener(onClickListener);
			}

			return view;
		}

		public class ViewHolder {
			public ImageView imageViewUserHead;
			public TextView textViewName;
			public TextView textViewHasAdd;
		}
	}
	
	OnClickListener onClickListener = new OnClickListener() {
		
		public void onClick(View view) {
			// The tag holds the Integer set in getView; for example, tapping the third row passes
			// 2 to AddFriendTask.
			final int position = (Integer) view.getTag();
			new AddFriendTask().execute(position);
		}
	};
	
	private class AddFriendTask extends
			AsyncTask<Object, Void, Void> {
		AddFriendEachother addFriendEachother;
		Dialog progressDialog;
		/**
		 * Written in doInBackground and read in onPostExecute, so the success branch updates the
		 * same row that was requested.
		 */
		int position = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addFriendEachother = new AddFriendEachother();
			progressDialog = LoadingDialog.createLoadingDialog(AddFriends.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] is the Integer position passed to execute by onClickListener.
			position = (Integer) params[0];
			String addFriendEachotherJSON = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(AddFriends.this)
					+ "&fuid="+ addFriendsDatas.get(position).fuid + "&uid="
					+Integer.toString(ProfileUtil.get_LoginState(AddFriends.this));
			String addFriendEachotherString = WAPIUtil.postParam(
					"http://shake.tvportal.example/plugin.php?id=cutv_shake:api_apply_friend", addFriendEachotherJSON);
			WAPIUtil.convertSingleObject(addFriendEachother, addFriendEachotherString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// On "ok" the row is marked as sent, which makes getView show the grey label and drop
			// the click action; on "no" the server's message is shown.
			if (addFriendEachother != null && "ok".equals(addFriendEachother.status)) {
				// "99" marks a request that has been sent but not yet confirmed
				addFriendsDatas.get(position).is_friend="99";
				addFriendsListviewAdapter.notifyDataSetChanged();
				CommonUtil.makeToast(AddFriends.this, "您的好友添加请求已经发送成功，正在等待对方确认。");
			}else if (addFriendEachother != null && "no".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(AddFriends.this, addFriendEachother.message);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to both the Baidu and Tencent statistics services; onPause mirrors
		// this.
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
		// Releases the toast kept by CommonUtil when the screen is destroyed.
		CommonUtil.freeToast();
	}
}
