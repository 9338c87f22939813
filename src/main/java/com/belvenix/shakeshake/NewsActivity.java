/*
 * Shows one fetched list of notices. onCreate builds the list view and its adapter over an empty
 * newsList, then starts NewsAsyncTask, which posts to the server off the main thread and parses
 * the JSON reply into newMessage. Back on the main thread the task hides the loading panel,
 * appends the returned items to newsList and tells NewsAdapter to redraw. NewsAdapter reads
 * newsList directly, so the list must only change on the main thread and be followed by
 * notifyDataSetChanged. A "no" status shows the server's message as a toast instead.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.response.NewMessage;
import com.belvenix.response.NewMessagesResponse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class NewsActivity extends SwipeBackActivity {
	private TextView textviewtitle;
	private NewMessage newMessage;
	/**
	 * Compared with info.num in onPostExecute; once it reaches or passes that count, the load-more
	 * footer is removed.
	 */
	private int currPage;// 当前页
	private ArrayList<NewMessagesResponse> newsList;
	private NewsActivity activity;
	private ListView listview;
	private NewsAdapter newsadapter;
	private BitmapUtils bitmapUtils;
	private boolean isLoading;
	private LinearLayout ll_loading;
	/**
	 * Load-more footer row; onPostExecute removes it from the list when no further items are
	 * expected.
	 */
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// initview has to run before the task starts, because onPostExecute uses listview,
		// newsList and newsadapter.
		initview();
		new NewsAsyncTask().execute();
	}

	private void initview() {
		// Kept in a field so the inner task and afterloading can use it as a Context and test
		// isFinishing.
		activity = NewsActivity.this;
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.message_foot_more, null);
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		textviewtitle = (TextView) findViewById(R.id.textviewtitle);
		textviewtitle.setText("消息提醒");
		listview = (ListView) findViewById(R.id.listview);
		newsList = new ArrayList<NewMessagesResponse>();
		newsadapter = new NewsAdapter();
		listview.setAdapter(newsadapter);
	}

	private void afterloading() {
		// A reply that arrives after the screen starts closing leaves the views untouched.
		if (activity != null && !activity.isFinishing()) {
			isLoading = false;
			ll_loading.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	private class NewsAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh object for each run, so no field from an earlier reply leaks into this one;
			// doInBackground fills it in place.
			newMessage = new NewMessage();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String postParam = "";
			String jsonString = WAPIUtil
					.postParam1(
							"http://api.media-portal.example/index.php?m=Api&c=Activity&a=activitylist",
							postParam, activity, null);

			// Fills newMessage's fields from the JSON text; they are read only later, in
			// onPostExecute.
			WAPIUtil.convertSingleObject(newMessage, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The loading panel is hidden whatever the outcome, including an error status.
			afterloading();
			if (newMessage != null && "ok".equals(newMessage.Status)) {
				if (newMessage.data != null && newMessage.data.length > 0) {
					// Example: with info.num 1 and currPage 0 the footer stays (0 >= 1 is false);
					// with currPage 1 it is dropped.
					if (currPage >= newMessage.info.num) {
						listview.removeFooterView(loadingView);
					}
					// Appends rather than replaces, so items accumulate across runs of the task.
					newsList.addAll(Arrays.asList(newMessage.data));
					newsadapter.notifyDataSetChanged();
				} else {
					// An "ok" reply with no items means there is nothing more to load, so the
					// footer goes.
					listview.removeFooterView(loadingView);
				}
			} else if (newMessage != null && "no".equals(newMessage.Status)) {
				CommonUtil.makeToast(activity, newMessage.message);
			}
		}
	}

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when the ListView has none to recycle; a recycled row brings
			// its ViewHolder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NewsActivity.this).inflate(
						R.layout.newsmessage_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.headImg);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each bind sets all four fields, so a recycled row never keeps the image or text of
			// its previous item.
			bitmapUtils.display(holder.img, newsList.get(position).url);
			holder.username.setText(newsList.get(position).username);
			holder.content.setText(newsList.get(position).content);
			holder.time.setText(newsList.get(position).time);
			return convertView;
		}

		public class ViewHolder {
			public ImageView img;
			public TextView content;
			public TextView time;
			public TextView username;
		}
	}
}
