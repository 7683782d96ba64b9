/*
 * Binds in-progress DownloadInfo items to listitem_downloading rows showing a cover, title, status
 * text, progress bar and progress text. setModel switches between list_download, where a download
 * checkbox is ticked only for status 200, and list_delete, where a delete checkbox mirrors the
 * entity's selection flag. setModel does not redraw the list, so callers must follow it with
 * setList or notifyDataSetChanged. The constructor also pauses cover loading on the given ListView
 * while it scrolls.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.talraro.huixue.R;
import com.talraro.huixue.model.DownloadInfo;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;

public class DownloadingAdapter extends BaseAdapter {
	/**
	 * Here list_download is 10, the same value as DirectoryAdapter.list_play, so the two classes'
	 * constants must not be mixed.
	 */
	public static final int list_download = 10;
	public static final int list_delete = 20;
	private Context mContext = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();	// Imageloader对象
	private DisplayImageOptions options;	// 显示图片的配置
	private List<DownloadInfo> mData = null;
	private int LIST_MODEL = list_download;

	public DownloadingAdapter(Context ctx, List<DownloadInfo> data, ListView lv) {
		mContext = ctx;
		this.mData = data;
		options = DisplayImageOptionsUtil.getListCourseOptions();	// 显示图片的配置
		lv.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));	// 拖动不加载图片
	}

	public void setList(List<DownloadInfo> list) {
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

	public void setModel(int LIST_MODEL) {
		this.LIST_MODEL = LIST_MODEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_downloading, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_video_size = (TextView) convertView.findViewById(R.id.txt_video_size);
			holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.checkbox_download = (CheckBox) convertView.findViewById(R.id.checkbox_download);
			holder.checkbox_delete = (CheckBox) convertView.findViewById(R.id.checkbox_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DownloadInfo entity = mData.get(position);
		
		// The cover is reloaded only when the view's tag differs from this entity's pic URL, which
		// skips repeat loads on recycled rows.
		if(holder.image.getTag()==null || !holder.image.getTag().equals(entity.getPic())){
			imageLoader.displayImage(entity.getPic(), holder.image, options);
			holder.image.setTag(entity.getPic());
		}
		
		holder.txt_title.setText(entity.getTitle());
		holder.txt_status.setText(entity.getStatusStringId());
		holder.progress.setProgress(entity.getProgress());
		// The bar is shown for every row in both modes.
		holder.progress.setVisibility(View.VISIBLE);
		holder.txt_video_size.setText(entity.getProgressText());

		// A mode other than the two constants leaves both checkboxes as the recycled row last had
		// them.
		if (LIST_MODEL == list_download) {
			holder.checkbox_download.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden checkbox's space, so switching modes
			// does not shift the row layout.
			holder.checkbox_delete.setVisibility(View.INVISIBLE);
			// Only a status of exactly 200 ticks the box. Any other value clears it, which also
			// resets a recycled row.
			if (entity.getStatus() == 200) {
				holder.checkbox_download.setChecked(true);
			} else {
				holder.checkbox_download.setChecked(false);
			}

		} else if (LIST_MODEL == list_delete) {
			// The same INVISIBLE swap applies in the other direction, so both modes keep the same
			// row layout.
			holder.checkbox_download.setVisibility(View.INVISIBLE);
			holder.checkbox_delete.setVisibility(View.VISIBLE);
			// The box mirrors the entity's selection flag on every bind.
			holder.checkbox_delete.setChecked(entity.isSelection());
		}

		return convertView;
	}

	public static class ViewHolder {
		ImageView image;
		TextView txt_title;
		/**
		 * These public fields let code holding a row's tag update its size text, status, progress
		 * and checkboxes directly.
		 */
		public TextView txt_video_size;
		public TextView txt_status;
		public ProgressBar progress;
		public CheckBox checkbox_download;
		public CheckBox checkbox_delete;
	}
}
