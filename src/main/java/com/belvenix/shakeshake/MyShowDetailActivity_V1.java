/*
 * Shows one post's detail screen: a header built from intent extras (author, time, plain or HTML
 * body, optional video thumbnail), a paged comment list below it, and a bar for posting a reply
 * and liking the post. Each server call runs in an AsyncTask that posts form parameters from a
 * background thread, fills a response object, then updates views in onPostExecute on the UI
 * thread. Comment paging shares curPage, isLoading and myShowCommentListResponse between the
 * scroll listener, the fetch task and the reply task. The loading footer is added or removed to
 * show whether more pages remain. Tapping an author's name or avatar opens a one-item quick action
 * bar that sends a friend request for that user id.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.MyImageGetter;
import com.belvenix.quick_action_bar.QuickAction;
import com.belvenix.quick_action_bar.QuickActionBar;
import com.belvenix.quick_action_bar.QuickActionWidget;
import com.belvenix.response.AddFriendEachother;
import com.belvenix.response.LikeResponse;
import com.belvenix.response.MCommentData;
import com.belvenix.response.MyShowCommentListResponse;
import com.belvenix.response.MyShowLikeListData;
import com.belvenix.response.MyShowLikeListResponse;
import com.belvenix.response.ReplyResponse;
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
 * Implements OnClickListener itself so the back, send and like buttons all route through onClick
 * by view id; the comment count view is registered too but has no case there, so it falls to
 * default.
 */
public class MyShowDetailActivity_V1 extends SwipeBackActivity implements OnClickListener{
	
	private static final String tag = "MyShowDetailActivity_V1";
	
	/**
	 * True until the first comment fetch starts; only that fetch shows the blocking loading
	 * dialog, so later pages and reloads after a reply load quietly behind the footer.
	 */
	boolean bFirstStart;
	
	Button buttonleft;
	TextView textViewtitle;
	Button buttonCommit;
	EditText editTextComment;
	/**
	 * Footer row that signals more comments may follow; code checks getFooterViewsCount before
	 * adding it again, so the list does not hold it twice.
	 */
	View loadingView;
	View headerView;
	
	ListView listView;
	MicroCommunityDetailAdapter microCommunityDetailAdapter;
	
	/**
	 * 1-based page of comments last requested; the scroll listener raises it before a fetch and
	 * the fetch task lowers it again if the server does not answer ok.
	 */
	int curPage;
	
	List<MCommentData> myShowCommentListDatas;
	/**
	 * Latest comment page response; its info.num is compared with curPage to decide whether
	 * another page exists. While a fetch runs it is a fresh, unfilled object, and the previous one
	 * is put back if that fetch fails.
	 */
	MyShowCommentListResponse myShowCommentListResponse;
	
	/**
	 * Set by the scroll listener before it starts a page fetch and cleared in the fetch task's
	 * onPostExecute, so repeated idle events at the bottom cannot start overlapping page fetches.
	 */
	boolean isLoading;
	
	/**
	 * Post and forum ids from the launching intent; tid goes into every comment, reply, like and
	 * like-check request.
	 */
	String tid;
	String fid;
	String uid;//这个是传进来的用户id
	
	LayoutInflater inflater;
	
	//抬头内容
	TextView tViewName;
	
	ReplyResponse replyResponse;
	/**
	 * Written by onClick after validation and read on the background thread when ReplyTask builds
	 * its postcomment request.
	 */
	String replyContent = null;
	
	//图片或者矿号代码要放到线性布局里面去
	LinearLayout ll_pic;
	
	//评论个数
	TextView tv_comment_count;
	
	//点赞
	ImageView imageViewLike;
	LinearLayout ll_comment;
	
	//赞列表请求
	MyShowLikeListResponse myShowLikeListResponse;
	List<MyShowLikeListData> myShowLikeListDatas;
	int curLikePage;
	LikeListAdapter likeListAdapter = null;
	
	String[] strOrig;
	
	//悬浮菜单
	QuickActionWidget mBar;
	
