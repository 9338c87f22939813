/*
 * A full-screen popup that shows msg encoded as a QR code, with the launcher icon layered over its
 * centre. It sits over a translucent dark background, and tapping anywhere on its content closes
 * it.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belvenix.barcode.EncodingHandler;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.google.zxing.WriterException;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BarCodePopWindow extends PopupWindow {
	private String tag = "BarCodePopWindow";
	View view;
	Activity activity;
	ImageView imageViewBarCode;
	public BarCodePopWindow(Activity context,  String msg) {
		super(context);
		activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.barcode, null);
		imageViewBarCode = (ImageView) view.findViewById(R.id.imageViewBarCode);

		Bitmap qrCodeBitmap = null;
		try {
			// Requests a 350-pixel code; if encoding fails, the bitmap stays null and the image
			// view keeps its layout default.
			qrCodeBitmap = EncodingHandler.createQRCode(msg, 350);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (qrCodeBitmap != null) {
			int wh = CommonUtil.dip2px(activity, 300);
			int p = CommonUtil.dip2px(activity, 30);
			Drawable[] array = new Drawable[2];
			BitmapDrawable bd = new BitmapDrawable(qrCodeBitmap);
			Drawable d = activity.getResources().getDrawable(R.drawable.ic_launcher);
			array[0] = bd;
			array[1] = d;
			LayerDrawable ld = new LayerDrawable(array);
			// Insets the icon by (wh-p)/2 on every side. At a density of 2, wh=600 and p=60, so
			// each inset is 270 and a 600px drawable leaves a 60px square icon in the middle.
			ld.setLayerInset(1, (wh-p) / 2, (wh-p) / 2, (wh-p) / 2, (wh-p) / 2);
			imageViewBarCode.setImageDrawable(ld);
		}
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimTop);
		// Partially transparent black fills the whole screen, because the popup matches its parent
		// in both directions.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// The listener sits on the root view, so a tap on the code itself also dismisses the
		// popup.
		view.setOnClickListener(onClickListener);
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			dismiss();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
}
