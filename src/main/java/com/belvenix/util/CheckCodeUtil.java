/*
 * Draws a verification-code image: a light grey bitmap crossed by four randomly coloured lines,
 * with the code's characters spread across it in random dark colours.
 */
package com.belvenix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 画验证码图片
 */
public class CheckCodeUtil {

	public static Bitmap createBitmap(int width, int height, String code, int textSize) {
		// 布局之前取到的宽高为0，按字号定大小
		width = width > 0 ? width : textSize * (code.length() + 1);
		height = height > 0 ? height : textSize * 2;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Random random = new Random();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			// Line colours stay below 200 per channel and text colours below 120, so the text is
			// darker than the noise and both stand out against the 238 grey background.
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
		}
		// 验证码文字，水平居中排开
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// The width is split into code.length()+1 slots, and each character is centred on a slot
		// boundary; for width 200 and four characters they sit at x = 40, 80, 120 and 160.
		float charWidth = (float) width / (code.length() + 1);
		// ascent is negative, so subtracting both descent and ascent centres the glyphs vertically
		// in the bitmap.
		float baseline = (height - paint.descent() - paint.ascent()) / 2;
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			canvas.drawText(code.substring(i, i + 1), charWidth * (i + 1), baseline, paint);
		}
		return bitmap;
	}
}
