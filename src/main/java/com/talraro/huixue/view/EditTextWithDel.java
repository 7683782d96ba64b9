/*
 * Keeps the right compound drawable in step with focus and text: setDrawable() runs at creation,
 * after every text change and on every focus change. The touch handler clears the text when a tap
 * ends over the icon.
 */
package com.talraro.huixue.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.talraro.huixue.R;

/**
 * An EditText with a clear button on the right while it has focus and text; tapping the button
 * empties it.
 */
public class EditTextWithDel extends EditText {

	private Drawable imgDel;

	/**
	 * Only the constructor used for XML inflation is present.
	 */
	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		imgDel = getResources().getDrawable(R.drawable.del_clear);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		setDrawable();
	}

	private void setDrawable() {
		Drawable right = isFocused() && length() > 0 ? imgDel : null;
		// The left, top and bottom drawables are set to none each time.
		setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, present only while the icon shows. With width 600, right
		// padding 20 and a 48-px icon, taps ending past x 532 clear the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - imgDel.getIntrinsicWidth()) {
			// Clearing fires afterTextChanged, which hides the icon; the event still goes on to
			// EditText below.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
