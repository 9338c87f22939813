/*
 * Shows a full-screen wheel picker whose items come from WheelTextAdapterFactory for the given
 * type, then writes the chosen item's text back into the view passed in. The constructor builds
 * the adapter, sets the starting item for some types and wires the close button; pressing it
 * copies the current item text into tempView and dismisses the popup.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.wheel.WheelView;
import com.belvenix.wheel.adapters.WheelTextAdapter;
import com.belvenix.wheel.adapters.WheelTextAdapterFactory;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class WheelSelectPopWindow extends PopupWindow {
		
		View view;
		Button buttonClose;
		/**
		 * Receives the chosen text; it is cast to TextView on close, so it must be one.
		 */
		View tempView;
		/**
		 * Selects both the adapter and the starting position.
		 */
		int type;
		WheelView acount;
		private WheelTextAdapter adapter;
		private String tag = "WheelSelectPopWindow";
		private WheelTextAdapterFactory adapterFactory;
		
	public WheelSelectPopWindow(final Activity context, View v, int t) {
        super(context);
        tempView = v;
        type = t;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.wheelselect_layout, null);
        acount = (WheelView) view.findViewById(R.id.acount);
        adapterFactory = new WheelTextAdapterFactory(context);
        adapter = adapterFactory.getAdapter(t);
        acount.setViewAdapter(adapter);
        
        // Type 2 opens on index 25; types 5 and 6 open at the middle, e.g. 11 items give 11 / 2 =
        // 5; other types set no starting item here.
        if(type == 2)
        {
	        acount.setCurrentItem(25);
        }
        else if(type == 6)
        {
        	acount.setCurrentItem(adapter.getItemsCount() / 2);
        }
        else if(type == 5)
        {
        	acount.setCurrentItem(adapter.getItemsCount() / 2);
        }

        buttonClose = (Button)view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(onClickListener);

        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimTop);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        
    }
	
	OnClickListener onClickListener = new OnClickListener() {
		// Closing doubles as confirming: whatever item the wheel shows at that moment becomes
		// tempView's text.
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			((TextView)tempView).setText(adapter.getItemText(acount.getCurrentItem()));
			WheelSelectPopWindow.this.dismiss();
			NBSEventTraceEngine.onClickEventExit();
		}
		
	};
}
