/*
 * Shows one post and its comments in a swipe-back screen. onCreate builds the views and starts
 * GetMicroCommunityDetailInfoTask, which fetches page 1, fills the list header with the post's
 * title, author, HTML body and thumbnail grid, and appends that page's comments to the list the
 * adapter reads. When scrolling stops at the bottom, GetMicroCommunityListInfoTask fetches the
 * next page; curPage and isLoading, shared by all tasks and the scroll listener, keep loads from
 * overlapping. A reply is posted by ReplyTask and, on success, comments reload from page 1.
 * Tapping an author opens a one-entry action bar that either opens the login screen or runs
 * AddFriendTask.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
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

public class CompereTieDetailActivity_V1 extends SwipeBackActivity implements
		OnClickListener {

	private static final String tag = "CompereTieDetailActivity_V1";
	Button buttonleft;
	TextView textViewtitle;

	Button buttonCommit;
	EditText editTextComment;

	/**
	 * Last response from either load task, assigned even when its status is not "ok"; the scroll
	 * listener reads its info to decide whether pages remain, and the header click reads its post.
	 */
	MicroCommunityDetailResponse microCommunityDetailResponse;
	ReplyResponse replyResponse;
	/**
	 * Comments shown by the adapter, accumulated page by page; a successful reply swaps in a fresh
	 * empty list before reloading.
	 */
	List<MicroCommunityDetailComment> microCommunityDetailCommentList;
	ListView listView;
	MicroCommunityDetailAdapter microCommunityDetailAdapter;

	/**
	 * Both come from intent extras; tid is sent with every load and reply, fid only with a reply.
	 */
	String tid, fid;
	/**
	 * 0 hides the author name and leaves the header without a click listener; a missing extra
	 * defaults to 1, showing the author.
	 */
	int showauthor;
	/**
	 * 1-based page number sent with the next load request; the scroll listener increments it
	 * before starting the load.
	 */
	int curPage;
	/**
	 * True while a comment page load is running, so the scroll listener will not start another.
	 */
	boolean isLoading;
	/**
	 * Captured on the UI thread in onClick and read later by ReplyTask on its background thread.
	 */
	String replyContent = null;

	/**
	 * Its tag holds the id of the user the add-friend action targets.
	 */
	QuickActionWidget mBar;
	LinearLayout ll_pic;
	/**
	 * Full-size image URLs in post order; each index matches the id given to the thumbnail at that
	 * position.
	 */
	String[] strOrig;

	LayoutInflater inflater;
	private AsyncImageLoader asyImg;
	/**
	 * Footer row shown while more pages may exist; headerView is the first list row and holds the
	 * post itself.
	 */
	View loadingView;
	View headerView;
	TextView textViewName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before the task starts, because the task's onPostExecute writes into
		// the header and list views it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitydetail_v1);
		initView();
		new GetMicroCommunityDetailInfoTask().execute();

	}

	public void initView() {

		Intent intent = this.getIntent();
		curPage = 1;
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		showauthor = intent.getIntExtra("showauthor", 1);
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
				R.layout.detaillistheader_v1, null);
		textViewName = (TextView) headerView.findViewById(R.id.textViewName);
		microCommunityDetailAdapter = new MicroCommunityDetailAdapter();
		listView = (ListView) findViewById(R.id.listView);

		// Header and footer are added before setAdapter, which older platform versions require;
		// the footer is not selectable, so taps on it are ignored.
		listView.addHeaderView(headerView, null, true);
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityDetailAdapter);
		listView.setOnScrollListener(onScrollListener);
		// Stays hidden until a load with status "ok" makes it visible.
		listView.setVisibility(ListView.INVISIBLE);
		listView.setOnItemClickListener(onItemClickListener);

		inflater = LayoutInflater.from(this);
		asyImg = new AsyncImageLoader();

	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions include the header, so header rows are skipped here; for a comment row,
			// the name view's tag holds that comment's authorid, set in getView.
			if (position < listView.getHeaderViewsCount()) {
				return;
			}
			TextView tv = (TextView) view.findViewById(R.id.textViewName);
			showChildQuickActionBar(tv, (String) tv.getTag());
		}
	};

	public OnClickListener onClickHeaderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Attached to the header only when the author is shown; it targets the post's
			// authorid.
			if (microCommunityDetailResponse != null
					&& microCommunityDetailResponse.post != null) {
				showChildQuickActionBar(textViewName,
						microCommunityDetailResponse.post.authorid);
			}
		}
	};

	private void showChildQuickActionBar(View view, String name) {
		// A new bar is built on every tap, with a single entry at index 0, and is anchored to the
		// tapped name view.
		mBar = new QuickActionBar(this);
		mBar.setTag(name);
		mBar.addQuickAction(new QuickAction(this,
				R.drawable.ic_action_friend_pressed, "加好友"));

		mBar.setOnQuickActionClickListener(mActionListener);
		mBar.show(view);
	}

	QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		@Override
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// Index 0 is the only entry showChildQuickActionBar adds.
			if (position == 0) {
				// A login state below zero means no user is logged in; otherwise AddFriendTask
				// sends this same value as uid.
				if (ProfileUtil.get_LoginState(CompereTieDetailActivity_V1.this) < 0) {// 没有登录
					Intent intent = new Intent(
							CompereTieDetailActivity_V1.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				} else {// 已经登录
					new AddFriendTask().execute((String) widget.getTag());
				}
			}
		}
	};

	/**
	 * Sends a friend request for the user id passed as the first parameter, showing a blocking
	 * dialog until the server answers.
	 */
	private class AddFriendTask extends AsyncTask<Object, Void, Void> {
		AddFriendEachother addFriendEachother;
		Dialog progressDialog;
		String authorid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addFriendEachother = new AddFriendEachother();
			progressDialog = LoadingDialog
					.createLoadingDialog(CompereTieDetailActivity_V1.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			authorid = (String) params[0];
			String urlString = "http://shake.example/plugin.php?id=cutv_shake:api_apply_friend";
			// fuid is the target user and uid is the current login-state value; both are appended
			// without encoding.
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity_V1.this)
					+ "&fuid="
					+ authorid
					+ "&uid="
					+ Integer
							.toString(ProfileUtil
									.get_LoginState(CompereTieDetailActivity_V1.this));
			String rsp = WAPIUtil.postParam(urlString, paramString);
			// Fills the fields of addFriendEachother from the response text.
			WAPIUtil.convertSingleObject(addFriendEachother, rsp);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// Both "ok" and "no" toast the server's message; any other status closes the dialog
			// silently.
			if (addFriendEachother != null
					&& "ok".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity_V1.this,
						addFriendEachother.message);
			} else if (addFriendEachother != null
					&& "no".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity_V1.this,
						addFriendEachother.message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonleft:
			finish();
			// Plays the reverse of the slide used when opening another screen.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			if (ProfileUtil.get_LoginState(this) < 0) {// 没有登录
				CommonUtil.makeToast(this, "请先登录才能参与回复！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else{

				// Trimmed, so text made only of whitespace counts as empty.
				replyContent = editTextComment.getText().toString().trim();
				// trim never returns null, so this branch runs exactly when the trimmed text is
				// empty; for example "   " becomes "", shows a toast and shakes the button.
				if (!(!"".equals(replyContent) && replyContent != null)) {
					CommonUtil.makeToast(CompereTieDetailActivity_V1.this,
							R.string.enterreply);
					Animation shake = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					buttonCommit.startAnimation(shake);
				} else {
					// The limit applies after trimming: 50 characters pass, 51 are rejected with a
					// toast and shake.
					if (replyContent.length() > 50) {
						CommonUtil.makeToast(CompereTieDetailActivity_V1.this,
								R.string.controlreplylength);
						Animation shake = AnimationUtils.loadAnimation(this,
								R.anim.shake);
						buttonCommit.startAnimation(shake);
					} else {
						new ReplyTask().execute();
					}

				}
		}
			break;

		}
	}

	/**
	 * First load: shows a blocking dialog and fills both the header and the first page of
	 * comments.
	 */
	private class GetMicroCommunityDetailInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		MicroCommunityDetailResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new MicroCommunityDetailResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(CompereTieDetailActivity_V1.this);
			progressDialog.show();
		}

		/**
		 * 
		 * 该方法运行在子线程中 no表示失败，ok表示成功
		 */
		@Override
		protected Void doInBackground(Object... params) {

			String urlString = "http://shake.example/plugin.php?id=cutv_shake:api_host_detail";
			// Runs on the background thread; curPage is still 1 here because initView set it and
			// nothing else has run yet.
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity_V1.this)
					+ "&page=" + curPage + "&tid=" + tid;
			String rsp = WAPIUtil.postParam(urlString, paramString);
			WAPIUtil.convertSingleObject(response, rsp);
			return null;
		}

		/**
		 * 此方法运行在主线程中
		 */
		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();
			isLoading = false;
			microCommunityDetailResponse = response;
			if (microCommunityDetailResponse != null
					&& "ok".equals(microCommunityDetailResponse.status)) {
				if (microCommunityDetailResponse.post != null) {
					((TextView) headerView.findViewById(R.id.textViewTitle))
							.setText(microCommunityDetailResponse.post.title);
					((TextView) headerView.findViewById(R.id.textViewTime))
							.setText(microCommunityDetailResponse.post.dateline);

					// Only an exact empty string selects the default head image; any other value
					// goes to the image loader.
					if (!"".equals(microCommunityDetailResponse.post.avatar)) {
						asyImg.LoadImage(microCommunityDetailResponse.post.avatar,
								(ImageView) headerView
										.findViewById(R.id.imageViewUserHead),
								false);
					} else {
						((ImageView) headerView
								.findViewById(R.id.imageViewUserHead))
								.setImageResource(R.drawable.user_default_head);
					}

					if (showauthor == 0) {
						textViewName.setVisibility(View.INVISIBLE);
					} else {
						// Nickname is preferred; username is the fallback when nickname is null.
						if (microCommunityDetailResponse.post.nickname != null) {
							textViewName
									.setText(microCommunityDetailResponse.post.nickname);
						} else {
							textViewName
									.setText(microCommunityDetailResponse.post.username);
						}
						headerView.setOnClickListener(onClickHeaderListener);
					}

					TextView tView = ((TextView) headerView
							.findViewById(R.id.textViewContent));

					// MyImageGetter supplies drawables for image tags in the HTML body, and the
					// link movement method lets taps on links in the text open them.
					tView.setText(Html.fromHtml(
							microCommunityDetailResponse.post.content,
							new MyImageGetter(CompereTieDetailActivity_V1.this,
									tView), null));
					tView.setAutoLinkMask(Linkify.WEB_URLS);
					tView.setMovementMethod(LinkMovementMethod.getInstance());

					ll_pic = (LinearLayout) headerView
							.findViewById(R.id.ll_pic);

					// pic
					if (microCommunityDetailResponse.post.imgs != null
							&& microCommunityDetailResponse.post.imgs.length > 0) {

						View view;
						// Thumbnails are laid out three per row, each row inflated from mc_pic and
						// appended to ll_pic.
						int count = microCommunityDetailResponse.post.imgs.length;
						strOrig = new String[count];
						for (int i = 0; i < count; i++) {
							strOrig[i] = microCommunityDetailResponse.post.imgs[i].orig;
						}
						// row is the index of the last row and left is how many cells that row
						// fills (0 means all three). For count 5: row 1, left 2, so row 0 shows
						// images 0–2 and row 1 shows images 3 and 4 with its third cell hidden.
						// For count 6: row 1, left 0, both rows full.
						int row = (count - 1) / 3;
						int left = count % 3;
						for (int i = 0; i <= row; i++) {
							view = inflater.inflate(R.layout.mc_pic, null);
							ImageView imageView1 = (ImageView) view
									.findViewById(R.id.imageView1);
							// Each view id is the image's index, which onClickPicListener passes
							// on as the starting picture.
							imageView1.setId(i * 3);
							imageView1.setOnClickListener(onClickPicListener);
							ImageView imageView2 = (ImageView) view
									.findViewById(R.id.imageView2);
							imageView2.setId(i * 3 + 1);
							imageView2.setOnClickListener(onClickPicListener);
							ImageView imageView3 = (ImageView) view
									.findViewById(R.id.imageView3);
							imageView3.setId(i * 3 + 2);
							imageView3.setOnClickListener(onClickPicListener);
							if (i == row) {
								if (left == 2) {
									// INVISIBLE, unlike GONE, keeps the cell's space, so the shown
									// cells keep the same positions as in full rows.
									imageView3.setVisibility(View.INVISIBLE);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3].thumb,
											imageView1);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3 + 1].thumb,
											imageView2);

								} else if (left == 1) {
									imageView3.setVisibility(View.INVISIBLE);
									imageView2.setVisibility(View.INVISIBLE);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3].thumb,
											imageView1);

								} else if (left == 0) {
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3].thumb,
											imageView1);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3 + 1].thumb,
											imageView2);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3 + 2].thumb,
											imageView3);

								}
							} else {
								asyImg.LoadImage(
										microCommunityDetailResponse.post.imgs[i * 3].thumb,
										imageView1);
								asyImg.LoadImage(
										microCommunityDetailResponse.post.imgs[i * 3 + 1].thumb,
										imageView2);
								asyImg.LoadImage(
										microCommunityDetailResponse.post.imgs[i * 3 + 2].thumb,
										imageView3);

							}
							ll_pic.addView(view);
						}

					} else {
						// No images: the whole strip is removed from the layout.
						ll_pic.setVisibility(View.GONE);
					}
				}

				if (microCommunityDetailResponse.comment != null
						&& microCommunityDetailResponse.comment.length > 0) {// 加载更多
					// info.num is compared against curPage as the last page number; for example,
					// with num 2 and curPage 2 the footer is removed because no page remains.
					if (curPage >= microCommunityDetailResponse.info.num) {
						listView.removeFooterView(loadingView);
					}

					// Appended, not replaced, so earlier pages stay in the list.
					microCommunityDetailCommentList
							.addAll(Arrays
									.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
				} else {
					// A page without comments means nothing more to load.
					listView.removeFooterView(loadingView);// 去掉"正在加载"页面
				}

				// Reached only for status "ok"; for "no" or any other status the list stays
				// hidden.
				listView.setVisibility(ListView.VISIBLE);
			} else if (microCommunityDetailResponse != null
					&& "no".equals(microCommunityDetailResponse.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity_V1.this,
						microCommunityDetailResponse.message);
			}
		}
	}

	/**
	 * Sends the same request as the detail task, but shows no dialog and updates only the
	 * comments; it serves scroll paging and the reload after a reply.
	 */
	private class GetMicroCommunityListInfoTask extends
			AsyncTask<Object, Void, Void> {
		MicroCommunityDetailResponse response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new MicroCommunityDetailResponse();
		}

		/**
		 * 
		 * 该方法运行在子线程中 no表示失败，ok表示成功
		 */
		@Override
		protected Void doInBackground(Object... params) {

			String urlString = "http://shake.example/plugin.php?id=cutv_shake:api_host_detail";
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity_V1.this)
					+ "&page=" + curPage + "&tid=" + tid;
			String rsp = WAPIUtil.postParam(urlString, paramString);
			WAPIUtil.convertSingleObject(response, rsp);
			return null;
		}

		/**
		 * 此方法运行在主线程中
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so the next scroll to the bottom can load again whatever the outcome.
			isLoading = false;
			microCommunityDetailResponse = response;
			if (microCommunityDetailResponse != null
					&& "ok".equals(microCommunityDetailResponse.status)) {
				if (microCommunityDetailResponse.comment != null
						&& microCommunityDetailResponse.comment.length > 0) {// 加载更多
					if (curPage >= microCommunityDetailResponse.info.num) {
						listView.removeFooterView(loadingView);
					}

					microCommunityDetailCommentList
							.addAll(Arrays
									.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);// 去掉"正在加载"页面
				}
			} else if (microCommunityDetailResponse != null
					&& "no".equals(microCommunityDetailResponse.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity_V1.this,
						microCommunityDetailResponse.message);
			}
		}
	}

	/**
	 * Posts the reply text for this thread behind a blocking dialog, then reloads the comments on
	 * success.
	 */
	private class ReplyTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(CompereTieDetailActivity_V1.this);
			progressDialog.show();

			// Reset before each post, so onPostExecute never reads a previous reply's result.
			replyResponse = new ReplyResponse();
		}

		/**
		 * 
		 * 该方法运行在子线程中 no表示失败，ok表示成功
		 */
		@Override
		protected Void doInBackground(Object... params) {
			String urlString = "http://shake.example/plugin.php?id=cutv_shake:api_host_reply";
			// username and message go through encodeParam; time_str carries the current time in
			// milliseconds.
			String paramString = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity_V1.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis())
					+ "&username="
					+ CompereTieDetailActivity.encodeParam(ProfileUtil.get_UserName(CompereTieDetailActivity_V1.this))
					+ "&tid=" + tid + "&fid=" + fid + "&message="
					+ CompereTieDetailActivity.encodeParam(replyContent);
			String rsp = WAPIUtil.postParam(urlString, paramString);

			WAPIUtil.convertSingleObject(replyResponse, rsp);
			return null;

		}

		/**
		 * 此方法运行在主线程中
		 */
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			if (replyResponse != null && "ok".equals(replyResponse.status)) {
				editTextComment.setText("");
				// Reload from the first page, so the new reply appears in the freshly fetched
				// comments.
				curPage = 1;
				microCommunityDetailCommentList = new ArrayList<MicroCommunityDetailComment>();
				// Removing and then re-adding leaves exactly one footer, whether or not earlier
				// loads had removed it.
				listView.removeFooterView(loadingView);
				listView.addFooterView(loadingView, null, false);
				// Set before the load starts, so the scroll listener cannot start a second load
				// meanwhile.
				isLoading = true;
				new GetMicroCommunityListInfoTask().execute();
			} else if (replyResponse != null
					&& "no".equals(replyResponse.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity_V1.this,
						replyResponse.message);
			}
		}
	}

	OnScrollListener onScrollListener = new OnScrollListener() {

		// Loads more only when scrolling stops with the last row visible (the count includes
		// header and footer), no load running, and a response with info present.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (view.getLastVisiblePosition() + 1 == view.getCount()
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading
					&& microCommunityDetailResponse != null
					&& microCommunityDetailResponse.info != null) {
				// With num 3 and curPage 2, curPage becomes 3 and page 3 is requested; at 3
				// nothing more happens.
				if (curPage < microCommunityDetailResponse.info.num) {
					curPage++;
					isLoading = true;
					// Re-adds the footer if an earlier empty or last page removed it.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingView, null, false);
					}
					new GetMicroCommunityListInfoTask().execute();
				}
			}
		}

		/**
		 * 滚动的时候，一直会被调用
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Reads the activity's list field on every call, so once a new list is assigned, getCount and
	 * getView use it.
	 */
	public class MicroCommunityDetailAdapter extends BaseAdapter {

		public class ViewHolder {

			public ImageView imageViewUserHead;
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewContent;

		}

		@Override
		public int getCount() {
			// Returns 0 when the list field is null.
			return microCommunityDetailCommentList == null ? 0
					: microCommunityDetailCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the comment; code that needs the comment indexes the list
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the view lookups stored in its tag; only a new row inflates
			// and looks them up.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						CompereTieDetailActivity_V1.this).inflate(
						R.layout.microcommunitydetail_list_item_v1, null);
				viewHolder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				viewHolder.textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				viewHolder.textViewContent = (TextView) convertView
						.findViewById(R.id.textViewContent);
				viewHolder.imageViewUserHead = (ImageView) convertView
						.findViewById(R.id.imageViewUserHead);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Same avatar rule as the header: only an empty string shows the default head.
			if (!"".equals(microCommunityDetailCommentList.get(position).avatar)) {
				asyImg.LoadImage(
						microCommunityDetailCommentList.get(position).avatar,
						viewHolder.imageViewUserHead, false);
			} else {
				viewHolder.imageViewUserHead
						.setImageResource(R.drawable.user_default_head);
			}

			// Template with the commenter's name followed by a grey reply label; %s receives the
			// name plus one space, so a name "abc" is inserted as "abc ".
			String formatStr = "<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>";
			String result = null;
			// Nickname is preferred; username is used when nickname is null.
			if (microCommunityDetailCommentList.get(position).nickname != null) {
				result = String
						.format(formatStr,
								new StringBuilder()
										.append(microCommunityDetailCommentList
												.get(position).nickname)
										.append(" ").toString());
			} else {
				result = String
						.format(formatStr,
								new StringBuilder()
										.append(microCommunityDetailCommentList
												.get(position).username)
										.append(" ").toString());
			}

			viewHolder.textViewName.setText(Html.fromHtml(result));

			// Stores the comment's authorid for onItemClickListener to hand to the action bar.
			viewHolder.textViewName
					.setTag(microCommunityDetailCommentList.get(position).authorid);
			viewHolder.textViewTime
					.setText(microCommunityDetailCommentList.get(position).dateline);
			viewHolder.textViewContent
					.setText(microCommunityDetailCommentList.get(position).content);

			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics services are told the screen resumed; onPause reports the matching pause.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	OnClickListener onClickPicListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id is the thumbnail's image index; PictureDetailActivity receives all full-size
			// URLs, that index and the post title.
			int id = v.getId();
			Intent dl = new Intent(CompereTieDetailActivity_V1.this,
					PictureDetailActivity.class);
			dl.putExtra("pics", strOrig);
			dl.putExtra("id", id);
			dl.putExtra("title", ((TextView) headerView
					.findViewById(R.id.textViewTitle)).getText().toString());
			startActivity(dl);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared toast held by CommonUtil as the screen is destroyed.
		CommonUtil.freeToast();
	}

}
