/*
 * Binds a list of PeriodEntity rows to listitem_directory views in one of two modes chosen by
 * setModel: list_play shows a play icon or a free label and highlights the row at selectionIndex,
 * while list_download hides both and offers a checkbox on rows whose status is 0. setList swaps
 * the data and refreshes on its own. setSelection and setModel only store a field, so the caller
 * must follow them with notifyDataSetChanged for the change to show. getView rewrites every view
 * its mode touches, so recycled rows never keep another row's look.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.model.PeriodEntity;

import java.util.List;

public class DirectoryAdapter extends BaseAdapter {
	/**
	 * These values are separate from DownloadingAdapter's constants, where list_download is 10
	 * (equal to list_play here), so setModel must be given this class's own constants.
	 */
	public static final int list_play = 10;
	public static final int list_download = 20;
	
	private Context mContext = null;
	private List<PeriodEntity> mData = null;
	/**
	 * Row highlighted in play mode; it starts at the first row.
	 */
	private int selectionIndex = 0;
	private int LIST_MODEL = list_play;
	private boolean isShowTestFlag = false;

	public DirectoryAdapter(Context ctx, List<PeriodEntity> data,boolean isShowTestFlag) {
		mContext = ctx;
		this.mData = data;
		this.isShowTestFlag = isShowTestFlag;
	}

	public void setList(List<PeriodEntity> list) {
		mData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelection(int index) {
		this.selectionIndex = index;
	}

	public void setModel(int LIST_MODEL) {
		this.LIST_MODEL = LIST_MODEL;
	}
	
	/**
	 * Unlike setSelection, this refreshes by itself, but only when the list is non-null and
	 * non-empty.
	 */
	public void setShowTestFlag(boolean isShowTestFlag) {
		this.isShowTestFlag = isShowTestFlag;
		
		synchronized (mContext) {
			if (mData != null && mData.size() > 0)
				notifyDataSetChanged();
			
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_directory, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.txt_free = (TextView)convertView.findViewById(R.id.txt_free);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PeriodEntity pe = mData.get(position);

		holder.text.setText(pe.getTitle());

		// A LIST_MODEL other than the two constants leaves the recycled row's views exactly as the
		// previous binding set them.
		if (LIST_MODEL == list_play) {
			holder.checkbox.setVisibility(View.GONE);
			// With the flag on, free rows show the txt_free label instead of the play icon; with
			// it off, every row shows the icon whatever isFree returns.
			if (isShowTestFlag ) {
				if (pe.isFree()) {
					holder.image.setVisibility(View.GONE);
					holder.txt_free.setVisibility(View.VISIBLE);
				}else {
					holder.image.setVisibility(View.VISIBLE);
					holder.txt_free.setVisibility(View.GONE);
				}
			}else {
				holder.image.setVisibility(View.VISIBLE);
				holder.txt_free.setVisibility(View.GONE);
			}
			// Both branches set text colour, icon and label background, so a row that was once
			// selected and then recycled returns to the normal look.
			if (selectionIndex == position) {
				holder.text.setTextColor(mContext.getResources().getColor(
						R.color.red));
				holder.image.setImageResource(R.drawable.video_play_pressed);
				holder.txt_free.setBackgroundColor(mContext.getResources().getColor(R.color.font_red_price));
			} else {
				holder.text.setTextColor(mContext.getResources().getColor(
						R.color.gray_font_a4));
				holder.image.setImageResource(R.drawable.video_play_normal);
				holder.txt_free.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg_cc));
			}
		} else if (LIST_MODEL == list_download) {
			holder.image.setVisibility(View.GONE);
			holder.txt_free.setVisibility(View.GONE);
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.gray_font_a4));
			// Only rows with status 0 show a checkbox, and its ticked state mirrors the entity's
			// selection flag.
			if (pe.getStatus() == 0) {
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(pe.isSelection());
			} else {
				holder.checkbox.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
		TextView txt_free;
		CheckBox checkbox;
	}
}
