/*
 * A fragment that shows a sign-up form for either a school, whose courses the user picks from a
 * list, or a single trial course, and posts the entries to a server. setData stores the entity and
 * posts a message to the handler. The handler acts only after onCreateView has inflated the view
 * and set initViewFlag. Each handler branch sets str_applyid and str_applytype, then calls
 * initView to bind the fields and restore drafts from the application's mapEditCache; onPause
 * writes the drafts back. onClick checks the fields on submit, then applyTask posts them and
 * clears the form when the server reports success.
 */
package com.talraro.huixue.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.ClassifyListAdapter;
import com.talraro.huixue.base.FragmentSupport;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.dialog.OperPromptDialog;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 报名页面
 */

public class ApplyFragment extends FragmentSupport implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Saved in onAttach and used for the application-wide draft cache, user preferences, prompts
     * and dialogs.
     */
    private Activity activity;
    private View view;

    private EditText edit_address;
    private EditText edit_phone, edit_qq, edit_personname, edit_descr;
    private Button btn_submit;
    /**
     * str_applytype is "0" for a school and "1" for a trial course and is set only by the handler;
     * the name, phone, address, QQ and description strings are read from the form in onClick just
     * before sending.
     */
    private String str_phone, str_personname, str_address, str_descr, str_qq,
            str_applyid, str_applytype, str_applyname;
    private TextView text_applycourse;
    /**
     * Stays false until onCreateView runs, so handler messages sent before the view exists are
     * dropped instead of touching a null view.
     */
    private boolean initViewFlag;
    /**
     * Set when applyTask starts a request and reset in update; while it is true, onClick does not
     * start another request.
     */
    private boolean isloading;

    /**
     * Created in applyTask just before the task runs, so that update can dismiss it.
     */
    private LoadDialog dialog;

    private CourseEntity courseEntity;// 试听课程
    private SchoolEntity schoolEntity;// 高校课程

    private AlertDialog listDialog;// 课程对话框
    /**
     * Built only in the school branch of the handler; each row map holds an "id" and a "name"
     * string.
     */
    private ArrayList<HashMap<String, Object>> course_list;// 课程列表
    /**
     * Reloaded on every onResume; null means no one is logged in, so submitting opens the login
     * screen instead.
     */
    private UserInfoEntity userInfo;// 用户信息

    /**
     * Message 0 handles a school and message 1 handles a trial course; both branches run if both
     * entities have been set.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && schoolEntity != null && initViewFlag) {// 高校课程
                str_applyid = schoolEntity.getId() + "";
                initView(view);
                str_applytype = "0";

                // The two strings are split separately and paired by position, e.g. "3,7" and
                // "Art,Math" give {id=3,name=Art} and {id=7,name=Math}; the loop runs over the
                // names, so the id string needs at least as many entries.
                String[] id = schoolEntity.getCoursesid().split(",");
                String[] name = schoolEntity.getCoursesname().split(",");

                course_list = new ArrayList<HashMap<String, Object>>();
                int i;
                for (i = 0; i < name.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", id[i]);
                    map.put("name", name[i]);
                    course_list.add(map);
                }
                // Enabled so that tapping the course field opens the school's course list.
                text_applycourse.setEnabled(true);
            }

            if (msg.what == 1 && courseEntity != null && initViewFlag) {// 试听课程
                str_applyid = courseEntity.getId() + "";
                initView(view);
                str_applytype = "1";
                // A trial course is fixed, so its name is filled in and the field is disabled,
                // which keeps showCourseList from opening.
                text_applycourse.setText(courseEntity.getCoursename());
                text_applycourse.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_apply, null);

        initViewFlag = true;
        // Both messages are posted again here because a setData call made before the view existed
        // had its message ignored; the matching entity check decides which branch now runs.
        handler.sendEmptyMessage(0);// 高校
        handler.sendEmptyMessage(1);// 课程
        return view;
    }

    /**
     * Called from each handler branch after str_applyid is set, because the drafts it restores are
     * looked up by that id.
     */
    private void initView(View view) {
        text_applycourse = (TextView) view.findViewById(R.id.text_applycourse);
        edit_personname = (EditText) view.findViewById(R.id.edit_personname);
        edit_phone = (EditText) view.findViewById(R.id.edit_phone);
        edit_address = (EditText) view.findViewById(R.id.edit_address);
        edit_qq = (EditText) view.findViewById(R.id.edit_qq);
        edit_descr = (EditText) view.findViewById(R.id.edit_descr);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(this);
        text_applycourse.setOnClickListener(this);
        try {
            RelicApplication relicApplication = (RelicApplication) activity
                    .getApplication();
            // Drafts are keyed by the school's or the trial course's id plus view id, so each keeps
            // its own unsent form.
            edit_personname.setText(relicApplication.mapEditCache.get(str_applyid
                    + edit_personname.getId()));
            edit_phone.setText(relicApplication.mapEditCache.get(str_applyid
                    + edit_phone.getId()));
            edit_address.setText(relicApplication.mapEditCache.get(str_applyid
                    + edit_address.getId()));
            edit_qq.setText(relicApplication.mapEditCache.get(str_applyid + edit_qq.getId()));
            edit_descr.setText(relicApplication.mapEditCache.get(str_applyid
                    + edit_descr.getId()));
        } catch (Exception e) {
        }
    }

    /**
     * 获得学校信息
     * 
     * @param school
     */

    public void setData(SchoolEntity school) {
        // Only the first non-null school is kept, and later calls are ignored while one is stored.
        if (schoolEntity == null && school != null) {
            this.schoolEntity = school;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 接收试听课程
     * 
     * @param course
     */
    public void setData(CourseEntity course) {
        // Only the first non-null trial course is kept, and later calls are ignored while one is
        // stored.
        if (courseEntity == null && course != null) {
            this.courseEntity = course;
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a login done in LoginActivity takes effect when the user
        // returns.
        userInfo = SharedPreferencesUtils.getUserInfo(activity);

        // Paired with onPageEnd in onPause so the page is tracked only while it is visible.
        MobclickAgent.onPageStart("ApplyFragment");

    }

    @Override
    public void onPause() {
        // Saves the draft under the id initView restores it by: the school's, even after a course
        // was picked from its list. If initView never ran, the fields are null and the exception
        // is swallowed, so nothing is saved.
        try {
            RelicApplication relicApplication = (RelicApplication) activity
                    .getApplication();
            // With no school set, str_applyid is the trial course's id, the same key that initView
            // restored from.
            String key = schoolEntity != null ? schoolEntity.getId() + "" : str_applyid;
            relicApplication.mapEditCache.put(key
                    + edit_personname.getId(), edit_personname.getText()
                    .toString());
            relicApplication.mapEditCache.put(key + edit_phone.getId(),
                    edit_phone.getText().toString());
            relicApplication.mapEditCache.put(key
                    + edit_address.getId(), edit_address.getText().toString());
            relicApplication.mapEditCache.put(key + edit_qq.getId(), edit_qq
                    .getText().toString());
            relicApplication.mapEditCache.put(key + edit_descr.getId(),
                    edit_descr.getText().toString());
        } catch (Exception e) {
        }
        super.onPause();

        MobclickAgent.onPageEnd("ApplyFragment");
        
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
        // Only reachable for a school, since the trial-course branch disables this field.
        if (v == text_applycourse)
            showCourseList();

        if (v == btn_submit)// 点击事件
        {
            if (userInfo == null) {// 登录
                IntentUtil.start_activity_Left(activity, LoginActivity.class);
            } else {
                str_applyname = text_applycourse.getText().toString();
                str_personname = edit_personname.getText().toString();
                str_phone = edit_phone.getText().toString();
                str_address = edit_address.getText().toString();
                str_qq = edit_qq.getText().toString();
                str_descr = edit_descr.getText().toString();

                // Each check shows its prompt when hasText returns false. Checks run in order
                // and only the first failure is shown; the phone format is checked only after
                // every required field is filled.
                if (!HttpCommon.hasText(str_applyname)) {
                    HttpCommon.showMessage(activity, "请选择试听课程");
                } else if (!HttpCommon.hasText(str_personname)) {
                    HttpCommon.showMessage(activity, "请填写姓名");
                } else if (!HttpCommon.hasText(str_phone)) {
                    HttpCommon.showMessage(activity, "请填写手机号");
                } else
                    if (!HttpCommon.hasText(str_address)) {
                    HttpCommon.showMessage(activity, "请填写地址");
                } else if (!HttpCommon.isMobileNO(str_phone)) {
                    HttpCommon.showMessage(activity, "请输入正确有效的手机号码");
                } else {
                    // The isloading check stops a second tap from sending the same form while a
                    // request is still running.
                    closeInput(activity);
                    if (!isloading)
                        applyTask();
                }
            }
        }
    }

    /**
     * 发送试听信息
     */
    private void applyTask() {
        // get builds and sends the request and keeps the response in result, and update then reads
        // that response.
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {
            // Stays null if the request throws, and update treats null or empty text as having no
            // network.
            private String result = null;

            @Override
            public void get() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // The weixin parameter carries the text typed in edit_qq, and province and
                    // city are always the same fixed values.
                    map.put("action", "list");
                    map.put("userid", userInfo.getUid());
                    map.put("username", str_personname);
                    map.put("phone", str_phone);
                    map.put("applyid", str_applyid);
                    map.put("applytype", str_applytype);
                    map.put("applyname", str_applyname);
                    map.put("province", "广东省");
                    map.put("city", "深圳市");
                    map.put("address", str_address);
                    map.put("descr", str_descr);
                    map.put("weixin", str_qq);
                    result = HttpPostData.PostData(map, "http://server.example:88/huixue/ApplyInfo");
                } catch (Exception e) {
                        LogUtil.info("apply", e.getMessage());
                }
            }

            @Override
            public void update() {
                 try {
                         dialog.dismiss();
                         isloading = false;
                        // An empty or null response shows the no-network message and leaves the
                        // form unchanged.
                        if (!HttpCommon.hasText(result)) {
                                HttpCommon.showMessage(activity,
                                        R.string.loading_no_network);

                            } else {
                        JSONObject obj = new JSONObject(result);
                        // A "ret" of "0" means success; any other value shows the server's "msg",
                        // which optString turns into an empty string when missing.
                        if (obj.getString("ret").equals("0")) {
                            new OperPromptDialog(activity,
                                    R.string.submit_complete, R.string.apply_success)
                                    .show();
                            clearInput();
                        } else {
                            HttpCommon.showMessage(activity, obj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                     e.printStackTrace();
                     HttpCommon.showMessage(activity, R.string.loading_no_network);
                }
            }
        });

        // The view id given to the loading dialog depends on whether the form is for a trial
        // course or a school.
        if (str_applytype.equals("1")) {
            dialog = new LoadDialog(activity, "正在提交中,请稍候...", R.id.main_coursedetails);
        } else
            dialog = new LoadDialog(activity, "正在提交中,请稍候...", R.id.mian_schooldetails);
        isloading = true;
        mAbTask.execute(item);
    }

    /**
     * 显示课程列表
     */

    private void showCourseList() {
        // A new dialog is built on each tap; show is called before setContentView so that the
        // custom layout replaces the content the dialog sets up when first shown.
        listDialog = new AlertDialog.Builder(activity).create();
        listDialog.show();
        Window window = listDialog.getWindow();
        window.setContentView(R.layout.dialog_showlist);

        TextView text_title = (TextView) window.findViewById(R.id.text_title);
        ListView listView = (ListView) window.findViewById(R.id.rootcategory);

        text_title.setText("课程");
        // The adapter is built from course_list itself, so a list position is also an index into
        // course_list.
        ClassifyListAdapter adapter = new ClassifyListAdapter(activity,
                course_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes course_list directly, since the adapter shows that list in order.
        HashMap<String, Object> map = course_list.get(position);
        // Picking a course changes the str_applyid that is sent; the draft stays under the school's
        // id.
        str_applyid = (String) map.get("id");
        // Setting str_applyname here has no effect on the request, because onClick reads it again
        // from text_applycourse, which is set just below.
        str_applyname = (String) map.get("name");

        text_applycourse.setText(str_applyname);
        // The dialog is dismissed only if it is still showing, so a second click event does
        // nothing.
        if (listDialog != null && listDialog.isShowing())
            listDialog.dismiss();
    }

    /**
     * 清空信息
     */

    private void clearInput() {
        // Runs after a successful submit; onPause then saves these empty strings, which also
        // clears the draft in the cache.
        edit_personname.setText("");
        edit_phone.setText("");
        edit_address.setText("");
        edit_qq.setText("");
        edit_descr.setText("");
    }
}
