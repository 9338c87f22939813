/*
 * Inflates a sign-up form layout, and initBase looks up its name, phone, birth date and
 * description text views and its join image button by id, keeping each in a field.
 */
package com.belvenix.shakeshake;

import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.xiangyang.R;

public class BaomingActivity extends BaseActivity {
	
	private TextView name;
	private TextView telphone;
	private TextView birth;
	private TextView description;
	private ImageView btn_join;
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_baoming;
	}

	@Override
	protected void initBase() {
		// findViewById returns null when the layout has no view with the given id, so the cast
		// field is then null.
		name = (TextView) findViewById(R.id.name);
		telphone = (TextView) findViewById(R.id.telphone);
		birth = (TextView) findViewById(R.id.birth);
		description = (TextView) findViewById(R.id.description);
		btn_join = (ImageView) findViewById(R.id.btn_join);
		
	}
}
