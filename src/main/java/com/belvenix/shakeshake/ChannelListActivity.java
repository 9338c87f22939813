/*
 * Shows a list of TV or radio channels loaded from a URL passed in the intent. initBase reads the
 * type, url and title extras, picks a row layout by type, binds MyChannelListAdapter to
 * channelList and starts GetChannelListTask. The task fetches and parses into channelResponse,
 * appends the channels to channelList, removes three named categories and refreshes the adapter.
 * Tapping a row opens DemandListActivity with that channel's name, id, url and a TV/radio label.
 */
package com.belvenix.shakeshake;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.response.ChannelData;
import com.belvenix.response.ChannelListResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelListActivity extends BaseActivity implements View.OnClickListener {
	class GetChannelListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// A fresh response object for each run, so parsing fills a clean instance.
			channelResponse = new ChannelListResponse();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String result = WAPIUtil.http_get_content(url);
			WAPIUtil.convertSingleObject(channelResponse, result);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// An "ok" status with an empty array changes nothing and shows no toast; only a
			// non-"ok" status or null data shows the failure message.
			if ("ok".equals(channelResponse.status) && channelResponse.data != null) {
				if (channelResponse.data.length > 0) {
					// Appends to channelList rather than replacing it; initBase runs the task
					// once, on an empty list.
					channelList.addAll(Arrays.asList(channelResponse.data));
					
					//过滤掉 节目单  公告  栏目分享
					List<ChannelData> temp=new ArrayList<>();
					// Matches are collected first and removed after the loop, so the list is not
					// changed while it is being indexed; removeAll then drops every element equal
					// to a collected one.
					for (int i = 0; i < channelList.size(); i++) {
						String str=channelList.get(i).catname;
						if(str.equals("节目单")||str.equals("公告")||str.equals("栏目分享")){
							temp.add(channelList.get(i));
							System.out.println("过滤数据为：－－〉 "+str.trim());
							System.out.println("过滤长度："+str.trim().length());
						}
					}
					channelList.removeAll(temp);
					adapter.notifyDataSetChanged();
				}
			} else {
				CommonUtil.makeToast(activity, "获取栏目列表失败");
			}
			super.onPostExecute(result);
		}

	}

	/** 电台/电视台 **/
	public static final String		TYPE_CHNANNEL	= "type";

	/**
	 * Values of the TYPE_CHNANNEL extra; a missing extra falls back to TV.
	 */
	public static final int			TV				= 0;
	public static final int			FM				= 1;
	private int						type			= TV;

	private ListView				lv_channel;
	private List<ChannelData>		channelList;
	private MyChannelListAdapter	adapter;
	private ChannelListResponse		channelResponse;
	private String					url;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_channel_list;
	}

	@Override
	protected void initBase() {

		type = getIntent().getIntExtra(TYPE_CHNANNEL, TV);
		url=getIntent().getStringExtra("categorylist");
		String title=getIntent().getStringExtra("title");

		lv_channel = (ListView) findViewById(R.id.lv_channel);
		channelList = new ArrayList<ChannelData>();

		// 设置左面按钮
		findViewById(R.id.buttonleft).setVisibility(View.VISIBLE);
		findViewById(R.id.buttonleft).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.textviewtitle);
		tv_title.setText(title);

		// Only FM gets the radio row layout; TV and any other value use the TV layout.
		int layoutId = R.layout.listview_item_tv_channel;
		if (FM == type) {
			layoutId = R.layout.listview_item_fm_channel;
		}
		adapter = new MyChannelListAdapter(channelList, this, layoutId);
		lv_channel.setAdapter(adapter);

		lv_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent demandList = new Intent(activity, DemandListActivity.class);
				demandList.putExtra("title", channelList.get(position).catname);
				demandList.putExtra("tid", channelList.get(position).catid);
				// Removes each "&page=1" from the channel URL, so "…list&page=1" becomes "…list".
				demandList.putExtra("url", channelList.get(position).url.replace("&page=1", ""));
				// Any type other than TV is labelled "radio".
				demandList.putExtra("type", type == TV ? "TV" : "radio");

				startActivity(demandList);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		new GetChannelListTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			break;

		default:
			break;
		}
	}

	class MyChannelListAdapter extends MySuperBaseAdapter<ChannelData> {

		public MyChannelListAdapter(List list, Context context, int layourid) {
			super(list, context, layourid);
		}

		@Override
		public void convert(ViewHolder viewHolder, ChannelData t) {
			viewHolder.setImageUrl(R.id.iv_pic, t.thumb).setText(R.id.tv_name, t.catname);
			// A null or empty description sets the text to "" instead of skipping it, so a reused
			// row view does not keep earlier text.
			if (t.description != null && !TextUtils.isEmpty(t.description)) {
				viewHolder.setText(R.id.tv_info, t.description);
			} else {
				viewHolder.setText(R.id.tv_info, "");
			}
		}

	}
}
