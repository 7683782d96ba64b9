/*
 * Lists the courses saved for offline study and lets the user check and delete them.
 * getCacheDataTask reads them from DownloadDao off the UI thread and stores them in mData, which
 * the adapter, the click handlers and the delete path all share. showLayoutBottom switches rows
 * into a checkbox edit mode. The delete button opens deleteDialog, whose confirm message reaches
 * myHandler and starts deleteDataTask. Its background delete() removes files and database rows,
 * then its onPostExecute drops the same entries from mData, and loadTaskData does nothing until
 * onCreateView has bound the views.
 */
package com.talraro.huixue.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.activity.LiXianPeriodListActivity;
import com.talraro.huixue.adapter.DownloadAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.dialog.PromptDialog;
import com.talraro.huixue.model.DownloadedEntity;
import com.talraro.huixue.play.MediaUtil;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadedFragment extends FragmentSupport implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity mActivity = null;
	private LinearLayout linlayout_nodownload = null;
	private TextView txt_lixianxue_prompt = null;
	private ListView listview_downloaded = null;
	private RelativeLayout layout_bottom = null;
	private Button btn_selectall = null;
	private Button btn_delete = null;

	/**
	 * Shared by every method here: replaced wholesale by each load, flagged by edit mode and
	 * selection, and shrunk by deletion. It is null before the first load finishes and after a
	 * load that returns null.
	 */
	private List<DownloadedEntity> mData = null;
	private DownloadAdapter adapter = null;

	// 删除标志
	private boolean showAllFlag = false;
	// 全选标志
	private boolean selectAllFlag = false;
	// 删除对话框
	private PromptDialog deleteDialog = null;
	// 删除等待框
	private LoadDialog loadDialog = null;
	// 初始化view的标识
	private boolean initViewFlag = false;
	// 删除监听
	private OnDeleteListener deleteListener = null;

	/**
	 * Only message Dialog_Sure is acted on; deleteDialog is built with this handler, so a
	 * Dialog_Sure it sends starts the background delete.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.Dialog_Sure:
				// 删除文件
				new deleteDataTask().execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is given, so the inflated layout root is returned unattached and the fragment
		// framework adds it to its container.
		View view = inflater.inflate(R.layout.fragment_downloaded, null);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		linlayout_nodownload = (LinearLayout) view
				.findViewById(R.id.linlayout_nodownload);
		txt_lixianxue_prompt = (TextView) view
				.findViewById(R.id.txt_lixianxue_prompt);
		listview_downloaded = (ListView) view
				.findViewById(R.id.listview_downloaded);
		layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
		btn_selectall = (Button) view.findViewById(R.id.btn_selectall);
		btn_delete = (Button) view.findViewById(R.id.btn_delete);

		btn_selectall.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		listview_downloaded.setOnItemClickListener(this);

		initViewFlag = true;
	}

	private void initData() {
		deleteDialog = new PromptDialog(mActivity, myHandler,
				getString(R.string.prompt_title),
				getString(R.string.prompt_msg),
				getString(R.string.prompt_sure));
		loadTaskData();
	}

	@Override
	public void loadTaskData() {
		// initViewFlag is set only after every view is found and given its listener, so a
		// loadTaskData call made before onCreateView is ignored instead of touching null views.
		if (initViewFlag) {
			new getCacheDataTask().execute();
		}
	}

	private class getCacheDataTask extends AsyncTask<Void, Integer, Integer> {

		private List<DownloadedEntity> data;

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Reads the courses off the UI thread; onPostExecute puts them in mData. The codes only link
		 * this method to onPostExecute: Data_load_error means null, Data_empty empty, Data_load_ok
		 * has data.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// 获取离线的课程
			data = DownloadDao.getDownloadedCourseData();
			if (data == null) {
				return HandlerMessage.Data_load_error;
			} else if (data.size() == 0) {
				return HandlerMessage.Data_empty;
			}
			return HandlerMessage.Data_load_ok;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// mData takes the result in every case, so after a failed load it is null and the null
			// check in showLayoutBottom keeps edit mode off.
			mData = data;
			switch (result) {
			case HandlerMessage.Data_load_error:
				ToastUtil.showToast(mActivity, "加载错误");
				break;
			case HandlerMessage.Data_empty:
				listview_downloaded.setVisibility(View.GONE);
				linlayout_nodownload.setVisibility(View.VISIBLE);
				txt_lixianxue_prompt.setText(R.string.downloaded_empty);
				break;
			case HandlerMessage.Data_load_ok:
				linlayout_nodownload.setVisibility(View.GONE);
				// The adapter is made once and later lists are handed to it through setList, so a
				// reload keeps the same ListView binding.
				if (adapter == null) {
					adapter = new DownloadAdapter(mActivity, mData, listview_downloaded);
					listview_downloaded.setAdapter(adapter);
				} else {
					adapter.setList(mData);
				}

				linlayout_nodownload.setVisibility(View.GONE);
				listview_downloaded.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("DownloadedFragment");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("DownloadedFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_selectall) {
			// 全选
			selectAll();
		} else if (v == btn_delete) {
			// 删除
			boolean isCheck = false;
			// The dialog opens only when at least one course is checked; with nothing checked the
			// click does nothing.
			for (DownloadedEntity one : mData) {
				if (one.isCheckedflag()) {
					isCheck = true;
					break;
				}
			}
			if (isCheck) {
				deleteDialog.show();
			}
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap flips the row's checkbox and copies its state into the entity at the
		// same position, because delete() and the removal in onPostExecute read only the entity
		// flag, not the view.
		if (showAllFlag) {
			DownloadAdapter.ViewHolder holder = (DownloadAdapter.ViewHolder) view
					.getTag();
			holder.checkbox_delete.toggle();
			if (holder.checkbox_delete.isChecked()) {
				mData.get(position).setCheckedflag(true);
			} else {
				mData.get(position).setCheckedflag(false);
			}
		} else {
			// 跳转到离线期列表
			DownloadedEntity de = mData.get(position);
			// Outside edit mode the tap opens the course's offline period list, passing its title
			// and course id.
			LiXianPeriodListActivity.startAction(mActivity, de.getTitle(),
					de.getCourseId());
		}
	}

	/**
	 * Toggles edit mode. Leaving it clears every check, so no hidden selection survives. A
	 * non-empty mData means the Data_load_ok path ran, so adapter already exists.
	 */
	public void showLayoutBottom() {
		if (mData != null && mData.size() != 0) {
			btn_selectall.setText(R.string.all_selection);
			selectAllFlag = false;
			if (!showAllFlag) {
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).setShowflag(true);
				}
				showAllFlag = true;
				layout_bottom.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).setShowflag(false);
					mData.get(i).setCheckedflag(false);
				}
				showAllFlag = false;
				layout_bottom.setVisibility(View.GONE);
			}
			adapter.setList(mData);
		}
	}

	/**
	 * Flips between checking and unchecking every course, and the button label follows: the first
	 * tap checks all and shows the cancel text, the second clears all and restores the select-all
	 * text. With an empty mData the loop body never runs, so neither the flag nor the label
	 * changes.
	 */
	private void selectAll() {
		if (!selectAllFlag) {
			for (int i = 0; i < mData.size(); i++) {
				mData.get(i).setCheckedflag(true);
				selectAllFlag = true;
				btn_selectall.setText(R.string.cancel_selection);
			}
		} else {
			for (int i = 0; i < mData.size(); i++) {
				mData.get(i).setCheckedflag(false);
				selectAllFlag = false;
				btn_selectall.setText(R.string.all_selection);
			}
		}
		adapter.setList(mData);
	}

	private class deleteDataTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The wait dialog is created here on the UI thread and dismissed in onPostExecute once
			// delete() has returned.
			loadDialog = new LoadDialog(mActivity,
					getString(R.string.prompt_delete), R.id.main);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			delete();
			// delete() returns nothing, so the result is always true and onPostExecute ignores it.
			return true;
		}

		/**
		 * Runs on the UI thread after delete(): the deleted courses, still checked, leave mData, the
		 * list is redrawn, and if every course was removed the empty prompt replaces it.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			loadDialog.dismiss();
			layout_bottom.setVisibility(View.GONE);
			// 从list集合删除
			Iterator<DownloadedEntity> iterator = mData.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().isCheckedflag()) {
					iterator.remove();
				}
			}
			adapter.setList(mData);
			if (mData.size() == 0) {
				listview_downloaded.setVisibility(View.GONE);
				linlayout_nodownload.setVisibility(View.VISIBLE);
				txt_lixianxue_prompt.setText(R.string.downloaded_empty);
			}
		}
	}

	/**
	 * Runs on the background thread. Checked courses lose their .pcm video files, then their
	 * database rows; onPostExecute takes them out of mData on the UI thread. Unchecked ones leave
	 * edit mode. deleteListener must be set first; it is called once per removed course.
	 */
	private void delete() {
		// delete() only reads mData here; no entry is removed from the list on this thread.
		Iterator<DownloadedEntity> iterator = mData.iterator();
		while (iterator.hasNext()) {
			DownloadedEntity one = iterator.next();
			if (one.isCheckedflag()) {
				// 删除文件
				List<Map<String, String>> list = DownloadDao
						.getDownloadedVideoId(one.getCourseId(), 400);
				for (Map<String, String> map : list) {
					MediaUtil.deleteVideoFile(map.get("videoId"), ".pcm");
				}
				// 删除数据库
				DownloadDao.deletePeriodByCourseId(one.getCourseId());
				// 通知删除监听
				deleteListener.OnDelete();
			} else {
				one.setShowflag(false);
				one.setCheckedflag(false);
			}
		}
		// Edit mode ends here, so the next showLayoutBottom call enters it again rather than
		// leaving it.
		showAllFlag = false;
	}

	/**
	 * Stores the single listener that delete() calls once per removed course; a later call
	 * replaces it.
	 */
	public void setOnDeleteListener(OnDeleteListener listener) {
		this.deleteListener = listener;
	}
	public interface OnDeleteListener {
		public void OnDelete();
	}
}
