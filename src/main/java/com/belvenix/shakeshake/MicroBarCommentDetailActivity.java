/*
 * Shows one floor of a thread (the "comment" extra) as a list header and its sub-comments below
 * it, and lets the user reply to the floor or to one sub-comment. Tapping the header or a row sets
 * replyTarget and the input hint. The reply button checks the text and login state, then ReplyTask
 * posts it. On success the list is replaced with the server's list, the target resets to the
 * floor, and result code 100 carries "list" and "floor" back to the caller.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.Huifu_SubComment;
import com.belvenix.response.MBDF_GentiePost;
import com.belvenix.response.MBDF_SubComment;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 楼层详情：显示一层楼（"comment"，帖子为"tid"）的内容和它的全部评论，可以回复楼主或回复某条评论。
 * 回复成功后把该楼最新的评论列表（"list"）和楼层号（"floor"）以结果码100交回给MicrobarDetailFollowActivity。
 */
public class MicroBarCommentDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Taken from the "comment" extra in onCreate and read throughout without a null check, so the
	 * caller must always supply it.
	 */
	private MBDF_GentiePost comment;
	private String gid;
	private String tid;
	/**
	 * Starts as the floor's fpinglun array and is replaced wholesale by the server's list after
	 * each successful reply; it is also the "list" result extra.
	 */
	private ArrayList<MBDF_SubComment> subCommentList = new ArrayList<MBDF_SubComment>();
	// 被回复的评论，为null时回复的是这层楼
	private MBDF_SubComment replyTarget;

	private Button buttonleft;
	private TextView textViewtitle;
	private ListView lv_comment;
	private EditText et_huifu;
	private Button bt_huifu;
	private BitmapUtils bitmapUtils;
	private CommentAdapter commentAdapter;
	private InputMethodManager im;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microbarcommentdetailactivity);
		comment = (MBDF_GentiePost) getIntent().getSerializableExtra("comment");
		gid = getIntent().getStringExtra("gid");
		tid = getIntent().getStringExtra("tid");
		// A floor with no sub-comments leaves the list empty.
		if (comment.fpinglun != null) {
			subCommentList.addAll(Arrays.asList(comment.fpinglun));
		}
		initView();
	}

	private void initView() {
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		findViewById(R.id.buttonright).setVisibility(View.INVISIBLE);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		// Title reads like "12楼" when the floor number is known.
		textViewtitle.setText(comment.floor != null ? comment.floor + "楼" : "评论详情");
		et_huifu = (EditText) findViewById(R.id.et_huifu);
		bt_huifu = (Button) findViewById(R.id.bt_huifu);
		bt_huifu.setOnClickListener(this);

		lv_comment = (ListView) findViewById(R.id.lv_comment);
		// Added before setAdapter; passing true lets taps on the header reach the item listener as
		// position 0.
		lv_comment.addHeaderView(initHeadView(), null, true);
		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);
		lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置0是楼层本身
				if (position == 0) {
					replyTarget = null;
					et_huifu.setHint("回复" + getName(comment.nickname, comment.author));
				} else {
					// The header shifts rows by one: position 3 maps to subCommentList index 2.
					replyTarget = subCommentList.get(position - 1);
					et_huifu.setHint("回复" + getName(replyTarget.nickname, replyTarget.author));
				}
				et_huifu.requestFocus();
				// Focus comes before showSoftInput, since the keyboard is shown for the focused
				// field.
				im.showSoftInput(et_huifu, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	private View initHeadView() {
		// Reuses the floor item layout, hiding its louzhu and rl_pinglun views.
		View headView = LayoutInflater.from(this).inflate(R.layout.microbar_detail_follow_item, null);
		ImageView iv_head = (ImageView) headView.findViewById(R.id.iv_head);
		if (comment.avatar != null) {
			bitmapUtils.display(iv_head, comment.avatar);
		}
		headView.findViewById(R.id.louzhu).setVisibility(View.GONE);
		headView.findViewById(R.id.rl_pinglun).setVisibility(View.GONE);
		((TextView) headView.findViewById(R.id.tv_floor_num)).setText(comment.floor != null ? comment.floor + "楼" : "");
		((TextView) headView.findViewById(R.id.tv_name)).setText(getName(comment.nickname, comment.author));
		TextView tv_subject = (TextView) headView.findViewById(R.id.tv_subject);
		tv_subject.setText(comment.message);
		// Runs after setText because Linkify scans the text already in the view.
		Linkify.addLinks(tv_subject, Linkify.ALL);
		((TextView) headView.findViewById(R.id.tv_time)).setText(comment.dateline);
		LinearLayout ll_imageview = (LinearLayout) headView.findViewById(R.id.ll_post_imageview);
		if (comment.imgurl != null) {
			for (int i = 0; i < comment.imgurl.length; i++) {
				// Final copy of the index for the click listener, which opens
				// PictureDetailActivity at that picture within the whole imgurl array.
				final int pos = i;
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, CommonUtil.dip2px(this, 5), 0, 0);
				// With adjustViewBounds the picture keeps its aspect ratio while staying within
				// 300dp by 200dp.
				imageView.setAdjustViewBounds(true);
				imageView.setMaxHeight(CommonUtil.dip2px(this, 200));
				imageView.setMaxWidth(CommonUtil.dip2px(this, 300));
				bitmapUtils.display(imageView, comment.imgurl[i]);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MicroBarCommentDetailActivity.this, PictureDetailActivity.class);
						intent.putExtra("title", "图片");
						intent.putExtra("id", pos);
						intent.putExtra("pics", comment.imgurl);
						startActivity(intent);
					}
				});
				ll_imageview.addView(imageView, layoutParams);
			}
		}
		return headView;
	}

	/**
	 * Falls back to author when the nickname is null or empty.
	 */
	private String getName(String nickname, String author) {
		if (nickname != null && !nickname.equals("")) {
			return nickname;
		}
		return author;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			break;
		case R.id.bt_huifu:
			String message = et_huifu.getText().toString().trim();
			if (message.equals("")) {
				CommonUtil.makeToast(this, "请输入评论内容");
			} else if (message.length() > 800) {
				CommonUtil.makeToast(this, "评论不能超过800字");
			} else if (ProfileUtil.get_LoginState(this) < 0) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// The trimmed message travels as params[0].
				new ReplyTask().execute(message);
			}
			break;
		}
	}

	/**
	 * 回复楼层或楼层中的评论，成功后返回该楼的评论列表
	 */
	class ReplyTask extends AsyncTask<String, Void, Void> {

		Dialog dialog;
		/**
		 * A fresh result object for each run; doInBackground fills it and onPostExecute reads it.
		 */
		Huifu_SubComment huifu_SubComment;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			huifu_SubComment = new Huifu_SubComment();
			dialog = LoadingDialog.createLoadingDialog(MicroBarCommentDetailActivity.this);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			Context context = getApplicationContext();
			String username1 = "";
			String Uid1 = "";
			// replyTarget is read when the request is built; when replying to the floor, username1
			// and Uid1 are sent empty.
			if (replyTarget != null) {
				username1 = getName(replyTarget.nickname, replyTarget.author);
				Uid1 = replyTarget.authorid;
			}
			// Opid is the floor author's id and pid the floor number, so the server knows which
			// floor the reply belongs to.
			String strTemp = "&action=discustiezi&cflag=" + ProfileUtil.get_Flag(context)
					+ "&Uid=" + ProfileUtil.get_LoginState(context)
					+ "&username1=" + username1 + "&Uid1=" + Uid1
					+ "&username=" + ProfileUtil.get_UserName(context)
					+ "&nickname=" + ProfileUtil.get_NickName(context)
					+ "&message=" + params[0] + "&Opid=" + comment.authorid + "&pid=" + comment.floor
					+ "&tid=" + tid + "&fid=&gid=" + gid + "&image=&ip=192.168.111.149&picid=0";
			String json = WAPIUtil.postParam(WAPIUtil.WAPI_PSOT_SEEDPINGLUN, strTemp);
			WAPIUtil.convertSingleObject(huifu_SubComment, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null status is treated as a network failure.
			if (huifu_SubComment.status == null) {
				CommonUtil.makeToast(MicroBarCommentDetailActivity.this, "网络异常");
			} else if (huifu_SubComment.status.equals("ok")) {
				CommonUtil.makeToast(MicroBarCommentDetailActivity.this, huifu_SubComment.message);
				// If the server sends no list, the old list stays but the reply still counts as
				// sent and the result is still set.
				if (huifu_SubComment.data != null) {
					subCommentList.clear();
					subCommentList.addAll(Arrays.asList(huifu_SubComment.data));
					commentAdapter.notifyDataSetChanged();
				}
				// Clears the text and points the next reply back at the floor.
				et_huifu.setText("");
				et_huifu.setHint("回复" + getName(comment.nickname, comment.author));
				replyTarget = null;
				im.hideSoftInputFromWindow(et_huifu.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Intent data = new Intent();
				data.putExtra("list", subCommentList);
				data.putExtra("floor", comment.floor);
				// Set only after a success; each later success overwrites it, so the caller gets
				// the newest list when this screen closes.
				setResult(100, data);
			} else {
				CommonUtil.makeToast(MicroBarCommentDetailActivity.this, huifu_SubComment.message);
			}
		}
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return subCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, but the TextView is looked up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(MicroBarCommentDetailActivity.this).inflate(
						R.layout.microbar_detail_follow_comment_item, null);
			}
			MBDF_SubComment subComment = subCommentList.get(position);
			TextView tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			// One HTML string in three colours: name, message, then time after four spaces.
			String content = "<font color='#4977BA'>" + getName(subComment.nickname, subComment.author) + " : </font>"
					+ "<font color='#727273'>" + subComment.message + "</font>"
					+ "    <font color='#B9BBBF'>" + subComment.dateline + "</font>";
			tv_author.setText(Html.fromHtml(content));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared toast when the screen goes away.
		CommonUtil.freeToast();
	}
}
