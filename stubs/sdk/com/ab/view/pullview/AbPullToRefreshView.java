// Stand-in for the AndBase library's pull-to-refresh container: a vertical LinearLayout around a
// list or scroll view; dragging down at its top refreshes, dragging up at its bottom loads more.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private boolean loadMoreEnable = true;
	private boolean refreshing, loading;
	private float downY;
	private final int touchSlop;
	private final int pullDistance;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void headerRefreshing() {
		refreshing = true;
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		loading = true;
		if (footerListener != null) {
			footerListener.onFooterLoad(this);
		}
	}

	public void onHeaderRefreshFinish() {
		refreshing = false;
	}

	public void onFooterLoadFinish() {
		loading = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = e.getY() - downY;
			return dy > touchSlop && canPull(-1) || dy < -touchSlop && loadMoreEnable && canPull(1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && !loading) {
			float dy = e.getY() - downY;
			if (dy >= pullDistance && canPull(-1)) {
				headerRefreshing();
			} else if (dy <= -pullDistance && loadMoreEnable && canPull(1)) {
				footerLoading();
			}
		}
		return true;
	}

	// True when the list or scroll view inside can scroll no further in the direction (-1 up, 1 down).
	private boolean canPull(int direction) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView) {
				return !child.canScrollVertically(direction);
			}
		}
		return true;
	}
}
