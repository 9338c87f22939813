/*
 * Shows one thread: a header with title, time, author, HTML body and a grid of image thumbnails,
 * and under it a paged list of comments, all fetched from a remote plugin API. onCreate builds the
 * views in initView and then starts GetMicroCommunityDetailInfoTask, which fills the header and
 * the first page of comments. Scrolling to the end of the list starts
 * GetMicroCommunityListInfoTask for the next page; isLoading and the comparison of curPage with
 * the server's info.num stop overlapping or extra fetches. Both fetch tasks replace the shared
 * response field and append to the comment list that the adapter reads. A successful reply resets
 * to page 1 and reloads, and tapping an author name opens a one-action bar that sends a friend
 * request, or opens login when logged out.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CompereTieDetailActivity extends SwipeBackActivity implements
		OnClickListener {
	private static final String tag = "CompereTieDetailActivity";
	Button buttonleft;
	TextView textViewtitle;
	/**
	 * Thread id from the launching intent, sent with every fetch and reply; fid comes the same way
	 * and is sent only with replies.
	 */
	String tid;
	String fid;
	ListView listView;
	EditText editTextComment;
	Button buttonCommit;
	/**
	 * Trimmed reply text, captured on the UI thread in onClick before ReplyTask starts; the task's
	 * background thread then reads it.
	 */
	String replyContent = null;
	View loadingView;
	View headerView;
	/**
	 * One-based page number sent with each fetch; compared with info.num of the last response to
	 * decide whether more pages remain.
	 */
	int curPage;
	/**
	 * Set when a next-page fetch starts and cleared in each fetch task's onPostExecute, so
	 * idle-scroll events during a fetch don't start a second one.
	 */
	boolean isLoading;
	ReplyResponse replyResponse;
	/**
	 * Replaced by a new object in onPreExecute of each fetch task, so the scroll listener always
	 * checks the most recently started fetch.
	 */
	MicroCommunityDetailResponse microCommunityDetailResponse;
	MicroCommunityDetailAdapter microCommunityDetailAdapter;
	List<MicroCommunityDetailComment> microCommunityDetailCommentList;
	/**
	 * 0 hides the author name in the header; when the intent has no such extra it defaults to 1,
	 * which shows it.
	 */
	int showauthor;
	LayoutInflater inflater;
	LinearLayout ll_pic;
	private AsyncImageLoader asyImg;
	QuickActionWidget mBar;
	/**
	 * Original-size image URLs of the post, in the same order as the numeric ids given to the
	 * thumbnail views, so a thumbnail's id is its index here.
	 */
	String[] strOrig;
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The name view's tag holds the comment's authorid, set in the adapter's getView.
			TextView tv = (TextView) view.findViewById(R.id.textViewName);
			showChildQuickActionBar(tv, (String) tv.getTag());
		}
	};
	public OnClickListener onClickHeaderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The header name can be clicked before the detail fetch has filled in the post.
			if (null == microCommunityDetailResponse
					|| null == microCommunityDetailResponse.post) {
				return;
			}
			showChildQuickActionBar(v,
					microCommunityDetailResponse.post.authorid);
		}
	};

	QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// Position 0 is the only action that showChildQuickActionBar adds; a negative login
			// state means logged out, otherwise the bar's tag (a user id) goes to AddFriendTask.
			if (position == 0) {
				if (ProfileUtil.get_LoginState(CompereTieDetailActivity.this) < 0) {
					Intent intent = new Intent(CompereTieDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				} else {
					new AddFriendTask().execute((String) widget.getTag());
				}

			}
		}
	};

	OnClickListener onClickPicListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This id is not a resource id but the image index assigned in the grid (i * 3 +
			// slot), so the picture screen learns which entry of strOrig to show first.
			int id = v.getId();
			Intent intent = new Intent(CompereTieDetailActivity.this,
					PictureDetailActivity.class);
			intent.putExtra("pics", strOrig);
			intent.putExtra("id", id);
			intent.putExtra("title", ((TextView) headerView
					.findViewById(R.id.textViewTitle)).getText().toString());
			startActivity(intent);
		}
	};
	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the header and footer views. Example: header, 10 comments and
			// footer make 12, so the block runs only when position 11, the last one, is visible.
			if ((view.getLastVisiblePosition() + 1) == view.getCount()) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Needs a loaded response and a page below the total; with curPage 2 and
					// info.num 3 page 3 is fetched, and with curPage 3 nothing happens.
					if (!isLoading
							&& null != microCommunityDetailResponse
							&& null != microCommunityDetailResponse.info
							&& curPage < microCommunityDetailResponse.info.num) {
						curPage++;
						isLoading = true;
						// The footer is removed once the last page or an empty page arrives, so it
						// is added back before showing progress again.
						if (0 == listView.getFooterViewsCount()) {
							listView.addFooterView(loadingView, null, false);
						}
						new GetMicroCommunityListInfoTask().execute();
					}
				}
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

		setContentView(R.layout.activity_microcommunitydetail);
		initView();
		// initView must run first, because the task's onPostExecute writes into headerView,
		// listView and the adapter.
		new GetMicroCommunityDetailInfoTask().execute();
	}

	public void initView() {
		Intent intent = getIntent();
		curPage = 1;
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		// Falls back to 1 (author shown) when the extra is absent.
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
		loadingView = LayoutInflater.from(CompereTieDetailActivity.this)
				.inflate(R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(CompereTieDetailActivity.this)
				.inflate(R.layout.detaillistheader, null);
		microCommunityDetailAdapter = new MicroCommunityDetailAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(microCommunityDetailAdapter);
		listView.setOnScrollListener(onScrollListener);
		// Kept invisible until the first fetch returns status "ok"; on any other outcome it stays
		// hidden.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(onItemClickListener);
		inflater = LayoutInflater.from(CompereTieDetailActivity.this);
		asyImg = new AsyncImageLoader();
	}

	/**
	 * URL-encodes a request value as UTF-8, so "a b&c" becomes "a+b%26c" and can't split the
	 * parameter string. Null returns null, which the callers' string concatenation writes as the
	 * text "null". UTF-8 is a charset every Java platform must support, so the catch branch only
	 * returns the raw value in theory.
	 */
	static String encodeParam(String value) {
		if (null == value) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * A new bar is built on every tap; its tag carries the user id that mActionListener reads back
	 * when the action is chosen.
	 */
	private void showChildQuickActionBar(View view, String name) {
		mBar = new QuickActionBar(CompereTieDetailActivity.this);
		mBar.setTag(name);
		mBar.addQuickAction(new QuickAction(CompereTieDetailActivity.this,
				R.drawable.ic_action_friend_pressed, "加好友"));
		mBar.setOnQuickActionClickListener(mActionListener);
		mBar.show(view);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			// A negative login state means logged out: show a toast and open the login screen
			// instead of posting.
			if (ProfileUtil.get_LoginState(CompereTieDetailActivity.this) < 0) {
				CommonUtil.makeToast(CompereTieDetailActivity.this,
						"请先登录才能参与回复！");
				Intent intent = new Intent(CompereTieDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				// Trimming makes whitespace-only input count as empty; the length limit then
				// applies to the trimmed text, so 51 characters is rejected with a shake and 50 is
				// sent.
				replyContent = editTextComment.getText().toString().trim();
				if (null == replyContent || "".equals(replyContent)) {
					CommonUtil.makeToast(CompereTieDetailActivity.this,
							R.string.enterreply);
					Animation shake = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					buttonCommit.startAnimation(shake);
				} else if (replyContent.length() > 50) {
					CommonUtil.makeToast(CompereTieDetailActivity.this,
							R.string.controlreplylength);
					Animation shake = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					buttonCommit.startAnimation(shake);
				} else {
					new ReplyTask().execute();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计
		StatService.onResume(this);
		// 腾讯统计
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);
		// 腾讯统计
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared toast held by CommonUtil when the screen goes away.
		CommonUtil.freeToast();
	}

	private class GetMicroCommunityDetailInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object, so fields from an earlier fetch don't survive;
			// convertSingleObject fills it on the background thread.
			microCommunityDetailResponse = new MicroCommunityDetailResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(CompereTieDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Same request as GetMicroCommunityListInfoTask; only the page number differs between
			// calls.
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity.this)
					+ "&page=" + curPage + "&tid=" + tid;
			String resultString = WAPIUtil
					.postParam(
							"http://api.example/plugin.php?id=cutv_shake:api_host_detail",
							param);
			WAPIUtil.convertSingleObject(microCommunityDetailResponse,
					resultString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Cleared whatever the outcome, so a later scroll can start another fetch.
			isLoading = false;
			if (null != microCommunityDetailResponse
					&& "ok".equals(microCommunityDetailResponse.status)) {
				if (null != microCommunityDetailResponse.post) {
					((TextView) headerView.findViewById(R.id.textViewTitle))
							.setText(microCommunityDetailResponse.post.title);
					((TextView) headerView.findViewById(R.id.textViewTime))
							.setText(microCommunityDetailResponse.post.dateline);

					TextView textViewName = (TextView) headerView
							.findViewById(R.id.textViewName);
					if (showauthor == 0) {
						textViewName.setVisibility(View.INVISIBLE);
					} else {
						textViewName
								.setText(microCommunityDetailResponse.post.username);
						textViewName.setOnClickListener(onClickHeaderListener);
					}
					TextView textViewContent = ((TextView) headerView
							.findViewById(R.id.textViewContent));
					// The post body is parsed as HTML, with MyImageGetter given the target view to
					// supply inline images; the auto-link mask and LinkMovementMethod make links
					// in it respond to taps.
					textViewContent
							.setText(Html
									.fromHtml(
											microCommunityDetailResponse.post.content,
											new MyImageGetter(
													CompereTieDetailActivity.this,
													textViewContent), null));
					textViewContent.setAutoLinkMask(android.text.util.Linkify.WEB_URLS);
					textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
					ll_pic = ((LinearLayout) headerView
							.findViewById(R.id.ll_pic));
					if (null != microCommunityDetailResponse.post.imgs
							&& microCommunityDetailResponse.post.imgs.length > 0) {
						ImageView imageView1;
						ImageView imageView2;
						ImageView imageView3;
						View view;
						// Thumbnails are laid out three per inflated row.
						int num = microCommunityDetailResponse.post.imgs.length;
						strOrig = new String[num];
						for (int i = 0; i < num; i++) {
							strOrig[i] = microCommunityDetailResponse.post.imgs[i].orig;
						}
						// row is the index of the last row and m the images in it, with 0 meaning
						// a full row. Example: 7 images give row 2 (rows 0 to 2) and m 1, so the
						// last row shows only imgs[6]; 6 images give row 1 and m 0, two full rows.
						int row = (num - 1) / 3;
						int m = num % 3;
						for (int i = 0; i <= row; i++) {
							view = inflater.inflate(R.layout.mc_pic, null);
							imageView1 = ((ImageView) view
									.findViewById(R.id.imageView1));
							// Ids are set to the image index so onClickPicListener can look the
							// picture up in strOrig.
							imageView1.setId(i * 3);
							imageView1.setOnClickListener(onClickPicListener);
							imageView2 = ((ImageView) view
									.findViewById(R.id.imageView2));
							imageView2.setId(i * 3 + 1);
							imageView2.setOnClickListener(onClickPicListener);
							imageView3 = ((ImageView) view
									.findViewById(R.id.imageView3));
							imageView3.setId(i * 3 + 2);
							imageView3.setOnClickListener(onClickPicListener);
							// Only the last row can be partial; unused slots are made INVISIBLE
							// rather than GONE, so the visible ones keep their column positions.
							if (i == row) {
								if (m == 2) {
									imageView3.setVisibility(View.INVISIBLE);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3].thumb,
											imageView1);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3 + 1].thumb,
											imageView2);
								} else if (m == 1) {
									imageView3.setVisibility(View.INVISIBLE);
									imageView2.setVisibility(View.INVISIBLE);
									asyImg.LoadImage(
											microCommunityDetailResponse.post.imgs[i * 3].thumb,
											imageView1);
								} else if (m == 0) {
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
						// Posts without images collapse the picture area completely.
						ll_pic.setVisibility(View.GONE);
					}
				}
				// A non-empty page is appended and the footer removed when it is the last page
				// (curPage >= info.num); an empty page also removes the footer, since nothing more
				// will load.
				if (null != microCommunityDetailResponse.comment
						&& microCommunityDetailResponse.comment.length > 0) {
					if (curPage >= microCommunityDetailResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityDetailCommentList
							.addAll(Arrays
									.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
				listView.setVisibility(View.VISIBLE);
			} else if (null != microCommunityDetailResponse
					&& "no".equals(microCommunityDetailResponse.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity.this,
						microCommunityDetailResponse.message);
			}

		}
	}

	/**
	 * Fetches a further comment page from the same endpoint without a dialog, and only appends
	 * comments; the header is left as it is.
	 */
	private class GetMicroCommunityListInfoTask extends
			AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared response, so the scroll listener's checks use this fetch's info
			// once it arrives.
			microCommunityDetailResponse = new MicroCommunityDetailResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity.this)
					+ "&page=" + curPage + "&tid=" + tid;
			String resultString = WAPIUtil
					.postParam(
							"http://api.example/plugin.php?id=cutv_shake:api_host_detail",
							param);
			WAPIUtil.convertSingleObject(microCommunityDetailResponse,
					resultString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared on every outcome, including a failed parse, so idle scrolling at the end can
			// start another fetch.
			isLoading = false;
			if (null != microCommunityDetailResponse
					&& "ok".equals(microCommunityDetailResponse.status)) {
				if (null != microCommunityDetailResponse.comment
						&& microCommunityDetailResponse.comment.length > 0) {
					// Same end-of-pages rule as the first load: the footer goes once curPage
					// reaches info.num.
					if (curPage >= microCommunityDetailResponse.info.num) {
						listView.removeFooterView(loadingView);
					}
					microCommunityDetailCommentList
							.addAll(Arrays
									.asList(microCommunityDetailResponse.comment));
					microCommunityDetailAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(loadingView);
				}
			} else if (null != microCommunityDetailResponse
					&& "no".equals(microCommunityDetailResponse.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity.this,
						microCommunityDetailResponse.message);
			}
		}

	}

	private class ReplyTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(CompereTieDetailActivity.this);
			progressDialog.show();
			replyResponse = new ReplyResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Current time in milliseconds, sent as time_str with the reply.
			String timestamp = Long.toString(System.currentTimeMillis());
			// Every user-supplied value in the reply request is URL-encoded with encodeParam.
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity.this)
					+ "&time_str="
					+ timestamp
					+ "&username="
					+ encodeParam(ProfileUtil
							.get_UserName(CompereTieDetailActivity.this))
					+ "&tid=" + encodeParam(tid) + "&fid=" + encodeParam(fid)
					+ "&message="
					+ encodeParam(replyContent);
			String resultString = WAPIUtil.postParam(
					"http://api.example/plugin.php?id=cutv_shake:api_host_reply",
					param);
			WAPIUtil.convertSingleObject(replyResponse, resultString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (null != replyResponse && "ok".equals(replyResponse.status)) {
				// After a successful reply the input is cleared and the comment list reloaded from
				// page 1.
				editTextComment.setText("");
				curPage = 1;
				// A new empty list means the reload replaces the comments rather than appending to
				// them; the adapter reads this field on each call, so it sees the new list.
				microCommunityDetailCommentList = new ArrayList<MicroCommunityDetailComment>();
				// Removing and then re-adding leaves exactly one footer, whether or not it had
				// been removed when the last page loaded.
				listView.removeFooterView(loadingView);
				listView.addFooterView(loadingView, null, false);
				new GetMicroCommunityListInfoTask().execute();
			} else if (null != replyResponse
					&& "no".equals(replyResponse.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity.this,
						replyResponse.message);
			}
		}
	}

	/**
	 * Each row is one comment from microCommunityDetailCommentList; getItem and getItemId both
	 * just return the position.
	 */
	public class MicroCommunityDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return null == microCommunityDetailCommentList ? 0
					: microCommunityDetailCommentList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						CompereTieDetailActivity.this).inflate(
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
			// Template that puts the commenter's name before a gray reply label; String.format
			// puts the username plus a space in place of %s, and Html.fromHtml turns the result
			// into styled text.
			String content = "<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>";
			content = String.format(
					content,
					microCommunityDetailCommentList.get(position).username
							+ " ");
			holder.textViewName.setText(Html.fromHtml(content));
			// The author id stored here is what onItemClickListener reads to open the quick action
			// bar.
			holder.textViewName
					.setTag(microCommunityDetailCommentList.get(position).authorid);
			holder.textViewTime
					.setText(microCommunityDetailCommentList.get(position).dateline);
			holder.textViewContent
					.setText(microCommunityDetailCommentList.get(position).content);
			return convertView;
		}

		/**
		 * Cached child views, kept in the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewContent;
		}
	}

	/**
	 * Sends a friend request for the user id passed as the first execute argument, showing a
	 * loading dialog until the server replies.
	 */
	private class AddFriendTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		String authorid;
		AddFriendEachother addFriendEachother ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addFriendEachother = new AddFriendEachother();
			progressDialog = LoadingDialog
					.createLoadingDialog(CompereTieDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The id comes from the quick action bar's tag, set in showChildQuickActionBar.
			authorid = (String) params[0];
			// The value returned by get_LoginState is sent as uid, next to the encoded target id
			// as fuid.
			String param = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(CompereTieDetailActivity.this)
					+ "&fuid="
					+ encodeParam(authorid)
					+ "&uid="
					+ Integer.toString(ProfileUtil
							.get_LoginState(CompereTieDetailActivity.this));
			String resultString = WAPIUtil
					.postParam(
							"http://api.example/plugin.php?id=cutv_shake:api_apply_friend",
							param);
			WAPIUtil.convertSingleObject(addFriendEachother, resultString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Both "ok" and "no" show the server's own message; any other result only closes the
			// dialog.
			if (null != addFriendEachother
					&& "ok".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity.this,
						addFriendEachother.message);
			} else if (null != addFriendEachother
					&& "no".equals(addFriendEachother.status)) {
				CommonUtil.makeToast(CompereTieDetailActivity.this,
						addFriendEachother.message);
			}
		}
	}
}
