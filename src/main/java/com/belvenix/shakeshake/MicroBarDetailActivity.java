/*
 * Shows one micro-bar's page: a header with the bar's picture, name, post count, abstract and
 * pinned posts, followed by a paged list of ordinary posts. GetTieziInfoTask fetches page 1 and
 * replaces both lists; it runs on create, on pull-to-refresh and when the posting screen returns
 * result code 1. GetMoreTieziInfoTask appends the next page when the scroll listener finds the
 * last row at rest. Both tasks share the currPage and num fields, which hold the page being
 * requested and the total page count reported by the server. The two adapters read directly from
 * zhidingArrayList and tieziArrayList, so those lists are changed only in onPostExecute, on the UI
 * thread, right before notifyDataSetChanged.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.NoScrollListView;
import com.belvenix.response.MicroBarDetailResponce;
import com.belvenix.response.MicroBarDetailtiezi;
import com.belvenix.response.MicroBarDetailzhiding;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activity that swipes back to close; every field below is owned by the UI thread except the
 * per-task response objects.
 */
public class MicroBarDetailActivity extends SwipeBackActivity {
    private Context context;
    /**
     * Pinned posts backing the header's NoScrollListView; only GetTieziInfoTask clears and refills
     * it.
     */
    private ArrayList<MicroBarDetailzhiding> zhidingArrayList=new ArrayList<MicroBarDetailzhiding>();
    /**
     * Ordinary posts backing lv_microbar_detail; GetTieziInfoTask replaces its contents and
     * GetMoreTieziInfoTask appends each later page to the end.
     */
    private ArrayList<MicroBarDetailtiezi> tieziArrayList = new ArrayList<MicroBarDetailtiezi>();
    private ListView lv_microbar_detail;
    private NoScrollListView nslv_top;
    /**
     * Header row of the main list holding the bar summary and the pinned-post list, so both scroll
     * together with the posts.
     */
    private View headView;
    private Button bt_guangzhu,buttonright,buttonleft;
    private TextView tv_tieizicount,textViewtitle;
    private ImageView iv_bar_pic;
    private TextView tv_name;
    private TextView tv_abstract;
    /**
     * Bar id taken from the launching intent; it is sent with every page request and forwarded to
     * the post-detail and posting screens.
     */
    String fid;
    String gid;
    TopItemAdaper topItemAdaper;
    PostItemAdapter postItemAdapter;
    MicroBarDetailResponce microBarDetailResponce;
    BitmapUtils bitmapUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microbar_detail);
        context=this;
        initView();
        // Must follow initView, because onPostExecute writes to the header views and adapters
        // created there.
        new GetTieziInfoTask().execute();


    }
    private void initView() {
        buttonleft = (Button) findViewById(R.id.buttonleft);
        buttonleft.setVisibility(Button.VISIBLE);
        buttonright=(Button)findViewById(R.id.buttonright);
        buttonright.setVisibility(View.VISIBLE);
        buttonright.setBackgroundResource(R.drawable.bt_fatie);
        Intent intent = getIntent();
        fid = intent.getStringExtra("fid");
        gid=intent.getStringExtra("gid");
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        textViewtitle=(TextView)findViewById(R.id.textviewtitle);
        textViewtitle.setText(intent.getStringExtra("title"));
        // Inflated once but attached to the list only while more pages are being loaded, by the
        // scroll listener.
        loadingView = LayoutInflater.from(context).inflate(R.layout.message_foot_more, null);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(refreshListener);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        headView = LayoutInflater.from(context).inflate(R.layout.microbar_detail_head, null);
        // Hidden until the first successful load fills it, so empty text fields are never shown.
        headView.setVisibility(View.INVISIBLE);
        lv_microbar_detail = (ListView)findViewById(R.id.lv_microbar_detail);
        nslv_top=(NoScrollListView)headView.findViewById(R.id.nslv_top);
        bt_guangzhu=(Button)headView.findViewById(R.id.bt_guangzhu);
        tv_tieizicount=(TextView)headView.findViewById(R.id.tv_tiezicount);
        iv_bar_pic=(ImageView)headView.findViewById(R.id.iv_bar_pic);
        tv_name=(TextView)headView.findViewById(R.id.tv_name);
        tv_abstract=(TextView)headView.findViewById(R.id.tv_abstract);
        // Added as a non-selectable header, so it takes position 0 and every post row is shifted
        // down by one in click positions.
        lv_microbar_detail.addHeaderView(headView,null,false);
        topItemAdaper=new TopItemAdaper();
        postItemAdapter=new PostItemAdapter();
        nslv_top.setAdapter(topItemAdaper);
        lv_microbar_detail.setAdapter(postItemAdapter);
        lv_microbar_detail.setOnScrollListener(onScrollListener);
        //置顶帖的点击事件
        nslv_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(MicroBarDetailActivity.this,MicrobarDetailFollowActivity.class);
                intent1.putExtra("title", intent.getStringExtra("title"));
                intent1.putExtra("fid", fid);
                // The pinned list has no header, so the click position indexes zhidingArrayList
                // directly.
                intent1.putExtra("tid", zhidingArrayList.get(position).tid);
                intent1.putExtra("gid",gid);
                startActivity(intent1);

            }
        });
        //普通帖的点击事件，position 减去头部视图
        lv_microbar_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(MicroBarDetailActivity.this,MicrobarDetailFollowActivity.class);
                intent1.putExtra("title",intent.getStringExtra("title"));
                intent1.putExtra("fid",fid);
                // Subtracts the header row: tapping the first post gives position 1, which maps to
                // tieziArrayList index 0.
                intent1.putExtra("tid", tieziArrayList.get(position - 1).tid);
                startActivity(intent1);

            }
        });
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户是否登录
                if (ProfileUtil.get_LoginState(context) < 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                        Intent intent = new Intent(MicroBarDetailActivity.this, PostTZActivity.class);
                        intent.putExtra("fid", fid);
                        intent.putExtra("gid", gid);
                        // Uses request code 1; onActivityResult reacts to result code 1 from this
                        // screen.
                        startActivityForResult(intent, 1);

                }
            }
        });

    }
    @Override
    protected void onActivityResult( int requestCode,  int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 reloads; the request code is not checked, so any child returning 1
        // triggers a fresh page-1 load.
        if (resultCode==1){
            new GetTieziInfoTask().execute();
        }
    }
    /**
     * Loads page 1 and replaces the header data and both lists; used for the first load and for
     * every refresh.
     */
    class GetTieziInfoTask extends AsyncTask<Object, Void, Void> {
        Dialog dialog;
        MicroBarDetailResponce microBarDetailResponce;
        int page;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            microBarDetailResponce = new MicroBarDetailResponce();
            // Resets paging so that scrolling after a refresh continues from page 2 again.
            currPage=1;
            // Snapshots the page on the UI thread so doInBackground never reads the shared field.
            page=currPage;
            dialog = LoadingDialog.createLoadingDialog(context);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Object... arg0) {
            // Form-encoded body: action name, bar id and the page number.
            String request = "action=" + "Weiba_tieba" + "&fid=" + fid + "&page=" + page;
            String recv = WAPIUtil.postParam1("http://api.tvstation.example/index.php?m=Api&c=Weiba&a=Weiba_tieba", request,MicroBarDetailActivity.this,null);
            // Fills the response object in place; onPostExecute treats a null status as a failed
            // request.
            WAPIUtil.convertSingleObject(microBarDetailResponce, recv);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops the pull-to-refresh spinner in every outcome, even when the load was not
            // started by a swipe.
            swipeLayout.setRefreshing(false);
            if (dialog !=null){
                dialog.dismiss();
            }
            // Three outcomes: status ok fills the page, any other status shows the server's
            // message, and a null status shows a generic failure toast.
            if (microBarDetailResponce!=null && microBarDetailResponce.status != null) {
                if (microBarDetailResponce.status.equals("ok")) {
                    bitmapUtils.display(iv_bar_pic, microBarDetailResponce.data.imgUrl);
                    tv_tieizicount.setText(microBarDetailResponce.data.tiezicon);
                    tv_name.setText(microBarDetailResponce.data.title);
                    tv_abstract.setText(microBarDetailResponce.data.abstract1);
                    // Total page count, which the scroll listener compares with currPage to decide
                    // whether more pages exist.
                    num=microBarDetailResponce.info.num;
                    // Removing a list from itself empties it, so the new page 1 fully replaces
                    // earlier pages.
                    tieziArrayList.removeAll(tieziArrayList);
                    zhidingArrayList.removeAll(zhidingArrayList);
                    tieziArrayList.addAll(Arrays.asList(microBarDetailResponce.Weiba_tiezi));
                    zhidingArrayList.addAll(Arrays.asList(microBarDetailResponce.Weiba_zhidin));
                    topItemAdaper.notifyDataSetChanged();
                    postItemAdapter.notifyDataSetChanged();
                    headView.setVisibility(View.VISIBLE);
                }else {
                    CommonUtil.makeToast(MicroBarDetailActivity.this,
                            microBarDetailResponce.message);
                }
            }else {
                CommonUtil.makeToast(MicroBarDetailActivity.this,"获取信息失败");
            }
        }
    }

    /**
     * Fetches the page that the scroll listener has already advanced currPage to and appends its
     * posts; the header and pinned list are left untouched.
     */
    class GetMoreTieziInfoTask extends AsyncTask<Object, Void, Void> {
        MicroBarDetailResponce microBarDetailResponce;
        int page;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            microBarDetailResponce = new MicroBarDetailResponce();
            // currPage was incremented before execute, so this is the new page, for example 2
            // after the first scroll to the bottom.
            page = currPage;
        }

        @Override
        protected Void doInBackground(Object... arg0) {
            String request = "action=" + "Weiba_tieba" + "&fid=" + fid + "&page=" + page;
            String recv = WAPIUtil.postParam1("http://api.tvstation.example/index.php?m=Api&c=Weiba&a=Weiba_tieba", request,MicroBarDetailActivity.this,null);
            WAPIUtil.convertSingleObject(microBarDetailResponce, recv);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            swipeLayout.setRefreshing(false);
            if (microBarDetailResponce!=null && microBarDetailResponce.status != null) {
                if (microBarDetailResponce.status.equals("ok")) {
                    tieziArrayList.addAll(Arrays.asList(microBarDetailResponce.Weiba_tiezi));
                    postItemAdapter.notifyDataSetChanged();
                    num=microBarDetailResponce.info.num;
                }else {
                        // Rolls the counter back so the next scroll retries the same page;
                        // example: page 3 fails while currPage is 3, currPage becomes 2, and the
                        // next idle scroll requests 3 again. If a refresh has meanwhile reset
                        // currPage, the check leaves it alone.
                        if (currPage == page) currPage = page - 1;

                        CommonUtil.makeToast(MicroBarDetailActivity.this,
                                microBarDetailResponce.message);

                }
            }else {
                if (currPage == page) currPage = page - 1;
                CommonUtil.makeToast(MicroBarDetailActivity.this, "获取信息失败");
            }
        }
    }

    /**
     * Adapter for pinned posts; it inflates a fresh row on every call and shows only each title.
     */
    private class TopItemAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return zhidingArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the post; click handlers index the lists
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.microbar_detail_item, null);
            TextView tv_zhidingTextView = (TextView) view.findViewById(R.id.tv_zhidingtiezi);
            tv_zhidingTextView.setText(zhidingArrayList.get(position).title);
            return view;
        }
    }

    /**
     * Adapter for ordinary posts, reusing rows through a ViewHolder stored in each row's tag.
     */
    private class PostItemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return tieziArrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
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
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and looks up child views only for new rows; recycled rows get their holder
            // back from the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(MicroBarDetailActivity.this.context).inflate(R.layout.microbar_detail_post_item_withpic, null);
                viewHolder = new ViewHolder();

                viewHolder.tv_fatietime=(TextView)convertView.findViewById(R.id.tv_fatietime);
                viewHolder.tv_huifucount=(TextView)convertView.findViewById(R.id.tv_huifucount);
                viewHolder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
                viewHolder.tv_itemtitle=(TextView)convertView.findViewById(R.id.tv_itemtitle);
                viewHolder.tv_itemmessage=(TextView)convertView.findViewById(R.id.tv_itemmessage);
                viewHolder.iv_head=(ImageView)convertView.findViewById(R.id.iv_head);
                viewHolder.ll_ivgroup=(LinearLayout)convertView.findViewById(R.id.ll_ivgroup);
                viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                viewHolder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
                convertView.setTag(viewHolder);
            }else
            {
                viewHolder =(ViewHolder) convertView.getTag();
            }
            bitmapUtils.display(viewHolder.iv_head, tieziArrayList.get(position).userUrl);
            viewHolder.tv_fatietime.setText(tieziArrayList.get(position).time);
            viewHolder.tv_huifucount.setText(tieziArrayList.get(position).pinlun);
            // Shows the nickname when it is non-null and non-empty, otherwise falls back to the
            // username.
            if (tieziArrayList.get(position).nickname!=null && !tieziArrayList.get(position).nickname.equals("")) {
                viewHolder.tv_username.setText(tieziArrayList.get(position).nickname);
            }else {
                viewHolder.tv_username.setText(tieziArrayList.get(position).username);
            }
            viewHolder.tv_itemtitle.setText(tieziArrayList.get(position).title);
            viewHolder.tv_itemmessage.setText(tieziArrayList.get(position).message);
            // Clears all three thumbnails first, because a recycled row still shows the previous
            // post's images and a post with fewer images would otherwise keep them.
            viewHolder.imageView1.setImageResource(R.drawable.transparent);
            viewHolder.imageView2.setImageResource(R.drawable.transparent);
            viewHolder.imageView3.setImageResource(R.drawable.transparent);
            // At most three images are shown; a post with five URLs displays the first three, and
            // one with none hides the whole image group.
            if (tieziArrayList.get(position).imgUrl != null && tieziArrayList.get(position).imgUrl.length>0){
                viewHolder.ll_ivgroup.setVisibility(View.VISIBLE);
                if (tieziArrayList.get(position).imgUrl.length==1){
                    bitmapUtils.display(viewHolder.imageView1, tieziArrayList.get(position).imgUrl[0]);
                }else if (tieziArrayList.get(position).imgUrl.length==2){
                    bitmapUtils.display(viewHolder.imageView1, tieziArrayList.get(position).imgUrl[0]);
                    bitmapUtils.display(viewHolder.imageView2, tieziArrayList.get(position).imgUrl[1]);
                }else if (tieziArrayList.get(position).imgUrl.length>=3){
                    bitmapUtils.display(viewHolder.imageView1, tieziArrayList.get(position).imgUrl[0]);
                    bitmapUtils.display(viewHolder.imageView2, tieziArrayList.get(position).imgUrl[1]);
                    bitmapUtils.display(viewHolder.imageView3, tieziArrayList.get(position).imgUrl[2]);
                }
            }else {
                viewHolder.ll_ivgroup.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * Cached child views of one post row, created once per inflated row.
         */
        class  ViewHolder{
            TextView tv_fatietime;
            TextView tv_huifucount;
            TextView tv_username;
            TextView tv_itemtitle;
            TextView tv_itemmessage;
            ImageView iv_head;
            LinearLayout ll_ivgroup;
            ImageView imageView1;
            ImageView imageView2;
            ImageView  imageView3;
        }
    }
    /**
     * Page most recently requested; incremented by the scroll listener, reset to 1 by
     * GetTieziInfoTask and rolled back by a failed GetMoreTieziInfoTask.
     */
    int currPage = 1;
    /**
     * Total pages reported by the server; starting at 1 means no further page is requested before
     * the first load.
     */
    int num = 1;
    View loadingView;
    /**
     * Loads the next page when the list comes to rest with its last row visible.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滚动到底部并停止时加载下一页
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.v("xingyun", " 总页码：" + num + " 当前页码： " + currPage);
                    // Example: with num 3 and currPage 3 the footer is removed and a toast shown;
                    // with currPage 1 it becomes 2, the footer is added and page 2 is requested.
                    if (currPage >= num) {
                        lv_microbar_detail.removeFooterView(loadingView);
                        CommonUtil.makeToast(MicroBarDetailActivity.this, "没用更多内容");
                    } else {
                        currPage++;
                        // Adds the loading footer only once, even across several page loads.
                        if (lv_microbar_detail.getFooterViewsCount() == 0) {
                            lv_microbar_detail.addFooterView(loadingView, null, false);
                        }
                        (new GetMoreTieziInfoTask()).execute();
                    }
                }
            }
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };

    SwipeRefreshLayout swipeLayout;
    /**
     * Pull-to-refresh reloads page 1, which also resets currPage.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            (new GetTieziInfoTask()).execute();
        }
    };
}
