/*
 * Shows a paged grid of shop items. LoadShopListTask posts curPage, parses the reply into
 * shopListResponse and appends its items to shopListItemInfos, the list the ItemAdapter displays.
 * While more pages remain, a trailing null entry holds the footer slot. When an idle scroll
 * reaches the last position, curPage is incremented and another task starts, unless loading is
 * finished or already running. Tapping an item opens ShopDetailActivity with the item and its
 * index. A "resetTotalNum" broadcast writes the updated number back into that list entry.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.footerview.ItemAdapter;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ShopListItemInfo;
import com.belvenix.response.ShopListResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopActivity extends SwipeBackActivity implements View.OnClickListener
{
    private final static String tag = "ShopActivity";
    // 动态加载页面状态控制
    boolean bLoadFinished, bFirstLoad;
    /**
     * 1-based page to request next. It is raised before each extra load and lowered again if that
     * page comes back empty.
     */
    int curPage;

    // 异步更新图片对象
    private AsyncImageLoader asyImg;
    // 顶部左按钮
    Button buttonleft;
    // 标题
    TextView textViewtitle;
    // 多列布局
    GridView gridView;
    // 多列适配器
    ItemAdapter gridViewAdapter;
    // 数据
    List<ShopListItemInfo> shopListItemInfos;
    ShopListResponse shopListResponse;
    /**
     * 监听器 gridView滚动监听器
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Acts only when scrolling stops with the last entry visible, e.g. position 9 of a
            // 10-entry grid, which is the footer slot while paging is on.
            if (SCROLL_STATE_IDLE == scrollState)
            {
                // 最后一个数据的位置等于数据长度
                if (view.getLastVisiblePosition() == view.getCount() - 1)
                {
                    // 2 表示加载中状态
                    if (!bLoadFinished
                            && gridViewAdapter.getFooterView().getStatus() != 2)
                    {
                        // 显示加载中状态
                        gridViewAdapter.setFooterViewStatus(2);
                        // 保证每次访问的是新页面
                        curPage++;
                        new LoadShopListTask().execute();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
        {
        }
    };
    // 多列item按钮监听器
    View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The clicked view's id is used as the list index, so the adapter must give each item
            // view its position as id.
            int index = v.getId();
            Intent intent = new Intent(ShopActivity.this, ShopDetailActivity.class);
            // The item is passed as an intent extra, so ShopListItemInfo must be Serializable or
            // Parcelable.
            intent.putExtra("detail", shopListItemInfos.get(index));
            intent.putExtra("id", index);// 目的是为了修改数据后传递给上一组件
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }

    };
    /**
     * GridView项点击监听器
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            Intent intent = new Intent(ShopActivity.this, ShopDetailActivity.class);
            intent.putExtra("detail", shopListItemInfos.get(position));
            intent.putExtra("id", position);// 目的是为了修改数据后传递给上一组件
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }

    };
    /**
     * 商品数量更新的广播接收
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing index defaults to 0, and the bounds check skips out-of-range positions.
            // The grid is not refreshed here, so the new number shows when that item is next
            // bound.
            int position = intent.getIntExtra("index", 0);
            String buynum = intent.getStringExtra("totalnum");
            // 显示的个数需要更新
            if (buynum != null && position >= 0 && position < shopListItemInfos.size()
                    && shopListItemInfos.get(position) != null)
            {
                shopListItemInfos.get(position).number = buynum;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // 广播通知者
        // 目的是在返回时显示最新信息
        registerReceiver(broadcastReceiver, new IntentFilter("resetTotalNum"));
        initView();
        new LoadShopListTask().execute();
    }

    /**
     * 数据初始化,组件初始化
     */
    public void initView()
    {
        // Paging state must be reset before the first task, which reads curPage and bFirstLoad.
        bLoadFinished = false;
        bFirstLoad = true;
        curPage = 1;
        shopListItemInfos = new ArrayList<ShopListItemInfo>();
        // 异步显示图片
        asyImg = new AsyncImageLoader();
        // 顶部左按钮
        buttonleft = (Button) findViewById(R.id.buttonleft);
        buttonleft.setVisibility(View.VISIBLE);
        buttonleft.setOnClickListener(this);
        // 标题
        textViewtitle = (TextView) findViewById(R.id.textviewtitle);
        textViewtitle.setText(R.string.title_activity_shop);
        // gridView
        gridView = (GridView) findViewById(R.id.gridView);
        // 数据适配器
        gridViewAdapter = new ItemAdapter(ShopActivity.this, shopListItemInfos, asyImg, onClickListener);
        gridView.setAdapter(gridViewAdapter);
        // 滚动事件监听
        gridView.setOnScrollListener(onScrollListener);
        // Gridview 项点击事件
        gridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.buttonleft:
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 取消注册广播
        unregisterReceiver(broadcastReceiver);
        CommonUtil.freeToast();
    }

    /**
     * 加载商城列表
     */
    private class LoadShopListTask extends AsyncTask<Object, Void, Void>
    {
        Dialog progressDialog = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Only the first load shows a blocking dialog; later pages show the footer's loading
            // state.
            if (bFirstLoad)
            {
                bFirstLoad = false;
                progressDialog = LoadingDialog.createLoadingDialog(ShopActivity.this);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            // Form body with page, source, cflag and a millisecond timestamp, e.g.
            // "page=3&source=yaoyiyao&cflag=...&time_str=...".
            String s = "page=" + curPage + "&source=yaoyiyao&cflag="
                    + ProfileUtil.get_Flag(ShopActivity.this) + "&time_str=" + Long.toString(System.currentTimeMillis());
            String response = WAPIUtil.postParam("http://yao.tvportal.example/plugin.php?id=cutv_shake:api_get_auction", s);
            // Replaced on every run, and onPostExecute reads this activity field.
            shopListResponse = new ShopListResponse();
            WAPIUtil.convertSingleObject(shopListResponse, response);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // 处理信息
            if (shopListResponse.data != null && shopListResponse.data.length > 0)
            {
                // 加载更多：删除最后一个（加载中视图）
                if (gridViewAdapter.isFooterViewEnable())
                {
                    // Removes the trailing null footer placeholder before the new page's items are
                    // appended.
                    shopListItemInfos.remove(shopListItemInfos.get(shopListItemInfos.size() - 1));
                }
                shopListItemInfos.addAll(Arrays.asList(shopListResponse.data));
                // 判断下次是否还需要加载
                if (shopListResponse.info.page < shopListResponse.info.num
                        && shopListResponse.data.length >= shopListResponse.info.perpage)
                {
                    // The null entry is the footer slot the adapter shows while paging is on.
                    shopListItemInfos.add(null);
                    // 启用footerView
                    gridViewAdapter.setFootreViewEnable(true);
                    // 继续加载
                    bLoadFinished = false;
                }
                // 禁用footerView
                // 停止加载
                else
                {
                    gridViewAdapter.setFootreViewEnable(false);
                    bLoadFinished = true;
                }
                // 通知更新
                gridViewAdapter.notifyDataSetChanged();
            }
            else
            {
                // 本页未取到数据，回退页码以便下次重新加载该页
                curPage--;
            }
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            // 回到空闲状态(加载完成)
            gridViewAdapter.setFooterViewStatus(1);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
        com.tencent.stat.StatService.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
        com.tencent.stat.StatService.onPause(this);
    }
}
