/*
 * Records where each touch goes down. On a move, it declines to intercept when the drag so far is
 * wider than it is tall, leaving that gesture to the child. All other events follow the
 * ScrollView's own rules.
 */
package com.talraro.huixue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves mostly horizontal drags to its children, so a ViewPager inside it
 * can be swiped.
 */
public class ScrollViewExtend2 extends ScrollView {

	private float downX, downY;

	public ScrollViewExtend2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN still reaches super below, which the ScrollView needs in order to track the
		// gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// Example: down at (100,100) and a move to (130,110) give 30 > 10, so the child keeps
			// the drag. Equal distances go to the ScrollView.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
