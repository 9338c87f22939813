/*
 * Shows one community post with its images and a paged list of replies, and lets the user post a
 * reply or send a friend request to an author. onCreate builds a list whose header holds the post
 * and whose footer is a loading row, then a background task fetches page 1 and fills both;
 * scrolling to the bottom while idle fetches the next page into the same comment list. The network
 * tasks write into shared activity fields (current response, page counter, loading flag, comment
 * list) that the scroll listener and adapter read on the UI thread. A successful reply resets to
 * page 1 and reloads the replies, and tapping an author name opens a one-action bar whose tag
 * carries that author's id.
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

public class MicroCommunityDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Declared but not read anywhere in the activity.
	 */
	private final static String tag = MicroCommunityDetailActivity.class
			.getSimpleName();

	Button buttonleft;
	Button buttonCommit;
	TextView textViewtitle;
	EditText editTextComment;
	View loadingView;
	View headerView;
	LayoutInflater inflater;
	ListView listView;
	/**
	 * Last page requested, counted from 1; it is sent as the page parameter and compared against
	 * the page total in the response.
	 */
	int curPage;
	/**
	 * Set before a next-page fetch starts and cleared in each fetch's onPostExecute, so one scroll
	 * gesture cannot queue a second request for the same page.
	 */
	boolean isLoading;
	MicroCommunityDetailAdapter microCommunityDetailAdapter;
	List<MicroCommunityDetailComment> microCommunityDetailCommentList;
	/**
	 * Replaced with an empty object at the start of every detail or list fetch, then filled from
	 * JSON, so readers on the UI thread may see an empty response while a fetch is running.
	 */
	MicroCommunityDetailResponse microCommunityDetailResponse;
	/**
	 * Trimmed text from the comment box, read by ReplyTask on its background thread.
	 */
	String replyContent = null;
	TextView tViewName;
	LinearLayout ll_pic;
	/**
	 * Full-size image URLs of the post, in the same order as the thumbnails, handed to the picture
	 * viewer.
	 */
	String[] strOrig;
	private AsyncImageLoader asyImg;
	
	String tid;
	String fid;
	ReplyResponse replyResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitydetail);
		initView();
		// Runs only after initView so tid, curPage and the list views exist when the request is
		// built and the result is drawn.
		new GetMicroCommunityDetailInfoTask().execute();
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		
		Intent intent = getIntent();
		
		curPage = 1;
		
		// Post id taken from the launching intent; it goes into every detail, list and reply
		// request.
		tid = intent.getStringExtra("tid");
		
		fid = intent.getStringExtra("fid");
		
		isLoading = false;
		
		microCommunityDetailCommentList = new ArrayList<MicroCommunityDetailComment>();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_microcommunitydetail);

		buttonCommit = (Button) findViewById(R.id.buttonCommit);
		buttonCommit.setOnClickListener(this);
		
		editTextComment = (EditText) findViewById(R.id.editTextComment);
		
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		
		headerView = LayoutInflater.from(this).inflate(
				R.layout.detaillistheader, null);
		tViewName = (TextView) headerView.findViewById(R.id.textViewName);
		tViewName.setOnClickListener(onClickHeaderListener);

		microCommunityDetailAdapter = new MicroCommunityDetailAdapter();

		listView = (ListView) findViewById(R.id.listView);
		// Header and footer are added with isSelectable false, so they ignore item clicks and only
		// reply rows reach onItemClickListener.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityDetailAdapter);
		listView.setOnScrollListener(onScrollListener);
		// Kept hidden until the first detail fetch succeeds, so an empty header is never shown.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(onItemClickListener);
		
		inflater = LayoutInflater.from(this);
		asyImg = new AsyncImageLoader();
	}

	public View.OnClickListener onClickHeaderListener= new View.OnClickListener(){
        public void onClick(View v) {
        	if(microCommunityDetailResponse != null && microCommunityDetailResponse.post != null){
        		// The author id of the post becomes the tag of the action bar and later the target
        		// of the friend request.
        		showChildQuickActionBar(tViewName, microCommunityDetailResponse.post.authorid);
	        }
        }
	};
	
	QuickActionWidget mBar;
	
	/**
	 * Builds a new action bar on each call with a single friend action at position 0; the view
	 * only anchors the popup, and the name argument actually carries an author id.
	 */
	private void showChildQuickActionBar(View view, String name) {
		mBar = new QuickActionBar(this);
		mBar.setTag(name);
		mBar.addQuickAction(new QuickAction(this,
				R.drawable.ic_action_friend_pressed, "加好友"));

		mBar.setOnQuickActionClickListener(mActionListener);
		mBar.show(view);
	}
	
	QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			if (position == 0) {
				// A negative login state means no user is logged in, so the user is sent to the
				// login screen instead of sending a request.
				if (ProfileUtil.get_LoginState(MicroCommunityDetailActivity.this) < 0) {
					Intent intent = new Intent(
							MicroCommunityDetailActivity.this,
							LoginActivity.class);
					MicroCommunityDetailActivity.this.startActivity(intent);
					MicroCommunityDetailActivity.this
							.overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
				} else {
					// The bar's tag is the author id set in showChildQuickActionBar.
					new AddFriendTask().execute((String)widget.getTag());
				}

			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView)view.findViewById(R.id.textViewName);
			// The row's name view holds the reply author's id as its tag, set by the adapter in
			// getView.
			showChildQuickActionBar(tv,(String)tv.getTag());
		}
	};
	
	private class AddFriendTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		AddFriendEachother addFriendEachother;
		/**
		 * Recipient id read from the first execute argument on the background thread.
		 */
		String authorid;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addFriendEachother = new AddFriendEachother();
			progressDialog = LoadingDialog
					.createLoadingDialog(MicroCommunityDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			authorid = (String)params[0];
			// The logged-in state value is sent as the requesting user id, and the author id as
			// the friend id.
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(MicroCommunityDetailActivity.this)
					+ "&fuid=" + authorid + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(MicroCommunityDetailActivity.this));
			String jsonString = WAPIUtil.postParam(
					"http://api.shake.example/plugin.php?id=cutv_shake:api_apply_friend", paramString);

			// Fills the object created in onPreExecute from the JSON reply; its status decides
			// what onPostExecute shows.
			WAPIUtil.convertSingleObject(addFriendEachother, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Both server outcomes just show the server's message; any other status leaves only
			// the dismissed dialog.
			if (addFriendEachother != null
					&& "ok".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(
						MicroCommunityDetailActivity.this,addFriendEachother.message);
			} else if (addFriendEachother != null
					&& "no".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(
						MicroCommunityDetailActivity.this,addFriendEachother.message);
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			if (ProfileUtil.get_LoginState(this)<0) {
				CommonUtil.makeToast(this, "请先登录才能参与回复！");
				Intent intent = new Intent(this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				// Input is trimmed first, so text made only of spaces counts as empty and "  hi  "
				// is checked as "hi", length 2.
				replyContent = editTextComment.getText().toString().trim();
				if ("".equals(replyContent) || replyContent == null) {
					CommonUtil.makeToast(this, R.string.enterreply);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画资源文件
		            buttonCommit.startAnimation(shake); //给组件播放动画效果
				} else if(replyContent.length()>50){
					CommonUtil.makeToast(this, R.string.controlreplylength);
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画资源文件
		            buttonCommit.startAnimation(shake); //给组件播放动画效果
				}else {
					new ReplyTask().execute();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both statistics services are told about resume and pause so their session tracking stays
		// paired with the activity lifecycle.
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
		// Releases the shared toast kept by CommonUtil when the screen goes away.
		CommonUtil.freeToast();
	}
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the header and any footer, so this matches only when the very last
			// row is visible; the fetch also needs a loaded response whose page total exceeds
			// curPage, for example curPage 1 and total 3 requests page 2.
			if (view.getLastVisiblePosition() + 1 == view.getCount()
					&& scrollState == SCROLL_STATE_IDLE && !isLoading
					&& microCommunityDetailResponse != null && microCommunityDetailResponse.info != null
					&& curPage < microCommunityDetailResponse.info.num) {
				curPage++;
				isLoading = true;
				// The footer was removed once an earlier fetch found no more pages or no comments,
				// so it is put back while this page loads.
				if (listView.getFooterViewsCount() == 0) {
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

	public class MicroCommunityDetailAdapter extends BaseAdapter {

		public int getCount() {
			return microCommunityDetailCommentList == null ? 0
					: microCommunityDetailCommentList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than a comment; nothing here reads items through
			// getItem.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a fresh row gets its three views cached in a ViewHolder, and a
			// reused row reads them back from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						MicroCommunityDetailActivity.this).inflate(
						R.layout.microcommunitydetail_list_item, null);
				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				holder.textViewContent = (TextView) convertView
						.findViewById(R.id.textViewContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Template for the name line: the author name in the default colour followed by a grey
			// reply label, rendered through Html.fromHtml.
			String format = "<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" />"
					+ "<style type=\"text/css\">" + "</style></head><body>"
					+ "<font>%s</font>"
					+ "<font color=\"#898989\">回复:</font>" + "</body></html>";

			String name = String.format(format, microCommunityDetailCommentList
					.get(position).username + " ");

			holder.textViewName.setText(Html.fromHtml(name));
			
			// Stores the author id on the name view so a row click can start a friend request for
			// that author.
			holder.textViewName.setTag(microCommunityDetailCommentList.get(position).authorid);

			holder.textViewTime
					.setText(microCommunityDetailCommentList.get(position).dateline);

			holder.textViewContent
					.setText(microCommunityDetailCommentList.get(position).content);

			return convertView;
		}

		public class ViewHolder {
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewContent;
		}

	}
	
	private class ReplyTask extends AsyncTask<Object, Void, Void>{

		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(MicroCommunityDetailActivity.this);
			progressDialog.show();
			// Shared field, not local, so onPostExecute reads the same object the background step
			// filled.
			replyResponse = new ReplyResponse();
		}
		@Override
		protected Void doInBackground(Object... params) {
			// The message is appended as typed; the current time in milliseconds goes with the
			// user name, forum id and post id.
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(MicroCommunityDetailActivity.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis())
					+ "&username=" + ProfileUtil.get_UserName(MicroCommunityDetailActivity.this) + "&fid=" + fid
					+ "&tid=" + tid + "&message=" + replyContent;
			String jsonString = WAPIUtil.postreplyParam(
					"http://api.shake.example/plugin.php?id=cutv_shake:api_get_weiba_reply", paramString);

			WAPIUtil.convertSingleObject(replyResponse, jsonString);

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (replyResponse != null
					&& "ok".equals(replyResponse.status)) {				
				editTextComment.setText("");
				curPage = 1;
				// A new list replaces the old one; the adapter reads the field on each call, so
				// the reload starts from an empty list.
				microCommunityDetailCommentList = new ArrayList<MicroCommunityDetailComment>();
				// Removing before adding leaves exactly one loading footer whether or not an
				// earlier fetch had removed it.
				listView.removeFooterView(loadingView);
				listView.addFooterView(loadingView, null, false);
				// Reloads only the replies for page 1; the header built by the detail task stays
				// as it is.
				new GetMicroCommunityListInfoTask().execute();
			} else if (replyResponse != null
					&& "no".equals(replyResponse.status)) {
				CommonUtil.makeToast(MicroCommunityDetailActivity.this,replyResponse.message);
			}
		}
		
	}

	private class GetMicroCommunityDetailInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request, so the scroll listener's info check
			// fails until this fetch fills it.
			microCommunityDetailResponse = new MicroCommunityDetailResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(MicroCommunityDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(MicroCommunityDetailActivity.this)
					+ "&page=" + curPage + "&tid=" + tid;
			String jsonString = WAPIUtil.postParam(
					"http://api.shake.example/plugin.php?id=cutv_shake:api_get_weiba_detail", paramString);

			WAPIUtil.convertSingleObject(microCommunityDetailResponse,
					jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			isLoading = false;
			if (microCommunityDetailResponse != null
					&& "ok".equals(microCommunityDetailResponse.status)) {
				if(microCommunityDetailResponse.post != null){
					
					TextView textViewTitle = (TextView) headerView
							.findViewById(R.id.textViewTitle);
					textViewTitle.setText(microCommunityDetailResponse.post.title);
					
					TextView textViewName = (TextView) headerView
							.findViewById(R.id.textViewName);
					textViewName.setText(microCommunityDetailResponse.post.username);
					
					TextView textViewTime = (TextView) headerView
							.findViewById(R.id.textViewTime);
					textViewTime.setText(microCommunityDetailResponse.post.dateline);
					
					TextView tView = (TextView) headerView
							.findViewById(R.id.textViewContent);
					ll_pic = (LinearLayout)headerView.findViewById(R.id.ll_pic);
					// Content containing a div or paragraph tag is rendered as HTML with images
					// loaded by MyImageGetter; anything else is shown as plain text.
					if (microCommunityDetailResponse.post.content.indexOf("<div") != -1
							|| microCommunityDetailResponse.post.content.indexOf("<p") != -1) {
						tView.setText(Html.fromHtml(
								microCommunityDetailResponse.post.content, new MyImageGetter(
										MicroCommunityDetailActivity.this, tView), null));
					} else {
						tView.setText(microCommunityDetailResponse.post.content);
					}
					
					if(microCommunityDetailResponse.post.imgs != null
							&& microCommunityDetailResponse.post.imgs.length>0){
						// Collects the full-size URLs in image order so the picture viewer can
						// open any one of them by index.
						int max = microCommunityDetailResponse.post.imgs.length;
						strOrig = new String[max];
						for(int i=0; i < max; i++){
							strOrig[i] = microCommunityDetailResponse.post.imgs[i].orig;
						}		
						// thumbnails are laid out in rows of three; the last row may be partly filled
						int row = (max-1)/3;
						// Number of images in the last row when it is partly filled, with 0
						// meaning a full row; for 5 images row is 1 and col is 2, so the second
						// row shows two thumbnails and hides the third, and for 4 images col is 1
						// and only one shows.
						int col = max%3;
						ImageView imageView1;
						ImageView imageView2;
						ImageView imageView3;
						for(int i = 0; i<=row; i++){
							View view2 = inflater.inflate(R.layout.mc_pic,null);
							imageView1 = (ImageView)view2.findViewById(R.id.imageView1);
							// Each thumbnail's view id is set to its image index, 3 per row plus
							// its column, which onClickPicListener passes on as the position to
							// open.
							imageView1.setId(i*3);
							imageView1.setOnClickListener(onClickPicListener);
							imageView2 = (ImageView)view2.findViewById(R.id.imageView2);
							imageView2.setId(i*3+1);
							imageView2.setOnClickListener(onClickPicListener);
							imageView3 = (ImageView)view2.findViewById(R.id.imageView3);
							imageView3.setId(i*3+2);
							imageView3.setOnClickListener(onClickPicListener);
							if(i==row){
								if(col==2){
									imageView3.setVisibility(View.INVISIBLE);
									asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i].thumb, imageView1);
									asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i+1].thumb, imageView2);
								}else if(col==1){
									imageView3.setVisibility(View.INVISIBLE);
									imageView2.setVisibility(View.INVISIBLE);
									asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i].thumb, imageView1);
								}else if(col==0){
									asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i].thumb, imageView1);
									asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i+1].thumb, imageView2);
									asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i+2].thumb, imageView3);
								}
							}else{
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i].thumb, imageView1);
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i+1].thumb, imageView2);
								asyImg.LoadImage(microCommunityDetailResponse.post.imgs[3*i+2].thumb, imageView3);	
							}	
							// Each row is appended to the header's picture container, so rows
							// appear in image order.
							ll_pic.addView(view2);
						}
					}else{
						// A post without images collapses the picture area so it takes no space.
						ll_pic.setVisibility(View.GONE);		
					}
				}				
				if (microCommunityDetailResponse.comment != null
						&& microCommunityDetailResponse.comment.length > 0) {
					// Once curPage reaches the page total there is nothing more to fetch, so the
					// loading footer is dropped.
					if (curPage >= microCommunityDetailResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityDetailCommentList.addAll(Arrays
							.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
				} else {
					// An empty comment array also drops the footer, since a further page is not
					// expected.
					listView.removeFooterView(loadingView);
				}				
				listView.setVisibility(View.VISIBLE);
			} else if (microCommunityDetailResponse != null
					&& "no".equals(microCommunityDetailResponse.status)) {
				CommonUtil.makeToast(MicroCommunityDetailActivity.this,microCommunityDetailResponse.message);
			}
		}
	}

	/**
	 * Same request as the detail task but without a dialog or header update; used for later pages
	 * and for reloading after a reply.
	 */
	private class GetMicroCommunityListInfoTask extends
			AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaced before the request so the scroll listener cannot start another page from
			// stale page totals while this one loads.
			microCommunityDetailResponse = new MicroCommunityDetailResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(MicroCommunityDetailActivity.this)
					+ "&page=" + curPage + "&tid=" + tid;
			String jsonString = WAPIUtil.postParam(
					"http://api.shake.example/plugin.php?id=cutv_shake:api_get_weiba_detail", paramString);

			WAPIUtil.convertSingleObject(microCommunityDetailResponse,
					jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			if (microCommunityDetailResponse != null
					&& "ok".equals(microCommunityDetailResponse.status)) {
				if (microCommunityDetailResponse.comment != null
						&& microCommunityDetailResponse.comment.length > 0) {
					// Same footer rule as the detail task: removed when the last page has been
					// reached.
					if (curPage >= microCommunityDetailResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityDetailCommentList.addAll(Arrays
							.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
			} else if (microCommunityDetailResponse != null
					&& "no".equals(microCommunityDetailResponse.status)) {
				CommonUtil.makeToast(MicroCommunityDetailActivity.this,microCommunityDetailResponse.message);
			}
		}

	}
	
	View.OnClickListener onClickPicListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The id is the image index assigned when the thumbnail grid was built, used as the
			// position in the URL array.
			int id = v.getId();
			Intent intent = new Intent(MicroCommunityDetailActivity.this,PictureDetailActivity.class);
			intent.putExtra("pics", strOrig);
			intent.putExtra("id", id);
			// Passes the post title from the header so the viewer can show it with the pictures.
			intent.putExtra("title", ((TextView) headerView.findViewById(R.id.textViewTitle)).getText().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

}
