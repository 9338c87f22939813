/*
 * Shared base for screens. It sets the subclass's layout before calling initBase, so the views
 * exist when initBase runs. It also reports pause and resume to StatService statistics and frees
 * the shared toast on destroy.
 */
package com.belvenix.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.mobstat.StatService;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.IntentUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity {

    public Activity activity;
    private int gotoType = 0;//启动类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(setLayoutId());
        // -1 means there was no GOTOTYPE extra. Any other value marks a launch that should return
        // to FrameActivity, so swipe-back is turned off and only the back key leaves the screen.
        gotoType = getIntent().getIntExtra("GOTOTYPE", -1);
        if (gotoType != -1)
            setSwipeBackEnable(false);

        initBase();
    }

    protected abstract int setLayoutId();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: FrameActivity is started first when GOTOTYPE was set, and then
        // this screen finishes.
        boolean isFinish = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gotoType != -1)
                IntentUtil.setIntent(activity, FrameActivity.class);
            finishCurrentActivity();
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;

    }


    public void startToActivity(Class<?> class1) {
        IntentUtil.setIntent(this, class1);
    }

    public void startToActivity(Class<?> class1, Bundle b) {
        IntentUtil.setIntent(this, class1, b);
    }

    public void finishCurrentActivity() {
        IntentUtil.finishActivity(this);
    }

    protected abstract void initBase();

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        CommonUtil.freeToast();
    }

}
