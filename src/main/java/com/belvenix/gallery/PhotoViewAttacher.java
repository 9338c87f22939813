/*
 * Adds pinch, double-tap and drag zoom to an ImageView. Every user change goes into mSuppMatrix,
 * which getDrawMatrix applies after the fit-center mBaseMatrix before setting the result as the
 * image matrix. After each change, checkMatrixBounds re-centres or clamps the image and records in
 * mScrollEdge which horizontal edge is reached; onTouch reads that to give the gesture back to the
 * parent. update must run again after the drawable or the view size changes.
 */
package com.belvenix.gallery;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上缩放：双指捏合缩放，双击在1倍、2倍、3倍之间切换，放大后可拖动，单击回调OnViewTapListener。
 * 图片拖到左右边缘时把触摸还给父控件（ViewPager），以便翻页。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Scales are relative to the fit-center base, so 1.0 shows the whole image.
	 */
	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 2.0f;
	static final float MAX_SCALE = 3.0f;
	/**
	 * Length of an animated zoom, in milliseconds.
	 */
	static final int ZOOM_DURATION = 200;

	/**
	 * Values of mScrollEdge, written only by checkMatrixBounds and updateBaseMatrix.
	 */
	static final int EDGE_NONE = -1;
	static final int EDGE_LEFT = 0;
	static final int EDGE_RIGHT = 1;
	static final int EDGE_BOTH = 2;

	/**
	 * 单击图片时回调，x、y为点击位置
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	/** 图片居中完整显示的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused by getDrawMatrix; each call overwrites the previous result.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Reused by getDisplayRect, so the returned rectangle changes on the next call.
	 */
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Minimum movement in pixels before a touch counts as a drag.
	 */
	private final float mTouchSlop;
	private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

	private OnViewTapListener mViewTapListener;
	private float mLastTouchX, mLastTouchY;
	private boolean mIsDragging;
	/**
	 * Starts at EDGE_BOTH so the parent can page before any bounds check has run.
	 */
	private int mScrollEdge = EDGE_BOTH;
	/**
	 * Padded size seen by the last update, compared in onSizeChanged.
	 */
	private int mViewWidth, mViewHeight;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// setImageMatrix only takes effect with the MATRIX scale type.
		mImageView.setScaleType(ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// 超出范围的方向不再缩放，松手后再弹回
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE * 0.75f || factor > 1f)) {
							// Scaling is centred on the pinch focus, so the point under the
							// fingers stays put.
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Cycles through the levels: 1.5 goes to 2, 2.5 goes to 3, and 3 or more
						// goes back to 1.
						float scale = getScale();
						if (scale < MID_SCALE) {
							zoomTo(MID_SCALE, e.getX(), e.getY());
						} else if (scale < MAX_SCALE) {
							zoomTo(MAX_SCALE, e.getX(), e.getY());
						} else {
							zoomTo(MIN_SCALE, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * 当前缩放倍数（相对于居中完整显示）
	 */
	public float getScale() {
		// Only the supplementary matrix is read; it holds only scale and translation, so MSCALE_X
		// is the zoom.
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 图片或控件大小变化后重新计算，缩放复位
	 */
	public void update() {
		// The size is cached first so onSizeChanged can detect later changes.
		mViewWidth = getImageViewWidth();
		mViewHeight = getImageViewHeight();
		updateBaseMatrix(mImageView.getDrawable());
	}

	/**
	 * 控件尺寸变化时由PhotoView调用
	 */
	void onSizeChanged() {
		if (getImageViewWidth() != mViewWidth || getImageViewHeight() != mViewHeight) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the event is not consumed and passes on.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		// Both detectors see every event before the drag logic below.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先拦下触摸，拖到边缘时再交还给ViewPager
			if (parent != null) {
				// Blocks parent interception until a drag reaches an edge.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// 手指数变化时重新取参考点，避免跳动
			mLastTouchX = getActive(ev, true);
			mLastTouchY = getActive(ev, false);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = getActive(ev, true);
			float y = getActive(ev, false);
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			if (!mIsDragging) {
				// Once past the slop, dragging stays on until the next DOWN, UP or CANCEL.
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			// The reference point moves only while dragging, so the first applied delta includes
			// the slop distance.
			if (mIsDragging && !mScaleDetector.isInProgress()) {
				mLastTouchX = x;
				mLastTouchY = y;
				mSuppMatrix.postTranslate(dx, dy);
				checkAndDisplayMatrix();
				// Only single-finger drags can hand off to the parent.
				if (parent != null && ev.getPointerCount() == 1) {
					// 已到边缘且继续朝外拖：让ViewPager翻页
					if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
							|| (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			// After pinching below 1 the image animates back, centred on its current display
			// centre.
			if (getScale() < MIN_SCALE) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
				}
			}
			break;
		}
		// Consumes every event while a drawable is present.
		return true;
	}

	/** The mean x (or y) of the pointers still down. */
	private float getActive(MotionEvent ev, boolean x) {
		float sum = 0;
		int count = ev.getPointerCount();
		// On POINTER_UP the lifting pointer is still in the event, so its index is skipped.
		int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (i != skip) {
				sum += x ? ev.getX(i) : ev.getY(i);
				n++;
			}
		}
		// Falls back to the first pointer when nothing remains to average.
		if (n == 0) {
			return x ? ev.getX() : ev.getY();
		}
		return sum / n;
	}

	private void zoomTo(float scale, float focalX, float focalY) {
		// Posted so the animation starts on the next UI-thread pass from the current scale.
		mImageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
	}

	private Matrix getDrawMatrix() {
		// Base first, then supplementary, so user zoom and drag act in view coordinates.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// Starts from the image's own size and maps it to where it is drawn now.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		// Bounds are corrected before display, so a frame never shows an out-of-range position.
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * 图片小于控件时居中，大于控件时不留出空白边
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;
		int viewHeight = getImageViewHeight();
		int viewWidth = getImageViewWidth();

		// Example: view height 800, image height 600, top 50 gives deltaY = 100 - 50 = 50,
		// centring it. Taller images lose any gap at the top or bottom.
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		// Same rule horizontally; this also records which edge, if any, is reached for handing off
		// to the parent.
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}
		// The correction is folded into mSuppMatrix so it persists across later gestures.
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	private void updateBaseMatrix(Drawable d) {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// Reset together with both matrices, so a new image behaves as fully visible.
		mScrollEdge = EDGE_BOTH;
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		// Before layout the size is 0, and this guard leaves the base matrix at identity.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// Example: a 1000x500 image in a 500x800 view scales by 0.5 to 500x250 and is offset
			// down by (800 - 250) / 2 = 275.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private int getImageViewWidth() {
		// The content area inside padding, the space the image matrix draws in.
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * 双击缩放的过渡动画，每一帧按插值调整缩放倍数
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX, mFocalY;
		private final long mStartTime;
		private final float mZoomStart, mZoomEnd;

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mStartTime = SystemClock.uptimeMillis();
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// Progress from 0 to 1, clamped: 100 ms into a 200 ms zoom gives 0.5.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + mInterpolator.getInterpolation(t) * (mZoomEnd - mZoomStart);
			// postScale multiplies, so the step is target over current: from 1.5 to 1.8 it is 1.2.
			float deltaScale = scale / getScale();
			mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
			// The bounds check runs every frame, so the focal point may shift to keep the image in
			// place.
			checkAndDisplayMatrix();
			// On API 16 and later the next frame is posted through SDK16.postOnAnimation,
			// otherwise after 16 ms.
			if (t < 1f) {
				if (Build.VERSION.SDK_INT >= 16) {
					SDK16.postOnAnimation(mImageView, this);
				} else {
					mImageView.postDelayed(this, 16);
				}
			}
		}
	}
}
