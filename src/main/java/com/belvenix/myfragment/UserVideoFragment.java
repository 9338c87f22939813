/*
 * Shows a list of video posts inside a fragment. Creating the view wires a ListView to an adapter
 * over a shared list and starts a background task. When that task finishes on the main thread, it
 * hides the loading panel, appends five identical sample entries to the list and tells the adapter
 * to redraw. Tapping any row opens the video playing screen, but the chosen row is not passed to
 * it.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mywidgets.CircleImageView;
import com.belvenix.response.UserVideoData;
import com.belvenix.shakeshake.VideoViewPlayingActivity;
import com.belvenix.util.BitmapHelp;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class UserVideoFragment extends Fragment implements View.OnClickListener {

	private FragmentActivity activity;
	private LinearLayout ll_loading;
	private BitmapUtils bitmapUtils;
	/**
	 * Set when the fetch task starts and cleared in afterLoading once the list is shown.
	 */
	private boolean isLoading;
	private ListView listview;
	private VideoListAdapter videoListAdapter;

	/**
	 * Backing list shared by the adapter and initList. It is created in initView, so calling
	 * initList before onCreateView would throw a NullPointerException.
	 */
	ArrayList<UserVideoData> arrayList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rView = inflater.inflate(R.layout.fragment_uservideo, container,
				false);
		initView(rView);

		return rView;
	}

	/**
	 * Appends five entries on every call, so a second call makes ten rows. It does not notify the
	 * adapter; callers must call notifyDataSetChanged afterwards.
	 */
	public void initList() {
		for (int i = 0; i < 5; i++) {
			UserVideoData userVideoData = new UserVideoData();
			userVideoData.nickname = "霄汉";
			userVideoData.time = "5分钟前";
			userVideoData.likenum = "123";
			userVideoData.commentnum = "123";
			userVideoData.title = "旅游视频";
			userVideoData.content = "我旅游时候拍的一段精彩的视频，分享给大家，希望你们喜欢！";

			arrayList.add(userVideoData);
		}
	}

	private void initView(View rView) {
		activity = getActivity();

		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
				.getApplicationContext());

		ll_loading = (LinearLayout) rView.findViewById(R.id.ll_loading);
		listview = (ListView) rView.findViewById(R.id.listView);

		// The list and adapter exist before the task starts, so onPostExecute always finds them
		// non-null.
		arrayList = new ArrayList<UserVideoData>();
		videoListAdapter = new VideoListAdapter();
		listview.setAdapter(videoListAdapter);
		listview.setOnItemClickListener(onItemClickListener);

		// AsyncTask runs onPostExecute on the main thread, so the list is only changed on the same
		// thread that the adapter reads it from.
		new GetVideoAsyncTask().execute();
	}

	class GetVideoAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			isLoading = true;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// afterLoading may return early, but initList and the notify still run, so the data is
			// filled even when the views stay hidden.
			afterLoading();
			initList();

			videoListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns early if there is no activity or it is finishing. In that case the loading panel
	 * stays visible and isLoading stays true.
	 */
	private void afterLoading() {
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		isLoading = false;
		ll_loading.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}

	/**
	 * Ignores position and id, so every row opens the same screen with no extras.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(activity, VideoViewPlayingActivity.class);
			startActivity(intent);
		}
	};

	class VideoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// A null convertView means a new row. Its subviews are looked up once and cached in a
			// ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();

				// Inflating with a null parent drops the layout_ parameters of the row layout's
				// root.
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.fragment_videolist, null);

				holder.imageViewUserHead = (CircleImageView) convertView
						.findViewById(R.id.imageViewUserHead);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.nickName);
				holder.tv_comment_num = (TextView) convertView
						.findViewById(R.id.tv_comment_num);
				holder.tv_praise_num = (TextView) convertView
						.findViewById(R.id.tv_praise_num);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.imageViewPic = (ImageView) convertView
						.findViewById(R.id.imageViewPic);
				holder.imageViewPlayIcon = (ImageView) convertView
						.findViewById(R.id.imageViewPlayIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Every field is set again on each bind, including the fixed images, so a recycled row
			// never keeps the previous row's values.
			holder.imageViewUserHead
					.setBackgroundResource(R.drawable.user_default_head);

			holder.time.setText(arrayList.get(position).time);
			holder.nickName.setText(arrayList.get(position).nickname);
			holder.tv_comment_num.setText(arrayList.get(position).commentnum);
			holder.tv_praise_num.setText(arrayList.get(position).likenum);
			holder.title.setText(arrayList.get(position).title);
			holder.content.setText(arrayList.get(position).content);
			holder.imageViewPic.setBackgroundResource(R.drawable.loading_thumb);
			holder.imageViewPlayIcon
					.setBackgroundResource(R.drawable.demand_playicon);

			return convertView;
		}

		public class ViewHolder {
			public CircleImageView imageViewUserHead;
			public TextView time;
			public TextView nickName;
			public TextView tv_comment_num;
			public TextView tv_praise_num;
			public TextView title;
			public TextView content;
			public ImageView imageViewPic;
			public ImageView imageViewPlayIcon;
		}
	}

	@Override
	public void onClick(View v) {
	}
}
