/*
 * Lists a school's courses in a ListView and opens the course detail screen when one is tapped. In
 * onCreateView the adapter is bound to the names list itself. showData then fills names and ids
 * together once both the view and a SchoolEntity exist, whether onCreateView or setData runs
 * second.
 */
package com.talraro.huixue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talraro.huixue.R;
import com.talraro.huixue.activity.CourseDetailActivity;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 开设课程 tab: the school's courses (coursesid/coursesname, paired by position); a tap opens the
 * course.
 */
public class SchCourListFragment extends FragmentSupport implements AdapterView.OnItemClickListener {
	private ListView listview_schcourse;
	private SchoolEntity schoolEntity;
	/**
	 * Runs parallel to names: index i in both lists is the same course, which onItemClick depends
	 * on.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schcourlist, null);
		listview_schcourse = (ListView) view.findViewById(R.id.listview_schcourse);
		listview_schcourse.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.listitem_schcourse, R.id.text_coursename, names));
		listview_schcourse.setOnItemClickListener(this);
		showData();
		return view;
	}

	/**
	 * Only the first non-null entity is kept; later calls are ignored, so the list is never
	 * rebuilt.
	 */
	public void setData(SchoolEntity schoolEntity) {
		if (this.schoolEntity == null && schoolEntity != null) {
			this.schoolEntity = schoolEntity;
			showData();
		}
	}

	private void showData() {
		// The non-empty check makes the fill happen only once, even though both onCreateView and
		// setData call this method.
		if (schoolEntity == null || listview_schcourse == null || !names.isEmpty()) {
			return;
		}
		// The two comma-separated lists pair up by position, and only as many pairs as the shorter
		// list holds are read. Pairs with an empty id are dropped. Example: ids "5,,7" with names
		// "A,B" gives min(3, 2) = 2 pairs; index 1 has no id, so only 5/A is added.
		String[] id = schoolEntity.getCoursesid().split(",");
		String[] name = schoolEntity.getCoursesname().split(",");
		for (int i = 0; i < Math.min(id.length, name.length); i++) {
			if (id[i].length() > 0) {
				ids.add(id[i]);
				names.add(name[i]);
			}
		}
		((ArrayAdapter<?>) listview_schcourse.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes ids and names directly, since both lists were filled in the same loop.
		intent.putExtra("courseid", ids.get(position));
		intent.putExtra("coursename", names.get(position));
		IntentUtil.start_activity_Left(getActivity(), CourseDetailActivity.class, intent);
	}
}
