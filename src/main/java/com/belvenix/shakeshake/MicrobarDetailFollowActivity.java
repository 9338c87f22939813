/*
 * Shows one forum thread: the opening post sits in the list header, and paged follow-up replies
 * sit below it. The screen also lets the user like the post and send a reply with optional images.
 * onCreate wires the views, then LoadDataAsync fetches page 1. Scrolling to the bottom fetches
 * later pages, which are appended to followList and drawn by FollowAdapter. mbdf_Response holds
 * the latest page response and is read by the adapter, the scroll listener and the reply task. The
 * static imgPathList is shared with the image-picking fragments. SeedpinglunTask posts the reply,
 * and onActivityResult merges sub-comment changes from the comment detail screen back into a row.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.des.DES;
import com.belvenix.myfragment.MicroBarSelectImgFragment;
import com.belvenix.myfragment.SelectImageFragment;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.Huifu_GentiePost;
import com.belvenix.response.MBDF_GentiePost;
import com.belvenix.response.MBDF_Response;
import com.belvenix.response.MBDF_SubComment;
import com.belvenix.response.PraiseResonse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Implements ChangeFragment so the image panel's initial fragment can ask, through SelectFragment,
 * to be replaced by the real picker.
 */
public class MicrobarDetailFollowActivity extends SwipeBackActivity implements View.OnClickListener,
        MicroBarSelectImgFragment.ChangeFragment {

    private Activity activity;
    private String fid;
    private String tid;
    private String gid;
    private List<MBDF_GentiePost> followList;
    /**
     * Starts true so the scroll listener cannot request page 2 before the first load has set
     * mbdf_Response; LoadDataAsync's onPostExecute clears it.
     */
    private boolean isLoading = true;
    /**
     * 1-based page index sent to the server and compared with mbdf_Response.info.num, which the
     * paging code treats as the total page count.
     */
    private int currPage = 1;
    private View footerView;
    private View headView;
    /**
     * Display width in pixels, used by the image load callbacks to cap how wide a post or reply
     * image may be drawn.
     */
    private int Screenwidth = 0;

    private ListView lv_follow;
    private ImageView iv_post_head;
    private TextView tv_post_name;
    private TextView tv_post_time;
    private TextView tv_post_title;
    private TextView tv_post_subject;
    private LinearLayout ll_post_imageview;
    private RelativeLayout rl_huifu;
    private EditText et_reply;
    private BitmapUtils bitmapUtils;
    private MBDF_Response mbdf_Response;
    private FollowAdapter followAdapter;
    private TextView textViewtitle;
    private ImageView iv_huifu;
    private ImageView iv_huifutupian;
    private ImageView louzhu;
    private WebView webview_message;
    private Button buttonleft;
    private Button buttonright;
    private InputMethodManager im;
    private ImageView praise;
    private boolean isfrombreak = false;
    private FrameLayout fl_huifu_image;
    /**
     * Maximum number of sub-comments drawn inline under a reply; beyond this a "more N" line shows
     * how many are hidden.
     */
    private static final int follow_comment_num = 5;
    /**
     * Static, so it outlives this instance and is shared with the picker fragments; it is emptied
     * in onDestroy and after a reply is sent successfully.
     */
    public static ArrayList<String> imgPathList = new ArrayList<String>(); // 图片集
    /**
     * Stays null until SelectFragment runs; the reply task attaches picture files only when it is
     * set.
     */
    SelectImageFragment selectImageFragment;
    boolean isreplacefragment = false;
    private long timeStamp_post;

    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the load task starts, because the task's onPostExecute writes into
        // the views that init looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microbar_detail_follow);
        init();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Screenwidth = wm.getDefaultDisplay().getWidth();
        // true shows the blocking loading dialog; later pages pass false and rely on the list
        // footer instead.
        new LoadDataAsync(true).execute();
    }

    private void init() {
        activity = this;
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        buttonleft = (Button) findViewById(R.id.buttonleft);
        buttonleft.setVisibility(View.VISIBLE);
        buttonleft.setOnClickListener(this);
        textViewtitle = (TextView) findViewById(R.id.textviewtitle);
        buttonright = (Button) findViewById(R.id.buttonright);
        buttonright.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // tid and fid go into the detail query, and gid is sent with replies and passed on to the
        // comment detail screen.
        textViewtitle.setText(intent.getStringExtra("title"));
        fid = intent.getStringExtra("fid");
        tid = intent.getStringExtra("tid");
        gid = intent.getStringExtra("gid");
        isfrombreak = intent.getBooleanExtra("isFromBreak", false);
        // The footer is inflated once and is attached only while a later page is loading;
        // onPostExecute removes it again.
        footerView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
        headView = LayoutInflater.from(activity).inflate(R.layout.microbar_detail_follow_head, null);
        iv_post_head = (ImageView) headView.findViewById(R.id.iv_post_head);
        iv_post_head.setOnClickListener(this);
        louzhu = (ImageView) headView.findViewById(R.id.louzhu);
        webview_message = (WebView) headView.findViewById(R.id.webview_message);
        tv_post_name = (TextView) headView.findViewById(R.id.tv_post_name);
        tv_post_time = (TextView) headView.findViewById(R.id.tv_post_time);
        tv_post_title = (TextView) headView.findViewById(R.id.tv_post_title);
        tv_post_subject = (TextView) headView.findViewById(R.id.tv_post_subject);
        ll_post_imageview = (LinearLayout) headView.findViewById(R.id.ll_post_imageview);

        Linkify.addLinks(tv_post_subject, Linkify.ALL);
        Linkify.addLinks(tv_post_title, Linkify.ALL);


        lv_follow = (ListView) findViewById(R.id.lv_follow);
        followList = new ArrayList<MBDF_GentiePost>();
        // The header is added as not selectable, so it occupies adapter position 0 and shifts
        // every reply position up by one.
        lv_follow.addHeaderView(headView, null, false);
        lv_follow.setOnScrollListener(onScrollListener);
        followAdapter = new FollowAdapter();
        lv_follow.setAdapter(followAdapter);
        // Kept invisible until a load returns an ok status with data.
        lv_follow.setVisibility(View.INVISIBLE);
        lv_follow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative login state is treated as logged out; otherwise the same value is
                // sent as the uid in requests.
                if (ProfileUtil.get_LoginState(activity) < 0) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent it = new Intent(MicrobarDetailFollowActivity.this, MicroBarCommentDetailActivity.class);
                    // position - 1 undoes the header offset: tapping the first reply gives
                    // position 1, which maps to index 0 in followList.
                    it.putExtra("comment", (Serializable) followList.get(position - 1));
                    it.putExtra("gid", gid);
                    it.putExtra("tid", tid);
                    // The detail screen's answer is handled in onActivityResult, which tests
                    // resultCode 100 rather than this request code.
                    startActivityForResult(it, 100);
                }
            }
        });
        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rl_huifu = (RelativeLayout) findViewById(R.id.rl_huifu);
        iv_huifu = (ImageView) findViewById(R.id.iv_huifu);
        iv_huifutupian = (ImageView) findViewById(R.id.iv_huifutupian);
        et_reply = (EditText) findViewById(R.id.et_huifu);
        praise = (ImageView) findViewById(R.id.praise);
        praise.setOnClickListener(this);
        fl_huifu_image = (FrameLayout) findViewById(R.id.fl_huifu_image);
        // A placeholder fragment fills the image panel until it calls SelectFragment;
        // commitAllowingStateLoss lets this run even if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_huifu_image, new MicroBarSelectImgFragment())
                .commitAllowingStateLoss();

        iv_huifutupian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the image panel and always hides the keyboard, so the two do not cover
                // each other.
                if (fl_huifu_image.getVisibility() == View.VISIBLE)
                    fl_huifu_image.setVisibility(View.GONE);
                else
                    fl_huifu_image.setVisibility(View.VISIBLE);
                //隐藏软键盘
                im.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        iv_huifu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs either text or at least one selected image; with neither, the tap
                // does nothing.
                if (!et_reply.getText().toString().equals("") || imgPathList.size() != 0) {
                    // An image-only reply gets a single space as its text so the message is not
                    // empty. Because this is an else-if, the 800-character check is skipped in
                    // that case; otherwise 801 characters are rejected with a toast.
                    if (et_reply.getText().toString().equals("") && imgPathList.size() > 0) {
                        et_reply.setText(" ");
                    } else if (et_reply.getText().toString().length() > 800) {
                        CommonUtil.makeToast(activity, "评论不能超过800字");
                        return;
                    }
                    // The login check comes after validation, so the typed text stays in the box
                    // while the user logs in.
                    if (ProfileUtil.get_LoginState(activity) < 0) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        new SeedpinglunTask().execute();
                    }

                }


            }
        });

        et_reply.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both gaining and losing focus, so any focus change on the reply box
                // closes the image panel.
                fl_huifu_image.setVisibility(View.GONE);
            }
        });

        // Replaces the listener set at the start of init; both paths just finish the activity.
        buttonleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * Pages in more replies when the user comes to rest at the bottom of the list, and closes the
     * image panel when a drag starts.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the header and any footer. With a header and 10 replies the count
            // is 11, so the last visible position must be 10, the list must be idle and no load
            // may be running.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                if (!CommonUtil.isOpenNetwork(activity)) {
                    CommonUtil.makeToast(activity, R.string.no_network);
                    return;
                }

                // mbdf_Response is set by now because isLoading stays true until the first load
                // finishes. On page 3 of 3 this shows the no-more-data toast instead of loading.
                if (currPage >= mbdf_Response.info.num) {
                    CommonUtil.makeToast(activity, R.string.no_more_data);
                } else {
                    // currPage is advanced before the task starts because doInBackground reads it.
                    // Setting isLoading here blocks a second trigger before onPreExecute runs.
                    currPage++;
                    isLoading = true;
                    // The check keeps the footer from being added twice if a previous removal was
                    // skipped.
                    if (lv_follow.getFooterViewsCount() == 0) {
                        lv_follow.addFooterView(footerView, null, false);
                    }
                    new LoadDataAsync(false).execute();
                }

            }
            // A drag hides the image panel, matching what a focus change on the reply box does.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                fl_huifu_image.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Fetches one page of the thread, refreshes the header from it and appends that page's replies
     * to followList.
     */
    private class LoadDataAsync extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog = null;
        private boolean isShowDialog;
        /**
         * Filled by convertSingleObject in the background; onPostExecute treats a null status on
         * it as a network failure.
         */
        private MBDF_Response response = new MBDF_Response();

        public LoadDataAsync(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Each task is new, so progressDialog is null here and the dialog appears exactly when
            // isShowDialog is true.
            if (progressDialog == null && isShowDialog) {
                progressDialog = LoadingDialog.createLoadingDialog(activity);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The query carries the thread ids, the page being requested and the login state as
            // uid.
            String input = "&action=getPostItemDetail&tid=" + tid
                    + "&fid=" + fid + "&page=" + currPage + "&uid=" + ProfileUtil.get_LoginState(activity);
            String json;
            // Page 1 goes through postParam1 with the activity as context; later pages use
            // postParam. Both call the same endpoint.
            if (currPage == 1) {
                json = WAPIUtil.postParam1("http://api.tv.example/index.php?m=Api&c=weiba&a=getPostItemDetail", input,
                        MicrobarDetailFollowActivity.this, null);
            } else {
                json = WAPIUtil.postParam("http://api.tv.example/index.php?m=Api&c=weiba&a=getPostItemDetail", input);
            }
            WAPIUtil.convertSingleObject(response, json);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each page's response replaces the previous one, so info.num, the header fields and
            // the author id used by the adapter all come from the latest page.
            mbdf_Response = response;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Cleared before the status checks, so paging can be tried again even after a failed
            // or rejected load.
            isLoading = false;
            lv_follow.removeFooterView(footerView);
            if (mbdf_Response.status != null) {
                if (mbdf_Response.status.equals("ok") && mbdf_Response.data != null) {
                    lv_follow.setVisibility(View.VISIBLE);
                    // The header is rewritten on every page load from that page's data, not only
                    // on page 1.
                    bitmapUtils.display(iv_post_head, mbdf_Response.data.avatar);
                    if (mbdf_Response.data.nickname != null && !mbdf_Response.data.nickname.equals("")) {
                        tv_post_name.setText(mbdf_Response.data.nickname);
                    } else {
                        tv_post_name.setText(mbdf_Response.data.author);
                    }
                    // The icon is only ever switched on here; any other isliked value leaves it as
                    // it was.
                    if ("1".equals(mbdf_Response.data.isliked)) {
                        praise.setImageResource(R.drawable.praise_on);
                    }
                    tv_post_time.setText(mbdf_Response.data.dateline);
                    tv_post_title.setText(mbdf_Response.data.subject);
                    //判断是纯文本还是不是html
                    if (mbdf_Response.data.flage != null && mbdf_Response.data.flage.equals("0")) {
                        tv_post_subject.setText(mbdf_Response.data.message);
                        if (mbdf_Response.data.imgurl != null) {
                            for (int i = 0; i < mbdf_Response.data.imgurl.length; i++) {
                                final int pos = i;
                                // Reuses the existing children of ll_post_imageview by index, so
                                // the header layout must hold at least as many ImageViews as
                                // imgurl has entries.
                                final ImageView imageView = (ImageView) ll_post_imageview.getChildAt(i);
                                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                                layoutParams.setMargins(0, CommonUtil.dip2px(activity, 5), 0, 0);
                                bitmapUtils.display(imageView, mbdf_Response.data.imgurl[i], new BitmapLoadCallBack<View>() {

                                    @Override
                                    public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3,
                                                                BitmapLoadFrom arg4) {
                                        // Images are drawn at twice their width unless that passes
                                        // the screen width minus 30 px. On a 1080 px screen, a 400
                                        // px bitmap shows at 800; a 600 px bitmap would be 1200,
                                        // so the scale is 1050/600 = 1.75. Height uses the same
                                        // scale to keep the aspect ratio.
                                        float scale = 2;
                                        if (bitmap.getWidth() * 2 > Screenwidth - 30) {
                                            scale = (float) (Screenwidth - 30) / bitmap.getWidth();
                                        }
                                        layoutParams.width = (int) (bitmap.getWidth() * scale);
                                        layoutParams.height = (int) (bitmap.getHeight() * scale);
                                        imageView.setLayoutParams(layoutParams);
                                        imageView.setImageBitmap(bitmap);
                                    }

                                    @Override
                                    public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

                                    }
                                });
                                imageView.setAdjustViewBounds(true);
                                imageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MicrobarDetailFollowActivity.this, PictureDetailActivity.class);
                                        intent.putExtra("title", "图片");
                                        // The tapped index is passed along with the full URL
                                        // array, so the viewer opens on the image that was tapped.
                                        intent.putExtra("id", pos);
                                        intent.putExtra("pics", mbdf_Response.data.imgurl);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    } else if (mbdf_Response.data.flage != null && mbdf_Response.data.flage.equals("1")) {
                        tv_post_subject.setVisibility(View.GONE);
                        webview_message.setVisibility(View.VISIBLE);
                        // Renders the message as HTML with no base URL, since flage "1" marks it
                        // as markup rather than plain text.
                        webview_message.loadDataWithBaseURL(null, mbdf_Response.data.message, "text/html", "utf-8", null);
                    }
                    // Appends this page after the earlier ones, so followList stays in page order
                    // across loads.
                    followList.addAll(Arrays.asList(mbdf_Response.pinlun));
                    followAdapter.notifyDataSetChanged();
                } else {
                    // An answer other than ok, or one without data, shows the server's message
                    // instead of filling the screen.
                    CommonUtil.makeToast(activity, mbdf_Response.message);
                }
            } else {
                // With no status at all, the reply bar is hidden so nothing can be sent against
                // data that never arrived.
                rl_huifu.setVisibility(View.INVISIBLE);
                CommonUtil.makeToast(activity, R.string.no_network);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The header WebView is destroyed before super.onDestroy.
        webview_message.destroy();
        super.onDestroy();
        // Emptying the shared static list keeps images picked here from showing up on the next
        // screen that uses it.
        imgPathList.clear();
        CommonUtil.freeToast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen comes back and the picker exists, it is refreshed from the shared list,
        // for example after another screen has added paths to it.
        if (imgPathList.size() > 0 && selectImageFragment != null) {
            selectImageFragment.setImagelist(imgPathList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonleft:
                finish();
                break;
            case R.id.iv_post_head:
                Intent intent = new Intent(this, MicroBarPersonalDataActivity.class);
                startActivity(intent);
                break;
            case R.id.praise:
                // A logged-out user gets a toast and is sent to login with a slide animation
                // instead of sending a like.
                if (ProfileUtil.get_LoginState(this) < 0) {
                    CommonUtil.makeToast(this, "请先登录才能点赞！");
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else if (mbdf_Response != null && mbdf_Response.data != null) {
                    // Only an isliked of exactly "0" sends a like; any other value, including
                    // null, shows the already-liked toast.
                    if ("0".equals(mbdf_Response.data.isliked)) {
                        new Praise().execute();
                    } else {
                        CommonUtil.makeToast(activity, "已经赞过啦！亲~");
                    }
                }
                break;
        }
    }


    @Override
    public void SelectFragment() {
        selectImageFragment = new SelectImageFragment(imgPathList);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_huifu_image, selectImageFragment).commit();
    }


    /**
     * 楼主点赞
     */
    private class Praise extends AsyncTask<Void, Void, Void> {

        /**
         * A fresh response object is made in onPreExecute, so every like request parses into an
         * empty one.
         */
        private PraiseResonse praiseResponse;

        private Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            praiseResponse = new PraiseResonse();
            loadingDialog = LoadingDialog.createLoadingDialog(MicrobarDetailFollowActivity.this);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The like is sent for the whole thread (tid) as the current login uid.
            String input = "action=zan&uid="
                    + ProfileUtil.get_LoginState(activity) + "&tid="
                    + tid + "";
            String json = WAPIUtil.postParam("http://api.tv.example/index.php?m=Api&c=Weiba&a=Weiba_zan", input);
            WAPIUtil.convertSingleObject(praiseResponse, json);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // "ok" lights the like icon, "no" shows the server's reason, and any other status
            // closes the dialog without feedback.
            if (praiseResponse != null && "ok".equals(praiseResponse.status)) {
                praise.setImageResource(R.drawable.praise_on);
            } else if (praiseResponse != null && "no".equals(praiseResponse.status)) {
                CommonUtil.makeToast(MicrobarDetailFollowActivity.this, praiseResponse.message);
            }
        }
    }

    /**
     * Draws one reply row per followList entry. The ListView adds the header itself, so the
     * position here is the plain index into followList.
     */
    private class FollowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return followList == null ? 0 : followList.size();
        }

        @Override
        public Object getItem(int position) {
            return followList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.microbar_detail_follow_item, null);
                holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
                holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_floor_num = (TextView) convertView.findViewById(R.id.tv_floor_num);
                holder.rl_pinglun = (RelativeLayout) convertView.findViewById(R.id.rl_pinglun);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
                Linkify.addLinks(holder.tv_subject, Linkify.ALL);
                holder.tv_more_comment = (TextView) convertView.findViewById(R.id.tv_more_comment);
                holder.ll_imageview = (LinearLayout) convertView.findViewById(R.id.ll_post_imageview);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.ll_follow_comment = (LinearLayout) convertView.findViewById(R.id.ll_follow_comment);
                holder.louzhu = (ImageView) convertView.findViewById(R.id.louzhu);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (followList.get(position).avatar != null) {
                bitmapUtils.display(holder.iv_head, followList.get(position).avatar);
                holder.iv_head.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MicrobarDetailFollowActivity.this, MicroBarPersonalDataActivity.class);
                        intent.putExtra("uid", followList.get(position).authorid);
                        startActivity(intent);
                    }
                });
            }
            // Shows the original-poster badge when the reply's author id matches the post author
            // in the latest response.
            if (followList.get(position).authorid.equals(mbdf_Response.data.authorid)) {
                holder.louzhu.setVisibility(View.VISIBLE);
            } else {
                holder.louzhu.setVisibility(View.INVISIBLE);
            }
            // A missing floor is set to position + 2, because the post itself is floor 1; index 0
            // becomes "2". It is written back into the item, and onActivityResult relies on this
            // by subtracting 2.
            if (followList.get(position).floor != null) {
                holder.tv_floor_num.setText(followList.get(position).floor + "楼");
            } else {
                followList.get(position).floor = (position + 2) + "";
                holder.tv_floor_num.setText(followList.get(position).floor + "楼");
            }

            // subcommenttotal is parsed as an int, and a non-numeric value throws
            // NumberFormatException. A total of 8 shows the section plus "more 3"; 1 to 5 shows
            // the section without that line; null or 0 hides it.
            if (followList.get(position).subcommenttotal != null && Integer.parseInt(followList.get(position).subcommenttotal) > follow_comment_num) {
                holder.rl_pinglun.setVisibility(View.VISIBLE);
                holder.tv_more_comment.setVisibility(View.VISIBLE);
                holder.tv_more_comment
                        .setText("更多" + (Integer.parseInt(followList.get(position).subcommenttotal) - follow_comment_num) + "条评论");
            } else if (followList.get(position).subcommenttotal != null && Integer.parseInt(followList.get(position).subcommenttotal) <= follow_comment_num
                    && Integer.parseInt(followList.get(position).subcommenttotal) > 0) {
                holder.rl_pinglun.setVisibility(View.VISIBLE);
                holder.tv_more_comment.setVisibility(View.GONE);
            } else {
                holder.rl_pinglun.setVisibility(View.GONE);
            }
            if (followList.get(position).nickname != null && !followList.get(position).nickname.equals("")) {
                holder.tv_name.setText(followList.get(position).nickname);
            } else {
                holder.tv_name.setText(followList.get(position).author);
            }
            holder.tv_subject.setText(followList.get(position).message);
            holder.tv_time.setText(followList.get(position).dateline);
            // Rows are recycled, so the image strip is emptied and new ImageViews are created on
            // every bind.
            holder.ll_imageview.removeAllViews();
            if (followList.get(position).imgurl != null) {
                for (int i = 0; i < followList.get(position).imgurl.length; i++) {
                    final int pos = i;
                    final ImageView imageView = new ImageView(activity);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, CommonUtil.dip2px(activity, 5), 0, 0);
                    bitmapUtils.display(imageView, followList.get(position).imgurl[i], new BitmapLoadCallBack<View>() {

                        @Override
                        public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3,
                                                    BitmapLoadFrom arg4) {
                            float scale = 2;
                            // Same doubling rule as the header but with a 100 px margin. On a 1080
                            // px screen the cap is 980: a 300 px bitmap shows at 600, and a 700 px
                            // bitmap is scaled by 1.4 to 980.
                            if (bitmap.getWidth() * 2 > Screenwidth - 100) {
                                scale = (float) (Screenwidth - 100) / bitmap.getWidth();
                            }
                            layoutParams.width = (int) (bitmap.getWidth() * scale);
                            layoutParams.height = (int) (bitmap.getHeight() * scale);
                            imageView.setLayoutParams(layoutParams);
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                        }
                    });
                    imageView.setAdjustViewBounds(true);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MicrobarDetailFollowActivity.this, PictureDetailActivity.class);
                            intent.putExtra("title", "图片");
                            intent.putExtra("id", pos);
                            intent.putExtra("pics", followList.get(position).imgurl);
                            startActivity(intent);
                        }
                    });
                    holder.ll_imageview.addView(imageView);
                }
            }
            // Emptied for the same recycling reason, then refilled with up to follow_comment_num
            // sub-comment views.
            holder.ll_follow_comment.removeAllViews();
            final MBDF_SubComment[] mbdf_SubComment;
            if (followList.get(position).fpinglun != null) {
                mbdf_SubComment = followList.get(position).fpinglun;
                int index = 0;
                // index is the smaller of the array length and follow_comment_num; 3 entries draw
                // 3 rows, 9 entries draw 5.
                if (mbdf_SubComment.length > follow_comment_num) {
                    index = follow_comment_num;
                } else {
                    index = mbdf_SubComment.length;
                }
                String content = "";

                for (int i = 0; i < index; i++) {
                    final int pos = i;
                    FrameLayout view = (FrameLayout) LayoutInflater.from(activity).inflate(
                            R.layout.microbar_detail_follow_comment_item, null);
                    TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
                    Linkify.addLinks(tv_author, Linkify.ALL);
                    View view_author = (View) view.findViewById(R.id.view_author);
                    // Each line is built as HTML colored spans for name, message and date, then
                    // shown through Html.fromHtml. The name is the nickname when it is non-empty,
                    // otherwise the author.
                    if (mbdf_SubComment[i].nickname != null && !mbdf_SubComment[i].nickname.equals("")) {
                        content = "<font color='#4977BA' style='text-decoration:none;'>" + mbdf_SubComment[i].nickname + " : </font>"
                                + "<font color='#727273'>" + mbdf_SubComment[i].message + "</font>"
                                + "    <font color='#B9BBBF'>" + mbdf_SubComment[i].dateline + "</font>";
                    } else {
                        content = "<font color='#4977BA' style='text-decoration:none;'>" + mbdf_SubComment[i].author + " : </font>"
                                + "<font color='#727273'>" + mbdf_SubComment[i].message + "</font>"
                                + "    <font color='#B9BBBF'>" + mbdf_SubComment[i].dateline + "</font>";
                    }

                    tv_author.setText(Html.fromHtml(content));
                    // pos is captured per row, so each tap opens the profile of that sub-comment's
                    // own author.
                    view_author.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MicrobarDetailFollowActivity.this, MicroBarPersonalDataActivity.class);
                            intent.putExtra("uid", mbdf_SubComment[pos].authorid);
                            startActivity(intent);
                        }
                    });
                    holder.ll_follow_comment.addView(view);
                }
            }

            return convertView;
        }

        /**
         * Row view cache kept in the convertView tag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            ImageView iv_head;
            TextView tv_floor_num;
            TextView tv_name;
            TextView tv_subject;
            TextView tv_more_comment;
            LinearLayout ll_imageview;
            TextView tv_time;
            LinearLayout ll_follow_comment;
            RelativeLayout rl_pinglun;
            ImageView iv_comment;
            ImageView louzhu;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("xingyun", "执行了result方法 ：" + requestCode + " " + resultCode + " ");
        if (resultCode == 100) {
            @SuppressWarnings("unchecked")
            ArrayList<MBDF_SubComment> list_subcomment = (ArrayList<MBDF_SubComment>) data.getSerializableExtra("list");
            // Only lists of up to follow_comment_num entries are copied back; a longer list leaves
            // the row unchanged.
            if (list_subcomment.size() <= follow_comment_num) {
                String floor = data.getStringExtra("floor");
                // Reverses the floor numbering from the adapter: floor "2" becomes index 0, floor
                // "5" index 3.
                int position = Integer.parseInt(floor) - 2;
                Log.v("xingyun", "position::" + position + "  集合大小=" + list_subcomment.size());
                MBDF_SubComment[] sMbdf_SubComments = list_subcomment.toArray(new MBDF_SubComment[list_subcomment.size()]);
                followList.get(position).fpinglun = sMbdf_SubComments;
                // The total becomes the list size, so the row's more-comments line is recomputed
                // from it on the next bind.
                followList.get(position).subcommenttotal = list_subcomment.size() + "";
                followAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 评论
     *
     */
    class SeedpinglunTask extends AsyncTask<Object, Void, Void> {

        /**
         * Loading dialog shown while the reply uploads.
         */
        Dialog dialog;
        /**
         * Created empty in onPreExecute; its status stays null unless a 200 response is parsed,
         * which onPostExecute reports as a network error.
         */
        Huifu_GentiePost huifu_GentiePost;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            huifu_GentiePost = new Huifu_GentiePost();
            dialog = LoadingDialog.createLoadingDialog(MicrobarDetailFollowActivity.this);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Object... params) {
            //　创建HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams parms = httpClient.getParams();
            // Both connect and socket timeouts are 180000 ms, three minutes, to allow for slow
            // image uploads.
            parms.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 180000);
            parms.setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
            //　使用Post方式提交数据
            HttpPost httpPost = new HttpPost("http://api.tv.example/index.php?m=Api&c=Weiba&a=discustiezi");
            // Multipart类型的消息entity
            MultipartEntity multipartEntity = new MultipartEntity();

            // Holds the user fields, the raw reply text, the loaded post's tid and fid, the gid
            // from the intent, and the shared image count as picid.
            String strTemp = "&action=discustiezi&cflag=szws&Uid=" + ProfileUtil.get_LoginState(getApplicationContext())
                    + "&username1=&Uid1=&username=" + ProfileUtil.get_UserName(getApplicationContext())
                    + "&nickname=" + ProfileUtil.get_NickName(getApplicationContext())
                    + "&message=" + et_reply.getText().toString() + "&Opid=&pid="
                    + "&tid=" + mbdf_Response.data.tid + "&fid=" + mbdf_Response.data.fid
                    + "&gid=" + gid + "&image=&ip=192.168.111.149&picid=" + imgPathList.size();
            Log.i("WAPIUtil", "参数：= " + strTemp);
            // The whole query string is encrypted and sent as the single multipart field "q"; only
            // image files go in separate parts.
            DES crypt = new DES("YOUR_DES_KEY");//创建加密对象
            try {
                String encryptQParam = crypt.encrypt(strTemp);
                multipartEntity.addPart("q", new StringBody(encryptQParam, Charset.forName("UTF-8")));

                // 根据图片数量动态生成参数名称
                if (null != selectImageFragment) {
                    // Uses the picker's compressed paths and names the parts pic1 to picN, so two
                    // images become pic1 and pic2.
                    ArrayList<String> pathArrayList = selectImageFragment.getArrayListcompress();
                    for (int pictureNumber = 1; pictureNumber < pathArrayList.size() + 1; pictureNumber++) {
                        multipartEntity.addPart("pic" + pictureNumber, new FileBody(new File(pathArrayList
                                .get(pictureNumber - 1))));
                    }
                }

                httpPost.setEntity(multipartEntity);
                // 获取响应对象
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // 根据返回的状态码是否是200进行后续操作
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String json = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    Log.i("WAPIUtil", "postParam回复--scontent == " + json);
                    WAPIUtil.convertSingleObject(huifu_GentiePost, json);
                } else {
                    Log.i("WAPIUtil", "服务器返回错误码：" + httpResponse.getStatusLine().getStatusCode());
                    Log.i("WAPIUtil", "postParam回复--scontent == " + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the client's connections are released whether or not the
                // upload succeeded.
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (huifu_GentiePost.status != null) {
                if (huifu_GentiePost.status.equals("ok")) {
                    //清空数据
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_huifu_image, new MicroBarSelectImgFragment())
                            .commitAllowingStateLoss();
                    fl_huifu_image.setVisibility(View.GONE);
                    imgPathList.clear();
                    selectImageFragment = null;

                    et_reply.setText("");
                    im.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    CommonUtil.makeToast(MicrobarDetailFollowActivity.this, huifu_GentiePost.message);

                    // The new reply, the first element of data, is appended locally only when the
                    // last page is shown; otherwise followList is left unchanged.
                    if (currPage == mbdf_Response.info.num) {
                        followList.add(huifu_GentiePost.data[0]);
                        followAdapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtil.makeToast(MicrobarDetailFollowActivity.this, huifu_GentiePost.message);
                }
            } else {
                // A null status means either a non-200 reply or an exception in doInBackground.
                CommonUtil.makeToast(MicrobarDetailFollowActivity.this, "网络异常");
            }
        }
    }
}
