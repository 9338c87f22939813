/*
 * Shows a TV screen with two parts: a header grid of live channels above a list of on-demand
 * categories, each filled from its own HTTP request. initBase finds both views and attaches the
 * grid as a header of the list. doBase then creates the shared response objects, lists and
 * adapters, wires the click handlers, and starts two AsyncTasks. Each task fetches and parses into
 * its response object in the background, then on the main thread appends the data to its list and
 * refreshes the adapter. Clicks either play a live stream or open a listing screen through an
 * Intent.
 */
package com.belvenix.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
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
import com.belvenix.response.TVLiveData;
import com.belvenix.response.TVLiveResponse;
import com.belvenix.shakeshake.ChannelListActivity;
import com.belvenix.shakeshake.DemandListActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 电视频道的子页面
 */
public class TVSubFragment extends BaseFragment {

    /**
     * Endpoint read by LoadTVLiveChannelTask; its sibling below is read by LoadDemandChannelTask.
     */
    private final static String URL_GET_TV_LIVE = "http://media.example:8080/v1/getlivelist.php?type=tv";
    private final static String URL_GET_TV_DEMAND = "http://media.example:8080/v1/getcategorylist.php?type=video";

    private ListView listView;
    private NoScrollGridView gridView;

    /**
     * Created in doBase and filled by the background tasks; onPostExecute reads status and data
     * from these same objects.
     */
    private DemandResponse tvDemandResponse;
    private TVLiveResponse tvLiveResponse;

    /**
     * Backing lists are handed to the adapters, so tasks append here and only call
     * notifyDataSetChanged afterwards.
     */
    private List<TVLiveData> liveList;
    private LiveListAdapter liveListAdapter;
    private List<DemandListData> demandList;
    private DemandListAdpater demandListAdapter;

