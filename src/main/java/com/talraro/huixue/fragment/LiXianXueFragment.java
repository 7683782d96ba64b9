/*
 * Hosts two pages in a ViewPager, the downloaded list at index 0 and the downloading list at index
 * 1, with a RadioGroup tab bar above them. Taps on the header's left image open the host
 * activity's sliding menu; taps on the right image toggle the current page's delete bar. A line of
 * external storage figures is recomputed when the view is built, one second after a delete on the
 * first page, and when the second page reports a finished download. On each resume after the
 * first, every page reloads its data.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.adapter.MyFragmentPagerAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.listener.MyPageChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LiXianXueFragment extends FragmentSupport implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private Activity activity;

    private TextView txt_sd_memory;
    private ProgressBar progress_sd;
    private ImageView image_menu_left;
    private TextView text_menu_title;
    private ImageView image_menu_right;

    private RadioGroup radiogroup_tab;
    private ViewPager viewpager_lixianxue;

    private DownloadedFragment mDownloadedFragment; // 已下载
    private DownloadingFragment mDownloadingFragment; // 下载中

    /**
     * The order is fixed: index 0 is DownloadedFragment and index 1 is DownloadingFragment, and
     * onClick and OnDownloadFinsh cast by index on that basis.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private LiXianXueSlidingMenu showSlidingMenu;

    /**
     * Stops the first onResume from reloading the pages; later resumes reload them.
     */
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);

        // 强制转换为父Activity的接口
        try {
            // The host activity must implement LiXianXueSlidingMenu; if it does not, attaching
            // fails with a ClassCastException that names the activity.
            showSlidingMenu = (LiXianXueSlidingMenu) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement ShowSlidingMenu");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lixianxue, null);
        initView(view);
        initViewPager();
        return view;
    }

    private void initView(View view) {
        txt_sd_memory = (TextView) view.findViewById(R.id.txt_sd_memory);
        progress_sd = (ProgressBar) view.findViewById(R.id.progress_sd);

        image_menu_left = (ImageView) view.findViewById(R.id.image_menu_left);
        text_menu_title = (TextView) view.findViewById(R.id.text_menu_title);
        image_menu_right = (ImageView) view.findViewById(R.id.image_menu_right);
        radiogroup_tab = (RadioGroup) view.findViewById(R.id.radiogroup_tab);
        viewpager_lixianxue = (ViewPager) view.findViewById(R.id.viewpager_lixianxue);

        image_menu_right.setBackgroundResource(R.drawable.btn_delete_selector);
        image_menu_right.setVisibility(View.VISIBLE);
        text_menu_title.setText("离线学");

        image_menu_left.setOnClickListener(this);
        image_menu_right.setOnClickListener(this);

        // Runs on every view creation, so the figures are current whenever the view is rebuilt.
        getSDCardMemory();// 获取SD卡存储状态
    }

    private void initViewPager() {

        // The pages are made once: a new view's pager finds them again under their tags.
        if (fragmentList.isEmpty()) {
            mDownloadedFragment = new DownloadedFragment();
            mDownloadingFragment = new DownloadingFragment();

            fragmentList.add(mDownloadedFragment);
            fragmentList.add(mDownloadingFragment);
        }

        // The child fragment manager makes both pages children of this fragment rather than of the
        // activity.
        viewpager_lixianxue.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
                fragmentList));

        viewpager_lixianxue.setOnPageChangeListener(new MyPageChangeListener(radiogroup_tab));
        viewpager_lixianxue.setCurrentItem(0);

        // 选中默认页的RadioButton
        ((RadioButton) radiogroup_tab.getChildAt(0)).setChecked(true);
        radiogroup_tab.setOnCheckedChangeListener(this);

        // 已离线界面获取删除成功的时候，刷新SD卡存储信息
        mDownloadedFragment.setOnDeleteListener(new DownloadedFragment.OnDeleteListener() {

            @Override
            public void OnDelete() {
                // Message 11 waits 1000 ms and then makes myHandler recompute the storage figures.
                myHandler.sendEmptyMessageDelayed(11, 1000);
            }
        });

        // 下载完成之后，通知外层
        mDownloadingFragment.setOnDownloadListener(new DownloadingFragment.OnDownloadListener() {

            @Override
            public void OnDownloadFinsh() {
                // 这里更新已下载Fragment数据
                ((FragmentSupport) fragmentList.get(0)).loadTaskData();
                getSDCardMemory();// 下载完成之后，刷新SD卡存储状态
            }
        });

    }

    /** 选择分页 */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Turns the checked button's id into its child index, which is used as the page index:
        // checking the second button shows page 1.
        for (int i = 0; i < radiogroup_tab.getChildCount(); i++) {
            if (radiogroup_tab.getChildAt(i).getId() == checkedId) {
                viewpager_lixianxue.setCurrentItem(i);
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
        MobclickAgent.onPageStart("LiXianXueFragment"); // 友盟自定义的pagerview

        if (!firstResume) {
            // 这里必须要刷新下数据才能显示，因为离线数据请求有异步
            for (int i = 0; i < fragmentList.size(); i++) {
                ((FragmentSupport) fragmentList.get(i)).loadTaskData();
            }
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LiXianXueFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A delete's pending SD refresh would run after the fragment has left its activity.
        myHandler.removeMessages(11);
    }

    @Override
    public void onClick(View v) {
        if (v == image_menu_left) {
            // 显示侧边栏
            showSlidingMenu.show();
        }
        if (v == image_menu_right) {
            // 显示按钮的bottomLayout
            int currentItem = viewpager_lixianxue.getCurrentItem();
            // Any other page index leaves the tap without effect.
            switch (currentItem) {
                case 0:
                    ((DownloadedFragment) fragmentList.get(currentItem)).showLayoutBottom();
                    break;
                case 1:
                    ((DownloadingFragment) fragmentList.get(currentItem)).showLayoutBottom();
                    break;
            }
        }
    }

    /**
     * 获取SD卡存储状态（GB），显示总空间与可用空间，进度条显示已用比例
     */
    @SuppressWarnings("deprecation")
    private void getSDCardMemory() {
        // Total and free bytes are block count times block size. Dividing by 1024^3 gives GB: with
        // 4096-byte blocks, 2,621,440 total and 1,310,720 free give 10 GB total, 5 GB free and 5
        // GB used, so the bar shows 50.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long nAvailaBlock = statFs.getAvailableBlocks();
        long nTotalBlock = statFs.getBlockCount();
        float blockSize = statFs.getBlockSize();

        // 计算单位容量大小GB
        float sdCardTotal = blockSize * nTotalBlock;
        float sdCardAvailable = blockSize * nAvailaBlock;

        sdCardTotal = sdCardTotal / (1024 * 1024 * 1024);
        sdCardAvailable = sdCardAvailable / (1024 * 1024 * 1024);

        // 已用空间
        float sdCardUse = sdCardTotal - sdCardAvailable;

        txt_sd_memory.setText(getString(R.string.sd_memory, sdCardTotal, sdCardAvailable));
        // The bar holds the used share as a whole percent; a total of 0 gives NaN, and the int
        // cast turns that into 0.
        progress_sd.setProgress((int) (100.0F * sdCardUse / sdCardTotal));

    }

    public interface LiXianXueSlidingMenu {
        void show();
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 11 is handled; onDestroy removes a pending one so it does not run after
            // the fragment is gone.
            if (msg.what == 11) {
                getSDCardMemory();// 更新SD卡内容
            }
        }
    };
}
