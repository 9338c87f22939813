/*
 * Shows the personal-data screen and acts as its own click listener, opening UserSpaceActivity2
 * when the dynamic row is tapped.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvenix.xiangyang.R;

public class MicroBarPersonalDataActivity extends Activity implements View.OnClickListener{


    private LinearLayout ll_dynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mb_personaldata);
        init();
    }

    private void init() {
        ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);

        ll_dynamic.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only ll_dynamic is registered in init, so every other id falls
        // through to the empty default.
        switch (v.getId()) {
            case R.id.ll_dynamic://我的动态
                Intent intent1 = new Intent(this, UserSpaceActivity2.class);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }

}
