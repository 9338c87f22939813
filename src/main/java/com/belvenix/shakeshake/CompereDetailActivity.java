/*
 * Shows one host's detail page from a serialized record passed as the "compere" extra: the name as
 * the title, the HTML content as scrollable text, and a square image pager with a dot indicator.
 * The pager's adapter is created over an empty list. 200 ms later a posted task builds one image
 * view per URL, appends them to that same list and notifies the adapter. If the extra is missing,
 * only the description view is looked up and nothing else is set up, including the back button.
 */
package com.belvenix.shakeshake;

import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.widget.viewpager.AutoScrollViewPager;
import com.belvenix.adapter.ImagePagerAdapter;
import com.belvenix.base.BaseActivity;
import com.belvenix.callback.CommentClickListener;
import com.belvenix.response.CompereData_V1;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.ScreenUtil;
import com.belvenix.view.CommentView;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CompereDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private AutoScrollViewPager viewpager;
	private CommentView commentView;
	private CompereData_V1 compereData;
	private ImagePagerAdapter adapter;
	private List<ImageView> list;
	private CirclePageIndicator indicator;
	private TextView tv_desc;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_comperedetail;
	}

	@Override
	protected void initBase() {
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		compereData = (CompereData_V1) getIntent().getSerializableExtra(
				"compere");
		if (compereData != null) {
			indicator = (CirclePageIndicator) findViewById(R.id.indicator);
			commentView = (CommentView) findViewById(R.id.view_comment);
			viewpager = (AutoScrollViewPager) findViewById(R.id.viewpager);
			TextView tv_title = (TextView) findViewById(R.id.textviewtitle);
			findViewById(R.id.buttonleft).setOnClickListener(this);
			tv_title.setText(compereData.name);
			// Html.fromHtml turns the content's tags into styled text, and ScrollingMovementMethod
			// lets the view scroll inside its own bounds.
			tv_desc.setText(Html.fromHtml(compereData.content));
			tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
			// Width and height both equal the screen width, so the pager is square: on a
			// 1080-pixel-wide screen it is 1080 by 1080.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ScreenUtil.getScreenWidth(activity),
					ScreenUtil.getScreenWidth(activity));
			viewpager.setLayoutParams(params);
			list = new ArrayList<ImageView>();
			adapter = new ImagePagerAdapter(list);
			viewpager.setAdapter(adapter);
			indicator.setViewPager(viewpager);
			// The Handler is created on the thread running initBase, so the posted task runs there
			// after 200 ms and creates and adds the image views on that thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < compereData.imagelist.length; i++) {
						ImageView iv = new ImageView(activity);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						BitmapHelp.getBitmapUtils(activity).display(iv,
								compereData.imagelist[i]);
						// Each image's id is its index, from 0 to length minus 1, and this
						// activity handles its clicks. onClick tests these ids after the
						// back-button case.
						iv.setId(i);
						iv.setOnClickListener(CompereDetailActivity.this);
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
								ScreenUtil.getScreenWidth(activity),
								ScreenUtil.getScreenWidth(activity));
						iv.setLayoutParams(lp);
						list.add(iv);
					}
					adapter.notifyDataSetChanged();
				}
			}, 200);
			commentView.setCommentClickListener(new CommentClickListener() {

				@Override
				public void onSendClick() {

				}

				@Override
				public void onCollectionClick() {

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			break;
		}
		if (v.getId() >= 0) {
			int pos = v.getId();
			if (pos < compereData.imagelist.length) {

			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
