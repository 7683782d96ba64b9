/*
 * Adds nothing to ProgressBar; it gives the loading indicator its own type for layouts.
 */
package com.talraro.huixue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator of LoadingView.
 */
public class Loader extends ProgressBar {

	public Loader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
