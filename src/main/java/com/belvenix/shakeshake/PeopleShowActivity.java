/*
 * Lists show categories fetched from the server, each row with an icon, a name and up to three
 * preview videos. BaseActivity supplies the layout through setLayoutId and calls initBase, which
 * wires the views and then calls getData. getData binds PeopleShowAdapter to an empty listData and
 * starts LoadMoreDemandTask, which shows a loading dialog, posts the user's flag, parses the reply
 * into myShowsResponse and, on success, replaces listData with its data array. Tapping a row opens
 * that category's list; tapping one of a row's preview tiles opens that video's detail screen.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MyShowListData;
import com.belvenix.response.MyShowsData;
import com.belvenix.response.MyShowsResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeopleShowActivity extends BaseActivity {

	private LinearLayout ll_content;
	/**
	 * The row click handler reads categories straight from data by position; this matches the rows
	 * only because onPostExecute copies data into listData in the same order.
	 */
	private MyShowsResponse myShowsResponse;
	private List<MyShowsData> listData;
	private PeopleShowAdapter adapter;
	private ListView lv_content;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_people_show;
	}

	@Override
	protected void initBase() {
		// initView must come first, since getData sets the adapter on lv_content.
		initView();
		getData();
	}

	private void initView() {

		Button bt_back = (Button) findViewById(R.id.buttonleft);
		bt_back.setVisibility(View.VISIBLE);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		((TextView) findViewById(R.id.textviewtitle))
				.setText(R.string.title_activity_peopleshow);

		lv_content = (ListView) findViewById(R.id.lv_content);
		lv_content.setOnItemClickListener((new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the category's name as the title, its fid as the id, and list type 0.
				Intent _Intent = new Intent(PeopleShowActivity.this,
						MyShowListActivity.class);
				_Intent.putExtra("title",
						myShowsResponse.data[position].name);
				_Intent.putExtra("id", myShowsResponse.data[position].fid);
				_Intent.putExtra("listtype", 0);
				PeopleShowActivity.this.startActivity(_Intent);
				// The slide animation is applied right after startActivity so it covers this
				// transition.
				PeopleShowActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
			}
		}));

		ll_content = (LinearLayout) findViewById(R.id.ll_content);

	}

	private void getData() {
		// The adapter keeps this same list instance, so the task's later clear and addAll reach
		// the adapter without rebinding it.
		listData = new ArrayList<MyShowsData>();

		adapter = new PeopleShowAdapter(listData, PeopleShowActivity.this,
				R.layout.listview_item_people_show);
		lv_content.setAdapter(adapter);

		LoadMoreDemandTask mLoadTask = new LoadMoreDemandTask();
		mLoadTask.execute();

	}

	private class LoadMoreDemandTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
			// A fresh response object for each run, filled in place by doInBackground.
			myShowsResponse = new MyShowsResponse();

		}

		@Override
		protected Void doInBackground(Object... params) {

			// The post body names the category action and carries the flag that ProfileUtil stores
			// for the user.
			String strPraram = "&action=category&cflag="
					+ ProfileUtil.get_Flag(activity);

			String Url = "http://yao.tv-portal.example/plugin.php?id=cutv_shake:api_get_myshows_dknb";

			String jsonString = WAPIUtil.postParam(Url, strPraram);

			WAPIUtil.convertSingleObject(myShowsResponse, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed first, whatever the reply status.
			if (progressDialog != null)
				progressDialog.dismiss();

			if (myShowsResponse != null
					&& "ok".equals(myShowsResponse.status)) {

				// Clearing before adding replaces the rows, so running the task again does not
				// duplicate categories.
				listData.clear();
				listData.addAll(Arrays.asList(myShowsResponse.data));
				adapter.notifyDataSetChanged();

			} else if (myShowsResponse != null
					&& "no".equals(myShowsResponse.status)) {

				CommonUtil.makeToast(activity, myShowsResponse.message);

			}

		}
	}

	/**
	 * Holds one preview item and, on click, copies its fields into extras for the detail screen.
	 */
	class MyClickListener implements View.OnClickListener {
		MyShowListData data;

		public MyClickListener(MyShowListData data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			Intent _Intent = new Intent(activity,
					MyShowDetailActivity_V1.class);
			_Intent.putExtra("tid", data.tid);
			_Intent.putExtra("fid", data.fid);
			_Intent.putExtra("message", data.message);
			_Intent.putExtra("subject", data.subject);
			// The nickname is passed as the username when present; otherwise the account username
			// is used.
			if (data.nickname != null)
				_Intent.putExtra("username", data.nickname);
			else
				_Intent.putExtra("username", data.username);

			_Intent.putExtra("dateline", data.dateline);
			_Intent.putExtra("video", data.video);
			_Intent.putExtra("image", data.image);
			_Intent.putExtra("uid", data.uid);
			_Intent.putExtra("headerimg", data.headerimg);
			_Intent.putExtra("likecount", data.likecount);
			_Intent.putExtra("commentcount", data.commentcount);

			startActivity(_Intent);
			PeopleShowActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	class PeopleShowAdapter extends MySuperBaseAdapter<MyShowsData> {
		public PeopleShowAdapter(List<MyShowsData> list, Context context,
				int layourid) {
			super(list, context, layourid);
		}

		@Override
		public void convert(ViewHolder viewHolder, MyShowsData t) {
			viewHolder.setImageUrl(R.id.iv_title_icon, t.icon);

			viewHolder.setText(R.id.tv_title, t.name);

			final MyShowListData[] _data = t.top3_video_list;

			// A category with no previews hides its whole preview strip.
			if (_data.length == 0) {
				viewHolder.getView(R.id.ll_content).setVisibility(View.GONE);
			} else {
				viewHolder.getView(R.id.ll_content).setVisibility(View.VISIBLE);
			}

			// Rows are recycled, so all three tiles are reset first; without this a row with fewer
			// previews would keep tiles from the row it was recycled from. INVISIBLE keeps each
			// tile's space, so with two previews the third slot stays empty but in place.
			viewHolder.getView(R.id.rl_01).setVisibility(View.INVISIBLE);
			viewHolder.getView(R.id.rl_02).setVisibility(View.INVISIBLE);
			viewHolder.getView(R.id.rl_03).setVisibility(View.INVISIBLE);

			// Only the first three entries are ever shown; each tile is bound only if its index
			// exists.
			if (_data.length > 0) {
				viewHolder.setImageUrl(R.id.iv_pic01, _data[0].image);
				viewHolder.setText(R.id.tv_01, _data[0].subject);
				// A new listener on each bind makes a recycled tile open the item now shown on it.
				viewHolder.getView(R.id.rl_01).setOnClickListener(
						new MyClickListener(_data[0]));
				viewHolder.getView(R.id.rl_01).setVisibility(View.VISIBLE);
			}

			if (_data.length > 1) {
				viewHolder.setImageUrl(R.id.iv_pic02, _data[1].image);
				viewHolder.setText(R.id.tv_02, _data[1].subject);
				viewHolder.getView(R.id.rl_02).setOnClickListener(
						new MyClickListener(_data[1]));
				viewHolder.getView(R.id.rl_02).setVisibility(View.VISIBLE);
			}

			if (_data.length > 2) {
				viewHolder.setImageUrl(R.id.iv_pic03, _data[2].image);
				viewHolder.setText(R.id.tv_03, _data[2].subject);
				viewHolder.getView(R.id.rl_03).setOnClickListener(
						new MyClickListener(_data[2]));
				viewHolder.getView(R.id.rl_03).setVisibility(View.VISIBLE);
			}
		}
	}
}
