/*
 * Shows a paged grid of posts fetched from a remote endpoint. It appends each further page when
 * the user scrolls to the bottom, and it replaces the whole list on pull-to-refresh or after a
 * successful upload. Both background tasks write into the shared field myShowListResponse and read
 * curPage, listtype and fid; on the UI thread they then update microCommunityList, which the
 * adapter and the item click handler both index by position. The isLoading flag keeps a
 * scroll-triggered load and a swipe refresh from starting while one is pending. The footer loading
 * view is removed once the last page (info.num) is reached or a page comes back empty.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.GridViewWithHeaderAndFooter;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MyShowListData;
import com.belvenix.response.MyShowListResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Implements the click and swipe-refresh listeners itself, so onClick and onRefresh below receive
 * events from the title buttons and the refresh layout.
 */
public class MyShowListActivity extends SwipeBackActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    private static final String tag = "MyShowListActivity";
	/**
	 * Request code for the upload screen; onActivityResult only acts on results carrying this
	 * code.
	 */
	private static final int REQUEST_CODE = 1;

	private AsyncImageLoader asyImg;
	TextView textViewtitle;
    Button buttonleft, buttonright;
	GridViewWithHeaderAndFooter gridView;
	MicroCommunityListviewAdapter microCommunityListviewAdapter;
    View loadingView;
    /**
     * Most recent server reply; its info.num is read as the total page count when deciding whether
     * another page exists. Each task replaces it with a fresh object before loading.
     */
    MyShowListResponse myShowListResponse;
    /**
     * Backing data for the grid; adapter positions map directly to indexes here, and the item
     * click handler reads the same index.
     */
    List<MyShowListData> microCommunityList;
    /**
     * listtype comes from the launching intent and is sent as the uid parameter; value 0 also
     * enables the upload button. curPage is the 1-based page last requested.
     */
    int listtype, curPage;
    /**
     * True while a page load or a swipe refresh is pending; cleared in each task's onPostExecute.
     */
    boolean isLoading;
    SwipeRefreshLayout swipeLayout;
    String fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitylist);

		// Views and adapter must exist before the first load, because the task's onPostExecute
		// touches gridView, swipeLayout and the adapter.
		initView();

        new GetMicroCommunityListInfoTask().execute();
	}

	public void initView() {
		asyImg = new AsyncImageLoader();
		fid  = getIntent().getStringExtra("id");
		// A missing extra defaults listtype to 0, which shows the upload button.
		listtype = getIntent().getIntExtra("listtype", 0);
        curPage = 1;
        isLoading = false;
        microCommunityList = new ArrayList<MyShowListData>();
		buttonleft = (Button)findViewById(R.id.buttonleft);
        buttonleft.setVisibility(View.VISIBLE);
        buttonleft.setOnClickListener(this);
        // The upload button is only wired for list type 0; for other types buttonright stays null.
        if(listtype==0){
            buttonright = (Button)findViewById(R.id.buttonright);
            buttonright.setVisibility(View.VISIBLE);
            buttonright.setText("上传");
            buttonright.setOnClickListener(this);
        }
        textViewtitle = (TextView)findViewById(R.id.textviewtitle);
        String  titleString = getIntent().getStringExtra("title");
        textViewtitle.setText(titleString);
        // Footer shown under the grid while more pages may follow; inflated once and reused
        // whenever it is re-added.
        loadingView=LayoutInflater.from(MyShowListActivity.this).inflate(R.layout.message_foot_more, null);
		microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
        // Added as non-selectable (false) before setAdapter, so the footer is not treated as a
        // data row.
        gridView.addFooterView(loadingView, null, false);
		gridView.setAdapter(microCommunityListviewAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnScrollListener(onScrollListener);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
	}

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent(MyShowListActivity.this,MyShowDetailActivity_V1.class);
            // Every extra is read from the tapped post; nickname is preferred over username when
            // present, matching what the grid cell shows.
            intent.putExtra("tid", microCommunityList.get(position).tid);
            intent.putExtra("fid", microCommunityList.get(position).fid);
            intent.putExtra("message", microCommunityList.get(position).message);
            intent.putExtra("subject",microCommunityList.get(position).subject);
            if (microCommunityList.get(position).nickname!=null) {
                intent.putExtra("username", microCommunityList.get(position).nickname);
            } else {
                intent.putExtra("username", microCommunityList.get(position).username);
            }
            intent.putExtra("dateline", microCommunityList.get(position).dateline);
            intent.putExtra("video", microCommunityList.get(position).video);
            intent.putExtra("image", microCommunityList.get(position).image);
            intent.putExtra("uid",microCommunityList.get(position).uid);
            intent.putExtra("headerimg", microCommunityList.get(position).headerimg);
            intent.putExtra("likecount", microCommunityList.get(position).likecount);
            intent.putExtra("commentcount", microCommunityList.get(position).commentcount);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Paging starts only when the last position reported by the view is visible.
            if (view.getLastVisiblePosition() == view.getCount()-1) {
                // Also needs the scroll to have stopped, no load in progress, and at least one
                // reply received, so the first page must finish before a second is requested.
                if(scrollState==SCROLL_STATE_IDLE&&!isLoading&&myShowListResponse!=null){
                    // info.num acts as the page count: with curPage 2 and num 3, page 3 is
                    // requested; with curPage 3 the condition fails and nothing loads.
                    if(myShowListResponse.info!=null&&curPage<myShowListResponse.info.num){
                        curPage++;
                        isLoading=true;
                        // An earlier final or empty page may have removed the footer, so it is
                        // re-added before loading.
                        if(gridView.getFooterViewCount()==0){
                            gridView.addFooterView(loadingView,null,false);
                        }
                        new GetMicroCommunityListInfoTask().execute();}
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    private class GetMicroCommunityListInfoTask extends
            AsyncTask<Object, Void, Void> {
        /**
         * Reply held before this load, kept so a failed page can roll back curPage and the stored
         * reply.
         */
        MyShowListResponse previousResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            previousResponse = myShowListResponse;
            // Replaced before the background step runs, so the request fills a fresh object while
            // previousResponse keeps the old one.
            myShowListResponse = new MyShowListResponse();
        }

        @Override
        protected Void doInBackground(Object... params) {
            String urlparam = "http://shake.example/plugin.php?id=cutv_shake:api_get_myshows_dknb";
            // Request carries listtype as uid, the current page, a flag from the stored profile
            // and the id taken from the intent.
            String params_1 = "&action=videolist&uid=" + listtype + "&page=" + curPage + "&cflag=" +
                    ProfileUtil.get_Flag(MyShowListActivity.this)+"&fid="+fid;
            String json = WAPIUtil.postParam(urlparam, params_1);
            // The parsed result is read afterwards from myShowListResponse, not from a return
            // value.
            WAPIUtil.convertSingleObject(myShowListResponse, json);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; clears both the paging flag and the refresh spinner whatever
            // the outcome.
            isLoading =false;
            swipeLayout.setRefreshing(false);
            if (myShowListResponse != null&&"ok".equals(myShowListResponse.status)) {
                if(myShowListResponse.data != null
                        && myShowListResponse.data.length>0) {
                    // Reaching info.num means this was the last page, so the loading footer is
                    // removed; with num 1 the first load already removes it.
                    if(curPage>=myShowListResponse.info.num){
                        gridView.removeFooterView(loadingView);
                    }
                    // Rows are appended rather than replaced, so earlier pages stay in the grid.
                    microCommunityList.addAll(Arrays.asList(myShowListResponse.data));
                    microCommunityListviewAdapter.notifyDataSetChanged();
                }else {
                    // An ok reply with no rows is treated as the end of the list.
                    gridView.removeFooterView(loadingView);
                }
            }else if(myShowListResponse !=null&&"no".equals(myShowListResponse.status)){
                // A "no" status shows the server's message; any other non-ok status shows nothing.
                CommonUtil.makeToast(MyShowListActivity.this,myShowListResponse.message);
            }
            // On a non-ok reply, curPage is stepped back and the old reply restored so the next
            // scroll to the bottom retries the same page; a failed page 3 resets curPage to 2. On
            // the first load previousResponse is null, so nothing is rolled back.
            if (!"ok".equals(myShowListResponse.status) && previousResponse != null && previousResponse.info != null) {
                curPage--;
                myShowListResponse = previousResponse;
            }
        }
    }

	/**
	 * Reads the field microCommunityList at draw time, so appending plus notifyDataSetChanged is
	 * enough to show new rows.
	 */
	public class MicroCommunityListviewAdapter extends BaseAdapter {

		public MicroCommunityListviewAdapter() {
		}

		public int getCount() {
			// Null guard keeps the grid empty before the list exists.
			return microCommunityList == null ? 0 : microCommunityList
					.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the holder stored in the view tag, avoiding repeated
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyShowListActivity.this).inflate(
						R.layout.gridview_item_myshow, null);
				holder.textViewTitle = (TextView)convertView
						.findViewById(R.id.textViewTitle);
				holder.textViewName = (TextView)convertView
						.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView)convertView
						.findViewById(R.id.textViewTime);
                holder.textViewLikeCount = (TextView)convertView
                        .findViewById(R.id.textViewLikeCount);
                holder.textViewCommentCount = (TextView)convertView
                        .findViewById(R.id.textViewCommentCount);
				holder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageViewPic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textViewTitle.setText(microCommunityList
					.get(position).subject);
            // Nickname wins over username, the same rule the click handler applies.
            if (microCommunityList.get(position).nickname!=null) {
                holder.textViewName.setText(microCommunityList
                        .get(position).nickname);
            } else {
                holder.textViewName.setText(microCommunityList
                        .get(position).username);
            }

			holder.textViewTime.setText(microCommunityList
					.get(position).dateline);
            holder.textViewLikeCount.setText(microCommunityList
                    .get(position).likecount);
            holder.textViewCommentCount.setText(microCommunityList
                    .get(position).commentcount);
			// Image loading goes to the shared loader with the target view; a recycled cell is
			// handed the new post's image each time it is bound.
			asyImg.LoadImage(microCommunityList.get(position).image,
                    holder.imageViewPic);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewTitle, textViewName, textViewTime,textViewLikeCount,
                    textViewCommentCount;
		}

	}



    /**
     * Reloads from page 1 behind a loading dialog; on success it discards the old list and adapter
     * instead of appending.
     */
    private class RefreshMicroCommunityListInfoTask extends
            AsyncTask<Object, Void, Void> {
        Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialog.createLoadingDialog(MyShowListActivity.this);
            progressDialog.show();
            myShowListResponse = new MyShowListResponse();
            // Reset before the background request reads it, so a refresh always fetches the first
            // page.
            curPage = 1;
        }

        @Override
        protected Void doInBackground(Object... params) {
            String  urlparam = "http://shake.example/plugin.php?id=cutv_shake:api_get_myshows_dknb";
            String params_1 = "&action=videolist&uid=" + listtype + "&page=" + curPage + "&cflag=" +
                    ProfileUtil.get_Flag(MyShowListActivity.this)+"&fid="+fid;
            String json = WAPIUtil.postParam(urlparam, params_1);
            WAPIUtil.convertSingleObject(myShowListResponse, json);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            swipeLayout.setRefreshing(false);
            isLoading =false;
            if (myShowListResponse != null&&"ok".equals(myShowListResponse.status)) {
                // A new list and a new adapter are installed together; the adapter and the click
                // handler both read this field, so they stay in step.
                microCommunityList = new ArrayList<MyShowListData>();
                microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
                gridView.setAdapter(microCommunityListviewAdapter);
                if(myShowListResponse.data != null
                        && myShowListResponse.data.length>0) {
                    if(curPage>=myShowListResponse.info.num){
                        gridView.removeFooterView(loadingView);
                    }
                    microCommunityList.addAll(Arrays.asList(myShowListResponse.data));
                    microCommunityListviewAdapter.notifyDataSetChanged();
                }else {
                    gridView.removeFooterView(loadingView);
                }
            }else if(myShowListResponse !=null&&"no".equals(myShowListResponse.status)){
                CommonUtil.makeToast(MyShowListActivity.this,myShowListResponse.message);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a load is pending. The flag is set here rather than in the task, so a
        // scroll load cannot start during the 300 ms delay.
        if(!isLoading){
            isLoading = true;
            // The refresh task starts after a 300 ms delay, posted to this thread's handler.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    new RefreshMicroCommunityListInfoTask().execute();
                }
            }, 300);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.buttonleft:
                finish();
                overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
                break;
            case R.id.buttonright:
                // A negative login state sends the user to log in instead of opening the upload
                // screen.
                if (ProfileUtil.get_LoginState(MyShowListActivity.this)<0){
                    CommonUtil.makeToast(MyShowListActivity.this, "请先登录才能发帖！");
                    Intent intent = new Intent(MyShowListActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(MyShowListActivity.this, UploadMyShowActivity.class);
                    intent.putExtra("id", fid);
                    // Started for a result so that onActivityResult can refresh the list after a
                    // successful upload.
                    startActivityForResult(intent, REQUEST_CODE);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is Activity.RESULT_CANCELED, so a cancelled upload changes nothing.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE:
                if (data != null) {
                    // Only a returned status of "ok" triggers a full refresh from page 1.
                    String status = data.getExtras().getString("status");
                    if ("ok".equals(status)){
                        new RefreshMicroCommunityListInfoTask().execute();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);// 在需要进行页面统计的activity或fragment的onResume方法中进行统计数据的收集。
        // A second analytics service, notified at the same lifecycle points as the first.
        com.tencent.stat.StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 当activity或fragment的页面切入到后台不可视时,需要调用onPause方法来统计时长
        StatService.onPause(this);
        // Paired with the resume call above, so the second service can measure time on screen as
        // well.
        com.tencent.stat.StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared toast helper when the screen is destroyed.
        CommonUtil.freeToast();
    }
}
