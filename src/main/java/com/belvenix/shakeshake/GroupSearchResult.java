/*
 * Lists group search results in a ListView. initBase wires up the title and back button and
 * attaches a GroupAdapter over the activity's groupItemDataList. initList then fills that list
 * with 20 identical sample entries and notifies the adapter. The adapter reads that same list
 * instance, and it reuses row views through a ViewHolder stored in each row's tag.
 */
package com.belvenix.shakeshake;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.response.GroupItemResponse;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class GroupSearchResult extends BaseActivity implements View.OnClickListener {
	private TextView textViewTitle;
	private Button buttonleft;
	private ListView lv_microbar_search;
	private GroupAdapter groupAdapter;
	/**
	 * Shared by the activity and GroupAdapter: initList appends to it and the adapter reads from
	 * it, so the rows reflect each change once notifyDataSetChanged runs.
	 */
	private ArrayList<GroupItemResponse>groupItemDataList = new ArrayList<GroupItemResponse>();

	@Override
	protected int setLayoutId() {
		return R.layout.group_search_result;
	}

	@Override
	protected void initBase() {
		textViewTitle = (TextView) findViewById(R.id.textviewtitle);
		textViewTitle.setText(R.string.microbar_search_title);
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		lv_microbar_search = (ListView) findViewById(R.id.lv_microbar_search);
		groupAdapter = new GroupAdapter(groupItemDataList);
		lv_microbar_search.setAdapter(groupAdapter);
		initList();
	}

	private void initList() {
		for (int i = 0; i < 20; i++) {
			GroupItemResponse groupItemResponse = new GroupItemResponse();
			// imgUrl holds a drawable resource id here, and getView later passes it to
			// setImageResource.
			groupItemResponse.imgUrl = R.drawable.loading_thumb;
			groupItemResponse.title = "疯狂派对交友聚会群";
			groupItemResponse.address = "深圳中心村 0.46km";
			groupItemResponse.introduction = "本群是深圳福田交友聚会群，群里不定期组织活动。。。";
			groupItemDataList.add(groupItemResponse);
		}
		// Needed because the adapter was attached before the list was filled. Without it the
		// ListView may keep showing zero rows.
		groupAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
		public class GroupAdapter extends BaseAdapter {
			private ArrayList<GroupItemResponse> list;

			/**
			 * The constructor is private, so only code inside GroupSearchResult can create the
			 * adapter.
			 */
			private GroupAdapter(ArrayList<GroupItemResponse> list) {
				this.list = list;
			}

			@Override
			public int getCount() {
				// Counts the activity's list. Because the constructor receives that same list,
				// this equals the size of the stored one.
				return groupItemDataList.size();
			}

			@Override
			public Object getItem(int position) {
				return groupItemDataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder;
				// A null convertView means no row is available for reuse, so one is inflated, its
				// four child views are found once, and they are kept in a ViewHolder set as its
				// tag. A reused row gets its holder back from the tag and skips the lookups.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(GroupSearchResult.this)
							.inflate(R.layout.group_list_item, null);
					holder.iv_pic = (ImageView) convertView
							.findViewById(R.id.iv_pic);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.tv_address = (TextView) convertView
							.findViewById(R.id.tv_address);
					holder.tv_introduct = (TextView) convertView
							.findViewById(R.id.tv_introduct);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				GroupItemResponse groupItemResponse = groupItemDataList.get(position);
				holder.iv_pic.setImageResource(groupItemResponse.imgUrl);
				holder.tv_title.setText(groupItemResponse.title);
				holder.tv_address.setText(groupItemResponse.address);
				holder.tv_introduct.setText(groupItemResponse.introduction);
				return convertView;
			}

			public class ViewHolder {
				public ImageView iv_pic;
				public TextView tv_title;
				public TextView tv_address;
				public TextView tv_introduct;
			}
		}

}