	/**
	 * Shared by the header name and avatar: it offers the friend action for the post author, that
	 * is the uid from the intent, and does nothing when the intent carried no uid.
	 */
	public View.OnClickListener onClickHeaderListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (uid != null) {
				showChildQuickActionBar(tViewName, uid);
			}
		}
	};

	
	/**
	 * The like check runs only when the stored login state is positive; that same value is sent as
	 * the uid in requests, while the click handlers treat only negative values as logged out.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshowdetail_v1);

		initView();
		
		//请求一下是否赞过本篇的接口
		if (ProfileUtil.get_LoginState(this) > 0) {
			new CheckLikeTask().execute();
		}
	}
	
	/**
	 * Reads ids from the intent, resets both paging counters to page 1, wires the title bar and
	 * list, then fills the header, which also starts the first comment fetch.
	 */
	public void initView() {

		Intent intent = getIntent();
		
		curPage = 1;
		curLikePage = 1;
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		
		uid = intent.getStringExtra("uid");
		
		bFirstStart = true;
		
		isLoading = false;
		
		myShowCommentListDatas = new ArrayList<MCommentData>();
		myShowLikeListDatas = new ArrayList<MyShowLikeListData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_microcommunitydetail);
		
		buttonCommit = (Button)findViewById(R.id.buttonCommit);
		buttonCommit.setOnClickListener(this);
		
		editTextComment = (EditText)findViewById(R.id.editTextComment);
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_myshow_details_head, null);
		
		tViewName = (TextView)headerView.findViewById(R.id.textViewName);
		tViewName.setOnClickListener(onClickHeaderListener);
		
		microCommunityDetailAdapter = new MicroCommunityDetailAdapter();
		
		listView = (ListView)findViewById(R.id.listView);
		// Header and footer are added before setAdapter, as older ListView versions require; false
		// makes them unselectable, and the header shifts every comment's list position by one.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityDetailAdapter);
		listView.setOnScrollListener(onScrollListener);
		// Stays invisible until the first comment fetch ends; GetMyShowListInfoTask.onPostExecute
		// shows it whatever the outcome.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setHeaderDividersEnabled(false);
		
		
		inflater = LayoutInflater.from(this);
		// Must run after listView and headerView exist, because it fills the header and starts
		// GetMyShowListInfoTask, whose result updates listView.
		initHeadViewMsg();
		
		ll_comment = (LinearLayout)findViewById(R.id.ll_comment); 
	}
	
	/**
	 * 初始化首页显示信息
	 */
	public void initHeadViewMsg() {
		// Every header extra is optional: a missing subject, name or time leaves the layout's own
		// text, and a null or empty avatar URL falls back to the default head image.
		Intent intent = getIntent();
		String headerimg = intent.getStringExtra("headerimg");
		String message = intent.getStringExtra("message");
		String subject = intent.getStringExtra("subject");
		String username = intent.getStringExtra("username");
		String dateline = intent.getStringExtra("dateline");
		String video = intent.getStringExtra("video");
		String image = intent.getStringExtra("image");
		intent.getStringExtra("likecount");
		String commentcount = intent.getStringExtra("commentcount");
		
		if (subject != null) {
			TextView tViewTitle = (TextView)headerView.findViewById(R.id.textViewTitle);
			tViewTitle.setText(subject);
		}
		
		if (username != null) {
			TextView tViewName = (TextView)headerView.findViewById(R.id.textViewName);
			tViewName.setText(username);
		}
		
		if (dateline != null) {
			TextView tViewTime = (TextView)headerView.findViewById(R.id.textViewTime);
			tViewTime.setText(dateline);
		}
		
		ImageView imageViewUserHead = (ImageView)headerView.findViewById(R.id.imageViewUserHead);
		imageViewUserHead.setOnClickListener(onClickHeaderListener);
		if (headerimg != null) {
			if (!"".equals(headerimg)) {
				new AsyncImageLoader().LoadImage(headerimg, imageViewUserHead);
			} else {
				imageViewUserHead.setImageResource(R.drawable.user_default_head);
			}
		} else {
			imageViewUserHead.setImageResource(R.drawable.user_default_head);
		}
		
		final TextView tView = (TextView)headerView.findViewById(R.id.textViewContent);
		
		ll_pic = (LinearLayout)headerView.findViewById(R.id.ll_pic);
		
		if (message != null) {
			// Bodies containing div or p tags are rendered as HTML, with MyImageGetter loading
			// embedded images into tView; any other text, even with other tags, is set as it is.
			if (message.indexOf("<div") != -1
					|| message.indexOf("<p") != -1) {
				tView.setText(Html.fromHtml(message, new MyImageGetter(this, tView), null));
			} else {
				tView.setText(message);
			}
		}
		
		//这里是图片显示处理
		if (video != null && !"".equals(video)) {
			// A non-empty video URL adds a thumbnail whose tag holds that URL for
			// onClickPicListener; the picture itself comes from the separate image extra, and
			// without a video the picture area is hidden.
			View volumeView = inflater.inflate(R.layout.myshowdetail_video, null);
			ImageView imageViewPic = (ImageView)volumeView.findViewById(R.id.imageViewPic);
			imageViewPic.setTag(video);
			imageViewPic.setOnClickListener(onClickPicListener);
			
			if (image != null) {
				new AsyncImageLoader().LoadImage(image, imageViewPic);
			}
			ll_pic.addView(volumeView);
		} else {
			ll_pic.setVisibility(View.GONE);
		}
		
		tv_comment_count = (TextView)headerView.findViewById(R.id.tv_comment_count);
		tv_comment_count.setOnClickListener(this);
		// Shows the count passed in the intent until the first page arrives; onPostExecute then
		// replaces it with the number of comments loaded so far, for example 10 after one page of
		// 10.
		tv_comment_count.setText("评论 "+commentcount);
			
		// The like icon belongs to the activity layout, not the header; CheckLikeTask sets its
		// image and makes it visible.
		imageViewLike = (ImageView)findViewById(R.id.imageViewLike);
		imageViewLike.setOnClickListener(this);
		
		// First comment fetch, for curPage 1; because bFirstStart is still true it shows the
		// loading dialog.
		new GetMyShowListInfoTask().execute();	
	}
	
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The position is not used: with the header counted it is one more than the comment
			// index, so the commenter's uid is read from the tag getView put on the name view.
			TextView tView = (TextView)view.findViewById(R.id.textViewName);
			
			showChildQuickActionBar(tView, (String)tView.getTag());
		}
		
	};
	
	OnClickListener onClickPicListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			
			Log.i(tag, "视频地址 = " + view.getTag());
			
			Intent playIntent = new Intent(MyShowDetailActivity_V1.this, MyShowVideoPlayActivity.class);
			// The tag is the video URL stored in initHeadViewMsg; it becomes the intent data for
			// the player activity.
			playIntent.setData(Uri.parse((String)view.getTag()));
			startActivity(playIntent);
		}
		
	};
	
	OnScrollListener onScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// getCount includes the header and the footer, so this holds once the last row,
			// usually the loading footer, is on screen. Example: header, 10 comments and footer
			// give count 12 and last visible position 11.
			if ((view.getLastVisiblePosition() + 1) == view.getCount()) {
				// info.num is used as the page count: with num 3 and curPage 1 the next idle stop
				// at the bottom asks for page 2, and after page 3 nothing more is requested.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& !isLoading && myShowCommentListResponse != null
						&& myShowCommentListResponse.info != null
						&& curPage < myShowCommentListResponse.info.num) {					
					curPage++;
					isLoading = true;
					// The footer is dropped once the last or an empty page arrives; it is put back
					// here so loading shows while the next page is fetched.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView, null, false);
					}
					new GetMyShowListInfoTask().execute();
				}
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	/**
	 * Used by like-list rows whose add button carries the liker's uid as tag; a negative login
	 * state sends the user to the login screen instead of sending a request.
	 */
	android.view.View.OnClickListener onClickAddListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this) < 0) {
				Intent intent = new Intent(MyShowDetailActivity_V1.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				new AddFriendTask().execute((String)v.getTag());
			}
		}
	};
	
	/**
	 * Fetches comment page curPage for tid and appends it to myShowCommentListDatas; started on
	 * first show, on scrolling to the bottom and after a successful reply.
	 */
	private class GetMyShowListInfoTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;
		/**
		 * The response from before this fetch, restored if this one fails so paging keeps the last
		 * known page count.
		 */
		MyShowCommentListResponse lastResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lastResponse = myShowCommentListResponse;
			// The shared field is swapped before the background thread fills it, so any check made
			// during the fetch sees the new, still unfilled object.
			myShowCommentListResponse = new MyShowCommentListResponse();
			if (bFirstStart) {
				bFirstStart = false;
				progressDialog = LoadingDialog.createLoadingDialog(MyShowDetailActivity_V1.this);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			// curPage is read when the background work runs, after the scroll listener has already
			// advanced it.
			String strPara = "&action=commentslist&page=" + curPage + "&tid=" + tid;
			String strJson = WAPIUtil.postParam("http://api.example/plugin.php?id=cutv_shake:api_get_myshows_dknb", strPara);
			WAPIUtil.convertSingleObject(myShowCommentListResponse, strJson);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Cleared first so the next scroll stop can load again, even after a failed fetch.
			isLoading = false;
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (myShowCommentListResponse != null
					&& "ok".equals(myShowCommentListResponse.status)) {				
				if (myShowCommentListResponse.data != null
						&& myShowCommentListResponse.data.length > 0) {
					// Reaching the last page removes the footer; the scroll check also stops
					// further fetches because it needs curPage below info.num.
					if (curPage >= myShowCommentListResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					myShowCommentListDatas.addAll(Arrays.asList(myShowCommentListResponse.data));
					microCommunityDetailAdapter.notifyDataSetChanged();
					
					//评论个数
					tv_comment_count.setText("评论 " + myShowCommentListDatas.size());
				} else {
					// An ok answer with no rows ends paging by dropping the footer.
					listView.removeFooterView(loadingView);
				}
			} else if (myShowCommentListResponse != null 
					&& "no".equals(myShowCommentListResponse.status)) {
				// A "no" status shows the server's message; any other status, including one the
				// parser left unset, shows nothing but still goes through the rollback below.
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, 
						myShowCommentListResponse.message);
			}
			if (myShowCommentListResponse == null
					|| !"ok".equals(myShowCommentListResponse.status)) {
				// On any non-ok answer the page advanced by the scroll listener is undone, never
				// below 1, so scrolling again retries the same page.
				if (curPage > 1) {
					curPage--;
				}
				myShowCommentListResponse = lastResponse;
			}
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	//评论列表的adapter
	public class MicroCommunityDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's field on each call, so the new list ReplyTask assigns is picked
			// up at the next notifyDataSetChanged.
			return myShowCommentListDatas == null ? 
					0 : myShowCommentListDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the comment; item clicks read the row view's tag
			// instead of using this.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a new row stores its ViewHolder as the view tag and a recycled
			// row reuses it, so each field below must be set again for every position.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyShowDetailActivity_V1.this)
						.inflate(R.layout.microcommunitydetail_list_item_v1, null);
				viewHolder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
				viewHolder.textViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
				viewHolder.textViewContent = (TextView)convertView.findViewById(R.id.textViewContent);
				viewHolder.imageViewUserHead = (ImageView)convertView.findViewById(R.id.imageViewUserHead);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// A null or empty avatar URL shows the default head image instead of starting a load.
			if (myShowCommentListDatas.get(position).headerimg != null) {
				if (!"".equals(myShowCommentListDatas.get(position).headerimg)) {
					new AsyncImageLoader().LoadImage(
							myShowCommentListDatas.get(position).headerimg, 
							viewHolder.imageViewUserHead);
				} else {
					viewHolder.imageViewUserHead.setImageResource(R.drawable.user_default_head);
				}
			} else {
				viewHolder.imageViewUserHead.setImageResource(R.drawable.user_default_head);
			}
			
			//评论加上回复格式
			String htmlFormat = "<html><head><meta http-equiv=\"content-type\" content="
					+ "\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body>"
					+ "<font>%s</font><font color=\"#898989\">回复:</font></body></html>";
			
			// The nickname, or the username when no nickname is set, plus a space fills the %s,
			// followed by a grey reply label; for nickname abc the name view shows "abc 回复:".
			String htmlRet = "";
			
			if (myShowCommentListDatas.get(position).nickname != null) {
				htmlRet = String.format(htmlFormat, myShowCommentListDatas.get(position).nickname + " ");
			} else {
				htmlRet = String.format(htmlFormat, myShowCommentListDatas.get(position).username + " ");
			}
			viewHolder.textViewName.setText(Html.fromHtml(htmlRet));
			// This uid is what onItemClick hands to the quick action bar.
			viewHolder.textViewName.setTag(myShowCommentListDatas.get(position).uid);
			
			viewHolder.textViewTime.setText(myShowCommentListDatas.get(position).dateline);
			viewHolder.textViewContent.setText(myShowCommentListDatas.get(position).message);
			
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView imageViewUserHead;
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewContent;
		}
	}
	
	/**
	 * Posts the text in replyContent as the logged-in user, then on success reloads comments from
	 * page 1.
	 */
	private class ReplyTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(MyShowDetailActivity_V1.this);
			progressDialog.show();
			replyResponse = new ReplyResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The login state value is sent as the user id, alongside the stored user name.
			String strPara = "&action=postcomment&uid=" + ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this)
					+ "&username=" + ProfileUtil.get_UserName(MyShowDetailActivity_V1.this) 
					+ "&fid=" + fid
					+ "&tid=" + tid
					+ "&message=" + replyContent;
			
			String strJson = WAPIUtil.postreplyParam("http://api.example/plugin.php?id=cutv_shake:api_get_myshows_dknb", strPara);
			WAPIUtil.convertSingleObject(replyResponse, strJson);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (replyResponse != null
					&& "ok".equals(replyResponse.status)) {
				editTextComment.setText("");
				// Success clears the input, starts a fresh list object instead of clearing the old
				// one, and removes then re-adds the footer so one footer shows while page 1 is
				// fetched again; that refetch shows no dialog because bFirstStart is already
				// false.
				curPage = 1;
				myShowCommentListDatas = new ArrayList<MCommentData>();
				listView.removeFooterView(loadingView);
				listView.addFooterView(loadingView, null, false);
				new GetMyShowListInfoTask().execute();
			} else if (replyResponse != null
					&& "no".equals(replyResponse.status)) {
				// A "no" status keeps the typed text and shows the server's message.
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, 
						replyResponse.message);
			}
		}
	}
	
	/**
	 * Posts a like for tid as the current user; an ok answer switches the icon to the liked image
	 * and toasts, a "no" answer toasts the server's message.
	 */
	private class LikeTask extends AsyncTask<Object, Void, Void> {

		LikeResponse likeResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			likeResponse = new LikeResponse();
			progressDialog = LoadingDialog.createLoadingDialog(MyShowDetailActivity_V1.this);
			progressDialog.show();
		}

		/**
		 * Declared after onPreExecute, which Java allows; onPreExecute assigns it before
		 * onPostExecute reads it.
		 */
		Dialog progressDialog = null;
		
		@Override
		protected Void doInBackground(Object... params) {
			String strPara = "&action=postlike&type=1&device=android&fid=" + fid
					+ "&uid=" + ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this)
					+ "&username=" + ProfileUtil.get_UserName(MyShowDetailActivity_V1.this)
					+ "&tid=" + tid;
			
			String strJson = WAPIUtil.postParam("http://api.example/plugin.php?id=cutv_shake:api_get_myshows_dknb", strPara);
			WAPIUtil.convertSingleObject(likeResponse, strJson);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (likeResponse != null 
					&& "ok".equals(likeResponse.status)) {
				imageViewLike.setBackgroundResource(R.drawable.like_on);
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, "点赞成功");
			} else if (likeResponse != null 
					&& "no".equals(likeResponse.status)) {
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, likeResponse.message);
			}
		}
	}

	/**
	 * Asks whether the current user already liked tid: "ok" sets the liked image and "no" the
	 * unliked one, while any other answer leaves the image unchanged.
	 */
	private class CheckLikeTask extends AsyncTask<Object, Void, Void> {

		LikeResponse likeResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			likeResponse = new LikeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String strPara = "&action=isliked&type=1&uid=" + ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this)
					+ "&tid=" + tid;
			
			String strJson = WAPIUtil.postParam("http://api.example/plugin.php?id=cutv_shake:api_get_myshows_dknb", strPara);
			WAPIUtil.convertSingleObject(likeResponse, strJson);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			if (likeResponse != null 
					&& "ok".equals(likeResponse.status)) {
				imageViewLike.setBackgroundResource(R.drawable.like_on);
			} else if (likeResponse != null 
					&& "no".equals(likeResponse.status)) {
				imageViewLike.setBackgroundResource(R.drawable.like_off);
			}
			
			// Shown whatever the answer; this task only runs for a logged-in user, since onCreate
			// starts it only then.
			imageViewLike.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 添加好友
	 */
	private class AddFriendTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Filled on the background thread; the ok and "no" statuses both just toast the server's
		 * message.
		 */
		AddFriendEachother addFriendEachother;
		String authorid;
		Dialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addFriendEachother = new AddFriendEachother();
			progressDialog = LoadingDialog.createLoadingDialog(MyShowDetailActivity_V1.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			
			// The target user id is the single execute argument, taken from a like-list button tag
			// or from the quick action bar's tag.
			authorid = (String)params[0];
			
			// cflag comes from ProfileUtil.get_Flag and uid is the login state value as a decimal
			// string.
			String strPara = "&source=yaoyiyao&cflag="+ ProfileUtil.get_Flag(MyShowDetailActivity_V1.this) 
					+ "&fuid=" + authorid
					+ "&uid="+Integer.toString(ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this));	
			String strJson = WAPIUtil.postParam("http://api.example/plugin.php?id=cutv_shake:api_apply_friend", strPara);
			WAPIUtil.convertSingleObject(addFriendEachother, strJson);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (addFriendEachother != null
					&& "ok".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, 
						addFriendEachother.message);
			} else if (addFriendEachother != null
					&& "no".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, 
						addFriendEachother.message);
			}
		}
	}
	
	/**
	 * 悬浮菜单
	 * @param view
	 */
	private void showChildQuickActionBar(View view, String tag) {
		// A new bar is built on every tap; the target uid rides along as the bar's tag so
		// mActionListener can read it back, and its one action sits at index 0.
		mBar = new QuickActionBar(this);
		mBar.setTag(tag);
		mBar.addQuickAction(new QuickAction(this, R.drawable.ic_action_friend_pressed, "加好友"));
		mBar.setOnQuickActionClickListener(mActionListener);
		mBar.show(view);
	}
	
	/**
	 * Index 0 is the add-friend action; a negative login state sends the user to the login screen,
	 * otherwise AddFriendTask starts with the uid from the bar's tag.
	 */
	QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		
		@Override
		public void onQuickActionClicked(QuickActionWidget widget, int position) {

			switch (position) {
			case 0:
				if (ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this) < 0) {
					Intent intent = new Intent(MyShowDetailActivity_V1.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					new AddFriendTask().execute(new Object[]{
							(String)widget.getTag()
					});
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonleft:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			// A negative login state means logged out: the user gets a toast and the login screen,
			// and nothing is posted.
			if (ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this) < 0) {
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, "请先登录才能参与回复！");
				Intent intent = new Intent(MyShowDetailActivity_V1.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				// Trimmed before checking, so a reply of only spaces counts as empty.
				replyContent = editTextComment.getText().toString().trim();
				if ("".equals(replyContent) || replyContent == null) {
					CommonUtil.makeToast(MyShowDetailActivity_V1.this, R.string.enterreply);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					buttonCommit.startAnimation(shake);
				} else if (replyContent.length() > 50) {
					// Replies over 50 characters after trimming are refused with a toast and a
					// shake of the send button, like empty ones; 50 passes, 51 fails.
					CommonUtil.makeToast(MyShowDetailActivity_V1.this, R.string.controlreplylength);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					buttonCommit.startAnimation(shake);
				} else {
					// replyContent now holds the checked text that ReplyTask reads in the
					// background.
					new ReplyTask().execute();
				}
			}
			break;
		case R.id.imageViewLike:
			if (ProfileUtil.get_LoginState(MyShowDetailActivity_V1.this) < 0) {
				CommonUtil.makeToast(MyShowDetailActivity_V1.this, "请先登录才能点赞！");
				Intent intent = new Intent(MyShowDetailActivity_V1.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				// Each tap sends a new like request, whether or not the icon already shows liked.
				new LikeTask().execute();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the comment area and footer, then either creates the adapter and fetches, or
	 * re-attaches the existing adapter after dropping the footer when the last known page is
	 * reached or no response is known.
	 */
	private void showCommentList() {
		ll_comment.setVisibility(View.VISIBLE);
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingView, null, false);
		}
		if (microCommunityDetailAdapter == null) {
			microCommunityDetailAdapter = new MicroCommunityDetailAdapter();
			listView.setAdapter(microCommunityDetailAdapter);
			new GetMyShowListInfoTask().execute();
		} else {
			if (myShowCommentListResponse != null
					&& myShowCommentListResponse.info != null) {
				if (curPage >= myShowCommentListResponse.info.num) {
					listView.removeFooterView(loadingView);
				}
			} else {
				listView.removeFooterView(loadingView);
			}
			listView.setAdapter(microCommunityDetailAdapter);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Two statistics services are told of each resume; onPause makes the matching pause calls.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(MyShowDetailActivity_V1.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		
		com.tencent.stat.StatService.onPause(MyShowDetailActivity_V1.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}
	
	/**
	 * Adapter for users who liked the post, backed by myShowLikeListDatas; each row shows an
	 * avatar, a name and a friend state.
	 */
	public class LikeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myShowLikeListDatas == null ? 0 : myShowLikeListDatas.size();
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
			ViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyShowDetailActivity_V1.this)
						.inflate(R.layout.myshow_likelist_item, null);
				viewHolder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
				viewHolder.textViewAddTips = (TextView)convertView.findViewById(R.id.textViewAddTips);
				viewHolder.buttonAdd = (Button)convertView.findViewById(R.id.buttonAdd);
				viewHolder.imageViewUserHead = (ImageView)convertView.findViewById(R.id.imageViewUserHead);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// An empty avatar URL shows the default head image; a non-empty one is loaded
			// asynchronously.
			if (myShowLikeListDatas.get(position).headerimg != null) {
				if (!"".equals(myShowLikeListDatas.get(position).headerimg)) {
					new AsyncImageLoader().LoadImage(
							myShowLikeListDatas.get(position).headerimg, 
							viewHolder.imageViewUserHead);
				} else {
					viewHolder.imageViewUserHead.setImageResource(R.drawable.user_default_head);
				}
			}
			
			// is_friend picks the row's action: "0" shows the add button tagged with the liker's
			// uid, "1" hides it and shows the tip text, "2" hides both.
			if ("0".equals(myShowLikeListDatas.get(position).is_friend)) {
				viewHolder.buttonAdd.setVisibility(View.VISIBLE);
				viewHolder.buttonAdd.setTag(myShowLikeListDatas.get(position).uid);
				viewHolder.buttonAdd.setOnClickListener(onClickAddListener);
				viewHolder.textViewAddTips.setVisibility(View.INVISIBLE);
			} else if ("1".equals(myShowLikeListDatas.get(position).is_friend)) {
				viewHolder.buttonAdd.setVisibility(View.INVISIBLE);
				viewHolder.buttonAdd.setOnClickListener(null);
				viewHolder.textViewAddTips.setVisibility(View.VISIBLE);
			} else 	if ("2".equals(myShowLikeListDatas.get(position).is_friend)) {
				viewHolder.buttonAdd.setVisibility(View.INVISIBLE);
				viewHolder.buttonAdd.setOnClickListener(null);
				viewHolder.textViewAddTips.setVisibility(View.INVISIBLE);
			}
			
			// Nickname is shown when set; otherwise the username is used.
			if (myShowLikeListDatas.get(position).nickname != null) {
				viewHolder.textViewName.setText(myShowLikeListDatas.get(position).nickname);
			} else {
				viewHolder.textViewName.setText(myShowLikeListDatas.get(position).username);
			}			
			
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView imageViewUserHead;
			public TextView textViewName;
			public TextView textViewAddTips;
			public Button buttonAdd;
		}
	}
	
}
