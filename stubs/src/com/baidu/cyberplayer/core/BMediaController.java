// Stand-in for the Baidu T5 player's BMediaController: a bar with the previous and next buttons,
// which call the listeners the app sets; show() and hide() make it visible or gone.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class BMediaController extends LinearLayout {
	private final Button mPreButton;
	private final Button mNextButton;

	public BMediaController(Context context) {
		this(context, null);
	}

	public BMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mPreButton = new Button(context);
		mPreButton.setText("上一个");
		addView(mPreButton);
		mNextButton = new Button(context);
		mNextButton.setText("下一个");
		addView(mNextButton);
	}

	public void setPreNextListener(View.OnClickListener preListener, View.OnClickListener nextListener) {
		mPreButton.setOnClickListener(preListener);
		mNextButton.setOnClickListener(nextListener);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
