/*
 * Builds the points-shop home screen from an advert image pager, a grid of exchangeable items and
 * shortcut tiles that open the shop, coupon, lottery, scratch and wheel screens. initBase injects
 * the views, builds the adapters and starts the advert load and the item load. onResume starts
 * another item load. LoadDataAsync replaces the contents of the shared shopListData_V1s list and
 * notifies MyAdapter01, which holds that same list object, so grid clicks index into it directly.
 * LoadAdsTask appends one ImageView per image URL to imageViewList, and PicturePagerAdapter serves
 * those views by position.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.NoScrollGridView;
import com.belvenix.response.ShopListData_V1;
import com.belvenix.response.ShopListResponse_V1;
import com.belvenix.response.ShoppingAdsImgData;
import com.belvenix.response.ShoppingAdsResponse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShoppingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.textviewtitle)
    TextView tv_title_top;

    @ViewInject(R.id.buttonleft)
    Button buttonleft;

    /**
     * Passed to postParam1 with the item-list request; the ads request passes null in its place.
     */
    String tag = "ShoppingActivity";

    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_more)
    TextView tv_more;
    @ViewInject(R.id.ll_exchange)
    private LinearLayout ll_exchange;
    @ViewInject(R.id.happy_shopping_gridview_1)
    private NoScrollGridView gridView_1;

    @ViewInject(R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(R.id.tv_more_2)
    TextView tv_more_2;
    @ViewInject(R.id.ll_card)
    private LinearLayout ll_card;
    @ViewInject(R.id.happy_shopping_gridview_2)
    private NoScrollGridView gridView_2;

    @ViewInject(R.id.ll_lottery)
    private LinearLayout ll_lottery;


    private BitmapUtils bitmapUtils;

    private ShopListResponse_V1 shopListResponse_V1;

    private List<ImageView> imageViewList = null;
    private List<ShopListData_V1> shopListData_V1s;
    private MyAdapter01 myAdapter;

    private boolean isLoading = true; // 是否已经在加载
    /**
     * Page number sent with each item request; it is reset to 1 in initView and not changed
     * elsewhere in this class, so every load here asks for page 1.
     */
    private int currPage = 1;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_shopping;
    }

    @Override
    protected void initBase() {
        // Injection must come first, because initView dereferences the @ViewInject fields and they
        // stay null until this call.
        ViewUtils.inject(this);
        initView();
        new LoadAdsTask().execute();
        new LoadDataAsync().execute();
    }

    private void initView() {
        currPage = 1;
        isLoading = false;
        buttonleft.setVisibility(View.VISIBLE);
        tv_title_top.setText(R.string.title_activity_shopping);

        // MyAdapter01 keeps a reference to this list rather than a copy, so later clear and addAll
        // calls on it change what the grid shows.
        shopListData_V1s = new ArrayList<ShopListData_V1>();
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        pagerAdapter = new PicturePagerAdapter();
        myAdapter = new MyAdapter01(activity, shopListData_V1s);
        gridView_1.setAdapter(myAdapter);
        pagerAdapter.notifyDataSetChanged();
        // While this list is null, getCount returns 0. LoadAdsTask appends to it, so it must exist
        // before that task's onPostExecute runs, which the call order in initBase ensures.
        imageViewList = new ArrayList<ImageView>();
        gridView_1.setOnItemClickListener(onItemClick);

        tv_more.setOnClickListener(this);
        tv_more_2.setOnClickListener(this);
        ll_exchange.setOnClickListener(this);
        ll_card.setOnClickListener(this);
        ll_lottery.setOnClickListener(this);
        buttonleft.setOnClickListener(this);


        // These two tiles have no injected field, so onClick matches them by id in its switch
        // rather than by reference.
        findViewById(R.id.ll_wheel).setOnClickListener(this);
        findViewById(R.id.ll_scratch).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one right after initBase, so a fresh launch
        // starts two item loads.
        new LoadDataAsync().execute();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The reference checks cover the injected views. The switch below always runs as well, but
        // only the two id-only tiles match a case; every other view falls to default.
        if (v == buttonleft) {
            this.finish();
        } else if (v == ll_exchange) {
            IntentUtil.setIntent(activity, ShopActivity_V1.class);
        } else if (v == ll_card) {
            IntentUtil.setIntent(activity, CouponListActivity_V1.class);
        } else if (v == ll_lottery) {
            // A login state below zero counts as logged out: the user gets a toast and is sent to
            // the login screen instead of the lottery.
            if (ProfileUtil.get_LoginState(activity) < 0) {
                CommonUtil.makeToast(activity, "请先登录才能参与抽奖！");
                IntentUtil.setIntent(activity, LoginActivity.class);
            } else {
                IntentUtil.setIntent(activity, LotteryActivity.class);
            }
        } else if (v == tv_more) {
            IntentUtil.setIntent(activity, ShopActivity_V1.class);
        } else if (v == tv_more_2) {
            IntentUtil.setIntent(activity, CouponListActivity_V1.class);
        }
        switch (v.getId()) {
            /** 刮刮乐 */
            case R.id.ll_scratch:
                IntentUtil.showActivity(activity, 3);
                break;
            /** 转盘 */
            case R.id.ll_wheel:
                IntentUtil.showActivity(activity, 4);
                break;
            default:
                break;
        }
    }


    private PicturePagerAdapter pagerAdapter;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    /**
     * Keeps the radio indicator in step with the pager by checking the button whose id equals the
     * page index.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            radioGroup.check(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Serves the advert ImageViews straight from imageViewList. Each page's key object is the view
     * itself, which is why isViewFromObject compares by identity.
     */
    public class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViewList == null ? 0 : imageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the list keeps it so the page can be added
            // again later.
            if (imageViewList != null) {
                ViewPager pViewPager = ((ViewPager) container);
                pViewPager.removeView(imageViewList.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (imageViewList == null) {
                return null;
            } else {
                ViewPager pViewPager = ((ViewPager) container);
                // Adds the stored view and returns it as the page key. A view can have only one
                // parent, so destroyItem must have removed it before it is instantiated again.
                pViewPager.addView(imageViewList.get(position));
                return imageViewList.get(position);
            }
        }

    }

    /**
     * Opens the detail screen for the clicked item's tid. The position indexes shopListData_V1s,
     * the same list the grid adapter shows.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ShoppingActivity.this.activity, ShopDetailActivity_V1.class);
            intent.putExtra("tid",shopListData_V1s.get(position).tid);
            ShoppingActivity.this.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    };

    /**
     * 请求兑换商品列表
     */
    class LoadDataAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run parses into a new response object, so fields from an earlier response are
            // never read.
            shopListResponse_V1 = new ShopListResponse_V1();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The body starts with "&" and carries the flag, the page and the current time; no uid
            // is included.
            String param = "&source=yaoyiyao"
                    + "&cflag=" + ProfileUtil.get_Flag(activity)
                    + "&page=" + currPage
                    + "&time_str="
                    + Long.toString(System.currentTimeMillis());
            String response = WAPIUtil.postParam1("http://api.shop.example/plugin.php?id=cutv_shake:api_get_auction_v2", param,
                    activity, tag);
            WAPIUtil.convertSingleObject(shopListResponse_V1, response);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reset before any status check, so it is cleared after success and failure alike.
            isLoading = false;
            if (shopListResponse_V1 != null
                    && "ok".equals(shopListResponse_V1.status)) {
                // An "ok" reply with no items leaves the current grid as it is instead of emptying
                // it.
                if (shopListResponse_V1.data != null
                        && shopListResponse_V1.data.length > 0) {
                    int page_max = shopListResponse_V1.info.num;

                    // clear followed by addAll replaces the contents in place. Assigning a new
                    // list object instead would leave MyAdapter01 and the click handler on the old
                    // one.
                    shopListData_V1s.clear();
                    shopListData_V1s
                            .addAll(Arrays.asList(shopListResponse_V1.data));
                    myAdapter.notifyDataSetChanged();
                }
            } else if (shopListResponse_V1 != null
                    && "no".equals(shopListResponse_V1.status)) {
                CommonUtil.makeToast(activity, shopListResponse_V1.message);
            }
        }
    }

    /**
     * Fetches the advert image URLs and turns each one into a pager page, with a loading dialog
     * shown while the request runs.
     */
    private class LoadAdsTask extends AsyncTask<Void, Void, Void> {
        private ShoppingAdsResponse shoppingAdsResponse;
        private Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shoppingAdsResponse = new ShoppingAdsResponse();
            loadingDialog = LoadingDialog.createLoadingDialog(activity);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String param = "action=lehui";

            String response = WAPIUtil.postParam1("http://api.ads.example/index.php?m=Api&c=Weiba&a=Weiba_lehui", param, activity, null);
            WAPIUtil.convertSingleObject(shoppingAdsResponse, response);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (shoppingAdsResponse != null && "ok".equals(shoppingAdsResponse.status)) {
                ShoppingAdsImgData imgData = shoppingAdsResponse.data;
                // Builds one ImageView per URL and sets its id to its index, the same number the
                // page listener passes to radioGroup.check.
                for (int i = 0; i < imgData.imgUrl.length; i++) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setId(i);
                    // display loads the image into the view without blocking this thread, and
                    // FIT_XY stretches it to fill the page.
                    BitmapHelp.getBitmapUtils(getApplicationContext()).display(imageView, imgData.imgUrl[i ].toString());
                    imageViewList.add(imageView);
                }
                // Notifies the pager so getCount reports the newly added views.
                pagerAdapter.notifyDataSetChanged();
            } else if (shoppingAdsResponse != null && "no".equals(shoppingAdsResponse.status)) {
                CommonUtil.makeToast(activity, shoppingAdsResponse.message);
            }
        }
    }


    /**
     * 兑换商品列表
     */
    class MyAdapter01 extends BaseAdapter {

        /**
         * The same list object as the activity's shopListData_V1s, so getCount and getView see its
         * changes once notifyDataSetChanged is called.
         */
        private List<ShopListData_V1> mList;
        private LayoutInflater mInflater;

        public MyAdapter01(Context context, List<ShopListData_V1> list) {
            this.mList = list;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // Standard row recycling: a new row view is inflated and injected once and its holder
            // stored as the tag; recycled views reuse that holder.
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.shopping_gridview_item,
                        null);
                ViewUtils.inject(viewholder, convertView);
                convertView.setTag(viewholder);

            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on every call, recycled views included, so nothing from a
            // previously shown item carries over.
            bitmapUtils.display(viewholder.iv_image, mList.get(position).att);
            viewholder.tv_name.setText(mList.get(position).name);
            viewholder.tv_store.setText(mList.get(position).stock);
            viewholder.tv_price.setText("积分：" + mList.get(position).ext_price);
            viewholder.tv_send.setText(mList.get(position).gettype);
            return convertView;
        }

        /**
         * Field names need not match the layout ids; for example tv_name is bound to R.id.tv_desc.
         */
        class ViewHolder {
            @ViewInject(R.id.iv_image)
            ImageView iv_image;
            @ViewInject(R.id.rl_left)
            RelativeLayout rl_left;
            @ViewInject(R.id.tv_desc)
            TextView tv_name;
            @ViewInject(R.id.tv_price)
            TextView tv_price;
            @ViewInject(R.id.tv_send)
            TextView tv_send;
            @ViewInject(R.id.tv_store)
            TextView tv_store;
        }
    }
}
