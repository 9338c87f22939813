/*
 * Topic screen that hosts a SubNewsFragment for the "url" extra in R.id.content. The header shows
 * the "title" extra, or a fixed default when it is missing or empty. The back button finishes.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.myfragment.SubNewsFragment;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * <p>Description: [专题]<p>
 */
public class SpecialSubjectActivity extends BaseActivity implements View.OnClickListener {
	private SubNewsFragment subNewsFragment;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_base_list;
	}
	
	@Override
	protected void initBase() {
		String url = getIntent().getStringExtra("url");
		// Without a url, initBase returns at once: no title, no back listener and no fragment are
		// set.
		if (url == null || url.isEmpty())
			return;
		
		String title = getIntent().getStringExtra("title");
		if (title == null || title.isEmpty())
			title = "专题";

		TextView tv_title = (TextView) findViewById(R.id.textviewtitle);
		tv_title.setText(title);
		findViewById(R.id.buttonleft).setVisibility(View.VISIBLE);
		findViewById(R.id.buttonleft).setOnClickListener(this);
		// Replaces anything already in R.id.content with the new fragment.
		subNewsFragment = new SubNewsFragment(1, url, title);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, subNewsFragment).commit();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:// 返回键
			finish();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
