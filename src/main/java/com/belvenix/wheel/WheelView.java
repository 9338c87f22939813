/*
 * Draws a vertical picker that shows rows around currentItem, shifted by scrollingOffset pixels.
 * Drags from the GestureDetector go straight into doScroll. Flings and taps start the Scroller,
 * and computeScroll turns its positions into deltas for doScroll. doScroll moves currentItem each
 * time the offset passes a whole row, and it stops at both ends. When an animation ends or a drag
 * is released, justify scrolls to the nearest row, and finishScrolling then tells the scroll
 * listeners. Row height is measured from adapter item 0 and cached until the adapter or its data
 * changes.
 */
package com.belvenix.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.belvenix.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动转动滚轮，停下时对齐到中间一项，点击某项转到该项
 */
public class WheelView extends View {

	/**
	 * Sets the default height in rows; two more than this are drawn, one slot each in itemViews.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * A value of 0 means not yet measured, so setting it to 0 makes getItemHeight measure again.
	 */
	private int itemHeight = 0;
	// 内容相对当前项的偏移，向下拖为正
	private int scrollingOffset = 0;
	/**
	 * Set by the first drag, fling or tap scroll and cleared when justify finds nothing left to
	 * move, so start and finish listeners each fire once per session.
	 */
	private boolean isScrollingPerformed;

	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Scroller positions count from 0 at each start, so this is reset to 0 before every fling or
	 * startScroll, and computeScroll subtracts it to get the change since the last frame.
	 */
	private int lastScrollY;

	/**
	 * Each slot's view goes back to the adapter as convertView; slot 0 also holds the view
	 * measured for the row height.
	 */
	private View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private Paint linePaint;
	private Paint shadePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The new data may measure differently, so the cached height is dropped and layout
			// requested.
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.parseColor("#3F8FE0"));
		linePaint.setStrokeWidth(2 * density);
		shadePaint = new Paint();
		shadePaint.setColor(Color.argb(150, 255, 255, 255));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// A new slot array keeps views from the old adapter from reaching the new one as
		// convertView.
		itemViews = new View[VISIBLE_ITEMS + 2];
		itemHeight = 0;
		scrollingOffset = 0;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// Out-of-range indexes are clamped: with 5 items, 9 becomes 4 and -2 becomes 0.
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		// Listeners hear only real changes; scrollingOffset is left alone, because doScroll sets
		// the item and keeps its own leftover offset.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			// Row height is the larger of 40dp and item 0's unconstrained height: at density 2, a
			// 60px item gives 80px.
			int minHeight = (int) (40 * getResources().getDisplayMetrics().density);
			itemHeight = minHeight;
			if (getItemsCount() > 0) {
				View view = viewAdapter.getItem(0, itemViews[0], null);
				if (view != null) {
					itemViews[0] = view;
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					itemHeight = Math.max(minHeight, view.getMeasuredHeight());
				}
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (200 * getResources().getDisplayMetrics().density);
		}
		// Height defaults to 5 rows, e.g. 5 × 80 = 400px, and the parent can set it exactly or cap
		// it.
		int height = getItemHeight() * VISIBLE_ITEMS;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int w = getWidth();
		int center = getHeight() / 2;
		int count = getItemsCount();
		// half is 3, so rows -3 to 3 are drawn; the outer rows fill the gap the offset opens while
		// dragging, and rows past the data stay blank.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			int slot = i + half;
			View view = viewAdapter.getItem(index, itemViews[slot], null);
			if (view == null) {
				continue;
			}
			itemViews[slot] = view;
			view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
			canvas.save();
			// With height 400, h 80 and offset 30, row 1 draws at 200 - 40 + 80 + 30 = 270.
			canvas.translate(0, center - h / 2 + i * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 中间选中项上下两条线，上下两端淡化
		canvas.drawLine(0, center - h / 2, w, center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, w, center + h / 2, linePaint);
		canvas.drawRect(0, 0, w, h, shadePaint);
		canvas.drawRect(0, getHeight() - h, w, getHeight(), shadePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// Stops an enclosing scrolling parent from taking over vertical drags.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A drag that was neither a tap nor a fling settles here; taps and flings settle later
		// through computeScroll.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running animation where it is.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous position minus the current one, so its negation is the
			// downward travel, which moves toward earlier items.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// Bounds this wide leave doScroll's end checks as the only stop.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int h = getItemHeight();
			int distance = (int) e.getY() - getHeight() / 2;
			// Rounds to whole rows, half away from zero: with h 80, a tap 30px below the middle
			// gives 0, and one 130px above gives (-130-40)/80 = -2.
			int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
			if (items == 0) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(WheelView.this, currentItem);
				}
				justify();
			} else {
				int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + items));
				startScrolling();
				lastScrollY = 0;
				// From item 3 to 5 with h 80 and offset 20: (3-5)*80 - 20 = -180, which leaves
				// offset -160 for doScroll to turn into item 5.
				scroller.startScroll(0, 0, 0, (currentItem - target) * h - scrollingOffset, JUSTIFY_DURATION);
				invalidate();
			}
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 按像素转动滚轮，越过半项以上时换当前项，两端不能越过
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Division truncates toward zero: with h 80, offset 90 gives the previous item and offset
		// 10, and offset -90 gives the next item and offset -10.
		int shift = scrollingOffset / h;
		int pos = currentItem - shift;
		// At item 1 with offset 200, the shift is cut from 2 to 1, giving item 0 and offset 120.
		if (pos < 0) {
			shift = currentItem;
			pos = 0;
		} else if (pos >= count) {
			shift = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= shift * h;
		// Offset pulling past an end is dropped and the Scroller stopped, so the wheel never moves
		// beyond the first or last item.
		if (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		setCurrentItem(pos);
		invalidate();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		int h = getItemHeight();
		int offset = scrollingOffset;
		int delta;
		// With h 80 at item 2, offset 50 gives delta 30, so doScroll lands on item 1; offset 30
		// gives delta -30.
		if (offset > h / 2 && currentItem > 0) {
			delta = h - offset;
		} else if (offset < -h / 2 && currentItem < getItemsCount() - 1) {
			delta = -h - offset;
		} else {
			delta = -offset;
		}
		// When a settle ends, computeScroll calls justify again; that call finds delta 0 and ends
		// the session.
		if (delta != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A finished animation is handed to justify; otherwise postInvalidate asks for another
			// frame, which calls computeScroll again.
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}
}
