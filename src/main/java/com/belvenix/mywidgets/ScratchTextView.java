/*
 * Draws coatBitmap, a coat the size of the view, over the text. Each drag erases the coat along a
 * path with a CLEAR paint and marks the cells of a 4-pixel grid in cleared. When a finger lifts
 * with at least half the cells marked, the whole coat is wiped, bComplete is set and the listener
 * is told. initScratchCard sets the color, stroke and tolerance and resets any progress.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 刮刮卡：文字上盖一层涂层，手指划过处涂层被擦除，露出下面的文字。
 * 第一次触摸时回调 postScratchBegin()，擦除过半后揭开全部并回调 showScratchCompleteDialog()。
 */
public class ScratchTextView extends TextView {
	// 擦除面积达到此比例即视为刮完
	private static final float COMPLETE_PERCENT = 0.5f;

	private int coatColor = Color.GRAY;
	private float touchTolerance = 1;
	private Paint clearPaint;
	private Path path;
	private Bitmap coatBitmap;
	private Canvas coatCanvas;
	// 按 4 像素一格记录已擦除的位置，用来统计擦除比例
	private boolean[][] cleared;
	private float lastX;
	private float lastY;

	private boolean bBegin;
	private boolean bComplete;

	private ScrollView parentScrollView;
	private onScratchComplete scratchComplete;

	public ScratchTextView(Context context) {
		super(context);
		init();
	}

	public ScratchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		path = new Path();
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setStyle(Paint.Style.STROKE);
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setStrokeJoin(Paint.Join.ROUND);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// This 20 px stroke applies until initScratchCard sets a density-scaled width.
		clearPaint.setStrokeWidth(20);
	}

	/**
	 * @param bgColor 涂层颜色
	 * @param paintStrokeWidth 擦除笔触宽度（dp）
	 * @param tolerance 手指移动超过此距离（像素）才擦除
	 */
	public void initScratchCard(int bgColor, int paintStrokeWidth, float tolerance) {
		coatColor = bgColor;
		// The width is given in dp. For example, 10 at density 3 gives a 30 px stroke.
		clearPaint.setStrokeWidth(paintStrokeWidth * getResources().getDisplayMetrics().density);
		touchTolerance = tolerance;
		bBegin = false;
		bComplete = false;
		// Before the first size change there is no bitmap. onSizeChanged then fills a new one with
		// coatColor, so only an existing coat has to be repainted here.
		if (coatBitmap != null) {
			coatBitmap.eraseColor(coatColor);
			cleared = new boolean[cleared.length][cleared[0].length];
			invalidate();
		}
	}

	public void setParentScrollview(ScrollView scrollView) {
		parentScrollView = scrollView;
	}

	public void setOnScratchComplete(onScratchComplete listener) {
		scratchComplete = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bitmap.createBitmap rejects zero width or height, so those sizes are skipped.
		if (w <= 0 || h <= 0) {
			return;
		}
		coatBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		coatCanvas = new Canvas(coatBitmap);
		// A card that is already complete stays uncovered after a resize.
		coatBitmap.eraseColor(bComplete ? Color.TRANSPARENT : coatColor);
		// Rounds up, so a partial cell at the edge still counts. A width of 101 gives 26 columns.
		cleared = new boolean[(w + 3) / 4][(h + 3) / 4];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (coatBitmap != null) {
			canvas.drawBitmap(coatBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once revealed, or before the coat exists, touches fall through to the normal TextView
		// handling.
		if (coatBitmap == null || bComplete) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (parentScrollView != null) {
				// Stops the ScrollView from taking vertical moves while the user scratches.
				parentScrollView.requestDisallowInterceptTouchEvent(true);
			}
			if (!bBegin) {
				bBegin = true;
				if (scratchComplete != null) {
					scratchComplete.postScratchBegin();
				}
			}
			path.reset();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - lastX) >= touchTolerance || Math.abs(y - lastY) >= touchTolerance) {
				// The previous point is the control point and the midpoint is the end point, which
				// smooths the stroke. The path gathers every point since ACTION_DOWN and is drawn
				// again in full; clearing the same pixels twice changes nothing.
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				coatCanvas.drawPath(path, clearPaint);
				markCleared(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			path.lineTo(x, y);
			coatCanvas.drawPath(path, clearPaint);
			markCleared(lastX, lastY, x, y);
			path.reset();
			invalidate();
			if (parentScrollView != null) {
				parentScrollView.requestDisallowInterceptTouchEvent(false);
			}
			// Progress is checked only when the finger lifts, not during moves.
			if (getScratchedPercent() >= COMPLETE_PERCENT) {
				bComplete = true;
				coatBitmap.eraseColor(Color.TRANSPARENT);
				invalidate();
				if (scratchComplete != null) {
					scratchComplete.showScratchCompleteDialog();
				}
			}
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	// 把笔触（线段加上笔宽）盖住的格子记为已擦除
	private void markCleared(float x0, float y0, float x1, float y1) {
		// The segment is sampled about every 2 px. At each sample, the cells whose top-left corner
		// lies within half the stroke width are marked. Example: r = 15 at x = 50 checks columns 8
		// through 16.
		float r = clearPaint.getStrokeWidth() / 2;
		float len = (float) Math.hypot(x1 - x0, y1 - y0);
		int steps = Math.max(1, (int) (len / 2));
		for (int i = 0; i <= steps; i++) {
			float cx = x0 + (x1 - x0) * i / steps;
			float cy = y0 + (y1 - y0) * i / steps;
			for (int gx = Math.max(0, (int) ((cx - r) / 4)); gx < cleared.length && gx * 4 <= cx + r; gx++) {
				for (int gy = Math.max(0, (int) ((cy - r) / 4)); gy < cleared[0].length && gy * 4 <= cy + r; gy++) {
					if (Math.hypot(gx * 4 - cx, gy * 4 - cy) <= r) {
						cleared[gx][gy] = true;
					}
				}
			}
		}
	}

	// 已擦除格子占全部格子的比例
	private float getScratchedPercent() {
		int total = 0;
		int count = 0;
		for (boolean[] column : cleared) {
			for (boolean c : column) {
				total++;
				if (c) {
					count++;
				}
			}
		}
		// A zero total can only come from an empty grid; it returns 0 instead of dividing by zero.
		return total == 0 ? 0 : (float) count / total;
	}

	public interface onScratchComplete {
		public void showScratchCompleteDialog();

		public void postScratchBegin();
	}
}
