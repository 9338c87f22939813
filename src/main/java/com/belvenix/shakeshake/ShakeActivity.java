/*
 * Runs a shake-to-earn-points screen. A ShakeListener callback swings the tree image, stops
 * listening and vibrates. After 2000 ms it plays the frame animation and an optional sound. After
 * another 2000 ms it either starts GetShakeScoreTask (logged in) or opens the login screen. The
 * bPause flag is cleared in onResume and set in onPause, and it gates those delayed steps and the
 * task, so nothing shows once the screen is hidden. Listening restarts in onResume or after the
 * task's result is shown, so one shake yields at most one request.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.app.MyApplication;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ShakeADResponse;
import com.belvenix.response.ShakeScoreResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.IOException;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShakeActivity extends SwipeBackActivity implements View.OnClickListener
{
    /**
     * Log tag used only for the score task's fallback log line.
     */
    public String tag = "ShakeActivity";
    // 摇晃监听器
    ShakeListener mShakeListener = null;
    // 顶部背景图片
    ImageView shakeBg;

    // 摇树树枝动画
    Animation shakeHorizontal;
    // 向上平移动画
    TranslateAnimation translateAnimationAD;

    // shake 动画时间
    private static final int ANIMTIME = 1500;
    /**
     * Sent as the source parameter of the score request.
     */
    private static final String SOURCE = "yaoyiyao";

    // 播放声音
    SoundPool soundPool;
    /**
     * Id returned by SoundPool.load; stays at the field default 0 if the asset cannot be opened.
     */
    int soundID;
    // 震荡提醒和服务
    Vibrator mVibrator;

    // 帧动画
    private AnimationDrawable animDance;
    // 帧动画图片
    private ImageView imageViewFrameAnim;

    // 摇树轮播广告
    ShakeADResponse shakeADResponse;

    // 界面是否暂停
    boolean bPause = false;

    // 获取积分时显示的加载对话框
    Dialog loadingDialog = null;

    // 显示轮播广告界面
    View.OnClickListener onClickADListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The link opens only when a parsed response has status "ok" and data; any other tap
            // is ignored.
            if (shakeADResponse != null && "ok".equals(shakeADResponse.status) && shakeADResponse.data != null)
            {
                Intent intent = new Intent(ShakeActivity.this, WebViewActivity.class);
                intent.putExtra("url", shakeADResponse.data.link);
                ShakeActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        TextView tv = (TextView) findViewById(R.id.textviewtitle);
        tv.setText(R.string.title_activity_shakeactivity);
        Button btn_back = (Button) findViewById(R.id.buttonleft);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.ll_desc).setOnClickListener(this);
        // 最多同时播放1个声音、音乐声道
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // 声音的文件目录、优先级
        AssetManager assets = getAssets();
        try
        {
            // The descriptor is closed right after load. On IOException the trace is printed and
            // the screen works without sound.
            AssetFileDescriptor afd = assets.openFd("shake.mp3");
            soundID = soundPool.load(afd, 1);
            afd.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The vibrator is fetched through the application context, not the activity.
        mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        mShakeListener = new ShakeListener(ShakeActivity.this);
        // 摇晃监听回调接口
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener()
        {
            public void onShake()
            {
                // 摇树树枝晃动
                shakeBg.startAnimation(shakeHorizontal);
                // Listening stops at once so shakes during the four-second sequence start nothing.
                // It resumes in onResume or in the task's onPostExecute.
                mShakeListener.stop();
                // 震动
                startVibrato();

                // 延迟 动画
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Stopping before starting makes the frame animation replay from its first
                        // frame on each shake, even if it is still running.
                        animDance.stop();
                        imageViewFrameAnim.setVisibility(View.VISIBLE);
                        animDance.start();
                        // The sound plays only when the stored voice preference is on.
                        if (ProfileUtil.get_ShakeVoice(ShakeActivity.this))
                            // 播放声音
                            soundPool.play(soundID, 1, 1, 1, 0, 1);

                        // 延迟后获取摇树奖励
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 获取摇树奖励
                                if (!bPause)
                                {
                                    // A positive login state is treated as logged in, and the same
                                    // value is sent as uid in the request.
                                    if (ProfileUtil.get_LoginState(ShakeActivity.this) > 0)
                                    {
                                        // 联网获取摇树积分
                                        new GetShakeScoreTask().execute();
                                    }
                                    else
                                    {
                                        // On this path the listener stays stopped until onResume
                                        // runs on return from the login screen.
                                        CommonUtil.makeToast(ShakeActivity.this, "请先登录才能参与摇积分！");
                                        // 跳到登录界面
                                        Intent intent = new Intent(ShakeActivity.this, LoginActivity.class);
                                        ShakeActivity.this.startActivity(intent);
                                        // 启动动画
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                    }
                                }
                            }
                        }, 2000);
                    }
                }, 2000);
            }
        });

        // 帧动画组件
        imageViewFrameAnim = (ImageView) findViewById(R.id.imageViewFrameAnim);
        // 帧动画实例化
        animDance = (AnimationDrawable) imageViewFrameAnim.getBackground();

        // 摇树树枝动画
        shakeBg = (ImageView) findViewById(R.id.shakeBg);
        shakeHorizontal = AnimationUtils.loadAnimation(this, R.anim.shake_tree_horizontal);
        shakeHorizontal.setAnimationListener(new Animation.AnimationListener()
        {
            // 动画监听器
            public void onAnimationEnd(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
            }
        });
        // 向上平移动画
        translateAnimationAD = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f
                );
        translateAnimationAD.setDuration(300);
        translateAnimationAD.setFillAfter(true);
    }

    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
        com.tencent.stat.StatService.onResume(this);
        // 停止震动
        mVibrator.cancel();
        mShakeListener.start();
        bPause = false;
    }

    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
        com.tencent.stat.StatService.onPause(this);
        // The flag is set so pending delayed runnables and a running score task skip their UI
        // work.
        bPause = true;
        mShakeListener.stop();
    }

    /**
     * Builds two sets of 1500 ms translations; in each, the second part starts at 1500 ms and
     * moves half the view's height opposite to the first.
     */
    public void startAnim()
    {
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.5f
                );
        mytranslateanimup0.setDuration(ANIMTIME);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f
                );
        mytranslateanimup1.setDuration(ANIMTIME);
        mytranslateanimup1.setStartOffset(ANIMTIME);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f
                );
        mytranslateanimdn0.setDuration(ANIMTIME);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.5f
                );
        mytranslateanimdn1.setDuration(ANIMTIME);
        mytranslateanimdn1.setStartOffset(ANIMTIME);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
    }

    // 震动提醒方法
    public void startVibrato()
    {
        // 震动模式数组，-1 表示不重复
        mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
    }

    public void shake_activity_back(View v)
    {
        finish();
        // Uses the reverse slide of the transition used when screens are opened from here.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    public void linshi(View v)
    {
        startAnim();
    }

    protected void onDestroy()
    {
        // Releases what this screen holds: shake listening, the last loading dialog and the sound
        // pool.
        super.onDestroy();
        if (mShakeListener != null)
        {
            mShakeListener.stop();
        }
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        if (soundPool != null)
        {
            soundPool.release();
        }
        CommonUtil.freeToast();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    // 后台获取积分任务
    private class GetShakeScoreTask extends AsyncTask<Object, Void, Void>
    {
        /**
         * Created only in onPreExecute when the screen is not paused, then filled in the
         * background and read in onPostExecute.
         */
        ShakeScoreResponse shakeScoreResponse;
        Dialog progressDialog = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (!bPause)
            {
                progressDialog = LoadingDialog.createLoadingDialog(ShakeActivity.this);
                if (progressDialog != null)
                {
                    progressDialog.show();
                    // Kept in the activity field so onDestroy can dismiss it if the screen closes
                    // mid-request.
                    loadingDialog = progressDialog;
                }
                shakeScoreResponse = new ShakeScoreResponse();
            }
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            if (!bPause)
            {
                try
                {
                    // 联网
                    String s = "uid=" + Integer.toString(ProfileUtil.get_LoginState(ShakeActivity.this))
                            + "&source=" + SOURCE + "&cflag=" + ProfileUtil.get_Flag(ShakeActivity.this) + "&time_str="
                            + Long.toString(System.currentTimeMillis());
                    String response = WAPIUtil.postParam("http://yaoapi.tvportal.example/shake.php?", s);
                    WAPIUtil.convertSingleObject(shakeScoreResponse, response);
                }
                catch (Exception e)
                {
                    // Network or parse failures only print; status is then left unset and the
                    // result falls to the log-only branch.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The dialog is dismissed even when paused, so it never outlives the request.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            if (!bPause)
            {

                // "ok" shows the points won: 0 gives a try-again toast, any other amount also
                // shows the total and sets userCenterChanged so the user centre refreshes. "no"
                // shows the server message, and any other status is only logged.
                if (shakeScoreResponse.status != null && "ok".equals(shakeScoreResponse.status))
                {
                    // 0表示没有摇到积分
                    if (shakeScoreResponse.add_score == 0)
                    {
                        CommonUtil.makeToast(ShakeActivity.this, "哎呀！摇得" + shakeScoreResponse.add_score + "点积分，再接再厉！");
                    }
                    else
                    {
                        CommonUtil.makeToast(ShakeActivity.this, "恭喜！摇得" + shakeScoreResponse.add_score
                                + "点积分，继续加油！累计摇得积分" + shakeScoreResponse.total_score);
                        // 通知个人中心界面刷新积分
                        MyApplication.userCenterChanged = true;
                    }
                }
                else if (shakeScoreResponse.status != null && "no".equals(shakeScoreResponse.status))
                {
                    CommonUtil.makeToast(ShakeActivity.this, shakeScoreResponse.message);
                }
                else
                {
                    Log.i(tag, "获取积分超时！");
                }
                // Shake listening restarts only when visible; if paused, onResume restarts it.
                mVibrator.cancel();
                mShakeListener.start();
            }
        }
    }
}
