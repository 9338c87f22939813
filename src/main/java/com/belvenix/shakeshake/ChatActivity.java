/*
 * Chat screen for one conversation, identified by the "fid" intent extra. It shows server messages
 * in a MsgListView and sends new ones, using three AsyncTasks that post form data through WAPIUtil
 * and fill response objects on the UI thread. The first fetch and each pull-down refresh go
 * through GetChatMSGInfoTask, which loads page curPage and puts older pages above the messages
 * already shown. The refresh button resets to page 1. A successful send rebuilds the list from the
 * messages the server returns. The tasks share curPage, bLoading, bEnd, chatResponse, listMSGItems
 * and adapter, and bLoading stops refresh requests from overlapping.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ChatResponse;
import com.belvenix.response.ChatSendResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.belvenix.xlistview.MessageAdapter;
import com.belvenix.xlistview.MessageItem;
import com.belvenix.xlistview.MsgListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 聊天页面
 */
public class ChatActivity extends  SwipeBackActivity implements View.OnClickListener,MsgListView.IXListViewListener {
	/**
	 * Log tag, used only by onLoadMore.
	 */
	private static final String tag = "ChatActivity";

	InputMethodManager imm;
	ChatResponse chatResponse;
	Button buttonleft, buttonright;
	/**
	 * Backing list for adapter. Tasks that rebuild the list also create a new adapter around it,
	 * so adapter always wraps the current listMSGItems.
	 */
	List<MessageItem> listMSGItems;
	MessageAdapter adapter;
	TextView textViewtitle;
	MsgListView mMsgListView;
	EditText editTextComment;
	Button buttonCommit;
	/**
	 * Trimmed text captured on click and read later by SendChatMsgTask on its background thread.
	 */
	String content;

	String fid;
	/**
	 * One-based page number sent as "page". onRefresh increments it before fetching, and
	 * GetChatMSGInfoTask moves it back one step when a fetch fails.
	 */
	int curPage;
	/**
	 * Busy flag checked by the refresh button and onRefresh. It is set before a fetch starts and
	 * cleared in the fetch task's onPostExecute.
	 */
	boolean bLoading;
	/**
	 * Set once curPage reaches the server's page count or a page comes back empty. onRefresh then
	 * only shows a toast.
	 */
	boolean bEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();

