/*
 * Supplies images for Html.fromHtml. getDrawable returns an empty UrlDrawable at once. When the
 * loader has the image cached, or later through its callback, setImage scales the image to the
 * TextView's content width and puts it inside that placeholder. The callback then sets the text
 * again so the line heights are measured anew.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.belvenix.util.AsyncImageLoader;

/**
 * Html.fromHtml用的图片加载器：先返回一个空白占位图，网络图片下载完成后换上，
 * 按TextView的宽度等比缩放，再刷新TextView的文字让它重新排版。
 */
public class MyImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;
	private AsyncImageLoader asyImg;

	public MyImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
		asyImg = new AsyncImageLoader();
	}

	@Override
	public Drawable getDrawable(String source) {
		// A new placeholder is made for each image tag. Its bounds start empty, so the image takes
		// no room in the text until setImage gives it a size.
		final UrlDrawable urlDrawable = new UrlDrawable();
		Drawable cacheImage = asyImg.loadDetailDrawable(source, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				setImage(urlDrawable, imageDrawable);
				// 同一个Spanned重新设置一次，TextView才会按图片的新尺寸排版
				textView.setText(textView.getText());
			}
		});
		if (cacheImage != null) {
			setImage(urlDrawable, cacheImage);
		}
		return urlDrawable;
	}

	/**
	 * 图片宽度超过TextView可用宽度时等比缩小
	 */
	private void setImage(UrlDrawable urlDrawable, Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// maxWidth is 0 or less before the TextView is laid out. In that case the screen width is
		// used instead.
		int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		if (maxWidth <= 0) {
			maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		}
		if (width > maxWidth) {
			// Example: a 1200x800 image with 680 px of room gives height 800*680/1200 = 453
			// (integer division) and width 680.
			height = height * maxWidth / width;
			width = maxWidth;
		}
		drawable.setBounds(0, 0, width, height);
		urlDrawable.drawable = drawable;
		// Both sets of bounds are needed. The placeholder's bounds set the space the image takes
		// in the text, and the inner drawable's bounds set where it is drawn.
		urlDrawable.setBounds(0, 0, width, height);
	}

	/**
	 * 占位图，加载完成后绘制真正的图片
	 */
	private static class UrlDrawable extends BitmapDrawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// Nothing is drawn until setImage has filled in the real drawable.
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
