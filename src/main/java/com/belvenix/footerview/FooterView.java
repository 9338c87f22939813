/*
 * Footer row for a list, showing one of four states through a progress bar, a text line and a
 * retry button. setStatus stores the state and switches the visibility of those children; HIDE
 * collapses the whole footer. The listener given to setOnClickListener serves both the footer
 * itself and its inner button, so either tap reaches the same handler. A new footer starts in the
 * MORE state.
 */
package com.belvenix.footerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * ListView自定义FooterView，并提供四种状态显示
 * 
 */
public class FooterView extends LinearLayout {
	public static final int HIDE = 0;
	public static final int MORE = 1;
	public static final int LOADING = 2;
	public static final int BADNETWORK = 3;

	private ProgressBar progressBar;
	private TextView textView;
	private Button btn;
	private Context mContext;

	/**
	 * Kept so getStatus can report the last value passed to setStatus, even one the switch does
	 * not handle.
	 */
	private int curStatus;
	private OnClickListener ml;

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FooterView(Context context) {
		super(context);
		mContext = context;
		init();

	}

	private void init() {
		final LayoutInflater mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.view_list_no_connect, this, true);

		progressBar = (ProgressBar) findViewById(R.id.footer_loading);
		textView = (TextView) findViewById(R.id.footview_text);
		btn = (Button) findViewById(R.id.footview_button);
		// The listener field is read at click time, so a listener set after construction still
		// receives button taps, and a null one is ignored.
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (ml != null) {
					ml.onClick(v);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		setStatus(MORE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		ml = l;
		// Registering the same listener on the footer makes a tap anywhere on it act like a tap on
		// the button.
		super.setOnClickListener(ml);
	}

	public void setStatus(int status) {
		curStatus = status;
		// A value outside the four constants matches no case, so it is stored but no view changes.
		switch (status) {
		case FooterView.BADNETWORK:
			progressBar.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("\u7f03\u6220\u7cb6\u6769\u70b4\u5e34\u93c8\u5910\u68f6\u68f0\ufffd...");
			this.setVisibility(View.VISIBLE);
			break;
		case FooterView.HIDE:
			this.setVisibility(View.GONE);
			break;
		case FooterView.LOADING:
			progressBar.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("\u59dd\uff45\u6e6a\u9354\u72ba\u6d47...");
			this.setVisibility(View.VISIBLE);
			break;
		// MORE shows exactly the same children and text as LOADING.
		case FooterView.MORE:
			progressBar.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText("\u59dd\uff45\u6e6a\u9354\u72ba\u6d47...");
			this.setVisibility(View.VISIBLE);
			break;
		}
	}

	public int getStatus() {
		return curStatus;
	}
}
