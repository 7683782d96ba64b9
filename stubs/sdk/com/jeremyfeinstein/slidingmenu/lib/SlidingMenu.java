// Stand-in for the SlidingMenu library: a FrameLayout holding the activity's content and a menu
// view; showMenu() lays the menu over the content from the left, showContent() hides it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private View menu;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	// Only a menu on the left is made; gestures are not taken (the menu opens by showMenu()).
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	// The content stays visible in a strip this wide beside the open menu.
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	public void setMenu(int layoutId) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
		lp.rightMargin = behindOffset;
		menu.setVisibility(GONE);
		addView(menu, lp);
	}

	// Moves the activity's content view into this menu and puts this in its place.
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		if (content != null) {
			contentParent.removeView(content);
			addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		if (menu != null) {
			menu.setVisibility(VISIBLE);
			menu.bringToFront();
		}
	}

	// A touch on the strip of content beside the open menu closes it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (isMenuShowing() && e.getActionMasked() == MotionEvent.ACTION_DOWN && e.getX() > menu.getRight()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(e);
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(GONE);
		}
	}
}
