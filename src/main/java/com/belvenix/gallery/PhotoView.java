/*
 * ImageView that hands all zoom and drag handling to a PhotoViewAttacher and tells the attacher to
 * recompute whenever the image or the view size changes.
 */
package com.belvenix.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：双指缩放、双击放大/还原、放大后拖动，单击回调OnViewTapListener
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher switches the view to MATRIX scaling and installs itself as the touch
		// listener.
		mAttacher = new PhotoViewAttacher(this);
		// At construction the view has no size yet, so the base matrix stays identity until
		// onSizeChanged.
		mAttacher.update();
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView的构造方法可能先于mAttacher赋值就设置图片
		if (mAttacher != null) {
			// update resets both matrices, so each new image starts at scale 1.
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes only when the padded size actually differs.
		mAttacher.onSizeChanged();
	}
}
