/*
 * Shows one forum thread, identified by the tid extra, as a list whose header holds the post and
 * whose rows hold its comments, and lets a logged-in user reply or send a friend request to an
 * author. onCreate calls initView and then starts GetMicroCommunityDetailInfoTask, which fills the
 * header, the image grid and the first page of comments. Later pages are fetched by
 * GetMicroCommunityListInfoTask when the scroll listener sees the last row, and a successful
 * ReplyTask reloads from page 1. The tasks share curPage, isLoading, microCommunityDetailResponse
 * and the comment list that the adapter reads.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.belvenix.response.MicroCommunityDetailComment;
import com.belvenix.response.MicroCommunityDetailResponse;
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

public class MicroCommunityDetailActivity_V1 extends SwipeBackActivity  implements View.OnClickListener{
	private static final String tag = "MicroCommunityDetailActivity_V1";
	
	Button buttonleft,buttonCommit;
	TextView textViewtitle,tViewName;
	EditText editTextComment;
	ListView listView;	
	View headerView,loadingView;
	
	/**
	 * Rebuilt on every showChildQuickActionBar call; its tag holds the author id that
	 * mActionListener passes to AddFriendTask.
	 */
	QuickActionWidget mBar;	
	
	MicroCommunityDetailAdapter microCommunityDetailAdapter;
	
	/**
	 * Set by the scroll listener before it starts a page request and cleared in both fetch tasks'
	 * onPostExecute, so scrolling cannot start a second page load while one is pending.
	 */
	boolean isLoading;
	
	/**
	 * Each fetch task replaces this with a fresh instance in onPreExecute and fills it in the
	 * background; the scroll listener reads info.num from it as the total page count.
	 */
	MicroCommunityDetailResponse microCommunityDetailResponse;
	
	/**
	 * Backing data for the adapter, which reads this field on each call, so swapping in a new list
	 * (as ReplyTask does) takes effect at the next notifyDataSetChanged.
	 */
	List<MicroCommunityDetailComment> microCommunityDetailCommentList;

	private AsyncImageLoader asyImg;
	
	String tid;
	String fid;
	/**
	 * 1-based page number sent as the page parameter; starts at 1 in initView and is raised only
	 * by the scroll listener.
	 */
	int curPage;
	/**
	 * Trimmed text captured on the UI thread in onClick, then read by ReplyTask's background step.
	 */
	String replyContent=null; 
	ReplyResponse replyResponse;
	
	LayoutInflater inflater;
	LinearLayout ll_pic;
	 /**
	  * Full-size image URLs in the same order as the thumbnail view ids, so a view id is an index
	  * into this array.
	  */
	 String[] strOrig;
	 
	/**
	 * Does nothing until a detail response carrying a post has arrived; after that, offers the
	 * friend action for the post's author.
	 */
	public View.OnClickListener onClickHeaderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(microCommunityDetailResponse != null && microCommunityDetailResponse.post!=null) {
				showChildQuickActionBar(tViewName, microCommunityDetailResponse.post.authorid);
			}
		}
	};
	 
	QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// Position 0 is the only action showLoginState adds. A negative login state means not
			// logged in and sends the user to LoginActivity; otherwise the widget tag (the author
			// id) goes to AddFriendTask.
			if(position == 0) {
				if(ProfileUtil.get_LoginState(MicroCommunityDetailActivity_V1.this)<0){
					Intent intent = new Intent(MicroCommunityDetailActivity_V1.this,LoginActivity.class);
					MicroCommunityDetailActivity_V1.this.startActivity(intent);
					MicroCommunityDetailActivity_V1.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else{
					new AddFriendTask().execute((String)widget.getTag());
				}
			}				
		}
	};
	
	/**
	 * The author id comes from the name view's tag, which getView sets for each comment row.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			TextView textView = (TextView)view.findViewById(R.id.textViewName);
			showChildQuickActionBar(textView, (String)textView.getTag());
		}
	};
	
	View.OnClickListener onClickPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids were set to i*3+k when the grid was built, so this is the image's index in
			// strOrig.
			int id = v.getId();
			Intent intent = new Intent(MicroCommunityDetailActivity_V1.this,PictureDetailActivity.class);
			intent.putExtra("pics", strOrig);
			intent.putExtra("id", id);
			intent.putExtra("title",((TextView)headerView.findViewById(R.id.textViewTitle)).getText().toString());
			MicroCommunityDetailActivity_V1.this.startActivity(intent);
			MicroCommunityDetailActivity_V1.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Requires the last row to be visible (count includes header and footer), scrolling to
			// have stopped, no load pending, and pages left. Example: info.num 3 and curPage 2
			// gives curPage 3, after which this check fails.
			if(view.getLastVisiblePosition()+1==view.getCount()&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!isLoading
				&& microCommunityDetailResponse!=null && microCommunityDetailResponse.info != null 
				&& curPage<microCommunityDetailResponse.info.num){
					curPage++;
					isLoading = true;
					// The footer may have been removed when an earlier page was the last or came
					// back empty, so it is re-added as the loading row.
					if(listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView, null, false);
					}
					new GetMicroCommunityListInfoTask().execute();
				}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitydetail_v1);
		initView();
		 new GetMicroCommunityDetailInfoTask().execute();
	}
	
	/**
	 * Must run before any task starts, because the tasks use tid, headerView, inflater and asyImg
	 * assigned here.
	 */
	public void initView(){
		Intent intent = this.getIntent();
		curPage=1;
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		isLoading = false;
		microCommunityDetailCommentList = new ArrayList<MicroCommunityDetailComment>();
		buttonleft = (Button)this.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView)this.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_microcommunitydetail);
		
		buttonCommit = (Button)this.findViewById(R.id.buttonCommit);
		buttonCommit.setOnClickListener(this);
		
		editTextComment = (EditText)this.findViewById(R.id.editTextComment);
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(this).inflate(R.layout.detaillistheader_v1, null);
		tViewName = (TextView)headerView.findViewById(R.id.textViewName);
		headerView.setOnClickListener(onClickHeaderListener);
		microCommunityDetailAdapter = new MicroCommunityDetailAdapter();
		
		listView = (ListView)this.findViewById(R.id.listView);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView, null, true);
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityDetailAdapter);
		listView.setOnScrollListener(onScrollListener);
		// Stays hidden until the first detail response comes back with status ok.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(onItemClickListener);
		
		inflater = LayoutInflater.from(this);
		asyImg = new AsyncImageLoader();
		
	}
	
	/**
	 * Builds a bar with a single action and stores the author id as its tag for mActionListener.
	 */
	private void showChildQuickActionBar(View view, String authorid){
		mBar = new QuickActionBar(this);
		mBar.setTag(authorid);
		mBar.addQuickAction(new QuickAction(this, R.drawable.ic_action_friend_pressed, "加好友"));
		mBar.setOnQuickActionClickListener(mActionListener);
		mBar.show(view);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else if(id == R.id.buttonCommit){
			// A negative login state means no logged-in user, so replying is refused and the login
			// screen opened.
			if(ProfileUtil.get_LoginState(this)<0){
				CommonUtil.makeToast(this,"请先登录才能参与回复！");
				Intent intent = new Intent(MicroCommunityDetailActivity_V1.this,LoginActivity.class);
				MicroCommunityDetailActivity_V1.this.startActivity(intent);
				MicroCommunityDetailActivity_V1.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}else{
			this.replyContent =editTextComment.getText().toString().trim();
			// Empty input after trimming shakes the button; input longer than 50 characters is
			// also refused, so 50 is accepted and 51 is not.
			if(("".equals(this.replyContent)||this.replyContent==null)){
				CommonUtil.makeToast(MicroCommunityDetailActivity_V1.this,R.string.enterreply);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
				this.buttonCommit.startAnimation(hyperspaceJumpAnimation);
			}else{
				 if(this.replyContent.length()>50){
					 CommonUtil.makeToast(MicroCommunityDetailActivity_V1.this,R.string.controlreplylength);
					 Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
					 this.buttonCommit.startAnimation(hyperspaceJumpAnimation);
				 }else{
					 new ReplyTask().execute();
				 }
			}
		}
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
		CommonUtil.freeToast();
	}
	
	/**
	 * Posts replyContent for fid and tid. On status ok it clears the input and reloads comments
	 * from page 1 into a new list; on no it shows the server message; any other status shows
	 * nothing.
	 */
	private class ReplyTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(MicroCommunityDetailActivity_V1.this);
			progressDialog.show();
			// Created on the UI thread so the background step has an instance to fill.
			replyResponse= new ReplyResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			
					String param = new StringBuffer("&source=")
									.append("yaoyiyao")
									.append("&cflag=")
									.append(ProfileUtil.get_Flag(MicroCommunityDetailActivity_V1.this))
									.append("&time_str=")
									.append(Long.toString(System.currentTimeMillis()))
									.append("&username=")
									.append(ProfileUtil.get_UserName(MicroCommunityDetailActivity_V1.this))
									.append("&fid=")
									.append(fid)
									.append("&tid=")
									.append(tid)
									.append("&message=")
									.append(replyContent).toString();
					
					String jsonStr = WAPIUtil.postreplyParam("http://shake-api.example/plugin.php?id=cutv_shake:api_get_weiba_reply", param);
					// The return value is ignored and replyResponse is read in onPostExecute, so
					// this call is relied on to fill the given instance from the JSON.
					WAPIUtil.<ReplyResponse>convertSingleObject(replyResponse,jsonStr);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if(replyResponse!=null&&"ok".equals(replyResponse.status)){
				editTextComment.setText("");
				curPage = 1;
				// A new empty list, so the reload starting at page 1 does not append to the
				// comments already shown.
				microCommunityDetailCommentList = new ArrayList<MicroCommunityDetailComment>();
				// Removing and then re-adding leaves exactly one footer, whether or not it was
				// present before.
				listView.removeFooterView(loadingView);
				listView.addFooterView(loadingView, null, false);
				new GetMicroCommunityListInfoTask().execute();
			}else if(replyResponse!=null&&"no".equals(replyResponse.status)){
				CommonUtil.makeToast(MicroCommunityDetailActivity_V1.this, replyResponse.message);
			}
		}
	}
	
	/**
	 * Sends a friend request from the logged-in user to the author id given as the first execute
	 * argument.
	 */
	private class AddFriendTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		String authorid;
		AddFriendEachother addFriendEachother;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addFriendEachother = new AddFriendEachother();
			progressDialog = LoadingDialog.createLoadingDialog(MicroCommunityDetailActivity_V1.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			this.authorid = (String)params[0];
			String param = new StringBuffer()
								.append("&source=").append("yaoyiyao")
								.append("&cflag=").append(ProfileUtil.get_Flag(MicroCommunityDetailActivity_V1.this))
								.append("&fuid=").append(authorid) //好友id
								.append("&uid=").append(Integer.toString(ProfileUtil.get_LoginState(MicroCommunityDetailActivity_V1.this))) //自己id
								.toString();
			
			String jsonStr = WAPIUtil.postParam("http://shake-api.example/plugin.php?id=cutv_shake:api_apply_friend",param);
			WAPIUtil.<AddFriendEachother>convertSingleObject(addFriendEachother,jsonStr);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Both known statuses show the server's message; any other status shows nothing.
			if(addFriendEachother!=null && "ok".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(MicroCommunityDetailActivity_V1.this, addFriendEachother.message);
			} else if(addFriendEachother!=null && "no".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(MicroCommunityDetailActivity_V1.this, addFriendEachother.message);
			}
		}
	}
	
	/**
	 * Loads page curPage with a blocking dialog and fills both the post header and the first batch
	 * of comments.
	 */
	private class GetMicroCommunityDetailInfoTask extends AsyncTask<Object, Void, Void> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
			super.onPreExecute();
            // A fresh instance keeps fields from an earlier response from showing through when the
            // new JSON lacks them.
            microCommunityDetailResponse = new MicroCommunityDetailResponse();
			progressDialog = LoadingDialog.createLoadingDialog(MicroCommunityDetailActivity_V1.this);
			progressDialog.show();
		}

        @Override
        protected Void doInBackground(Object... params) {
			String param = new StringBuffer()
								.append("&source=").append("yaoyiyao")
								.append("&cflag=").append(ProfileUtil.get_Flag(MicroCommunityDetailActivity_V1.this))
								.append("&page=").append(curPage)
								.append("&tid=").append(tid)
								.toString();

			String jsonStr = WAPIUtil.postParam("http://shake-api.example/plugin.php?id=cutv_shake:api_get_weiba_detail",param);
			WAPIUtil.<MicroCommunityDetailResponse> convertSingleObject(microCommunityDetailResponse, jsonStr); 
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
			progressDialog.dismiss();
        	// Cleared whatever the outcome, so a failed load does not block later scroll-triggered
        	// loads.
        	isLoading = false;
			if(microCommunityDetailResponse != null && "ok".equals(microCommunityDetailResponse.status)){
			 if(microCommunityDetailResponse.post!=null){
				 ((TextView)headerView.findViewById(R.id.textViewTitle)).setText(microCommunityDetailResponse.post.title);
				 if(microCommunityDetailResponse.post.nickname!=null){
					 ((TextView)headerView.findViewById(R.id.textViewName)).setText(microCommunityDetailResponse.post.nickname);
				 }else{
					 ((TextView)headerView.findViewById(R.id.textViewName)).setText(microCommunityDetailResponse.post.username);
				 }
				((TextView)headerView.findViewById(R.id.textViewTime)).setText(microCommunityDetailResponse.post.dateline);
				// An empty avatar string shows the default head; any other value, null included,
				// goes to the image loader.
				if(!"".equals(microCommunityDetailResponse.post.avatar)){
					asyImg.LoadImage(microCommunityDetailResponse.post.avatar, (ImageView)headerView.findViewById(R.id.imageViewUserHead), false);
				}else{
				((ImageView)headerView.findViewById(R.id.imageViewUserHead)).setImageResource(R.drawable.user_default_head);
				}
				TextView tView = (TextView)headerView.findViewById(R.id.textViewContent);
				ll_pic = (LinearLayout) headerView.findViewById(R.id.ll_pic);
				// Content containing HTML blocks is rendered as HTML, otherwise as plain text
				if (microCommunityDetailResponse.post.content.indexOf("<div")!=-1||microCommunityDetailResponse.post.content.indexOf("<p")!=-1) {
					tView.setText(Html.fromHtml(microCommunityDetailResponse.post.content,new MyImageGetter(MicroCommunityDetailActivity_V1.this, tView), null));
				}else {
					tView.setText(microCommunityDetailResponse.post.content);
				}
				if(microCommunityDetailResponse.post.imgs!=null&&microCommunityDetailResponse.post.imgs.length>0){
					int count = microCommunityDetailResponse.post.imgs.length;
					strOrig = new String[count];
					for(int i=0;i<count;i++){
						strOrig[i] = microCommunityDetailResponse.post.imgs[i].orig;
					}
					int line = (count - 1)/3;
					int ramind = count%3;
					for(int i =0;i<=line;i++){
						View view = inflater.inflate(R.layout.mc_pic, null);
						ImageView iview1 = (ImageView) view.findViewById(R.id.imageView1);
						// Ids equal each image's index so onClickPicListener can pass it straight
						// on as the picture position.
						iview1.setId(i*3);
						iview1.setOnClickListener(onClickPicListener);
						ImageView iview2 = (ImageView) view.findViewById(R.id.imageView2);
						iview2.setId(i*3+1);
						iview2.setOnClickListener(onClickPicListener);
						ImageView iview3 = (ImageView) view.findViewById(R.id.imageView3);
						iview3.setId(i*3+2);
						iview3.setOnClickListener(onClickPicListener);
						if(i==line){
							if(ramind==2){
								iview3.setVisibility(View.INVISIBLE);
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3].thumb, iview1);
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3+1].thumb, iview2);
							}else if(ramind == 1){
								iview3.setVisibility(View.INVISIBLE);
								iview2.setVisibility(View.INVISIBLE);
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3].thumb, iview1);
							}else if(ramind == 0){
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3].thumb, iview1);
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3+1].thumb, iview2);
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3+2].thumb, iview3);
							}
						}else{
							asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3].thumb, iview1);
							asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3+1].thumb, iview2);
							asyImg.LoadImage(microCommunityDetailResponse.post.imgs[i*3+2].thumb, iview3);
						}
						ll_pic.addView(view);
					}
				}else{
					// No images, so the picture area is removed from the header layout.
					ll_pic.setVisibility(View.GONE);
				}
				
			 }
			 if(microCommunityDetailResponse.comment!=null && microCommunityDetailResponse.comment.length >0){
				 // When this page is the last one, the loading footer is removed; a page with no
				 // comments removes it too.
				 if(curPage>=microCommunityDetailResponse.info.num){
						listView.removeFooterView(loadingView);
					}
					microCommunityDetailCommentList.addAll(Arrays.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
			 } else {
				listView.removeFooterView(loadingView);
			 }
			 // First time the list becomes visible, and only after a response with status ok.
			 listView.setVisibility(View.VISIBLE);
			}else if(microCommunityDetailResponse != null && "no".equals(microCommunityDetailResponse.status)){
				CommonUtil.makeToast(MicroCommunityDetailActivity_V1.this, microCommunityDetailResponse.message);
			}
        }
    }
	
	/**
	 * Fetches page curPage and appends its comments, with no dialog; used both for scrolling and
	 * for the reload after a reply.
	 */
	private class GetMicroCommunityListInfoTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
			super.onPreExecute();
            // Replaces the shared response, so the scroll listener sees the new page count once
            // this finishes.
            microCommunityDetailResponse = new MicroCommunityDetailResponse();
		}

        @Override
        protected Void doInBackground(Object... params) {
			String param = new StringBuffer()
								.append("&source=").append("yaoyiyao")
								.append("&cflag=").append(ProfileUtil.get_Flag(MicroCommunityDetailActivity_V1.this))
								.append("&page=").append(curPage)
								.append("&tid=").append(tid)
								.toString();

			String jsonStr = WAPIUtil.postParam("http://shake-api.example/plugin.php?id=cutv_shake:api_get_weiba_detail",param);
			WAPIUtil.<MicroCommunityDetailResponse> convertSingleObject(microCommunityDetailResponse, jsonStr); 
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	isLoading = false;
			if(microCommunityDetailResponse != null && "ok".equals(microCommunityDetailResponse.status)){
				 if(microCommunityDetailResponse.comment!=null && microCommunityDetailResponse.comment.length >0){
					 // Same end-of-pages rule as the detail task: reaching info.num removes the
					 // loading footer.
					 if(curPage>=microCommunityDetailResponse.info.num){
						listView.removeFooterView(loadingView);
					 }
					microCommunityDetailCommentList.addAll(Arrays.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
				 } else {
					listView.removeFooterView(loadingView);
				 }
			}else if(microCommunityDetailResponse != null && "no".equals(microCommunityDetailResponse.status)){
				CommonUtil.makeToast(MicroCommunityDetailActivity_V1.this, microCommunityDetailResponse.message);
			}
        }
    }
	
	/**
	 * Renders microCommunityDetailCommentList rows; getItem returns the position, not the comment.
	 */
	public class MicroCommunityDetailAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A null list is treated as empty.
			return microCommunityDetailCommentList == null ? 0 : microCommunityDetailCommentList.size();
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
			ViewHolder viewHolder;
			
			// A recycled row keeps its ViewHolder in its tag, so the lookups run only for newly
			// inflated rows.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MicroCommunityDetailActivity_V1.this).inflate(R.layout.microcommunitydetail_list_item_v1, null);
				
				viewHolder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
				viewHolder.textViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
				viewHolder.textViewContent = (TextView)convertView.findViewById(R.id.textViewContent);
				viewHolder.imageViewUserHead = (ImageView)convertView.findViewById(R.id.imageViewUserHead);
				
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Same avatar rule as the header: only an empty string selects the default head.
			if(!"".equals(microCommunityDetailCommentList.get(position).avatar)){
				asyImg.LoadImage(microCommunityDetailCommentList.get(position).avatar, viewHolder.imageViewUserHead, false);
			}else{
				viewHolder.imageViewUserHead.setImageResource(R.drawable.user_default_head);
			}
			
			// The name, with a trailing space, fills the %s slot, followed by a grey label;
			// Html.fromHtml applies the font color.
			String fromatStr = "<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>";
			String html_str = "";
			// Nickname is preferred and username used only when it is null.
			if(microCommunityDetailCommentList.get(position).nickname!=null){
				html_str = String.format(fromatStr, microCommunityDetailCommentList.get(position).nickname+" ");
			}else{
				html_str = String.format(fromatStr, microCommunityDetailCommentList.get(position).username+" ");
			}
			
			viewHolder.textViewName.setText(Html.fromHtml(html_str));
			
			// Read back by onItemClickListener to know whose friend action to offer.
			viewHolder.textViewName.setTag(microCommunityDetailCommentList.get(position).authorid);
			
			viewHolder.textViewTime.setText(microCommunityDetailCommentList.get(position).dateline);
			viewHolder.textViewContent.setText(microCommunityDetailCommentList.get(position).content);
			
			return convertView;
		}
		
		/**
		 * Holds a row's child views so getView does not look them up again for recycled rows.
		 */
		public class ViewHolder{
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewContent;
			public ImageView imageViewUserHead;
			
		}
	}



	
}
