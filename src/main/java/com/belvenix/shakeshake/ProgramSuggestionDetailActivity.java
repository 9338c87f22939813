/*
 * Shows a title bar with a back button above a ListView that has a header view and a footer view.
 * An inner adapter supplies a fixed number of rows. initBase inflates the header and footer, adds
 * them as non-selectable views and only then sets the adapter.
 */
package com.belvenix.shakeshake;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.xiangyang.R;

public class ProgramSuggestionDetailActivity extends BaseActivity implements OnClickListener{

	private static final String tag = "ProgramSuggestionDetailActivity";
	Button buttonleft;
	TextView textViewtitle;
	View headerView;
	View loadingView;
	ListView listView;
	ProgramSuggestionDetailAdapter programSuggestionDetailAdapter;
	int curPage;
	boolean isLoading;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_programsuggestiondetail;
	}

	@Override
	protected void initBase() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_programsuggestdetail);
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(this).inflate(R.layout.detaillistheader, null);
		programSuggestionDetailAdapter = new ProgramSuggestionDetailAdapter();
		listView = (ListView) findViewById(R.id.pulltorefresh_listview);
		// Header and footer are added with isSelectable false and before setAdapter, which older
		// platform versions require for headers.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(programSuggestionDetailAdapter);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.buttonleft) {
			finish();
		}
	}

	/**
	 * Reports ten rows; each row's item and id are its own position.
	 */
	public class ProgramSuggestionDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through the ViewHolder stored in its tag, so findViewById runs
		 * only when a new row is inflated; row 3, for example, shows "3" in its name, time and
		 * content fields.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProgramSuggestionDetailActivity.this).inflate(R.layout.programsuggestiondetail_list_item, null);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textViewName.setText(""+position);
			holder.textViewTime.setText(""+position);
			holder.textViewContent.setText(""+position);
			return convertView;
		}

		/**
		 * Caches the three text views of a row so recycled rows can skip lookups.
		 */
		public class ViewHolder {
			public TextView textViewName;
			public TextView textViewTime;
			public TextView textViewContent;
		}

	}
}
