/*
 * A ListView with a pull-down header and a footer that loads more when tapped. While the list is
 * at the top, finger moves change the header's content height. A release past mHeaderHeight sets
 * mRefreshing and calls onRefresh. resetHeaderHeight then animates the height with mScroller, and
 * computeScroll applies each step. The caller must call stopRefresh or stopLoadMore when its
 * loading ends; only these clear the loading state and text.
 */
package com.belvenix.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.belvenix.xiangyang.R;

/**
 * 聊天列表：在顶部下拉松开后加载更早的消息（onRefresh），底部“加载更多”可开关（onLoadMore）
 */
public class MsgListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Damps the pull: a 90px finger move grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 300;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * -1 means no position recorded, so the next event takes its own y as the start.
	 */
	private float mLastY = -1;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * The threshold that triggers a refresh, and the height the header rests at while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mRefreshing = false;

	private View mFooterView;
	private TextView mFooterHint;
	private boolean mPullLoadEnable = false;
	private boolean mLoadingMore = false;

	public MsgListView(Context context) {
		super(context);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);

		View header = LayoutInflater.from(context).inflate(R.layout.user_msglist_header, null);
		mHeaderContent = header.findViewById(R.id.user_msglist_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.user_msglist_header_hint);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.user_msglist_header_progress);
		// The header starts collapsed, and it is added as not selectable.
		setHeaderVisibleHeight(0);
		addHeaderView(header, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.user_msglist_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.user_msglist_footer_hint);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true).
		mFooterHint.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Text and progress reset only when a refresh was running, but the header always
		// collapses.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉查看更早的消息");
		}
		resetHeaderHeight();
	}

	public void stopLoadMore() {
		if (mLoadingMore) {
			mLoadingMore = false;
			mFooterHint.setText("加载更多");
		}
	}

	private void startLoadMore() {
		// Ignored while disabled or already loading.
		if (mPullLoadEnable && !mLoadingMore) {
			mLoadingMore = true;
			mFooterHint.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private int getHeaderVisibleHeight() {
		// Relies on the layout params that setHeaderVisibleHeight sets up in init.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights become 0, so shrinking never goes below collapsed.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderHeight) {
				mHeaderHint.setText("松开加载更早的消息");
			} else {
				mHeaderHint.setText("下拉查看更早的消息");
			}
		}
		// Keeps the list pinned to the top while the header changes size.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to do when the header is hidden, or when it is refreshing and no taller than its
		// resting height. Otherwise it animates to mHeaderHeight while refreshing, else to 0: a
		// refreshing header at 80px with a 50px rest moves by -30.
		if (height == 0 || (mRefreshing && height <= mHeaderHeight)) {
			return;
		}
		int finalHeight = mRefreshing ? mHeaderHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An upward move still shrinks a visible header; once the header is hidden, upward
			// moves are left to the list.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and any other action end the pull.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mRefreshing = true;
					mHeaderHint.setText("正在加载...");
					mHeaderProgress.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// The list still gets every event, so it scrolls as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller starts at the current height, so its y is the header height itself.
			setHeaderVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
