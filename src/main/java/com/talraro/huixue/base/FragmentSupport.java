/*
 * Holds widgets that subclasses look up in their own layouts and assign, and gives them shared
 * helpers: stars from a score, hiding the keyboard, and a reload hook that does nothing unless
 * overridden. Child fragment requests are sent to the activity's manager.
 */
package com.talraro.huixue.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talraro.huixue.R;

/**
 * Base of the app's fragments: the score stars, the comment popup's and the category popup's
 * widgets that the subclasses assign, and small helpers.
 */
public class FragmentSupport extends Fragment {

	/** 评分星星, assigned by the subclass from its own layout */
	protected ImageView image_star1, image_star2, image_star3, image_star4, image_star5;

	/** 评论输入窗口 */
	protected PopupWindow popWindow_comment;
	protected TextView text_comment_title, text_1, text_2, text_3;
	protected ImageView image_comment_sure;
	protected LinearLayout layout_score;
	protected RatingBar ratingBar1, ratingBar2, ratingBar3;
	protected EditText edit_commentbody;

	/** 分类弹出窗口 */
	protected PopupWindow mPop;
	protected LinearLayout layout;

	/**
	 * Reloads the fragment's data; fragments with data to reload override it.
	 */
	public void loadTaskData() {
	}

	/**
	 * Lights the five stars from a score out of 5, rounded to whole stars: 3.5 gives 4 full stars.
	 */
	protected void setStar(float score) {
		ImageView[] stars = { image_star1, image_star2, image_star3, image_star4, image_star5 };
		// Math.round gives the number of lit stars: 2.4 lights 2, 2.5 lights 3, a score of 5 or
		// more lights all five, and 0 or less lights none.
		int full = Math.round(score);
		for (int i = 0; i < stars.length; i++) {
			// Stars a subclass never assigned stay null and are skipped.
			if (stars[i] != null)
				stars[i].setImageResource(i < full ? R.drawable.star_full : R.drawable.star);
		}
	}

	/**
	 * 关闭输入法
	 */
	protected void closeInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token, so the keyboard is left as it is.
		if (imm != null && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Support library r7 has no nested fragments, so the pages of a fragment's pager are kept by
	 * the activity's fragment manager.
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}
}
