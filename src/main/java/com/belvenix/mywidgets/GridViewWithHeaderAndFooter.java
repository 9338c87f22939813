/*
 * Grid that appends full-width footer rows after its data. setAdapter wraps any adapter in
 * FooterViewGridAdapter, which lists the data, pads the last row with invisible filler cells, then
 * gives each footer a row of numColumns cells: the footer's container first, fillers after it.
 * onMeasure updates the wrapper's column count and notifies it, so positions follow the columns.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加尾部的GridView：每个尾部独占一整行，宽度与GridView相同
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * Footer record: the caller's view, its full-width container, the data returned by getItem,
	 * and whether it is enabled.
	 */
	private class FixedViewInfo {
		View view;
		ViewGroup viewContainer;
		Object data;
		boolean isSelectable;
	}

	/**
	 * List order is row order: the first footer added is the first footer row.
	 */
	private List<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();
	/**
	 * Null until setAdapter; footers added earlier are counted once an adapter is set.
	 */
	private FooterViewGridAdapter mAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		FixedViewInfo info = new FixedViewInfo();
		// The container, not the view itself, is placed in the grid, so the footer spans the full
		// width.
		FrameLayout fl = new FullWidthFixedViewLayout(getContext());
		fl.addView(v);
		info.view = v;
		info.viewContainer = fl;
		info.data = data;
		info.isSelectable = isSelectable;
		mFooterViewInfos.add(info);
		// The wrapper recomputes its count from the list on the next pass.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public int getFooterViewCount() {
		return mFooterViewInfos.size();
	}

	public boolean removeFooterView(View v) {
		for (int i = 0; i < mFooterViewInfos.size(); i++) {
			FixedViewInfo info = mFooterViewInfos.get(i);
			// Matched by identity; only the first matching footer is removed.
			if (info.view == v) {
				mFooterViewInfos.remove(i);
				// 移出容器，以便再次添加
				info.viewContainer.removeView(v);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			mAdapter = null;
			super.setAdapter(null);
			return;
		}
		// Each call wraps anew; the new wrapper counts one column until the next measure.
		mAdapter = new FooterViewGridAdapter(adapter);
		super.setAdapter(mAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 列数在测量后才确定，变化时重新计算尾部所在的位置
		int numColumns = Math.max(getNumColumns(), 1);
		if (mAdapter != null && mAdapter.numColumns != numColumns) {
			mAdapter.numColumns = numColumns;
			// Notifying here makes the grid re-layout with footer positions for the new column
			// count.
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 尾部容器：宽度取GridView的内容宽度，不受列宽限制 */
	private class FullWidthFixedViewLayout extends FrameLayout {

		public FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: measured width 720 with 16 px padding on each side gives a 688 px footer,
			// floored at 0.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 占位格：不显示，高度与同一行前一格相同 */
	private static class FillerView extends View {

		public FillerView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Copies the height of the cell to its left, so padded rows stay even; a first cell
			// gets 0.
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				int index = parent.indexOfChild(this);
				if (index > 0) {
					height = parent.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * 包装原adapter：原数据之后补占位格凑满一行，再每个尾部占一行（第一格是尾部，其余为占位格）
	 */
	private class FooterViewGridAdapter extends BaseAdapter {

		private ListAdapter adapter;
		/**
		 * Written by the grid's onMeasure.
		 */
		int numColumns = 1;

		public FooterViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Forwards the inner adapter's change and invalidate events to the grid.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int getAdapterAndFillerCount() {
			int count = adapter.getCount();
			// Example: 7 items in 3 columns leave 1, giving 7 + 3 - 1 = 9, so positions 7 and 8
			// are fillers.
			int left = count % numColumns;
			return left == 0 ? count : count + numColumns - left;
		}

		@Override
		public int getCount() {
			// Continuing the example, two footers add 2 * 3 = 6, for 15 positions.
			return getAdapterAndFillerCount() + mFooterViewInfos.size() * numColumns;
		}

		@Override
		public Object getItem(int position) {
			if (position < adapter.getCount()) {
				return adapter.getItem(position);
			}
			// Position 12 gives 3, the first cell of footer row 1; position 13 gives 4, a filler
			// returning null.
			int footer = position - getAdapterAndFillerCount();
			if (footer >= 0 && footer % numColumns == 0) {
				return mFooterViewInfos.get(footer / numColumns).data;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (position < adapter.getCount()) {
				return adapter.getItemId(position);
			}
			// Fillers and footers report -1.
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// True only with no footers and no filler cells, and only if the inner adapter says
			// so.
			return mFooterViewInfos.isEmpty() && adapter.getCount() % numColumns == 0
					&& adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < adapter.getCount()) {
				return adapter.isEnabled(position);
			}
			int footer = position - getAdapterAndFillerCount();
			if (footer >= 0 && footer % numColumns == 0) {
				return mFooterViewInfos.get(footer / numColumns).isSelectable;
			}
			// Filler cells are never enabled.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			// Only the inner adapter's types are counted, since footers and fillers report IGNORE.
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < adapter.getCount()) {
				return adapter.getItemViewType(position);
			}
			// 尾部和占位格不参与复用
			return ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < adapter.getCount()) {
				return adapter.getView(position, convertView, parent);
			}
			int footer = position - getAdapterAndFillerCount();
			if (footer >= 0 && footer % numColumns == 0) {
				// The same container instance is returned every time this footer is shown.
				return mFooterViewInfos.get(footer / numColumns).viewContainer;
			}
			// A new filler on each call, since ignored types are never recycled.
			return new FillerView(parent.getContext());
		}
	}
}
