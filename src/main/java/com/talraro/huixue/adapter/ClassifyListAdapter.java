/*
 * Adapts a list of maps into rows that show each map's "name" value. The list is kept by
 * reference, so changes made by its owner appear after notifyDataSetChanged.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talraro.huixue.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类列表适配器: one row per map, showing its "name".
 */
public class ClassifyListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater mInflater;

	public ClassifyListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		// The list is stored, not copied; SimpleListActivity fills it and reads the tapped row
		// back from the same object.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_classify_item, null);
		}
		((TextView) convertView.findViewById(R.id.text_name)).setText(String.valueOf(list.get(position).get("name")));
		return convertView;
	}
}
