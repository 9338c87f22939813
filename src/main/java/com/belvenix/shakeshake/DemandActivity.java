/*
 * Shows an on-demand screen with a row of category tabs above a list. LoadCategoryTask does no
 * network work: after a one-second delay on the main thread it builds five fixed categories, draws
 * them as tabs with the first one selected, and installs DemandAdapter, which always shows two
 * identical placeholder rows. Tapping a tab moves the highlight through onClick, and tapping any
 * row plays the same fixed stream. The destroyed flag, set in onDestroy, stops the delayed step
 * from touching views after the activity ends.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;

public class DemandActivity extends Activity implements OnClickListener {

	private static final String tag = DemandActivity.class.getSimpleName();
	Button buttonleft;
	TextView textViewtitle;
	ListView listViewLive;
	DemandAdapter demandAdapter;
	/**
	 * Compared by reference in onClick so a tap on the tab already selected does nothing; set to
	 * the first category once the tabs are built.
	 */
	CategoryInfo curCategory = null;
	LinearLayout ll_category;
	ArrayList<CategoryInfo> categoryList;
	/**
	 * The highlighted tab view; BuildCategory sets it to the first tab so onClick has a view to
	 * unselect.
	 */
	TextView curCatView;
	
	/**
	 * While true, onClick ignores tab changes.
	 */
	boolean isLoading = false;
	/**
	 * Set in onDestroy and checked by the delayed runnable in LoadCategoryTask.
	 */
	boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand);
		initView();
		new LoadCategoryTask().execute();
	}

	public void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_demand);

		listViewLive = (ListView) findViewById(R.id.listViewLive);
		listViewLive.setOnItemClickListener(onItemClickListener);
		ll_category = (LinearLayout) findViewById(R.id.ll_category);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			break;
		}
		
		// Tabs built by BuildCategory carry their CategoryInfo as tag; a tap on one that is not
		// current, while not loading, moves the highlight to it.
		Object obj = v.getTag();
		if (obj instanceof CategoryInfo) {
			CategoryInfo temp = (CategoryInfo) obj;
			if (temp != curCategory && isLoading == false) {
				unselectCategory(curCatView);
				selectCategory((TextView) v);
				curCatView = (TextView) v;
				curCategory = temp;
			}
		}
	}

	private void selectCategory(TextView categoryView) {
		categoryView.setBackgroundResource(R.drawable.bg_catagory_on);
		categoryView
				.setTextColor(getResources().getColor(R.color.bluecolor));
	}
	
	private void unselectCategory(TextView categoryView) {
		// Clearing the background removes the bg_catagory_on look set by selectCategory or
		// BuildCategory.
		categoryView.setBackgroundDrawable(null);
		categoryView.setTextColor(getResources().getColor(android.R.color.darker_gray));
	}
	

	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every row opens the same stream, whatever its position.
			CommonUtil.playVideo(DemandActivity.this,
					"http://live.example/live/Gm65w7e/hls/rm75c70_sd.m3u8");
		}
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); //百度统计
		com.tencent.stat.StatService.onResume(this);//腾讯统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); //百度统计
		com.tencent.stat.StatService.onPause(this);//腾讯统计
	}

	
	@Override
	protected void onDestroy() {
		// Lets the delayed runnable queued by LoadCategoryTask return early instead of dismissing
		// the dialog and building views for a finished activity.
		destroyed = true;
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/**
	 * Placeholder adapter: two rows with the same fixed name and date, with the image left as
	 * inflated.
	 */
	public class DemandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 2;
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

			final ViewHolder holder;
			// View-holder reuse: a recycled row keeps its child views in its tag, so findViewById
			// runs only once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DemandActivity.this).inflate(
						R.layout.demand_list_item, null);
				holder.imageViewPic = (ImageView) convertView
						.findViewById(R.id.imageViewPic);
				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewName.setText("深圳新闻联播20140321");
			holder.textViewTime.setText("2014-03-21");
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewName;
			public TextView textViewTime;
		}
	}

	/**
	 * doInBackground returns at once; the category setup happens in onPostExecute.
	 */
	private class LoadCategoryTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(DemandActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so this Handler posts the runnable to the UI
			// thread, where it may touch views.
			Handler ha = new Handler();
			ha.postDelayed(new Runnable() {
				public void run() {
					if (destroyed) {
						return;
					}
					progressDialog.dismiss();
					CommonUtil.makeToast(DemandActivity.this, "功能完善中,敬请期待！");
					// Five categories with fixed titles are built on each run; list order gives
					// tab order.
					categoryList = new ArrayList<CategoryInfo>();
					for(int i=0; i<5; i++){
						CategoryInfo cInfo = new CategoryInfo();
						if(i == 0){
							cInfo.title = "第一现场";
						} else if(i == 1){
							cInfo.title = "第二现场";
						} else if(i == 2){
							cInfo.title = "第三现场";
						} else if(i == 3){
							cInfo.title = "第四现场";
						} else if(i == 4){
							cInfo.title = "第五现场";
						}
						categoryList.add(cInfo);
					}
					// BuildCategory highlights index 0 and sets curCatView, matching curCategory,
					// which is set next to the same element.
					BuildCategory();
					curCategory = categoryList.get(0);
					demandAdapter = new DemandAdapter();
					listViewLive.setAdapter(demandAdapter);
				}
			}, 1000);
		}
		

		/**
		 * Rebuilds the tab row from categoryList: it clears old tabs, then adds one clickable
		 * TextView per category with a 5dp right margin and 5dp padding.
		 */
		private void BuildCategory() {
			ll_category.removeAllViews();
			for (int i = 0, j = categoryList.size(); i < j; i++) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				param.setMargins(0, 0, CommonUtil.dip2px(DemandActivity.this, 5f), 0);
				TextView tv = new TextView(DemandActivity.this);
				tv.setClickable(true);
				tv.setGravity(Gravity.CENTER);
				int p = CommonUtil.dip2px(DemandActivity.this, 5f);
				tv.setPadding(p, p, p, p);
				tv.setSingleLine(true);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				tv.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				tv.setText(categoryList.get(i).title);
				tv.setTag(categoryList.get(i));
				tv.setOnClickListener(DemandActivity.this);
				// The first tab gets the selected look directly rather than through
				// selectCategory, and becomes curCatView.
				if (i == 0) {
					tv.setBackgroundResource(R.drawable.bg_catagory_on);
					tv.setTextColor(getResources().getColor(R.color.bluecolor));
					curCatView = tv;
				}

				ll_category.addView(tv,param);
			}
		}

	}

	/**
	 * Holds only a tab title; onClick matches tabs by object identity, not by title.
	 */
	private class CategoryInfo {
		String title;
	}

}
