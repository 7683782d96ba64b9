/*
 * Lists unfinished downloads read from DownloadDao and lets the user either change a row's
 * download state or select rows and delete them. A DownloadService binder, bound in onCreate, does
 * the downloading. A Timer polls it and posts to handler, which copies the running row's progress
 * into mData and redraws only that row's view. Broadcasts from the service reload the list through
 * getDownloadingDataTask and pass finished downloads to the OnDownloadListener. Deletion runs
 * deleteDialog, then myHandler, then deleteDataTask: the files and DB rows go in the background,
 * and the selected rows leave mData afterwards on the UI thread.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.talraro.huixue.R;
import com.talraro.huixue.adapter.DownloadingAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.dialog.PromptDialog;
import com.talraro.huixue.model.DownloadInfo;
import com.talraro.huixue.play.MediaUtil;
import com.talraro.huixue.service.DownloadService;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadingFragment extends FragmentSupport implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "离线中";

    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so service
     * broadcasts reach this fragment only while it is resumed.
     */
    private DownloadedReceiver receiver;
    private DownloadingAdapter adapter = null;

    private LinearLayout linlayout_nodownload;// 无下载内容时的提示
    private TextView txt_lixianxue_prompt;// 无下载内容时的提示文字
    private ListView listview_downloading;
    /**
     * Replaced as a whole by each getDownloadingDataTask, and the adapter is handed the same list
     * object. It is null before the first load finishes and after a load that returns null, which
     * is why the timer task and showLayoutBottom test it for null.
     */
    private List<DownloadInfo> mData;
    /**
     * 当前正在下载的item索引
     */
    private int curDownloadIndex = -1;

    // 删除

    private RelativeLayout layout_bottom;
    private Button btn_selectall;
    private Button btn_delete;

    private Activity mActivity;

    private boolean initViewFlag;// 确保initView方法执行完后,才能执行loadTaskData方法

    /**
     * 列表模式：list_download 点击下载，list_delete 点击选择删除
     */
    private int LIST_MODEL = DownloadingAdapter.list_download;
    private boolean isAllSelection = false;// 是否全部选中

    // 对话框

    private PromptDialog deleteDialog = null;
    private LoadDialog loadDialog = null;

    /**
     * Null until onServiceConnected runs; the timer task and the post in getDownloadingDataTask
     * check it, but the click and delete paths use it directly.
     */
    private DownloadService.DownloadBinder binder;
    private boolean isBind;
    private Intent service;
    private ServiceConnection serviceConnection;
    /**
     * One Timer thread belongs to the fragment; it is started in onCreate and cancelled in
     * onDestroy.
     */
    private Timer timter = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Polls progress every 2200 ms, starting at once. The task runs on the Timer thread and
        // only posts to handler, so rows are redrawn on the thread that created handler. The timer
        // and the service binding last as long as the fragment, not its view: onDestroy ends both.
        timter.schedule(timerTask, 0, 2200);// 定时获取下载的进度
        // mActivity is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        bindServer();
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept because bindServer, the receiver registration, the dialogs and the adapter all need
        // the activity as their Context.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloading, null);
        initView(view);
        initData();
        // Only created here; it starts receiving in onResume, which runs after the view exists.
        receiver = new DownloadedReceiver();
        return view;
    }

    private void initView(View view) {
        linlayout_nodownload = (LinearLayout) view.findViewById(R.id.linlayout_nodownload);
        txt_lixianxue_prompt = (TextView) view.findViewById(R.id.txt_lixianxue_prompt);
        listview_downloading = (ListView) view.findViewById(R.id.listview_downloading);

        layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        btn_selectall = (Button) view.findViewById(R.id.btn_selectall);
        btn_delete = (Button) view.findViewById(R.id.btn_delete);

        btn_selectall.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        listview_downloading.setOnItemClickListener(this);

        initViewFlag = true;
    }

    private void initData() {
        // The dialog gets myHandler so that pressing its confirm button arrives there as
        // HandlerMessage.Dialog_Sure.
        deleteDialog = new PromptDialog(mActivity, myHandler, getString(R.string.prompt_title),
                getString(R.string.prompt_msg), getString(R.string.prompt_sure));
        loadTaskData();
    }

    @Override
    public void loadTaskData() {
        // 需要在onCreateView->initView方法执行完后,才能执行加载数据的操作,否则会出现异常
        if (initViewFlag) {
            // Each call starts a fresh task and no earlier task is cancelled, so mData ends up as
            // the list from whichever task posts its result last.
            new getDownloadingDataTask().execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DownloadingFragment"); // 友盟自定义的pagerview
        // Paired with unregisterReceiver in onPause; registering on every resume keeps the two
        // calls balanced.
        mActivity.registerReceiver(receiver, new IntentFilter(DownloadService.ACTION));
        LogUtil.info(TAG, "Downloading fragment onResume() execute");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DownloadingFragment");
        mActivity.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timter.cancel();
        // Pairs with the bindService call made in onCreate, which matches the binding's lifetime
        // to the fragment's.
        mActivity.unbindService(serviceConnection);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Mode list_download: a tap changes a row's download state. Mode list_delete: a tap
        // toggles the row's selection for deletion.
        if (LIST_MODEL == DownloadingAdapter.list_download) {
            // curDownloadIndex is set only by the progress handler, so it stays -1 until the first
            // progress update. Until then no row goes through the binder branch, nor while the
            // service is idle (curDownloadIndex then still names the last running row).
            if (curDownloadIndex == position && !binder.isStop()) {
                // Only 200 and 300 act on the running row; any other service status makes the tap
                // do nothing.
                switch (binder.getDownloadStatus()) {
                    case 200: // 下载中 -> 暂停
                        binder.pause();
                        break;
                    case 300: // 等待中 -> 下载
                        binder.download();
                        break;
                }
            } else {
                // Taps on other rows cycle 100 -> 200 -> 300 -> 100. Only the 200 and 300 cases
                // write the new status to DownloadDao here; the 100 case changes it in memory and
                // hands the period to binder.downloadChange.
                DownloadInfo info = mData.get(position);
                switch (info.getStatus()) {
                    case 100: // 当前行的状态->点击滞留中
                        info.setStatus(200);
                        // 为单个Item单独更新显示
                        updateItemStatus(position, info.getStatusStringId());
                        binder.downloadChange(info.getPeriodId());
                        break;
                    case 200: // 当前行的状态->点击等待中
                        info.setStatus(300);
                        // 修改当前状态为等待中
                        DownloadDao.updateDownloadStatus(300, info.getPeriodId());
                        // 为单个Item单独更新显示
                        updateItemStatus(position, info.getStatusStringId());
                        break;
                    case 300: // 当前行的状态->点击滞留中
                        info.setStatus(100);
                        // 修改当前状态为滞留中
                        DownloadDao.updateDownloadStatus(100, info.getPeriodId());
                        // 为单个Item单独更新显示
                        updateItemStatus(position, info.getStatusStringId());
                        // An idle service starts the queue.
                        if (binder.isStop()) {
                            binder.download();
                        }
                        break;
                }
            }
        } else if (LIST_MODEL == DownloadingAdapter.list_delete) {
            // Selection lives in the DownloadInfo objects themselves, so the whole list is redrawn
            // to show the toggled checkbox.
            mData.get(position).setSelection(!mData.get(position).isSelection());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // 下载、删除 的公共按钮
        if (v == btn_selectall) { // 全选按钮
            // The first press selects every row and relabels the button to cancel; the next press
            // clears every row, whatever rows were tapped in between.
            isAllSelection = !isAllSelection;
            btn_selectall.setText(isAllSelection ? R.string.cancel_selection
                    : R.string.all_selection);
            for (DownloadInfo info : mData) {
                info.setSelection(isAllSelection);
            }
            adapter.notifyDataSetChanged();
        } else if (v == btn_delete) {// 删除按钮
            // With no row selected the button does nothing and no dialog opens.
            boolean isCheck = false;// 如果有选中任何一条，则进行删除
            for (DownloadInfo entity : mData) {
                if (entity.isSelection()) {
                    isCheck = true;
                    break;
                }
            }
            if (isCheck)
                deleteDialog.show();
        }
    }

    /**
     * 点击按钮触发的显示图标的入口
     */
    public void showLayoutBottom() {
        // With a null or empty list the call does nothing, so delete mode cannot be entered
        // without rows.
        if (null != mData && mData.size() != 0) {
            if (LIST_MODEL == DownloadingAdapter.list_download) {
                LIST_MODEL = DownloadingAdapter.list_delete;
                adapter.setModel(LIST_MODEL);
                layout_bottom.setVisibility(View.VISIBLE);
            } else {
                LIST_MODEL = DownloadingAdapter.list_download;
                adapter.setModel(LIST_MODEL);
                layout_bottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定Service
     */
    private void bindServer() {

        /**
         * 实例化Intent
         */
        service = new Intent(mActivity, DownloadService.class);

        /**
         * 创建ServiceConnection
         */
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // onServiceDisconnected is empty, so this reference stays set after a disconnect.
                binder = (DownloadService.DownloadBinder) service;
            }
        };

        /**
         * 绑定Service
         */
        mActivity.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Posts nothing while the service is stopped or the list is empty. The message's what is the
     * running period id, but handleMessage ignores it and reads the binder again.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            if (null != binder) {
                if (binder.isStop() || null == mData || mData.isEmpty())
                    return;
                handler.sendEmptyMessage(binder.getPeriodId());
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handleMessage runs on that thread and may touch views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Linear search for the row whose period id the service is downloading; e.g. if it is
            // the third row, curDownloadIndex becomes 2 and updateItem(2) redraws it. No match
            // leaves curDownloadIndex unchanged.
            for (DownloadInfo info : mData) {
                if (info.getPeriodId() == binder.getPeriodId()) {
                    info.setProgress(binder.getProgress());
                    info.setProgressText(binder.getProgressText());
                    curDownloadIndex = mData.indexOf(info);
                    updateItem(curDownloadIndex);// 刷新正在下载的进度
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 更新单行的内容
     * 
     * @param itemIndex 需要更新的行号
     */
    public void updateItem(int itemIndex) {
        // ListView keeps views only for on-screen rows, so the list index is turned into a child
        // index by subtracting the first visible position: index 5 with first visible 3 gives
        // child 2. Rows above the screen give a negative offset and are skipped; rows below it
        // give a null child and are skipped.
        int visiblePosition = listview_downloading.getFirstVisiblePosition();
        // 如果该item未显示在界面，不需要进行更新。更新可见的item
        if (itemIndex - visiblePosition >= 0) {
            // 得到该item的view
            View view = listview_downloading.getChildAt(itemIndex - visiblePosition);
            if (view != null) {
                DownloadingAdapter.ViewHolder holder = (DownloadingAdapter.ViewHolder) view
                        .getTag();
                // 这里就跟普通的adapter一样了
                holder.progress.setProgress(binder.getProgress());
                holder.txt_video_size.setText(binder.getProgressText());
            }
        }
    }

    /**
     * 为了解决updateItem不能立即更新的问题
     * 
     * @param itemIndex 需要更新的行号
     * @param statusTextId 状态或错误提示的字符串id
     */
    public void updateItemStatus(int itemIndex, int statusTextId) {

        LogUtil.info("updateItemStatus", "在这里");
        // statusTextId is a string resource id. Status text ids from DownloadInfo pass through here
        // as well as error messages.
        int visiblePosition = listview_downloading.getFirstVisiblePosition();
        // 如果该item未显示在界面，不需要进行更新。更新可见的item
        if (itemIndex - visiblePosition >= 0) {
            // 得到该item的view
            View view = listview_downloading.getChildAt(itemIndex - visiblePosition);
            // With curDownloadIndex still -1 the offset is negative, so an error broadcast before
            // any progress update changes no text.
            if (view != null) {
                DownloadingAdapter.ViewHolder holder = (DownloadingAdapter.ViewHolder) view
                        .getTag();
                // 这里就跟普通的adapter一样了
                holder.txt_status.setText(statusTextId);
            }

        }
    }

    /**
     * 执行删除操作
     */
    private void delete() {

        // Runs off the UI thread, so it only reads mData: the deleted rows stay selected and
        // onPostExecute takes them out of the list on the UI thread.
        for (Iterator<DownloadInfo> iterator = mData.iterator(); iterator.hasNext();) {
            DownloadInfo entity = iterator.next();
            // For each selected row: a cancel only if it is the one the service is running, then
            // its video file with the .pcm suffix, then its DB row.
            if (entity.isSelection()) { // 选中状态

                // 如果当前视频正在下载，取消下载

                if (!binder.isStop() && binder.getPeriodId() == entity.getPeriodId())
                    binder.cancel();

                // 删除文件
                MediaUtil.deleteVideoFile(entity.getVideoId(), ".pcm");

                // 根据下载的id到DB中删除数据

                DownloadDao.deletePeriod(entity.getPeriodId());
            }
        }
    }

    /** 接收service传回来的广播 */
    private class DownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as -1, which matches neither the finished check nor any error
            // branch.
            int status = intent.getIntExtra("status", -1);
            LogUtil.error(TAG, "下载状态发生变化，刷新列表 status=" + status);
            // Every broadcast reloads the whole list from the DB, whatever the status.
            new getDownloadingDataTask().execute(); // 刷新ListView数据

            // 下载完成之后，通知外层
            if (status == 400 && downloadListener != null)
                downloadListener.OnDownloadFinsh();

            // The error text goes on curDownloadIndex, the row that last got a progress update,
            // not on a row named by the broadcast.
            int errorCode = intent.getIntExtra("errorCode", -1);
            if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
                updateItemStatus(curDownloadIndex, R.string.download_error_network);
            } else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
                updateItemStatus(curDownloadIndex, R.string.dwonload_error_fail);
            } else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
                updateItemStatus(curDownloadIndex, R.string.download_error_account);
            }
        }
    }

    /** 下载完成，刷新外层SD卡内存动态变化 */
    private OnDownloadListener downloadListener = null;

    /**
     * Set by the parent fragment, which uses it to reload the downloaded page and refresh storage
     * figures.
     */
    public void setOnDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
    }

    public interface OnDownloadListener {
        void OnDownloadFinsh();
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // Dialog_Sure is the message deleteDialog sends to this handler when its confirm
                // button is pressed.
                case HandlerMessage.Dialog_Sure: // 删除对话框点击确定
                    new deleteDataTask().execute();
                    break;
            }
        }
    };

    /**
     * 执行删除操作，在弹出框点击确定后才执行
     */
    private class deleteDataTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Created before the background work starts and dismissed in onPostExecute.
            loadDialog = new LoadDialog(mActivity, getString(R.string.prompt_delete), R.id.main);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread, so only DB, file and binder work happens here; views and
            // the row list are changed in onPostExecute.
            delete();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadDialog.dismiss();

            // 从界面上移除
            for (Iterator<DownloadInfo> iterator = mData.iterator(); iterator.hasNext();) {
                if (iterator.next().isSelection()) {
                    iterator.remove();
                }
            }

            // After deleting, the list returns to mode list_download. An empty list switches to the
            // empty prompt; otherwise the list is already visible.
            layout_bottom.setVisibility(View.GONE);
            LIST_MODEL = DownloadingAdapter.list_download;
            adapter.setModel(LIST_MODEL);
            adapter.setList(mData);

            // 判断当前是否有数据，没有则显示空白提示信息
            if (mData.size() == 0) {
                listview_downloading.setVisibility(View.GONE);
                linlayout_nodownload.setVisibility(View.VISIBLE);
                txt_lixianxue_prompt.setText(R.string.downloading_empty);
            }

        }
    }

    /**
     * 获取离线学数据
     */
    private class getDownloadingDataTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Filled by doInBackground on the worker thread and read by onPostExecute on the UI
         * thread; AsyncTask orders the two calls.
         */
        private List<DownloadInfo> data;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Each load reads a new list from the DB; onPostExecute puts it in mData on the UI
            // thread. Results: Data_load_error null, Data_empty empty, Data_load_ok has rows.
            data = DownloadDao.getDownloadingData();

            if (data == null) {
                return HandlerMessage.Data_load_error;// 错误
            } else if (data.size() == 0) {
                return HandlerMessage.Data_empty;// 离线学内容为空
            } else {
                return HandlerMessage.Data_load_ok;// 加载离线学成功
            }

        }

        @Override
        protected void onPostExecute(Integer result) {

            // Assigned before the switch, so a load error also leaves mData null.
            mData = data;
            switch (result) {
                case HandlerMessage.Data_empty:
                    // 列表界面隐藏,空白提示界面显示
                    listview_downloading.setVisibility(View.GONE);
                    linlayout_nodownload.setVisibility(View.VISIBLE);
                    txt_lixianxue_prompt.setText(R.string.downloading_empty);
                    break;
                case HandlerMessage.Data_load_error:
                    ToastUtil.showToast(mActivity, "加载错误");
                    break;
                case HandlerMessage.Data_load_ok:
                    // The adapter is built once; later loads only hand it the new list.
                    if (adapter == null) {
                        adapter = new DownloadingAdapter(mActivity, mData, listview_downloading);
                        listview_downloading.setAdapter(adapter);
                    } else
                        adapter.setList(mData);

                    // Posts at once so the running row shows its progress without waiting up to
                    // 2200 ms for the next timer tick.
                    if (null != binder) {
                        if (!(binder.isStop()) && null != mData && !mData.isEmpty()) {
                            handler.sendEmptyMessage(binder.getPeriodId());
                        }
                    }

                    // 界面显示
                    linlayout_nodownload.setVisibility(View.GONE);
                    listview_downloading.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
