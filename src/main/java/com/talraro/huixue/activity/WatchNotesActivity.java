/*
 * Shows the watch records stored in WatchDao for the current uid and lets the user open or delete
 * them. The right-hand title button toggles editMode, which changes what a tap does. Outside edit
 * mode a tap opens the video's detail screen; inside it, a tap toggles that record's check flag.
 * Delete removes every checked record, reloads the list and leaves edit mode. The show and check
 * flags live on the entities themselves, and the adapter reads them on each redraw.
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
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.WatchnotesAdapter;
import com.talraro.huixue.db.WatchDao;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.model.WatchNoteEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;

import java.util.List;

/**
 * 观看记录: the videos the user played (WatchDao), newest first; a tap opens the video; in edit mode the
 * checked records are deleted.
 */
public class WatchNotesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView text_menu_right;
	private View layout_bottom;
	private WatchnotesAdapter adapter;
	private List<WatchNoteEntity> list;
	private String uid;
	private boolean editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchnotes);
		RelicApplication.getInstance().addActivity(this);
		UserInfoEntity userInfo = SharedPreferencesUtils.getUserInfo(this);
		// uid is null when no user info is stored, and it is passed to WatchDao unchanged.
		uid = userInfo == null ? null : userInfo.getUid();
		((TextView) findViewById(R.id.text_menu_title)).setText("观看记录");
		text_menu_right = (TextView) findViewById(R.id.text_menu_right);
		layout_bottom = findViewById(R.id.layout_bottom);
		findViewById(R.id.image_menu_back).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		text_menu_right.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview_watchnotes);
		list = WatchDao.getWatchInfo(uid);
		adapter = new WatchnotesAdapter(this, list, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * The check flags are cleared both when entering and when leaving edit mode, so each edit
	 * session starts with nothing checked.
	 */
	private void setEditMode(boolean edit) {
		editMode = edit;
		text_menu_right.setText(edit ? getString(R.string.cancel) : "编辑");
		layout_bottom.setVisibility(edit ? View.VISIBLE : View.GONE);
		for (WatchNoteEntity we : list) {
			we.setShowflag(edit);
			we.setCheckedflag(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_menu_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.text_menu_right) {
			setEditMode(!editMode);
		} else if (v.getId() == R.id.btn_delete) {
			// Deletion is keyed by uid and video id, one WatchDao call per checked record.
			for (WatchNoteEntity we : list) {
				if (we.getCheckedflag()) {
					WatchDao.deleteWatch(uid, we.getVideoid());
				}
			}
			// The list field is replaced, so the adapter must get the same new object; otherwise
			// onItemClick positions would index a different list from the one drawn.
			list = WatchDao.getWatchInfo(uid);
			adapter.setList(list);
			// Called after setList so the flags are reset on the freshly loaded entities, not the
			// old ones.
			setEditMode(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WatchNoteEntity we = list.get(position);
		if (editMode) {
			we.setCheckedflag(!we.getCheckedflag());
			adapter.notifyDataSetChanged();
		} else {
			// Only the id and title are filled in; the detail screen receives this partial
			// VideoEntity.
			VideoEntity video = new VideoEntity();
			video.setId(we.getVideoid());
			video.setTitle(we.getVideoname());
			Intent intent = new Intent();
			intent.putExtra("video", video);
			IntentUtil.start_activity_Left(this, VideoDetailActivity.class, intent);
		}
	}
}
