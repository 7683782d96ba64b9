/*
 * Lists reward tasks from a map keyed by task number, first adjusting that map to the signed-in
 * user. Tasks 0 and 1 are dropped once someone is signed in, and task 2 once their phone is bound.
 * Tasks 5, 6 and 7 get today's completion counts from the user's own preferences. loadData does
 * all of this and then snapshots the map's values into the list that rows read, so refreshData
 * must run after the stored counts change.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.model.TaskEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 悬赏任务适配器
 * 
 *
 */
public class TaskAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The map is held by reference and edited in place, so removals and completion counts also
	 * show up in the caller's map.
	 */
	private Map<Integer, TaskEntity> mDataMap = null;
	private List<TaskEntity> mDataList = null;

	private SharedPreferences sp = null;
	private SharedPreferences sp_user = null;
	private UserInfoEntity userInfo = null;

	public TaskAdapter(Context context, Map<Integer, TaskEntity> data) {
		this.mContext = context;
		this.mDataMap = data;
		loadData();
	}

	public int getTaskId(int position) {
		return mDataList.get(position).getTaskId();
	}

	public boolean isCompleteTask(int taskId) {
		// Returns true when the completed count equals the target. The id must still be in the map
		// after loadData's removals.
		if (mDataMap.get(taskId).getTaskNum() == mDataMap.get(taskId).getCompleteNum()) {
			return true;
		} else {
			return false;
		}
	}

	public void refreshData() {
		mDataList.clear();
		loadData();
		notifyDataSetChanged();
	}

	private void loadData() {// 加载数据
		userInfo = SharedPreferencesUtils.getUserInfo(mContext);
		sp = SharedPreferencesUtils.getIntance().getSharedPreferences(mContext);
		if (userInfo != null) {
			sp_user = SharedPreferencesUtils.getSPUSER(mContext, userInfo.getUid());
		}
		/** 存储永久性任务完成情况 */
		if (userInfo != null) {
			mDataMap.remove(0);
			mDataMap.remove(1);
		}
		if (userInfo != null && userInfo.isMobileBinding()) {
			mDataMap.remove(2);
		}
		/** 存储非永久性任务完成情况 */
		if (sp_user != null) {
			/** 刷新每日签到任务完成状况 */
			if (StringUtil.isSameDay(sp_user.getString("sign_time", null))) {
				// When StringUtil.isSameDay accepts the stored sign time, the daily sign-in task
				// counts as done once.
				mDataMap.get(5).setCompleteNum(1);
			}

			/** 刷新每日点评任务完成状况 */
			if (StringUtil.isSameDay(sp_user.getString("comment_time", null))) {
				int completeNum = sp_user.getInt("comment_count", 0);
				// Caps today's count at the task's target, so progress never reads past full.
				// Example: a stored count of 5 against a target of 3 becomes 3.
				if (completeNum > mDataMap.get(6).getTaskNum()) {
					completeNum = mDataMap.get(6).getTaskNum();
				}
				mDataMap.get(6).setCompleteNum(completeNum);
			}

			/** 刷新每日分享任务完成状况 */
			if (StringUtil.isSameDay(sp_user.getString("share_time", null))) {
				int completeNum = sp_user.getInt("share_count", 0);
				// Applies the same cap as task 6, using the share counter.
				if (completeNum > mDataMap.get(7).getTaskNum()) {
					completeNum = mDataMap.get(7).getTaskNum();
				}
				mDataMap.get(7).setCompleteNum(completeNum);
			}
		}
		// The row order follows the map's own value ordering.
		mDataList = new ArrayList<TaskEntity>(mDataMap.values());
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_task, null);

		TextView textLeft = (TextView) view.findViewById(R.id.text_left);
		TextView textCenter = (TextView) view.findViewById(R.id.text_center);
		TextView textRight = (TextView) view.findViewById(R.id.text_right);

		TaskEntity te = mDataList.get(position);

		textLeft.setCompoundDrawablesWithIntrinsicBounds(te.getImgLeft(), 0, 0, 0);
		textLeft.setText(te.getTaskContent());

		textCenter.setText(te.getTaskAwardShow());

		// A target of -1 hides the progress text. Otherwise, for example, 1 done out of 3 reads
		// 1/3.
		if (te.getTaskNum() == -1) {
			textRight.setText("");
		} else {
			textRight.setText(te.getCompleteNum() + "/" + te.getTaskNum());
		}

		return view;
	}
}
