/*
 * Shows stored searches, one row per map, using each map's "searchbody" value. refreshData
 * replaces the list reference and redraws, so the caller can pass a freshly loaded list.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talraro.huixue.R;

import java.util.List;
import java.util.Map;

/**
 * 搜索历史适配器: one row per stored search, showing its "searchbody".
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private LayoutInflater mInflater;

	public SearchHistoryAdapter(Context context, List<Map<String, String>> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refreshData(List<Map<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.listitem_simple_text2, null);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(list.get(position).get("searchbody"));
		return convertView;
	}
}
