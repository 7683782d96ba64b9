/*
 * Shows one school's details. It takes schoolid and schoolname from the launching intent and
 * builds a four-page ViewPager (intro, course list, comments, apply) whose pages are chosen by a
 * RadioGroup. It fetches the school by id through an AbTask. On success it fills the title and
 * logo, hides the loading frame and passes the entity to the intro fragment. The other fragments
 * receive the entity only when their tab is checked. The top bar offers back, a like action that
 * needs a logged-in user, and share. The error layout retries the fetch, and the comment fragment
 * reports counts back through addCommentNums.
 */
package com.talraro.huixue.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.MyFragmentPagerAdapter;
import com.talraro.huixue.base.BaseDetailActivity;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.fragment.ApplyFragment;
import com.talraro.huixue.fragment.SchCommentFragment;
import com.talraro.huixue.fragment.SchCourListFragment;
import com.talraro.huixue.fragment.SchIntroFragment;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.http.NetWorkHelper;
import com.talraro.huixue.listener.MyPageChangeListener;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.ToastUtil;
import com.talraro.huixue.view.GoldView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: SchoolDetailActivity
 * @Description: 学校详情页面
 */
public class SchoolDetailActivity extends BaseDetailActivity implements View.OnClickListener,
        SchCommentFragment.SchCommentNumsChange, RadioGroup.OnCheckedChangeListener {

    private ImageView image_menu_left;
    private TextView text_menu_title;
    private ImageView image_menu_right_1;
    private ImageView image_menu_right;

    private FrameLayout fralayout_load;

    private LinearLayout linlayout_loaderror;

    private ImageView img_schooldetail;

    private RadioGroup radgroup_schooldetail;

    private RadioButton radiobtn_comment;

    /**
     * Read from the intent extras. schoolid is the key sent in the fetch request.
     */
    private String schoolid;

    /**
     * Shown as the title until a successful fetch replaces it, and always used in the share text.
     */
    private String schoolname;

    /**
     * Null until the fetch succeeds. Like and share check for null, but onCheckedChanged and
     * addCommentNums do not.
     */
    private SchoolEntity school;

    private ViewPager pager_schooldetail;

    /**
     * The list order must match the RadioGroup's child order, because onCheckedChanged maps child
     * index i to page i.
     */
    private ArrayList<Fragment> fragmentList;

    private SchIntroFragment mSchIntro_Fragment; // 学校详情

    private SchCourListFragment mSchCourListFragment; // 课程列表
    private SchCommentFragment mCommentFragment; // 评论列表
    private ApplyFragment mApplyFragment; // 我要报名列表

    /**
     * Blocks the error-layout retry while a fetch is pending.
     */
    private boolean isloading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViewPager fills it.
        fragmentList = new ArrayList<Fragment>();
        setContentView(R.layout.activity_schooldetail);
        schoolid = getIntent().getStringExtra("schoolid");
        schoolname = getIntent().getStringExtra("schoolname");
        initView();
        initViewPager();
        // Started only after the views and fragments exist, because update() writes to them.
        AbTaskGetSchool();
        RelicApplication.getInstance().addActivity(this);

    }

    private void initView() {
        // goldView is a field this class does not declare; it is assigned here from the layout.
        goldView = (GoldView) findViewById(R.id.goldview);
        image_menu_left = (ImageView) findViewById(R.id.image_menu_left);
        text_menu_title = (TextView) findViewById(R.id.text_menu_title);
        image_menu_right_1 = (ImageView) findViewById(R.id.image_menu_right_1);
        image_menu_right = (ImageView) findViewById(R.id.image_menu_right);
        img_schooldetail = (ImageView) findViewById(R.id.img_schooldetail);
        fralayout_load = (FrameLayout) findViewById(R.id.fralayout_load);
        linlayout_loaderror = (LinearLayout) findViewById(R.id.linlayout_loaderror);

        radgroup_schooldetail = (RadioGroup) findViewById(R.id.radgroup_schooldetail);
        radiobtn_comment = (RadioButton) findViewById(R.id.radiobtn_comment);
        pager_schooldetail = (ViewPager) findViewById(R.id.pager_schooldetail);

        linlayout_loaderror.setOnClickListener(this);
        image_menu_left.setOnClickListener(this);
        image_menu_right_1.setOnClickListener(this);
        image_menu_right.setOnClickListener(this);
        text_menu_title.setText(schoolname);
    }

    private void initViewPager() {

        mSchIntro_Fragment = new SchIntroFragment();
        mSchCourListFragment = new SchCourListFragment();
        mCommentFragment = new SchCommentFragment();
        mApplyFragment = new ApplyFragment();
        fragmentList.add(mSchIntro_Fragment);
        fragmentList.add(mSchCourListFragment);
        fragmentList.add(mCommentFragment);
        fragmentList.add(mApplyFragment);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList); // 实例化FragmentPagerAdapter适配器，并通过它来填充Fragment
        MyPageChangeListener myPageChangeListener = new MyPageChangeListener(radgroup_schooldetail);

        pager_schooldetail.setAdapter(adapter);
        pager_schooldetail.setOnPageChangeListener(myPageChangeListener);

        // The first button is checked before the listener is registered below, so this does not
        // call onCheckedChanged; the intro fragment gets its data from the fetch instead.
        RadioButton firstRadioButton = (RadioButton) radgroup_schooldetail.getChildAt(0);
        firstRadioButton.setChecked(true);

        radgroup_schooldetail.setOnCheckedChangeListener(this);
        // With a limit of 4 and only 3 other pages, every fragment stays loaded.
        pager_schooldetail.setOffscreenPageLimit(4); // 缓存距离
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Finds the index of the checked button by its id. For example, if the third child is
        // checked, i is 2, so the comment fragment gets school and the pager moves to page 2. If
        // the fetch has not finished yet, school is passed as null.
        for (int i = 0; i < radgroup_schooldetail.getChildCount(); i++) {
            if (radgroup_schooldetail.getChildAt(i).getId() == checkedId) {
                switch (i) {
                    case 0:
                        mSchIntro_Fragment.setData(school);
                        break;

                    case 1:
                        mSchCourListFragment.setData(school);
                        break;

                    case 2:
                        mCommentFragment.setData(school);
                        break;

                    case 3:
                        mApplyFragment.setData(school);
                        break;
                }
                pager_schooldetail.setCurrentItem(i);
            }
        }
    }

    /**
     * @Title: initData
     * @Description: 从其他页面过来需要带图片和标题，网络请求回来更新数据
     */
    private void initData() {
        // Needs a non-null school; it is only called after a successful parse.
        text_menu_title.setText(school.getSchoolname());
        ImageLoader.getInstance().displayImage(school.getSchoollogo(), img_schooldetail,
                DisplayImageOptionsUtil.getCommonOptions());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a user who returns from LoginActivity can use the like
        // button without reopening the page.
        userInfo = SharedPreferencesUtils.getUserInfo(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        if (v == image_menu_left) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        else if (v == image_menu_right_1) {

            if (userInfo == null) {
                IntentUtil.start_activity_Left(SchoolDetailActivity.this, LoginActivity.class);
            }
            else {
                // 可能会出现asynLikeInfoData为空, 无网络,未等联网数据回来,用户快速点击
                if ((asynLikeInfoData == null || asynLikeInfoData.getStatus() == AsyncTask.Status.FINISHED)
                        && school != null) {

                    asynLikeInfoData = null; // 创建新的异步请求

                    asynLikeInfoData = new AsynLikeInfoData();
                    // Passes the parameter name, the school's id and the user's uid.
                    asynLikeInfoData.execute("schoolid", String.valueOf(school.getId()), userInfo.getUid());
                }
            }

        }
        else if (v == image_menu_right && school != null) {
            ShowShare(getString(R.string.share_agency_title),
                    getString(R.string.share_agency_content, schoolname), school.getSchoollogo(),
                    getString(R.string.share_app), true);

        }

        // Checked independently of the chain above. A retry happens only with a network connection
        // and no fetch already running.
        if (v == linlayout_loaderror) {
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                if (!isloading) {
                    AbTaskGetSchool();
                }
            }
            else {
                ToastUtil.showToast(getApplicationContext(), R.string.loading_no_network);
            }
        }

    }

    /**
     * @Title: AbTaskGetSchool
     * @Description: 网络请求
     */

    public void AbTaskGetSchool() {
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {
            private String result = null;

            @Override
            public void get() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // The school id is sent under the "action" key.
                    map.put("action", schoolid);
                    result = HttpPostData.PostData(map, "http://im.example:88/huixue/SchoolInfo");
                }
                catch (Exception e) {

                    e.printStackTrace();

                }

            }

            @Override
            public void update() {
                try {
                    // Cleared before parsing, so the error layout can retry even if parsing
                    // throws.
                    isloading = false;
                    if (!(HttpCommon.hasText(result))) {
                        linlayout_loaderror.setVisibility(View.VISIBLE);

                    }
                    else {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws when "ret" is missing, which lands in the catch and shows
                        // the error layout.
                        if (jsonObject.getInt("ret") == 0) {

                            school = JsonToEntity.jsonToSchool(jsonObject);
                            initData();
                            // The loading frame is hidden only on success. When ret is nonzero,
                            // the message is shown and the frame stays visible.
                            fralayout_load.setVisibility(View.GONE);

                            // Only the intro page is filled here; the other tabs get the entity
                            // through onCheckedChanged.
                            mSchIntro_Fragment.setData(school);
                        }
                        else {
                            HttpCommon.showMessage(SchoolDetailActivity.this, jsonObject.optString("msg"));
                        }

                    }
                }
                catch (Exception e) {

                    e.printStackTrace();
                    linlayout_loaderror.setVisibility(View.VISIBLE);
                }

            };
        });
        isloading = true;
        mAbTask.execute(item);

    }

    @Override
    public void addCommentNums(int commentNums) {
        // The comment count is stored in the entity's commentid field. For example, commentNums 5
        // gives the label "评论(5)". This needs school to be loaded.
        school.setCommentid(commentNums);
        radiobtn_comment.setText("评论(" + school.getCommentid() + ")");

    }

    @Override
    public void onBackPressed() {
        // Same finish and slide-out animation as the back icon.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
