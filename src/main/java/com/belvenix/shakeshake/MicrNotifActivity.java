/*
 * Lists reply notifications for the logged-in user: a web API fills micrNotifDatalist, and
 * MyListAdapter1 shows it. The first page is requested in onCreate, and pull-to-refresh repeats
 * the same request with the same query string, so each successful load replaces the whole list.
 * Tapping a row's reply area opens an input bar prefilled with that user's name and shows the
 * keyboard. The send icon clears the input and shows a toast, and a scroll coming to rest hides
 * the bar again. Tapping a row itself opens MicrobarDetailFollowActivity.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.base.BaseAsyncTask;
import com.belvenix.base.BaseResponse;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.response.MicrNotifData;
import com.belvenix.response.MicrNotifResponse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MicrNotifActivity extends SwipeBackActivity {
	private Button buttonleft,buttonright;
	private TextView textViewtitle;
	private ListView lv_notif;
	MyListAdapter1 adapter;
	BitmapUtils bitmapUtils;
	LayoutInflater inflater;
	private RelativeLayout rl_huifu;
	private ImageView iv_huifu,iv_huifutupian;
	private EditText et_reply;
	private InputMethodManager im;
	String fid;
	View loadingView;
	SwipeRefreshLayout swipeLayout;
	/**
	 * One response object is handed to every GetnotifInfoTask1, so each load reuses it.
	 */
	MicrNotifResponse micrNotifResponse = new MicrNotifResponse();
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
	 * keeps the same reference.
	 */
	ArrayList<MicrNotifData> micrNotifDatalist = new ArrayList<MicrNotifData>();
	/**
	 * Read only once, when input is built in onCreate. Refreshes reuse that string, so they ask
	 * for page 1.
	 */
	int currPage = 1;
	String input;
	int num = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microbar_detail);
		initview();	
		// With a stored login uid of 42 the query is action=Weiba_notice&Uid=42&page=1. initview
		// runs first so the adapter and refresh layout exist before the task reports back.
		input = "action=Weiba_notice&Uid=" + ProfileUtil.get_LoginState(this) + "&page="+currPage;
		new GetnotifInfoTask1(this, micrNotifResponse).execute(input,"http://weiba.example/index.php?m=Api&c=Weiba&a=Weiba_notice");
	}
	
	private void initview() {
		buttonleft =(Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.INVISIBLE);
		buttonright.setBackgroundResource(R.drawable.comment_btn);
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		inflater = LayoutInflater.from(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(intent.getStringExtra("title"));
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		swipeLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		//设置下拉刷新加载条的四种颜色
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		lv_notif=(ListView) findViewById(R.id.lv_microbar_detail);
		// The adapter wraps micrNotifDatalist itself, so notifyDataSetChanged is enough after the
		// list is changed.
		adapter = new MyListAdapter1(micrNotifDatalist, this, R.layout.listitem_micrnotif);
		lv_notif.setAdapter(adapter);		
		lv_notif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MicrNotifActivity.this, MicrobarDetailFollowActivity.class);
				startActivity(intent);
			}
		});
		lv_notif.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the keyboard and the reply bar are hidden. im and et_reply
				// are assigned later in initview, but before any scroll can happen.
				if(scrollState==SCROLL_STATE_IDLE){
					im.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					rl_huifu.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		im =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		rl_huifu=(RelativeLayout) findViewById(R.id.rl_ethuifu);
		iv_huifu=(ImageView) findViewById(R.id.iv_huifu);
		iv_huifutupian=(ImageView) findViewById(R.id.iv_huifutupian);
		et_reply=(EditText) findViewById(R.id.et_huifu);
		//隐藏上传图片
		iv_huifutupian.setVisibility(View.GONE);
		iv_huifutupian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		iv_huifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the input, closes the keyboard and shows a toast. The bar stays visible
				// until the list next comes to rest after scrolling.
				et_reply.setText("");
				im.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                CommonUtil.makeToast(MicrNotifActivity.this, "发送成功");
			}
		});
		buttonleft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//刷新监听
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Reuses the query string built in onCreate, so a refresh reloads the same page and
			// replaces the list.
			new GetnotifInfoTask1(MicrNotifActivity.this, micrNotifResponse).execute(input,"http://weiba.example/index.php?m=Api&c=Weiba&a=Weiba_notice");
			
		}
	
	};
	
	/**
	 * success refills the list, and onPostExecute stops the refresh spinner.
	 */
	class GetnotifInfoTask1 extends BaseAsyncTask<Object, Void, Void>{
		public GetnotifInfoTask1(Activity activity, BaseResponse baseResponse) {
			super(activity, baseResponse);
		}
		
		@Override
		public void success(BaseResponse baseResponse) {
			// removeAll with the list itself empties it, and the new data is then copied in
			// through Arrays.asList, so only the latest page is shown.
			micrNotifDatalist.removeAll(micrNotifDatalist);
			micrNotifDatalist.addAll(Arrays.asList((((MicrNotifResponse) baseResponse).data)));
			adapter.notifyDataSetChanged();
			swipeLayout.setRefreshing(false);
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Also stops the spinner here, so it is reset when the task completes and not only
			// inside success.
			swipeLayout.setRefreshing(false);
		}
	}
	
	/**
	 * Fills each listitem_micrnotif row from one MicrNotifData through the ViewHolder helpers.
	 */
	class MyListAdapter1 extends MySuperBaseAdapter<MicrNotifData>{
		
		public MyListAdapter1(List list, Context context, int layourid) {
			super(list, context,layourid);
		}

		@Override
		public void convert(ViewHolder viewHolder, MicrNotifData t) {
			viewHolder.setText(R.id.tv_username, t.username);
			viewHolder.setText(R.id.tv_message, t.pinlunmessage);
			viewHolder.setText(R.id.tv_time, t.time);
			viewHolder.setText(R.id.tv_yuantie, t.yuantie);
			viewHolder.setText(R.id.tv_tiebaname, t.Weibatitle);
			viewHolder.setImageUrl(R.id.iv_head, t.imgUrl);
			LinearLayout ll_huifu = (LinearLayout) viewHolder.getView(R.id.ll_huifu);
			// Stores the row position as the tag so the shared click listener can find the
			// matching list item.
			ll_huifu.setTag(viewHolder.getPosition());
			ll_huifu.setOnClickListener(huifuClickListener);
			Log.v("xingyun", t.myusername);
		}
		
		/**
		 * One listener serves every row's reply area and reads the position from the clicked
		 * view's tag.
		 */
		View.OnClickListener huifuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag();
				rl_huifu.setVisibility(View.VISIBLE);
				// For a user named user1 the prefilled text is " 回复   user1 : ".
				et_reply.setText(" 回复   "+micrNotifDatalist.get(position).username+" : ");
				Editable etext = et_reply.getText();
				// Moves the cursor to the end of the prefix, so typing continues after the name.
				Selection.setSelection(etext, etext.length());
				et_reply.setFocusable(true);
				et_reply.setFocusableInTouchMode(true);
				et_reply.requestFocus();
				et_reply.findFocus();
				// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the
				// scroll listener and the send icon both do.
				im.showSoftInput(et_reply, InputMethodManager.SHOW_FORCED);
			}
		};
	}
}
