/*
 * View that draws a grey 1dp dashed horizontal line across its vertical middle, inset by the left
 * and right padding.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线分割线：在控件中间画一条横向的点线
 */
public class DotView extends View {
	private Paint paint;
	private Path path = new Path();

	public DotView(Context context) {
		this(context, null);
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffcccccc);
		paint.setStyle(Paint.Style.STROKE);
		// A 1dp stroke in pixels, for example 3 px at density 3.0.
		paint.setStrokeWidth(density);
		// Dash and gap are each 3dp, starting at phase 0.
		paint.setPathEffect(new DashPathEffect(new float[] { 3 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		// The path is rebuilt on each draw, so size and padding changes apply at once.
		path.reset();
		path.moveTo(getPaddingLeft(), y);
		path.lineTo(getWidth() - getPaddingRight(), y);
		canvas.drawPath(path, paint);
	}
}
