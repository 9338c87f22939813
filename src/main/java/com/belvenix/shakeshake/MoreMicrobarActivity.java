/*
 * Shows a two-column browser: the left list holds top-level categories, which are fetched once at
 * startup. The right list holds the entries of the selected category, which are fetched on demand
 * and cached by category index. onCreate builds the views and starts the category task. When that
 * task succeeds, it allocates one empty cache list per category and starts the entry task for
 * index 0. Clicking a left row either reuses that category's cached entries or fetches them, and
 * clicking a right row opens a detail screen. Each task's loading dialog is tracked in
 * loadingDialogs so onDestroy can dismiss it, and tasks skip UI work once destroyed is set.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MoreMicro_oneData;
import com.belvenix.response.MoreMicro_oneResponse;
import com.belvenix.response.MoreMicro_twoData;
import com.belvenix.response.MoreMicro_twoResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 更多微吧页面
 *
 */
public class MoreMicrobarActivity extends SwipeBackActivity {
	private Button buttonleft;
	private Button buttonright;
	private TextView textViewtitle;
	ListView lv_more1ji;
	ListView lv_more2ji;
	/**
	 * Backs the left adapter, and an item's index here is also its row position and its index in
	 * the entry cache.
	 */
	ArrayList<MoreMicro_oneData> micro_oneDatas = new ArrayList<MoreMicro_oneData>();
	/**
	 * Entries the right list currently shows; each category switch replaces its whole contents.
	 */
	ArrayList<MoreMicro_twoData> micro_twoDatas = new ArrayList<MoreMicro_twoData>();
	/**
	 * Per-category entry cache, one list per category index, created after categories load; an
	 * empty list is treated as not yet fetched, so a category that returned no entries is
	 * requested again on its next click.
	 */
	ArrayList<ArrayList<MoreMicro_twoData>> micro_twoDatasaArrayList = new ArrayList<ArrayList<MoreMicro_twoData>>();
	MoreMicro_oneResponse micro_oneResponse;
	MoreMicro_twoResponse micro_twoResponse;
	LayoutInflater inflater;
	MyListAdapter1ji adapter1ji;
	MyListAdapter2ji adapter2ji;
	BitmapUtils bitmapUtils;
	/**
	 * Sent with every entry request; before any click, the request for index 0 sends this initial
	 * value rather than the first category's gid.
	 */
	String gid = "1";
	/**
	 * Index of the highlighted left row; the left adapter's getView and the click handler both
	 * read it.
	 */
	int curposition = 0;
	/**
	 * Set in onDestroy so tasks that finish afterwards return before touching views or showing
	 * toasts.
	 */
	boolean destroyed = false;
	/**
	 * Dialogs of tasks still running; each task removes its own when it completes.
	 */
	ArrayList<Dialog> loadingDialogs = new ArrayList<Dialog>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moremicrobar);
		initview();
		new GetMore1jiTask().execute();
	}
	@Override
	protected void onDestroy() {
		// Set before the dialogs are dismissed, so any task completing later sees the activity as
		// gone.
		destroyed = true;
		for (Dialog d : loadingDialogs) {
			d.dismiss();
		}
		loadingDialogs.clear();
		super.onDestroy();
	}
	private void initview() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		bitmapUtils = new BitmapUtils(this);
		inflater = LayoutInflater.from(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(intent.getStringExtra("title"));
		lv_more1ji = (ListView) findViewById(R.id.lv_more1ji);
		lv_more2ji = (ListView) findViewById(R.id.lv_more2ji);
		adapter1ji = new MyListAdapter1ji();
		adapter2ji = new MyListAdapter2ji();
		lv_more1ji.setAdapter(adapter1ji);
		lv_more2ji.setAdapter(adapter2ji);
		lv_more1ji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//如果再次点击的不是之前的一级Item
				if (curposition != position) {
					gid = micro_oneDatas.get(position).gid;
					// getChildAt indexes only the visible children, so the first visible position
					// is subtracted: with the old selection at 5 and row 3 first visible, child 2
					// is reset; it is null when that row has scrolled off, and getView then draws
					// it unselected when rebuilt.
					View prevView = parent.getChildAt(curposition - parent.getFirstVisiblePosition());
					if (prevView != null) {
						prevView.setBackgroundResource(R.drawable.bg_lvitem_morebar1ji_weixz);
					}
					view.setBackgroundResource(R.drawable.bg_lvitem_morebar1ji_xuanzhong);
					// The right list keeps showing the previous category's entries until this
					// fetch completes.
					if (micro_twoDatasaArrayList.get(position).size() == 0) {
						new GetMore2jiTask().execute(position);
					} else {
						micro_twoDatas.clear();
						micro_twoDatas.addAll(micro_twoDatasaArrayList.get(position));
						adapter2ji.notifyDataSetChanged();
					}
					// Updated at once, even while the fetch is still pending, so a repeated click
					// on the same row does nothing.
					curposition = position;
				}
			}
		});
		lv_more2ji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MoreMicrobarActivity.this, MicroBarDetailActivity.class);
				// Extras come from micro_twoDatas, which is the list the right adapter is
				// displaying, so the position matches the tapped row.
				intent.putExtra("fid", micro_twoDatas.get(position).fid);
				intent.putExtra("gid", micro_twoDatas.get(position).gzid);
				intent.putExtra("title", micro_twoDatas.get(position).weiba_name);
				startActivity(intent);
			}
		});
		buttonleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取一级列表数据（左边列表数据）
	 *
	 */
	class GetMore1jiTask extends AsyncTask<Object, Void,  Void>
	{
		Dialog dialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A fresh response object per run; convertSingleObject fills it in place, so stale
			// status or data cannot carry over.
			micro_oneResponse = new MoreMicro_oneResponse();
			dialog = LoadingDialog.createLoadingDialog(MoreMicrobarActivity.this);
			dialog.show();
			loadingDialogs.add(dialog);
		}

		@Override
		protected Void doInBackground(Object... params)
		{
			final String url = "http://api.media-portal.example/index.php?m=Api&c=Weiba&a=Weiba_all_category";
			final String input = "action=Weiba_all_category";
			String json = WAPIUtil.postParam(url, input);
			WAPIUtil.convertSingleObject(micro_oneResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Removed before the destroyed check so the list drops the dialog either way; after
			// onDestroy it has already been dismissed.
			loadingDialogs.remove(dialog);
			if (destroyed) {
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			if (null != micro_oneResponse && null != micro_oneResponse.status) {
				if (micro_oneResponse.status.equals("ok")) {
					// Categories are appended, which matches this task running only from onCreate.
					micro_oneDatas.addAll(Arrays.asList(micro_oneResponse.data));
					adapter1ji.notifyDataSetChanged();
					// One empty cache list per category keeps cache indices aligned with left
					// rows, e.g. 4 categories give cache indices 0 to 3.
					for (int i = 0; i < micro_oneResponse.data.length; i++) {
						micro_twoDatasaArrayList.add(new ArrayList<MoreMicro_twoData>());
					}
					// Loads the entries for the first category, which getView already highlights
					// because curposition starts at 0.
					new GetMore2jiTask().execute(0);
				} else {
					CommonUtil.makeToast(MoreMicrobarActivity.this, micro_oneResponse.message);
				}
			} else {
				CommonUtil.makeToast(MoreMicrobarActivity.this, "获取信息失败");
			}

		}
	}
	/**
	 * 获取二级列表数据（右边列表数据）
	 *
	 */
	class GetMore2jiTask extends AsyncTask<Object, Void,  Void>
	{
		Dialog dialog;
		/**
		 * Cache index the results are stored under, taken from the first execute argument.
		 */
		int positon = 0;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			micro_twoResponse = new MoreMicro_twoResponse();
			dialog = LoadingDialog.createLoadingDialog(MoreMicrobarActivity.this);
			dialog.show();
			loadingDialogs.add(dialog);
		}

		@Override
		protected Void doInBackground(Object... params)
		{
			final String url = "http://api.media-portal.example/index.php?m=Api&c=Weiba&a=Weiba_category_all";
			// gid and the login state are read on the background thread when the request is built.
			final String input = "action=Weiba_category_all&gid="+gid+"&Uid=" + ProfileUtil.get_LoginState(getApplicationContext());
			String json = WAPIUtil.postParam(url, input);
			WAPIUtil.convertSingleObject(micro_twoResponse, json);
			// The first argument must be an Integer category index; any other type fails this
			// cast.
			positon = (Integer) params[0];
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			loadingDialogs.remove(dialog);
			if (destroyed) {
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			if (null != micro_twoResponse && null != micro_twoResponse.status) {
				if (micro_twoResponse.status.equals("ok")) {
					// Replaces the visible entries, then stores the same entries in the cache so a
					// later click on this category needs no request.
					micro_twoDatas.clear();
					micro_twoDatas.addAll(Arrays.asList(micro_twoResponse.data));
					micro_twoDatasaArrayList.get(positon).addAll(Arrays.asList(micro_twoResponse.data));
					Log.v("MoreMicrobar", "位置是："+ positon +"内存地址" + micro_twoDatasaArrayList);
					Log.v("MoreMicrobar", "二级列表项目数"+micro_twoDatas.size() +"添加进入的项目数："+micro_twoDatasaArrayList.get(positon).size());
					adapter2ji.notifyDataSetChanged();
				} else {
					CommonUtil.makeToast(MoreMicrobarActivity.this, micro_twoResponse.message);
				}
			} else {
				CommonUtil.makeToast(MoreMicrobarActivity.this, "获取信息失败");
			}

		}
	}
	
	/**
	 * 左边一级栏目的适配器
	 *
	 */
	class MyListAdapter1ji extends BaseAdapter{

		@Override
		public int getCount() {
			return micro_oneDatas.size();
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
			// Rows are never reused here, so each row starts with the layout's default background
			// unless it is the selected position.
			TextView textView = (TextView) inflater.inflate(R.layout.listmore1ji_item, null);
			textView.setText(micro_oneDatas.get(position).name);
			// The current selection is drawn here for rebuilt rows; visible rows are also updated
			// by the click handler setting backgrounds directly.
			if (position == curposition) {
				textView.setBackgroundResource(R.drawable.bg_lvitem_morebar1ji_xuanzhong);
			}
			return textView;
		}

	}
	
	/**
	 * 右边二级栏目的适配器
	 *
	 */
	class MyListAdapter2ji extends BaseAdapter{

		@Override
		public int getCount() {
			return micro_twoDatas.size();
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
			// Rows are recycled through convertView; the holder stored as its tag saves repeated
			// findViewById lookups.
			Viewholder viewholder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listmore2ji_item, null);
				viewholder = new Viewholder();
				viewholder.iv_weiba = (ImageView) convertView.findViewById(R.id.iv_weiba);
				viewholder.tv_weibaname = (TextView) convertView.findViewById(R.id.tv_weibaname);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			// The image URL and name are set on every call, so a recycled row never keeps a
			// previous entry's content.
			bitmapUtils.display(viewholder.iv_weiba, micro_twoDatas.get(position).imgUrl);
			viewholder.tv_weibaname.setText(micro_twoDatas.get(position).weiba_name);
			return convertView;
		}
		class Viewholder{
			ImageView iv_weiba;
			TextView tv_weibaname;
		}
	}
}
