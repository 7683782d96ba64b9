/*
 * A FrameLayout that inflates a loading layout and switches it between a progress state (loader
 * shown, image hidden) and image states for error, empty and no-network, each with its own text.
 * Every state setter sets the loader visibility, the image visibility and drawable, the text, and
 * the clickIsLoad flag together. The flag is true only after the error and no-network states, and
 * getClickIsLoadData exposes it to callers.
 */
package com.talraro.huixue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.R;

public class LoadingView extends FrameLayout {
	private Context mContext = null;
	private ImageView imgLoad;
	private Loader loader;
	private TextView txtLoad;
	private boolean clickIsLoad = false;

	public LoadingView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById lookups below can find them; the state setters rely on these fields being
		// non-null.
		LayoutInflater.from(mContext).inflate(R.layout.layout_loading, this);
		loader = (Loader) findViewById(R.id.loader);
		imgLoad = (ImageView) findViewById(R.id.img_load);
		txtLoad = (TextView) findViewById(R.id.txt_load);
	}

	/**
	 * Maps true to VISIBLE and false to GONE, so a hidden view takes no layout space.
	 */
	public void setVisibility(boolean isVisibility) {
		if (isVisibility) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	public void setTextColor(int colorId) {
		txtLoad.setTextColor(colorId);
	}

	public void setLoading() {
		loader.setVisibility(VISIBLE);
		imgLoad.setVisibility(GONE);
		txtLoad.setText(R.string.loading_2);
		clickIsLoad = false;
	}

	public void setLoadingError(String msg) {
		loader.setVisibility(GONE);
		imgLoad.setVisibility(VISIBLE);
		imgLoad.setImageResource(R.drawable.image_loaderror);
		txtLoad.setText(msg);
		clickIsLoad = true;
	}

	public void setLoadingError() {
		loader.setVisibility(GONE);
		imgLoad.setVisibility(VISIBLE);
		imgLoad.setImageResource(R.drawable.image_loaderror);
		txtLoad.setText(R.string.loading_error);
		clickIsLoad = true;
	}

	/**
	 * The empty state uses the prepare image and leaves the flag false, unlike the error states.
	 */
	public void setLoadingEmpty(int resid) {
		loader.setVisibility(GONE);
		imgLoad.setVisibility(VISIBLE);
		imgLoad.setImageResource(R.drawable.image_prepare);
		txtLoad.setText(resid);
		clickIsLoad = false;
	}

	/**
	 * Same as setLoadingEmpty, but with the error image; the flag still stays false.
	 */
	public void setLoadingEmptyWithErrorImage(int resid) {
		loader.setVisibility(GONE);
		imgLoad.setVisibility(VISIBLE);
		imgLoad.setImageResource(R.drawable.image_loaderror);
		txtLoad.setText(resid);
		clickIsLoad = false;
	}

	public void setLoadingNoNetwork() {
		loader.setVisibility(GONE);
		imgLoad.setVisibility(VISIBLE);
		imgLoad.setImageResource(R.drawable.image_loaderror);
		txtLoad.setText(R.string.loading_no_network);
		clickIsLoad = true;
	}

	public boolean getClickIsLoadData() {
		return clickIsLoad;
	}
}
