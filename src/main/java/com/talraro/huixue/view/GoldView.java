/*
 * Shows a floating notice of a coin change. The constructor inflates the layout and keeps the view
 * hidden. Each call to start resets both texts, makes the view visible and plays one combined
 * animation that lifts it by its own height while it fades. When that animation ends, the view is
 * hidden again, and it can be started again any number of times.
 */
package com.talraro.huixue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talraro.huixue.R;

/**
 * Overlay that shows a change of 惠学币 ("+5" in text_goldnums, a caption in text_action), floats
 * up while fading out and then hides. The texts stay set after it hides.
 */
public class GoldView extends FrameLayout {

	private TextView text_goldnums;
	private TextView text_action;

	public GoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_addgold, this);
		text_goldnums = (TextView) findViewById(R.id.text_goldnums);
		text_action = (TextView) findViewById(R.id.text_action);
		// Hidden until start is called, so the overlay takes no space in the layout until then.
		setVisibility(GONE);
	}

	public void start(String nums) {
		start(nums, null);
	}

	public void start(String nums, String action) {
		text_goldnums.setText(nums);
		text_action.setText(action);
		// A null caption removes its line entirely rather than leaving an empty gap under the
		// amount.
		text_action.setVisibility(action == null ? GONE : VISIBLE);
		setVisibility(VISIBLE);
		// Passing true makes the move and the fade share one interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		// The fade waits 800 ms, so the amount is read at full opacity while it begins to rise.
		alpha.setStartOffset(800);
		set.addAnimation(alpha);
		set.setDuration(1500);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
			}
		});
		startAnimation(set);
	}
}
