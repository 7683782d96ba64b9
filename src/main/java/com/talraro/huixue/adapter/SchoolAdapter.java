/*
 * Shows each school as a row with its name, its formatted distance and an embedded list of its
 * courses. When a school has more than two courses, the row collapses to the first two and offers
 * an expand row. Taps go through two listener classes, each built per bind with the row position:
 * one opens the school or expands its courses, the other opens a course. Expanding records the
 * position in mapOpen, which getView checks before it collapses a row. The expand row carries the
 * position and its course list as keyed tags for the click handler to read.
 */
package com.talraro.huixue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.activity.CourseDetailActivity;
import com.talraro.huixue.activity.SchoolDetailActivity;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开课学校适配器
 *
 *
 */
public class SchoolAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<SchoolEntity> list;// 数据
	private Activity activity;

	/**
	 * Keys are the row positions whose full course list the user opened. refreshData with an
	 * emptied list (the callers' start of new data) forgets them.
	 */
	private Map<Integer, Boolean> mapOpen = new HashMap<Integer, Boolean>();// 判断其他课程是否打开展开

	/**
	 * This is optional; when it is set, it is passed on to every CourseAdapter built here.
	 */
	private ListView listView;

	public SchoolAdapter(Activity activity, List<SchoolEntity> list) {
		this.activity = activity;
		this.mContext = activity.getApplicationContext();
		this.list = list;
	}

	public SchoolAdapter(Activity activity, List<SchoolEntity> list, ListView listView) {
		this.activity = activity;
		this.mContext = activity.getApplicationContext();
		this.list = list;
		this.listView = listView;
	}

	/**
	 * 刷新
	 *
	 * @param list
	 */
	public void refreshData(List<SchoolEntity> list) {
		this.list = list;
		if (list.isEmpty()) {
			mapOpen.clear();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_tuanke_multi, null);

			holder.rlOrganization = (RelativeLayout) convertView.findViewById(R.id.rl_organization);
			holder.textOrganizationName = (TextView) convertView.findViewById(R.id.text_organization_name);
			holder.textDistance = (TextView) convertView.findViewById(R.id.text_distance);
			holder.listCourse = (MyListView) convertView.findViewById(R.id.item_list);

			holder.textOther = (TextView) convertView.findViewById(R.id.text_other_courses);
			holder.rlOther = (RelativeLayout) convertView.findViewById(R.id.rl_other);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both listeners are rebuilt on every bind, so a recycled row always reports the position
		// it now shows.
		holder.rlOrganization.setOnClickListener(new RLOrganizationOnClick(position));
		holder.rlOther.setOnClickListener(new RLOrganizationOnClick(position));

		SchoolEntity school = list.get(position);
		holder.textOrganizationName.setText(school.getSchoolname());
		holder.textDistance.setText(HttpCommon.distanceFormat(school.getDistance()));

		CourseAdapter ca = null;
		// Compares the adapter stored in the course list's tag with the one remembered on the
		// school. A fresh row, or a row recycled from another school, gets a new CourseAdapter.
		// Rebinding the same school keeps the current one.
		if (holder.listCourse.getTag() == null || !holder.listCourse.getTag().equals(school.getAdapter())) {
			List<CourseEntity> courseList = school.getCourselist();
			// The row collapses only when the school reports more than two courses and the row has
			// not been expanded; the course list must then hold at least two entries. Example: a
			// coursecount of 5 shows two rows, and the expand text is built from 5 - 2 = 3.
			if (school.getCoursecount() > 2 && !mapOpen.containsKey(position))/** 大于两个 */
			{
				List<CourseEntity> firstTwo = new ArrayList<CourseEntity>();
				firstTwo.add(courseList.get(0));
				firstTwo.add(courseList.get(1));
				if (listView != null) {
					ca = new CourseAdapter(mContext, firstTwo, listView);
				} else {
					ca = new CourseAdapter(mContext, firstTwo);
				}

				holder.textOther.setText(String.format(mContext.getString(R.string.other_course_count), school.getCoursecount() - 2));
				holder.rlOther.setVisibility(View.VISIBLE);
				holder.rlOther.setTag(R.id.key_position, position);
				holder.rlOther.setTag(R.id.key_list, holder.listCourse);

			} else/** 全部显示 */
			{
				// This branch is also reached for an expanded position, so a rebuilt row keeps the
				// full list and the expand row stays hidden.
				if (listView != null) {
					ca = new CourseAdapter(mContext, courseList, listView);
				} else {
					ca = new CourseAdapter(mContext, courseList);
				}

				holder.rlOther.setVisibility(View.GONE);
			}
			// Storing the adapter on both the school and the list tag is what lets the check above
			// recognise an unchanged row.
			school.setAdapter(ca);
			holder.listCourse.setAdapter(ca);
			holder.listCourse.setTag(ca);
		}
		holder.listCourse.setOnItemClickListener(new ListCourseOnItemClickListener(position));
		return convertView;
	}

	static class ViewHolder {

		RelativeLayout rlOrganization;
		TextView textOrganizationName;
		TextView textDistance;
		MyListView listCourse;

		TextView textOther;
		RelativeLayout rlOther;
	}

	class ListCourseOnItemClickListener implements AdapterView.OnItemClickListener {

		private int schposition;

		ListCourseOnItemClickListener(int position) {
			this.schposition = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Indexes the school's full course list with the tapped row. In collapsed mode the two
			// shown rows are indices 0 and 1 of that same list, so the mapping still holds.
			List<CourseEntity> courses = list.get(schposition).getCourselist();
			CourseEntity courseEntity = courses.get(position);

			Intent intent = new Intent();

			// 传递课程id
			intent.putExtra("courseid", courseEntity.getId() + "");
			intent.putExtra("coursename", courseEntity.getCoursename());

			IntentUtil.start_activity_Left(activity, CourseDetailActivity.class, intent);
		}

	}

	class RLOrganizationOnClick implements View.OnClickListener {

		private int position;

		RLOrganizationOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Climbs from the clicked view to the row's holder, then picks the action by identity
			// against the holder's two clickable layouts.
			ViewHolder h = getViewHolder(v);
			if (v == h.rlOrganization) {/** 跳转学校详情 */
				SchoolEntity entity = list.get(position);

				Intent intent = new Intent();

				// 传递开课学校id
				intent.putExtra("schoolid", entity.getId() + "");
				intent.putExtra("schoolname", entity.getSchoolname());

				IntentUtil.start_activity_Left(activity, SchoolDetailActivity.class, intent);
			}
			if (v == h.rlOther) {/** 展开 */
				SchoolEntity entity = list.get(position);
				List<CourseEntity> courses = entity.getCourselist();
				// The expand row's keyed tags, set in getView, supply the embedded list. The full
				// course list then replaces the two-item adapter directly, and the adapter
				// remembered on the school is left as it was.
				MyListView lv = (MyListView) v.getTag(R.id.key_list);

				CourseAdapter courseAdapter = new CourseAdapter(mContext, courses, lv);
				lv.setAdapter(courseAdapter);

				v.setVisibility(View.GONE);

				// Recording the position means any later rebuild of this row shows all courses
				// instead of collapsing again.
				mapOpen.put(Integer.parseInt(v.getTag(R.id.key_position).toString()), true);
			}
		}

	}

	/**
	 * 获取ViewHolder
	 *
	 * @param v
	 * @return
	 */
	public ViewHolder getViewHolder(View v) {
		// Keyed tags set with setTag(key, value) do not count here. Only the plain tag on the row
		// root holds the ViewHolder, so the climb stops there.
		if (v.getTag() == null) {
			return getViewHolder((View) v.getParent());
		}
		return (ViewHolder) v.getTag();
	}
}
