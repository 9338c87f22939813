/*
 * Shows radio content in two parts: a grid of live stations inside the list header, and a list of
 * on-demand categories below it. BaseFragment supplies the layout through setLayoutId, initBase
 * finds the views, and doBase, which needs gridView, sets up adapters and click handling. doBase
 * then starts two independent tasks, each filling its own response object, list and adapter.
 * Tapping a live station plays it through CommonUtil.playVideo. A category row opens
 * ChannelListActivity, and each of up to three subcategory tiles opens DemandListActivity through
 * toActivity.
 */
package com.belvenix.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvenix.base.BaseFragment;
import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.mywidgets.NoScrollGridView;
import com.belvenix.response.ChannelData;
import com.belvenix.response.DemandListData;
import com.belvenix.response.DemandResponse;
import com.belvenix.response.FMLiveData;
import com.belvenix.response.FMLiveResponse;
import com.belvenix.shakeshake.ChannelListActivity;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FMSubFragment extends BaseFragment
{

	private ListView listView;
	private LiveListAdapter liveListAdapter;
	private List<FMLiveData> liveList;
	private FMLiveResponse fmLiveResponse;
	/**
	 * The grid lives in the list header inflated in initBase, not in the fragment layout itself.
	 */
	private NoScrollGridView gridView;
	
	private DemandResponse fmDemandResponse;
	private List<DemandListData> demandList;
	private DemandListAdpater demandListAdapter;
	
	private static final String URL_GET_AUDIO_LIVE = "http://tv-api.example:8080/v1/getlivelist.php?type=radio";
	private static final String URL_GET_AUDIO_DEMAND = "http://tv-api.example:8080/v1/getcategorylist.php?type=radio";

	private int[] tvImages = new int[] { R.drawable.ic_fm_01, R.drawable.ic_fm_02,
			R.drawable.ic_fm_03, R.drawable.ic_fm_04 };

	@Override
	protected int setLayoutId()
	{
		return R.layout.fragment_video_sub;
	}

	@Override
	protected void initBase(View view)
	{
		listView = (ListView) view.findViewById(R.id.lv_tv);
		
		View v_head = LayoutInflater.from(activity).inflate(
				R.layout.fragment_audio_sub_head, null);
		// The header is not selectable and takes list position 0, so every category row is shifted
		// down by one.
		listView.addHeaderView(v_head, null, false);
		gridView = (NoScrollGridView) v_head.findViewById(R.id.gridview);
	}

	@Override
	protected void doBase()
	{
		// The response objects must exist before the tasks start, because doInBackground fills
		// them in place and onPostExecute reads their fields.
		fmLiveResponse = new FMLiveResponse();
		fmDemandResponse = new DemandResponse();
		liveList = new ArrayList<FMLiveData>();
		liveListAdapter = new LiveListAdapter(liveList,activity,R.layout.gridview_live_item);
		gridView.setAdapter(liveListAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Grid positions map straight to liveList, because the grid has no header of its
				// own.
				CommonUtil.playVideo(activity, liveList.get(position).liveurl, liveList.get(position).title,liveList.get(position).type, "0", liveList.get(position).id);
			}
		});
		demandList = new ArrayList<DemandListData>();
		demandListAdapter = new DemandListAdpater(demandList, activity,R.layout.listview_item_fm_sub);
		listView.setAdapter(demandListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(activity, ChannelListActivity.class);
				intent.putExtra("type", 1);
				// Subtracts one for the header. Example: the first category is at list position 1
				// and reads demandList index 0.
				intent.putExtra("categorylist", demandList.get(position-1).categorylist);
				intent.putExtra("title", demandList.get(position-1).catname + "\t|\t 点播");
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		});
		//加载广播直播和点播信息
		new LoadFMLiveTask().execute();
		// The two tasks do not depend on each other, so either may finish first.
		new LoadFMDemandTask().execute();
	}
	
	
	/**
	 * GridView直播列表适配器
	 * */
	class LiveListAdapter extends MySuperBaseAdapter<FMLiveData>
	{

		public LiveListAdapter(List list, Context context, int layourid)
		{
			super(list, context, layourid);
		}

		@Override
		public void convert(ViewHolder viewHolder, FMLiveData t)
		{
			// Binds one live station's thumbnail and title to the grid cell.
			viewHolder.setImageUrl(R.id.iv_pic, t.thumburl);
			viewHolder.setText(R.id.tv_name, t.title);
		}
		
	}

	/**
	 * 异步加载广播直播信息
	 * */
	class LoadFMLiveTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			String json = WAPIUtil.http_get_content(URL_GET_AUDIO_LIVE);
			// Parses the JSON into the existing fmLiveResponse object rather than creating a new
			// one.
			WAPIUtil.convertSingleObject(fmLiveResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A non-ok status or missing data shows a toast. An ok status with an empty array
			// shows nothing and leaves the grid unchanged.
			if ("ok".equals(fmLiveResponse.status)
					&& fmLiveResponse.data != null)
			{
				if (fmLiveResponse.data.length > 0)
				{
					liveList.addAll(Arrays.asList(fmLiveResponse.data));
					liveListAdapter.notifyDataSetChanged();
				}
			}else{
				CommonUtil.makeToast(activity, "获取广播直播信息失败");
			}
			super.onPostExecute(result);
		}
	}

	class LoadFMDemandTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			String json = WAPIUtil.http_get_content(URL_GET_AUDIO_DEMAND);
			WAPIUtil.convertSingleObject(fmDemandResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Same rules as the live task: a failure toasts, and an empty array is silently
			// ignored.
			if (fmDemandResponse != null && "ok".equals(fmDemandResponse.status)
					&& fmDemandResponse.data != null)
			{
				if (fmDemandResponse.data.length > 0)
				{
					demandList.addAll(Arrays.asList(fmDemandResponse.data));
					demandListAdapter.notifyDataSetChanged();
				}
			}else{
				CommonUtil.makeToast(activity, "获取广播点播信息失败");
			}
			super.onPostExecute(result);
		}
	}
	
	class DemandListAdpater extends MySuperBaseAdapter<DemandListData>
	{

		public DemandListAdpater(List list, Context context, int layourid)
		{
			super(list, context, layourid);
		}

		@Override
		public void convert(ViewHolder viewHolder, final DemandListData t)
		{
			viewHolder.setText(R.id.tv_fm_title, t.catname + "\t|\t点播");
			if(t.subcategorylist != null && t.subcategorylist.length > 0 ){
				// Tiles two and three are hidden first because rows are recycled. They are shown
				// again only when enough subcategories exist.
				viewHolder.getView(R.id.ll_fm_02).setVisibility(View.INVISIBLE);
				viewHolder.getView(R.id.ll_fm_03).setVisibility(View.INVISIBLE);
				viewHolder.setText(R.id.tv_fm_demand_01, t.subcategorylist[0].catname);
				viewHolder.setImageUrl(R.id.iv_fm_demand_01, t.subcategorylist[0].thumb);
				// Listeners are set again on every bind, so each tile captures the current row's
				// data rather than a recycled row's.
				viewHolder.getView(R.id.ll_fm_01).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						toActivity(t.subcategorylist[0]);
					}
				});
				// Example: two subcategories show tiles one and two, and tile three stays
				// invisible. Entries past the third are never shown.
				if(t.subcategorylist.length>1){
					viewHolder.getView(R.id.ll_fm_02).setVisibility(View.VISIBLE);
					viewHolder.setText(R.id.tv_fm_demand_02, t.subcategorylist[1].catname);
					viewHolder.setImageUrl(R.id.iv_fm_demand_02, t.subcategorylist[1].thumb);
					viewHolder.getView(R.id.ll_fm_02).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							toActivity(t.subcategorylist[1]);
						}
					});
					
				}
				if(t.subcategorylist.length>2){
					viewHolder.getView(R.id.ll_fm_03).setVisibility(View.VISIBLE);
					viewHolder.setText(R.id.tv_fm_demand_03, t.subcategorylist[2].catname);
					viewHolder.setImageUrl(R.id.iv_fm_demand_03, t.subcategorylist[2].thumb);
					viewHolder.getView(R.id.ll_fm_03).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							toActivity(t.subcategorylist[2]);
						}
					});
				}
				viewHolder.getView(R.id.ll_content).setVisibility(View.VISIBLE);
			}else{
				// A category with no subcategories, null or empty, collapses its tile area
				// completely.
				viewHolder.getView(R.id.ll_content).setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * Plays the liveList entry at a fixed position, the same call the grid's item click makes.
	 */
	class OnFMClickListener implements View.OnClickListener{

		private int position;
		
		
		public OnFMClickListener(int position)
		{
			super();
			this.position = position;
		}


		@Override
		public void onClick(View v)
		{
			CommonUtil.playVideo(activity, liveList.get(position).liveurl, liveList.get(position).title,liveList.get(position).type, "0", liveList.get(position).id);
		}
		
	}
	
	/**
	 * Opens the on-demand list for one subcategory, passing its name, id and URL, and the type
	 * "radio".
	 */
	public void toActivity(ChannelData data){
		Intent intent = new Intent(activity, DemandListActivity.class);
		intent.putExtra("title", data.catname);
		intent.putExtra("tid", data.catid);
		// Strips the page-1 parameter from the URL. Example: "a&page=1&b" becomes "a&b".
		intent.putExtra("url", data.url.replace("&page=1", ""));
		intent.putExtra("type", "radio");
		startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	class OnLiveClickListener implements View.OnClickListener{

		private int pos;
		
		public OnLiveClickListener(int position)
		{
			this.pos = position;
		}

		@Override
		public void onClick(View v)
		{
			
		}
		
	}
}
