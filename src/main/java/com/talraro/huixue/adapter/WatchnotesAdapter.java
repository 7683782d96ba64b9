/*
 * Binds watch-history records to rows with a video thumbnail, the video and period names, a
 * formatted watch time and a delete checkbox. Each record carries its own flags for whether the
 * checkbox shows and whether it is ticked. Changing those flags and then calling setList or
 * notifyDataSetChanged updates the boxes.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.talraro.huixue.R;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.model.WatchNoteEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;

/**
 * 观看记录适配器
 * 
 *
 */
public class WatchnotesAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;

	private List<WatchNoteEntity> list;
	private DisplayImageOptions options;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 *            观看记录列表
	 * @param listView
	 */
	public WatchnotesAdapter(Context context, List<WatchNoteEntity> list, ListView listView) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.options = DisplayImageOptionsUtil.getListCourseOptions();
		// Installs a Universal Image Loader pause-on-scroll listener, replacing any listener the
		// ListView had. Thumbnails use the course-list image options set just above.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	/**
	 * Takes the new list by reference and redraws, so later edits to that list appear on the next
	 * redraw.
	 */
	public void setList(List<WatchNoteEntity> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_watchnotes, null);

			holder.img_videopic = (ImageView) convertView.findViewById(R.id.img_videopic);
			holder.text_videoname = (TextView) convertView.findViewById(R.id.text_videoname);
			holder.text_periodname = (TextView) convertView.findViewById(R.id.text_periodname);
			holder.text_watchtime = (TextView) convertView.findViewById(R.id.text_watchtime);
			holder.checkbox_delete = (CheckBox) convertView.findViewById(R.id.checkbox_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility and checked state are both set on every bind, either way, so a recycled row
		// never keeps the previous record's checkbox.
		if (list.get(position).getShowflag()) {
			holder.checkbox_delete.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox_delete.setVisibility(View.GONE);
		}

		if (list.get(position).getCheckedflag()) {
			holder.checkbox_delete.setChecked(true);
		} else {
			holder.checkbox_delete.setChecked(false);
		}

		WatchNoteEntity we = list.get(position);

		// The thumbnail's tag holds the URL last requested for it. Only a different URL, or an
		// untagged fresh view, starts a new load; a row that rebinds to the same video does not
		// restart its load.
		if (holder.img_videopic.getTag() == null || !holder.img_videopic.getTag().equals(we.getVideopic())) {
			imageLoader.displayImage(we.getVideopic(), holder.img_videopic, options);
			holder.img_videopic.setTag(we.getVideopic());
		}

		holder.text_videoname.setText(we.getVideoname());
		holder.text_periodname.setText(we.getPeriodname());
		holder.text_watchtime.setText(HttpCommon.dateTimeFormat(we.getWatchtime()));

		return convertView;
	}

	public final class ViewHolder {
		ImageView img_videopic;
		TextView text_videoname;
		TextView text_periodname;
		TextView text_watchtime;
		public CheckBox checkbox_delete;
	}

}
