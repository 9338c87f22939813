/*
 * Shows a paged list of forum threads fetched by POST from a remote API, with pull-to-refresh,
 * load-more when the list is scrolled to its end, and buttons to go back or write a new post. Two
 * AsyncTasks share the activity's fields. GetMicroCommunityListInfoTask appends the page held in
 * curPage. RefreshMicroCommunityListInfoTask resets curPage to 1 and rebuilds the list and
 * adapter. The isLoading flag is set by the scroll and pull-to-refresh handlers and cleared by
 * each task's onPostExecute, which keeps those two paths from starting a second fetch while one is
 * pending; a successful post in CommentActivity also triggers a refresh through onActivityResult.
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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MicroCommunityListData;
import com.belvenix.response.MicroCommunityListResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * @Fun 微社区
 */

public class HappyShakeActivity extends SwipeBackActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String tag = "HappyShakeActivity";
    /**
     * Request code passed to startActivityForResult for CommentActivity and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    SwipeRefreshLayout swipeLayout;
    Button buttonleft, buttonright;
    TextView textViewtitle;
    ListView listView;

    View loadingView;
    /**
     * 1-based number of the last page requested. Load-more increments it before fetching, and the
     * page task decrements it again when a later page fails.
     */
    int curPage;
    /**
     * True while a fetch started from scrolling or pull-to-refresh is pending; each task's
     * onPostExecute clears it.
     */
    boolean isLoading;
    /**
     * Only passed to CommentActivity as its "id" extra; the list requests write their own fid
     * value into the request body.
     */
    String fid; // 版块id
    MicroCommunityListviewAdapter microCommunityListviewAdapter;
    List<MicroCommunityListData> microCommunityList;
    /**
     * Latest parsed response. Its info.num is read as the page limit by the scroll listener and by
     * both tasks.
     */
    MicroCommunityListResponse microCommunityListResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microcommunitylist);

        initView();
        // Loads page 1, since initView has just set curPage to 1.
        new GetMicroCommunityListInfoTask().execute();
    }

    public void initView() {
        fid = "310";
        // 初始化
        curPage = 1;
        isLoading = false;
        // 初始化list，adapter
        microCommunityList = new ArrayList<MicroCommunityListData>();

        buttonleft = (Button) findViewById(R.id.buttonleft);
        buttonleft.setVisibility(View.VISIBLE);
        buttonleft.setOnClickListener(this);

        buttonright = (Button) findViewById(R.id.buttonright);
        buttonright.setVisibility(View.VISIBLE);
        buttonright.setBackgroundResource(R.drawable.comment_btn);
        buttonright.setOnClickListener(this);
        textViewtitle = (TextView) findViewById(R.id.textviewtitle);
        String titleString = "欢乐摇";
        textViewtitle.setText(titleString);

        loadingView = LayoutInflater.from(this).inflate(
                R.layout.message_foot_more, null);
        microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
        listView = (ListView) findViewById(R.id.listView);
        // The footer is added before setAdapter, as ListView on older Android versions requires.
        // Passing false marks it as not selectable, so taps on it are not treated as item clicks.
        listView.addFooterView(loadingView, null, false);
        listView.setAdapter(microCommunityListviewAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(onScrollListener);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }
    @Override
    public void onRefresh() {
        if (! isLoading) {
            isLoading = true;
            // The refresh task starts after a 300 ms delay. isLoading stays true from here until
            // that task's onPostExecute, so repeated swipes in between are ignored.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new RefreshMicroCommunityListInfoTask().execute();
                }
            }, 300);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonleft:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.buttonright: {
                // A negative login state counts as logged out, and the user is sent to
                // LoginActivity instead of the post screen.
                if (ProfileUtil.get_LoginState(this) < 0) {
                    CommonUtil.makeToast(this, "请先登录才能发帖！");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("id", fid);
                    startActivityForResult(intent, REQUEST_CODE);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is RESULT_CANCELED, so a cancelled CommentActivity does nothing; only a
        // returned "ok" status reloads the list from page 1.
        if (resultCode != 0) {
            if (requestCode == REQUEST_CODE && data != null) {
                Bundle extras = data.getExtras();
                String status = extras.getString("status");
                if ("ok".equals(status)) {
                    new RefreshMicroCommunityListInfoTask().execute();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * baidu-Analytics
         */
        StatService.onResume(this);
        /*
         * 腾讯--统计
         */
        com.tencent.stat.StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /*
         * baidu---统计
         */
        StatService.onPause(this);
        /*
         * 腾讯--统计
         */
        com.tencent.stat.StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtil.freeToast();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Intent intent = new Intent(HappyShakeActivity.this,
                    MicroCommunityDetailActivity_V1.class);
            // position indexes the data list directly; the footer was added as not selectable, so
            // only real rows are delivered here.
            intent.putExtra("tid", microCommunityList.get(position).tid);
            intent.putExtra("fid", microCommunityList.get(position).fid);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer while it is attached. This fires once the footer, or
            // the last row after the footer was removed, is visible and scrolling has stopped.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    if (microCommunityListResponse != null
                            && microCommunityListResponse.info != null
                            && curPage < microCommunityListResponse.info.num) {
                        curPage++;
                        isLoading = true;
                        // An earlier last-page or empty result may have removed the footer, so it
                        // is re-added to show the loading row again.
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(loadingView, null, false);
                        }
                        new GetMicroCommunityListInfoTask().execute();
                    }
                }
            }
        }

    };

    public class MicroCommunityListviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity field on each call, so the list swapped in by the refresh task is
            // picked up.
            return microCommunityList == null ? 0 : microCommunityList.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their three TextViews cached in a ViewHolder tag;
            // recycled views reuse those lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(HappyShakeActivity.this)
                        .inflate(R.layout.microcommunitylist_list_item, null);
                holder.textViewTitle = (TextView) convertView
                        .findViewById(R.id.textViewTitle);
                holder.textViewName = (TextView) convertView
                        .findViewById(R.id.textViewName);
                holder.textViewTime = (TextView) convertView
                        .findViewById(R.id.textViewTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textViewTitle.setText(microCommunityList.get(position).title);
            // Shows the nickname when present, otherwise falls back to the username.
            if (microCommunityList.get(position).nickname != null) {
                holder.textViewName
                        .setText(microCommunityList.get(position).nickname);
            } else {
                holder.textViewName
                        .setText(microCommunityList.get(position).username);
            }
            holder.textViewTime
                    .setText(microCommunityList.get(position).dateline);

            return convertView;
        }

        public class ViewHolder {
            public TextView textViewTitle;
            public TextView textViewName;
            public TextView textViewTime;
        }
    }

    private class GetMicroCommunityListInfoTask extends
            AsyncTask<Object, Void, Void> {
        /**
         * The response held before this request. It is restored if a later page fails, so the page
         * limit comes from the last good response.
         */
        private MicroCommunityListResponse previousResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            previousResponse = microCommunityListResponse;
            // Gives doInBackground a fresh object, which convertSingleObject fills with the parsed
            // fields.
            microCommunityListResponse = new MicroCommunityListResponse();
        }

        @Override
        protected Void doInBackground(Object... params) {
            // Builds the form body from source, cflag, page and fixed fid and op fields. The page
            // sent is whatever curPage holds when the background thread runs.
            StringBuffer mainBuf = new StringBuffer();
            mainBuf.append("&source=");
            mainBuf.append("yaoyiyao");
            mainBuf.append("&cflag=");
            mainBuf.append(ProfileUtil.get_Flag(HappyShakeActivity.this));
            mainBuf.append("&page=");
            mainBuf.append(curPage);
            mainBuf.append("&fid=310&op=listthread");
            String content = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_weiba", mainBuf.toString());
            WAPIUtil.convertSingleObject(microCommunityListResponse, content);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing isLoading here re-enables load-more and pull-to-refresh whatever the
            // outcome.
            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (microCommunityListResponse != null && "ok".equals(microCommunityListResponse.status)) {
                if (microCommunityListResponse.data != null
                        && microCommunityListResponse.data.length > 0) {
                    // Reaching the last page removes the footer. With num 2 and curPage 2, the
                    // loading row goes away and the scroll listener stops fetching.
                    if (curPage >= microCommunityListResponse.info.num) {
                        listView.removeFooterView(loadingView);
                    }
                    microCommunityList.addAll(Arrays.asList(microCommunityListResponse.data));
                    microCommunityListviewAdapter.notifyDataSetChanged();
                } else {
                    // An ok response without rows is treated as the end of the list.
                    listView.removeFooterView(loadingView);
                }
            } else if (microCommunityListResponse != null && "no".equals(microCommunityListResponse.status)) {
                // A "no" status shows the server's message; any other status passes silently to
                // the rollback below.
                CommonUtil.makeToast(HappyShakeActivity.this, microCommunityListResponse.message);
            }
            // When a later page fails, the counter steps back: curPage 3 becomes 2, so the next
            // scroll to the end asks for page 3 again. Page 1 is never rolled back.
            if ((microCommunityListResponse == null || !"ok".equals(microCommunityListResponse.status))
                    && curPage > 1) {
                curPage--;
                microCommunityListResponse = previousResponse;
            }
        }
    }

    private class RefreshMicroCommunityListInfoTask extends
            AsyncTask<Object, Void, Void> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog stays up for the whole refresh and is dismissed first in onPostExecute.
            progressDialog = LoadingDialog.createLoadingDialog(HappyShakeActivity.this);
            progressDialog.show();
            microCommunityListResponse = new MicroCommunityListResponse();
            // Refresh always reloads from page 1, dropping the load-more position.
            curPage = 1;
        }

        @Override
        protected Void doInBackground(Object... params) {
            // Same request body as the page task, but always for page 1 because onPreExecute has
            // just reset curPage.
            StringBuffer mainBuf = new StringBuffer();
            mainBuf.append("&source=");
            mainBuf.append("yaoyiyao");
            mainBuf.append("&cflag=");
            mainBuf.append(ProfileUtil.get_Flag(HappyShakeActivity.this));
            mainBuf.append("&page=");
            mainBuf.append(curPage);
            mainBuf.append("&fid=310&op=listthread");
            String content = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_weiba", mainBuf.toString());
            WAPIUtil.convertSingleObject(microCommunityListResponse, content);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            swipeLayout.setRefreshing(false);
            // Clearing isLoading releases the guard that onRefresh set before posting this task.
            isLoading = false;
            if (microCommunityListResponse != null && "ok".equals(microCommunityListResponse.status)) {
                // The list and adapter are replaced only after an ok response, so a failed refresh
                // leaves the rows already shown.
                microCommunityList = new ArrayList<MicroCommunityListData>();
                microCommunityListviewAdapter = new MicroCommunityListviewAdapter();
                // Removing and then re-adding leaves exactly one footer whether or not an earlier
                // result had dropped it, and puts it in place before setAdapter.
                listView.removeFooterView(loadingView);
                listView.addFooterView(loadingView, null, false);
                listView.setAdapter(microCommunityListviewAdapter);
                if (microCommunityListResponse.data != null
                        && microCommunityListResponse.data.length > 0) {
                    // If the first page is also the last one, for example num 1, the footer is
                    // removed at once.
                    if (curPage >= microCommunityListResponse.info.num) {
                        listView.removeFooterView(loadingView);
                    }
                    microCommunityList.addAll((Arrays.asList(microCommunityListResponse.data)));
                    microCommunityListviewAdapter.notifyDataSetChanged();
                } else {
                    listView.removeFooterView(loadingView);
                }
            } else if (microCommunityListResponse != null && "no".equals(microCommunityListResponse.status)) {
                CommonUtil.makeToast(HappyShakeActivity.this, microCommunityListResponse.message);
            }
        }
    }
}
