/*
 * Builds a grid of top-level video classes from three parallel resource arrays of ids, names and
 * images, read once in the constructor. Each cell is a square whose side is the screen width
 * divided by the column count. getItemId parses the string id, so a click handler's id is the
 * class id, not the position.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.R;

/**
 * 微视分类网格适配器: one cell per top-level video class (R.array.weishi_class_id/_image/_text).
 * getItemId is the class id, getItem the class name.
 */
public class MyGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private String[] classIds;
	private String[] classTexts;
	private int[] classImages;
	/**
	 * Integer division drops the remainder, e.g. 1080 / 4 = 270, but 1080 / 7 = 154 leaves 2
	 * pixels unused.
	 */
	private int itemWidth;

	public MyGridViewAdapter(Context context, int screenWidth, int numColumns) {
		this.mContext = context;
		this.itemWidth = screenWidth / numColumns;
		classIds = context.getResources().getStringArray(R.array.weishi_class_id);
		classTexts = context.getResources().getStringArray(R.array.weishi_class_text);
		TypedArray images = context.getResources().obtainTypedArray(R.array.weishi_class_image);
		// Image resources are copied into plain ids so the TypedArray can be recycled right away;
		// an entry with no resource gives 0.
		classImages = new int[images.length()];
		for (int i = 0; i < classImages.length; i++) {
			classImages[i] = images.getResourceId(i, 0);
		}
		images.recycle();
	}

	@Override
	public int getCount() {
		// The count comes from the ids array, so the text and image arrays need at least as many
		// entries.
		return classIds.length;
	}

	@Override
	public Object getItem(int position) {
		return classTexts[position];
	}

	@Override
	public long getItemId(int position) {
		// Long.parseLong throws NumberFormatException if an entry in weishi_class_id is not a
		// whole number.
		return Long.parseLong(classIds[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_weishi_class, null);
			// The square size is set only when a cell is inflated; recycled cells keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(classImages[position]);
		((TextView) convertView.findViewById(R.id.text)).setText(classTexts[position]);
		return convertView;
	}
}
