/*
 * Binds course entities to list rows. Each picture loads through Universal Image Loader, and the
 * rating is drawn as five stars. A ViewHolder cached in the row's tag lets recycled rows skip view
 * lookups. refreshData swaps in a new list and redraws. The three-argument constructor also pauses
 * image loading while the list is dragged or flung.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.talraro.huixue.R;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;

/**
 * 课程列表适配器: picture, name, score stars, comment and like counts, and the distance when it
 * is known (course list rows; the courses nested in a school row have none).
 */
public class CourseAdapter extends BaseAdapter {
	private List<CourseEntity> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CourseAdapter(Context context, List<CourseEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public CourseAdapter(Context context, List<CourseEntity> list, ListView listView) {
		this(context, list);
		// Installing this listener replaces any scroll listener already set on listView.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));// 拖动不加载图片
	}

	/**
	 * The list is replaced by reference; the caller's later changes to it show on the next redraw.
	 */
	public void refreshData(List<CourseEntity> list) {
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
			convertView = mInflater.inflate(R.layout.listitem_tuanke_single, null);
			holder = new ViewHolder();
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.text_coursename = (TextView) convertView.findViewById(R.id.text_coursename);
			holder.stars = new ImageView[] { (ImageView) convertView.findViewById(R.id.list_course_star1),
					(ImageView) convertView.findViewById(R.id.list_course_star2),
					(ImageView) convertView.findViewById(R.id.list_course_star3),
					(ImageView) convertView.findViewById(R.id.list_course_star4),
					(ImageView) convertView.findViewById(R.id.list_course_star5) };
			holder.text_comment = (TextView) convertView.findViewById(R.id.text_comment_count_1);
			holder.text_like = (TextView) convertView.findViewById(R.id.text_like_count_1);
			holder.text_distance = (TextView) convertView.findViewById(R.id.text_distance);
			// The holder rides on the row's tag, so the else branch can fetch it when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseEntity course = list.get(position);
		imageLoader.displayImage(course.getListpic(), holder.img_pic, DisplayImageOptionsUtil.getCommonOptions());
		holder.text_coursename.setText(course.getCoursename());
		// Rounded to the nearest whole star, e.g. 3.5 gives 4 full stars and 3.4 gives 3. Scores
		// of 5 or more fill all five.
		int full = Math.round(course.getComprehensivescore());
		// Every star is set on each bind, because a recycled row still shows the stars of its
		// previous position.
		for (int i = 0; i < holder.stars.length; i++) {
			holder.stars[i].setImageResource(i < full ? R.drawable.star_full : R.drawable.star);
		}
		holder.text_comment.setText(course.getCommentid());
		holder.text_like.setText(course.getLikecount());
		// A distance of exactly 0 hides the field. Both branches set the visibility, because a
		// recycled row may have been hidden or shown before.
		if (course.getDistance() != 0) {
			holder.text_distance.setText(HttpCommon.distanceFormat(course.getDistance()));
			holder.text_distance.setVisibility(View.VISIBLE);
		} else {
			holder.text_distance.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds one row's views so getView does the findViewById lookups only when inflating.
	 */
	static class ViewHolder {
		ImageView img_pic;
		TextView text_coursename;
		ImageView[] stars;
		TextView text_comment, text_like, text_distance;
	}
}
