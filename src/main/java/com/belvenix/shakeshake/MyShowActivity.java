/*
 * Shows a grid of the signed-in user's show categories loaded from a web API, four tiles per row,
 * and opens a list screen when a tile or the right title button is tapped. onCreate wires the
 * views and then starts LoadMoreDemandTask, which shows a loading dialog, posts the request on a
 * background thread into the shared myShowsResponse, and on the UI thread appends the returned
 * items to moreDemandItemInfos before inflating one row per four items. Each tile image carries a
 * tag whose second part is its list position, which the shared onClickListener uses to look up the
 * item and pass its name and fid on.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MyShowsData;
import com.belvenix.response.MyShowsResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyShowActivity extends SwipeBackActivity implements View.OnClickListener
{
    private static final String tag = "MyShowActivity";
    /**
     * Filled once in onPostExecute from the response, in server order; tile tags hold positions in
     * this list, so tile order and list order must stay the same.
     */
    List<MyShowsData> moreDemandItemInfos;
    Button buttonleft, buttonright;
    TextView textViewtitle;
    LinearLayout ll_moredemand;
    LayoutInflater inflater;
    private AsyncImageLoader asyImg;
    /**
     * Shared by the task's three phases: created on the UI thread in onPreExecute, filled on the
     * background thread, then read back on the UI thread in onPostExecute.
     */
    MyShowsResponse myShowsResponse;
    int[] bg_rid = new int[]{R.drawable.mctitle_bg_green, R.drawable.mctitle_bg_blue, R.drawable.mctitle_bg_red, R.drawable.mctitle_bg_purple, R.drawable.mctitle_bg_yellow};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks up views in
        // it.
        setContentView(R.layout.activity_microcommunity_v1);
        initView();
        // Started only after initView because onPostExecute needs the list, the image loader, the
        // inflater and ll_moredemand that initView creates.
        new LoadMoreDemandTask().execute();
    }

    public void initView()
    {
        // Created before the task runs so that onPostExecute has a list to append to.
        moreDemandItemInfos = new ArrayList<MyShowsData>();
        asyImg = new AsyncImageLoader();

        buttonleft = (Button) findViewById(R.id.buttonleft);
        buttonleft.setVisibility(View.VISIBLE);
        buttonleft.setOnClickListener(this);

        buttonright = (Button) findViewById(R.id.buttonright);
        buttonright.setBackgroundResource(R.drawable.myugc_btn);
        buttonright.setOnClickListener(this);

        textViewtitle = (TextView) findViewById(R.id.textviewtitle);
        textViewtitle.setText(R.string.title_activity_myshow);
        ll_moredemand = (LinearLayout) findViewById(R.id.ll_moredemand);
        // Kept for onPostExecute, which inflates one row view per four items with it.
        inflater = LayoutInflater.from(this);
        // 登录后才显示右侧按钮
        if(ProfileUtil.get_LoginState(this)>=0){
            buttonright.setVisibility(View.VISIBLE);
        }else{
            buttonright.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.buttonleft){
            this.finish();
            // Called right after finish so that closing slides the screen out to the right instead
            // of using the default animation.
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }else if(id == R.id.buttonright){
                // Unlike a grid tile, this opens the list with the fixed id "0" and with the login
                // state as listtype, while tiles send a category fid and listtype 0.
                Intent intent = new Intent(this,MyShowListActivity.class);
                intent.putExtra("title", "我的视频");
                intent.putExtra("id", "0");
                intent.putExtra("listtype", ProfileUtil.get_LoginState(this));
                startActivity(intent);
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the shared toast, which onPostExecute may have shown with the server's message.
        CommonUtil.freeToast();
    }
    
    @Override  
    protected void onResume() 
    {  
        super.onResume();  
        // Both analytics services are told about each resume here and each pause in onPause, so
        // the two calls stay paired.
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
    
    // ---------------------------
    private class LoadMoreDemandTask extends AsyncTask<Object, Void, Void>
    {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute on every outcome, before any early
         * return.
         */
        Dialog progressDialog = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = LoadingDialog.createLoadingDialog(MyShowActivity.this);
            progressDialog.show();
            // A fresh response is made for each run before the background step fills it, so
            // onPostExecute never reads data from an earlier run.
            myShowsResponse = new MyShowsResponse();
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            // The request body carries the action name and the user's flag from ProfileUtil.
            String postParam = "&action=category&cflag="+ProfileUtil.get_Flag(MyShowActivity.this);
            String result = WAPIUtil.postParam("http://api.shakeapp.example/plugin.php?id=cutv_shake:api_get_myshows_dknb", postParam);
            // The parsed reply is written into myShowsResponse rather than returned, which is why
            // doInBackground returns null and onPostExecute reads the field.
            WAPIUtil.convertSingleObject(myShowsResponse, result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }// if

            // There are three outcomes: "ok" adds the items and builds the grid, "no" shows the
            // server's message and stops, and any other status stops without showing anything.
            if(myShowsResponse != null && "ok".equals(myShowsResponse.status))
            {
                // Appends and does not clear the list first, so the grid is built from everything
                // the list holds.
                moreDemandItemInfos.addAll(Arrays.asList(myShowsResponse.data));
            }else if(myShowsResponse != null && "no".equals(myShowsResponse.status))
            {
                CommonUtil.makeToast(MyShowActivity.this, myShowsResponse.message);
                return;
            }else
            {
                return;
            }// if-else

            /*
             * 初始化
             */
            for(int i = 0; i < 1; i++)
            {
                /*
                 * 获取DemandItemInfos大小，计算行数和最后一行的个数
                 */
                int size = moreDemandItemInfos.size();
                // Index of the last row, counting from zero. For example, 10 items give (10-1)/4 =
                // 2, so rows 0, 1 and 2 are built, and 10 % 4 = 2 items fill the last row.
                int liRow = (size - 1) / 4; // int型相除，不进行四舍五入
                int liRemainder = size % 4;

                // With no items no row is inflated, which also keeps liRow at -1 from being used.
                if(size == 0)
                {
                    continue;
                }// if
                /*
                 * 最后一行不足四个时，隐藏多余的项
                 */
                for(int m = 0; m <= liRow; m++)
                {
                    // Each inflated row holds four tiles, each with an image, a name and a count
                    // badge.
                    View v = inflater.inflate(R.layout.myshowgridviewitem, null);

                    // step1----------------------
                    ImageView imageView1 = (ImageView) v.findViewById(R.id.imageViewDemand1);
                    TextView textView1 = (TextView) v.findViewById(R.id.textViewDemand1);
                    // The tag is "0#index", where m*4 is the list position of the first tile in
                    // row m; the click listener reads the part after '#' as the list position.
                    imageView1.setTag(i+"#"+m*4);
                    imageView1.setOnClickListener(onClickListener);
                    TextView textViewNum1 = (TextView) v.findViewById(R.id.textViewNum1);
                    // step2----------------------
                    ImageView imageView2 = (ImageView) v.findViewById(R.id.imageViewDemand2);
                    TextView textView2 = (TextView) v.findViewById(R.id.textViewDemand2);
                    imageView2.setTag(i+"#"+(m*4+1));
                    imageView2.setOnClickListener(onClickListener);
                    TextView textViewNum2 = (TextView) v.findViewById(R.id.textViewNum2);
                    // step3----------------------
                    ImageView imageView3 = (ImageView) v.findViewById(R.id.imageViewDemand3);
                    TextView textView3 = (TextView) v.findViewById(R.id.textViewDemand3);
                    imageView3.setTag(i+"#"+(m*4+2));
                    imageView3.setOnClickListener(onClickListener);
                    TextView textViewNum3 = (TextView) v.findViewById(R.id.textViewNum3);
                    // step4----------------------
                    ImageView imageView4 = (ImageView) v.findViewById(R.id.imageViewDemand4);
                    TextView textView4 = (TextView) v.findViewById(R.id.textViewDemand4);
                    imageView4.setTag(i+"#"+(m*4+3));
                    imageView4.setOnClickListener(onClickListener);
                    TextView textViewNum4 = (TextView) v.findViewById(R.id.textViewNum4);
                    // ----------------------
                    if(m == liRow)
                    {
                        // Three items remain, e.g. size 7: the row holds positions 4 to 6 and the
                        // fourth tile is hidden.
                        if(liRemainder == 3)
                        {
                            // INVISIBLE rather than GONE keeps the empty slot's space, so the
                            // tiles that are filled keep the same width and place as in full rows.
                            imageView4.setVisibility(View.INVISIBLE);
                            textView4.setVisibility(View.INVISIBLE);
                            // ----当前item的子item的信息--------
                            textView1.setText(moreDemandItemInfos.get(m * 4).name);
                            textView2.setText(moreDemandItemInfos.get(m * 4 + 1).name);
                            textView3.setText(moreDemandItemInfos.get(m * 4 + 2).name);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4).icon, imageView1);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 1).icon, imageView2);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 2).icon, imageView3);

                            textViewNum1.setText("+"+moreDemandItemInfos.get(m * 4).todayposts);
                            // The badge reads "+n" and is hidden when the count is zero;
                            // todayposts must be a decimal integer string or parseInt throws.
                            textViewNum1.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4).todayposts)==0?View.GONE:View.VISIBLE);
                            textViewNum2.setText("+"+moreDemandItemInfos.get(m * 4 + 1).todayposts);
                            textViewNum2.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 1).todayposts)==0?View.GONE:View.VISIBLE);
                            textViewNum3.setText("+"+moreDemandItemInfos.get(m * 4 + 2).todayposts);
                            textViewNum3.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 2).todayposts)==0?View.GONE:View.VISIBLE);
                        }else if(liRemainder == 2)
                        {
                            // Two items remain, e.g. size 6: positions 4 and 5 are shown and the
                            // third and fourth tiles are hidden.
                            imageView4.setVisibility(View.INVISIBLE);
                            imageView3.setVisibility(View.INVISIBLE);
                            textView4.setVisibility(View.INVISIBLE);
                            textView3.setVisibility(View.INVISIBLE);
                            // ----当前item的子item的信息--------
                            textView1.setText(moreDemandItemInfos.get(m * 4).name);
                            textView2.setText(moreDemandItemInfos.get(m * 4 + 1).name);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4).icon, imageView1);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 1).icon, imageView2);

                            textViewNum1.setText("+"+moreDemandItemInfos.get(m * 4).todayposts);
                            textViewNum1.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4).todayposts)==0?View.GONE:View.VISIBLE);
                            textViewNum2.setText("+"+moreDemandItemInfos.get(m * 4 + 1).todayposts);
                            textViewNum2.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 1).todayposts)==0?View.GONE:View.VISIBLE);
                        }else if(liRemainder == 1)
                        {
                            // One item remains, e.g. size 5: only the first tile, position 4, is
                            // filled.
                            imageView4.setVisibility(View.INVISIBLE);
                            imageView3.setVisibility(View.INVISIBLE);
                            imageView2.setVisibility(View.INVISIBLE);
                            textView4.setVisibility(View.INVISIBLE);
                            textView3.setVisibility(View.INVISIBLE);
                            textView2.setVisibility(View.INVISIBLE);

                            // ----当前item的子item的信息--------
                            textView1.setText(moreDemandItemInfos.get(m * 4).name);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4).icon, imageView1);
                            textViewNum1.setText("+"+moreDemandItemInfos.get(m * 4).todayposts);
                            textViewNum1.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4).todayposts)==0?View.GONE:View.VISIBLE);
                        }else if(liRemainder == 0)
                        {
                            textView1.setText(moreDemandItemInfos.get(m * 4).name);
                            textView2.setText(moreDemandItemInfos.get(m * 4 + 1).name);
                            textView3.setText(moreDemandItemInfos.get(m * 4 + 2).name);
                            textView4.setText(moreDemandItemInfos.get(m * 4 + 3).name);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4).icon, imageView1);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 1).icon, imageView2);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 2).icon, imageView3);
                            asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 3).icon, imageView4);

                            textViewNum1.setText("+"+moreDemandItemInfos.get(m * 4).todayposts);
                            textViewNum1.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4).todayposts)==0?View.GONE:View.VISIBLE);
                            textViewNum2.setText("+"+moreDemandItemInfos.get(m * 4 + 1).todayposts);
                            textViewNum2.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 1).todayposts)==0?View.GONE:View.VISIBLE);
                            textViewNum3.setText("+"+moreDemandItemInfos.get(m * 4 + 2).todayposts);
                            textViewNum3.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 2).todayposts)==0?View.GONE:View.VISIBLE);
                            textViewNum4.setText("+"+moreDemandItemInfos.get(m * 4 + 3).todayposts);
                            textViewNum4.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 3).todayposts)==0?View.GONE:View.VISIBLE);
                        }// if-else

                    }else
                    {
                        // Rows before the last always have four items, because only the final row
                        // can be short.
                        textView1.setText(moreDemandItemInfos.get(m * 4).name);
                        textView2.setText(moreDemandItemInfos.get(m * 4 + 1).name);
                        textView3.setText(moreDemandItemInfos.get(m * 4 + 2).name);
                        textView4.setText(moreDemandItemInfos.get(m * 4 + 3).name);
                        asyImg.LoadImage(moreDemandItemInfos.get(m * 4).icon, imageView1);
                        asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 1).icon, imageView2);
                        asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 2).icon, imageView3);
                        asyImg.LoadImage(moreDemandItemInfos.get(m * 4 + 3).icon, imageView4);

                        textViewNum1.setText("+"+moreDemandItemInfos.get(m * 4).todayposts);
                        textViewNum1.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4).todayposts)==0?View.GONE:View.VISIBLE);
                        textViewNum2.setText("+"+moreDemandItemInfos.get(m * 4 + 1).todayposts);
                        textViewNum2.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 1).todayposts)==0?View.GONE:View.VISIBLE);
                        textViewNum3.setText("+"+moreDemandItemInfos.get(m * 4 + 2).todayposts);
                        textViewNum3.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 2).todayposts)==0?View.GONE:View.VISIBLE);
                        textViewNum4.setText("+"+moreDemandItemInfos.get(m * 4 + 3).todayposts);
                        textViewNum4.setVisibility(Integer.parseInt(moreDemandItemInfos.get(m * 4 + 3).todayposts)==0?View.GONE:View.VISIBLE);
                    }// if-else
                    // Rows are added in order, so they appear top to bottom by list position.
                    ll_moredemand.addView(v);
                }
            } // 加载数据结束
        }
    }
    
    /**
     * One listener is shared by every tile image; it tells tiles apart only by their tag.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            String tag = (String) v.getTag();
            // A tag such as "0#5" splits into ["0", "5"], and the second part is the list
            // position.
            String[] index = tag.split("#");
            Integer.valueOf(index[0]);
            int j = Integer.valueOf(index[1]);
            // The log tag here is the tile's tag string, because the local variable hides the
            // class's tag field.
            Log.i(tag, "onClickListener == tag =="+tag+"--index[0] = "+index[0]+"--index[1] = "+index[1]);
            Intent intent = new Intent(MyShowActivity.this, MyShowListActivity.class);
            // The tile's item gives the list screen its title and category id; listtype 0 sets
            // these apart from the right button's request.
            intent.putExtra("title", moreDemandItemInfos.get(j).name);
            intent.putExtra("id", moreDemandItemInfos.get(j).fid);
            intent.putExtra("listtype", 0);
            startActivity(intent);
            MyShowActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    };

}