		// initView has just cleared the flag. It is set again here so pull-to-refresh is ignored
		// while the first page loads.
		bLoading = true;
		GetChatMSGInfoTask getChatMSGInfoTask = new GetChatMSGInfoTask();
		getChatMSGInfoTask.execute();
	}

	public void initView() {
		// Paging state is reset here, before any task reads fid or curPage.
		fid = getIntent().getStringExtra("fid");
		curPage = 1;
		bLoading = false;
		bEnd = false;

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// head logo group item
		buttonleft = (Button) this.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		buttonright = (Button) this.findViewById(R.id.buttonright);
		buttonright.setText("刷新");
		buttonright.setOnClickListener(this);
		buttonright.setVisibility(View.VISIBLE);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(this.getIntent().getStringExtra("title"));

		editTextComment = (EditText) findViewById(R.id.editTextComment);

		buttonCommit = (Button) findViewById(R.id.buttonCommit);
		buttonCommit.setOnClickListener(this);

		listMSGItems = new ArrayList<MessageItem>();

		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		mMsgListView.setXListViewListener(this);
		// Pull-up loading is disabled. Older pages come only from pull-down refresh (onRefresh).
		mMsgListView.setPullLoadEnable(false);
		adapter = new MessageAdapter(this, listMSGItems);
		mMsgListView.setAdapter(adapter);
		// The list is still empty here, so this selects position -1.
		mMsgListView.setSelection(adapter.getCount() - 1);
	}

	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		} else if (i == R.id.buttonCommit) {
			content = editTextComment.getText().toString().trim();
			// Input that is empty after trimming is not sent. Instead the user sees a toast and
			// the send button shakes.
			if ("".equals(content) || content == null) {
				CommonUtil.makeToast(this, R.string.entercontent);
				Animation shakeAnim = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				buttonCommit.startAnimation(shakeAnim);

			} else {
				SendChatMsgTask sendChatMsgTask = new SendChatMsgTask();
				sendChatMsgTask.execute();
			}

		} else if (i == R.id.buttonright) {
			// Ignores the button while a fetch is in flight, so two page-1 loads cannot
			// interleave.
			if (!bLoading) {
				bLoading = true;

				RefreshChatMSGInfoTask refreshChatMSGInfoTask = new RefreshChatMSGInfoTask();
				refreshChatMSGInfoTask.execute();
			}

		}
	}

	/**
	 * 发送聊天的信息
	 */
	private class SendChatMsgTask extends AsyncTask<Object, Void, Void> {
		ChatSendResponse chatSendResponse = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chatSendResponse = new ChatSendResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = null;
			String postparam = null;

			url = "http://api.shake.example/plugin.php?id=cutv_shake:api_get_my_news_post";

			// The body starts with "&" and is built by hand. Only the message text is URL-encoded;
			// the flag, uid, fid and timestamp are inserted as they are.
			postparam = "&" + "source" + "=" + "yaoyiyao" + "&" + "cflag" + "="
					+ ProfileUtil.get_Flag(ChatActivity.this) + "&" + "message"
					+ "=" + encodeParam(content) + "&" + "uid" + "="
					+ Integer.toString(ProfileUtil.get_LoginState(ChatActivity.this)) + "&" + "fid"
					+ "=" + fid + "&" + "time_str" + "="
					+ Long.toString(System.currentTimeMillis());

			String response = WAPIUtil.postParam(url, postparam);
			// Fills the ChatSendResponse created in onPreExecute from the raw response string.
			WAPIUtil.convertSingleObject(chatSendResponse, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On "ok" the server returns the conversation's messages. The list is rebuilt from
			// scratch and paging restarts at page 1.
			if (chatSendResponse != null
					&& "ok".equals(chatSendResponse.status)) {
				bEnd = false;
				curPage = 1;
				
				listMSGItems =  new ArrayList<MessageItem>();
				adapter = new MessageAdapter(ChatActivity.this, listMSGItems);
				
				if (chatSendResponse.data != null
						&& chatSendResponse.data.length > 0) {
					
					String strLoginUid = Integer.toString(ProfileUtil
							.get_LoginState(ChatActivity.this));
					for (int i = 0; i < chatSendResponse.data.length; i++) {
						String strAuthorname = chatSendResponse.data[i].fromusername;
						String strAuthorpicture = chatSendResponse.data[i].avatar;
						String strDate = chatSendResponse.data[i].dateline;
						// dir is true when the sender's uid differs from the logged-in uid, which
						// marks the message as incoming.
						boolean dir = !strLoginUid
								.equals(chatSendResponse.data[i].fromuid);
						String strContent = chatSendResponse.data[i].message;
						MessageItem entity = new MessageItem(1,
								strAuthorname, strDate, strContent,
								strAuthorpicture, dir, 0);

						listMSGItems.add(entity);
					}
				}
				
				editTextComment.setText("");
				imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
				mMsgListView.stopRefresh();
				// The new adapter must be attached before scrolling, because the list view still
				// holds the old one.
				mMsgListView.setAdapter(adapter);
				mMsgListView.setSelection(adapter.getCount() - 1);

			} else if (chatSendResponse != null
					&& "no".equals(chatSendResponse.status)) {
				// A "no" status shows the server's message. Any other status, or a failed parse,
				// leaves the screen as it is.
				CommonUtil.makeToast(ChatActivity.this, chatSendResponse.message);
			}
		}
	}

	/**
	 * 刷新进入页面的信息
	 */
	private class RefreshChatMSGInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Discards all loaded messages and restarts at page 1 before the request goes out, so
			// the fetch starts from an empty list.
			chatResponse = new ChatResponse();
			curPage = 1;
			bEnd = false;
			listMSGItems.clear();
			
			listMSGItems =  new ArrayList<MessageItem>();
			adapter = new MessageAdapter(ChatActivity.this, listMSGItems);
			mMsgListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			// The loading dialog stays up until onPostExecute dismisses it.
			progressDialog = LoadingDialog.createLoadingDialog(ChatActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = null;
			String postparam = null;

			url = "http://api.shake.example/plugin.php?id=cutv_shake:api_get_my_news";

			postparam = "&" + "source" + "=" + "yaoyiyao" + "&" + "cflag" + "="
					+ ProfileUtil.get_Flag(ChatActivity.this) + "&" + "page" + "="
					+ curPage + "&" + "uid" + "="
					+ Integer.toString(ProfileUtil.get_LoginState(ChatActivity.this)) + "&" + "fid"
					+ "=" + fid + "&" + "time_str" + "="
					+ Long.toString(System.currentTimeMillis());

			String response = WAPIUtil.postParam(url, postparam);
			WAPIUtil.convertSingleObject(chatResponse, response);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			bLoading = false;
			if (null != progressDialog) {
				progressDialog.dismiss();
			}

			if (chatResponse != null && "ok".equals(chatResponse.status)) {
				if (chatResponse.data != null && chatResponse.data.length > 0) {
					// info.num is treated as the total page count. For example, curPage 1 with num
					// 1 sets bEnd, so the next pull only shows a toast.
					if (curPage >= chatResponse.info.num) {
						bEnd = true;
					}

					// nStart is the count before this batch. Selecting count minus nStart keeps
					// the old first message in view: with 20 shown and 20 older added, position 20
					// is selected.
					int nStart = listMSGItems.size();
					String strLoginUid = Integer.toString(ProfileUtil
							.get_LoginState(ChatActivity.this));
					for (int i = 0; i < chatResponse.data.length; i++) {
						String strAuthorname = chatResponse.data[i].fromusername;
						String strAuthorpicture = chatResponse.data[i].avatar;
						String strDate = chatResponse.data[i].dateline;
						boolean dir = !strLoginUid
								.equals(chatResponse.data[i].fromuid);
						String strContent = chatResponse.data[i].message;
						MessageItem entity = new MessageItem(1,
								strAuthorname, strDate, strContent,
								strAuthorpicture, dir, 0);
						// Page 1 is appended in server order. Later pages are inserted at index i,
						// so the batch keeps its order ahead of the existing messages: [A,B] plus
						// [x,y] becomes [x,y,A,B].
						if (curPage == 1) {
							listMSGItems.add(entity);
						} else {
							listMSGItems.add(i + 0, entity);
						}
					}

					adapter.notifyDataSetChanged();
					mMsgListView.setSelection(adapter.getCount() - nStart);
					mMsgListView.stopRefresh();
				} else {
					// An empty page is treated as the end of the history.
					bEnd = true;
					mMsgListView.stopRefresh();
				}
			} else if (chatResponse != null
					&& "no".equals(chatResponse.status)) {
				CommonUtil.makeToast(ChatActivity.this, chatResponse.message);
			}
		}
	}

	/**
	 * 获取进入页面的信息
	 */
	private class GetChatMSGInfoTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chatResponse = new ChatResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = null;
			String postparam = null;

			url = "http://api.shake.example/plugin.php?id=cutv_shake:api_get_my_news";

			postparam = "&" + "source" + "=" + "yaoyiyao" + "&" + "cflag" + "="
					+ ProfileUtil.get_Flag(ChatActivity.this) + "&" + "page" + "="
					+ curPage + "&" + "uid" + "="
					+ Integer.toString(ProfileUtil.get_LoginState(ChatActivity.this)) + "&" + "fid"
					+ "=" + fid + "&" + "time_str" + "="
					+ Long.toString(System.currentTimeMillis());

			String response = WAPIUtil.postParam(url, postparam);
			WAPIUtil.convertSingleObject(chatResponse, response);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			bLoading = false;

			if (chatResponse != null && "ok".equals(chatResponse.status)) {
				if (chatResponse.data != null && chatResponse.data.length > 0) {
					if (curPage >= chatResponse.info.num) {
						bEnd = true;
					}

					int nStart = listMSGItems.size();
					String strLoginUid = Integer.toString(ProfileUtil
							.get_LoginState(ChatActivity.this));
					for (int i = 0; i < chatResponse.data.length; i++) {
						String strAuthorname = chatResponse.data[i].fromusername;
						String strAuthorpicture = chatResponse.data[i].avatar;
						String strDate = chatResponse.data[i].dateline;
						boolean dir = !strLoginUid
								.equals(chatResponse.data[i].fromuid);
						String strContent = chatResponse.data[i].message;
						MessageItem entity = new MessageItem(1,
								strAuthorname, strDate, strContent,
								strAuthorpicture, dir, 0);
						if (curPage == 1) {
							listMSGItems.add(entity);
						} else {
							listMSGItems.add(i + 0, entity);
						}
					}

					adapter.notifyDataSetChanged();
					mMsgListView.setSelection(adapter.getCount() - nStart);
					mMsgListView.stopRefresh();
				} else {
					bEnd = true;
					mMsgListView.stopRefresh();
				}
			} else {
				// Undoes the increment made in onRefresh, so the same page is requested on the
				// next pull. Page 1 is never decremented.
				if (curPage > 1) {
					curPage--;
				}
				mMsgListView.stopRefresh();
				if (chatResponse != null
						&& "no".equals(chatResponse.status)) {
					CommonUtil.makeToast(ChatActivity.this, chatResponse.message);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh loads the next older page. The request starts 400 ms after the flag is
		// set and curPage is advanced.
		if (!bLoading) {
			if (bEnd) {
				mMsgListView.stopRefresh();
				CommonUtil.makeToast(this, "没有更多数据！");
			} else {
				bLoading = true;
				curPage++;

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GetChatMSGInfoTask getChatMSGInfoTask = new GetChatMSGInfoTask();
						getChatMSGInfoTask.execute();
					}
				}, 400);
			}
		}
	}

	@Override
	public void onLoadMore() {
		Log.e(tag, "刷新--------------------onLoadMore---------------------");
		// Load-more is disabled and fetches nothing. This only hides the indicator after one
		// second.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMsgListView.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the session tracking of both analytics services in step with the activity's
		// foreground time.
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
	 * Percent-encodes the value as UTF-8 form data. If the charset is rejected, the raw value is
	 * returned, though every Java platform must support UTF-8.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
