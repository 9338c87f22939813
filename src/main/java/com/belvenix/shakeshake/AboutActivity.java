/*
 * Shows the about screen: a title bar with a back button, plus the app's version name, which the
 * package manager supplies when the screen is created.
 */
package com.belvenix.shakeshake;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 关于我们：应用名、版本号和简介
 */
public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

	Button buttonleft;
	TextView textViewtitle;
	TextView tv_about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	public void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.user_title_activity_about);
		tv_about_version = (TextView) findViewById(R.id.user_tv_about_version);
		try {
			// Looks up this app's own package; if it cannot be found, the stack trace is printed
			// and the label keeps its layout text.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_about_version.setText("版本号：V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			// Called after finish, so the closing slide replaces the default exit animation.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
}
