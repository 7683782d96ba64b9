/*
 * Lets the user pick one entry from a list and hands it back to the activity that opened it.
 * startAction launches it with startActivityForResult under REQUEST_CODE. onCreate fills the
 * shared list from the database's course classes or from two parallel string arrays. A tap packs
 * that row's name and id into the result and finishes. The same list object backs the adapter and
 * onItemClick, so a tapped position always maps to the row that was drawn.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.adapter.ClassifyListAdapter;
import com.talraro.huixue.db.MyDatabaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks one area (type 11, from R.array.area_ids/area_names) or one course class (type 12, from
 * v_type) and returns it to the caller: result 12315 with "type", "text" and "id".
 */
public class SimpleListActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Callers should match this request code in onActivityResult to know the result came from this
	 * picker.
	 */
	public static final int REQUEST_CODE = 12306;
	public static final int RESULT_CODE = 12315;
	public static final int TYPE_AREA = 11;
	public static final int TYPE_CLASS = 12;

	private int type;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	public static void startAction(Activity activity, int type) {
		Intent intent = new Intent(activity, SimpleListActivity.class);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, REQUEST_CODE);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplelist);
		// A missing extra falls back to the area list, and so does any value other than exactly
		// TYPE_CLASS.
		type = getIntent().getIntExtra("type", TYPE_AREA);
		TextView title = (TextView) findViewById(R.id.text_menu_title);
		if (type == TYPE_CLASS) {
			title.setText(R.string.course_type);
			list.addAll(new MyDatabaseAdapter(this).getType());
		} else {
			title.setText(R.string.region);
			String[] ids = getResources().getStringArray(R.array.area_ids);
			String[] names = getResources().getStringArray(R.array.area_names);
			// The loop is bounded by names, so area_ids needs at least as many entries, or ids[i]
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < names.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", ids[i]);
				map.put("name", names[i]);
				list.add(map);
			}
		}
		ListView listView = (ListView) findViewById(R.id.simple_list);
		listView.setAdapter(new ClassifyListAdapter(this, list));
		listView.setOnItemClickListener(this);
		findViewById(R.id.image_menu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("type", type);
		// String.valueOf turns a missing key into the text "null" instead of throwing.
		data.putExtra("text", String.valueOf(list.get(position).get("name")));
		data.putExtra("id", String.valueOf(list.get(position).get("id")));
		// RESULT_CODE is a custom code, not RESULT_OK, so callers must compare against it.
		setResult(RESULT_CODE, data);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		// No result is set on this path, so the caller receives RESULT_CANCELED with no data.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