    /**
     * Five local drawables that LiveListAdapter picks by row position rather than from the live
     * data.
     */
    private int[] tvImages = new int[]{R.drawable.ic_live_01, R.drawable.ic_live_02, R.drawable.ic_live_03, R
            .drawable.ic_live_04, R.drawable.ic_live_05};

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_video_sub;
    }

    @Override
    protected void initBase(View view) {
        listView = (ListView) view.findViewById(R.id.lv_tv);
        View v_head = LayoutInflater.from(activity).inflate(R.layout.fragment_video_sub_head, null);
        // Passing false makes the header unselectable, and it takes list position 0, which is why
        // the list click handler subtracts one.
        listView.addHeaderView(v_head, null, false);
        gridView = (NoScrollGridView) v_head.findViewById(R.id.gridview);
    }

    @Override
    protected void doBase() {
        // doBase uses gridView and listView, so it relies on initBase having set them first.
        tvLiveResponse = new TVLiveResponse();
        tvDemandResponse = new DemandResponse();

        liveList = new ArrayList<TVLiveData>();
        liveListAdapter = new LiveListAdapter(liveList, activity, R.layout.gridview_live_item);
        gridView.setAdapter(liveListAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so position indexes liveList directly, unlike the list
                // below.
                CommonUtil.playVideo(activity, liveList.get(position).liveurl,
                        liveList.get(position).title, liveList.get(position).type, "0", liveList.get(position).id);
            }
        });

        demandList = new ArrayList<DemandListData>();
        demandListAdapter = new DemandListAdpater(demandList, activity, R.layout.listview_item_video_sub);
        listView.setAdapter(demandListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the header view
                if (demandList.get(position - 1).subcategorylist == null
                        || demandList.get(position - 1).subcategorylist.length == 0) {
                    Intent intent = new Intent(activity, DemandListActivity.class);
                    intent.putExtra("title", demandList.get(position - 1).catname);
                    intent.putExtra("tid", demandList.get(position - 1).catid);
                    // Strips the first-page query part so the next screen gets a base URL; for
                    // example "…&page=1" loses that suffix, and a URL without it stays unchanged.
                    intent.putExtra("url", demandList.get(position - 1).url.replace("&page=1", ""));
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                } else {
                    Intent intent = new Intent(activity, ChannelListActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("categorylist", demandList.get(position - 1).categorylist);
                    intent.putExtra("title", demandList.get(position - 1).catname + "\t|\t 点播");
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });

        // Both tasks use AsyncTask's default executor, so they run one after the other, and each
        // writes only its own response and list.
        new LoadTVLiveChannelTask().execute();
        new LoadDemandChannelTask().execute();
    }

    /**
     * 获取电视点播列表
     */
    class LoadDemandChannelTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            Log.d("TVSubFragment", "开始获取点播任务 ***");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String retString = WAPIUtil.http_get_content(URL_GET_TV_DEMAND);
            // The result is not returned; parsing fills the response object created in doBase,
            // which onPostExecute then reads on the UI thread.
            WAPIUtil.convertSingleObject(tvDemandResponse, retString);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("TVSubFragment", "结束获取点播任务 ***");
            // Failure means a missing response, a status other than "ok", or null data; an empty
            // data array shows no toast and adds nothing.
            if (tvDemandResponse == null || !"ok".equals(tvDemandResponse.status) || tvDemandResponse.data == null) {
                CommonUtil.makeToast(activity, "获取电视点播信息失败");
            } else if (tvDemandResponse.data.length > 0) {
                // Entries are appended, not replaced, so running this task again on the same
                // fragment would repeat them.
                demandList.addAll(Arrays.asList(tvDemandResponse.data));
                demandListAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 获取电视直播信息
     */
    class LoadTVLiveChannelTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            Log.d("TVSubFragment", "开始获取直播任务");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String retString = WAPIUtil.http_get_content(URL_GET_TV_LIVE);
            WAPIUtil.convertSingleObject(tvLiveResponse, retString);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("TVSubFragment", "结束获取直播任务");
            if (!"ok".equals(tvLiveResponse.status) || tvLiveResponse.data == null) {
                CommonUtil.makeToast(activity, "获取电视直播信息失败");
            } else if (tvLiveResponse.data.length > 0) {
                liveList.addAll(Arrays.asList(tvLiveResponse.data));
                liveListAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 点播列表adapter
     */
    class DemandListAdpater extends MySuperBaseAdapter<DemandListData> {
        public DemandListAdpater(List data, Context context, int layourid) {
            super(data, context, layourid);
        }

        @Override
        public void convert(ViewHolder viewHolder, final DemandListData t) {
            viewHolder.setText(R.id.tv_tv_title, t.catname + "\t|\t点播");
            // Shows up to three subcategory tiles; tiles two and three are hidden first and shown
            // again only if they exist, because a reused row may still show an earlier item's
            // tiles.
            if (t.subcategorylist != null && t.subcategorylist.length > 0) {
                // INVISIBLE keeps each tile's space, so a row with two subcategories shows tiles
                // one and two with an empty slot for the third.
                viewHolder.getView(R.id.ll_tv_02).setVisibility(View.INVISIBLE);
                viewHolder.getView(R.id.ll_tv_03).setVisibility(View.INVISIBLE);

                viewHolder.setText(R.id.tv_tv_01, t.subcategorylist[0].catname);
                viewHolder.setImageUrl(R.id.iv_tv_01, t.subcategorylist[0].thumb);
                viewHolder.getView(R.id.ll_tv_01).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toActivity(t.subcategorylist[0]);
                    }
                });
                // With length 2, this branch runs and the next is skipped, so tile three stays
                // invisible.
                if (t.subcategorylist.length > 1) {
                    viewHolder.getView(R.id.ll_tv_02).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_tv_02, t.subcategorylist[1].catname);
                    viewHolder.setImageUrl(R.id.iv_tv_02, t.subcategorylist[1].thumb);
                    viewHolder.getView(R.id.ll_tv_02).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toActivity(t.subcategorylist[1]);
                        }
                    });
                }
                if (t.subcategorylist.length > 2) {
                    viewHolder.getView(R.id.ll_tv_03).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_tv_03, t.subcategorylist[2].catname);
                    viewHolder.setImageUrl(R.id.iv_tv_03, t.subcategorylist[2].thumb);
                    viewHolder.getView(R.id.ll_tv_03).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toActivity(t.subcategorylist[2]);
                        }
                    });
                }
                // Set visible each time because the same row view may have been hidden while
                // showing an item with no subcategories.
                viewHolder.getView(R.id.ll_content).setVisibility(View.VISIBLE);
            } else {
                // Categories without subcategories collapse the whole tile area, leaving only the
                // title.
                viewHolder.getView(R.id.ll_content).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Opens the listing screen for one subcategory tile, with the same extras, URL trimming and
     * transition as a list row that has no subcategories.
     */
    public void toActivity(ChannelData data) {
        Intent intent = new Intent(activity, DemandListActivity.class);
        intent.putExtra("title", data.catname);
        intent.putExtra("tid", data.catid);
        intent.putExtra("url", data.url.replace("&page=1", ""));
        startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 直播list的adapter
     */
    class LiveListAdapter extends MySuperBaseAdapter<TVLiveData> {
        public LiveListAdapter(List data, Context context, int layourid) {
            super(data, context, layourid);
        }

        @Override
        public void convert(ViewHolder viewHolder, TVLiveData t) {
            // The image depends on the row's position, not on the data: row 0 gets the first
            // drawable, row 4 the fifth.
            viewHolder.setImageUrl(R.id.iv_pic, tvImages[viewHolder.getPosition()]);
            // Only the first four characters of the title are shown; for example, a six-character
            // title displays its first four.
            viewHolder.setText(R.id.tv_name, t.title.substring(0, 4));
        }

    }
}
