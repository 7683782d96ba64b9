/*
 * Lets a user submit an institution-cooperation request (institution name, contact person, mobile
 * number, QQ or WeChat) or tap a row to dial a fixed number. Field text is kept in the
 * application-wide mapEditCache, keyed by each EditText's view id: onPause writes it and initData
 * restores it, so drafts survive leaving and reopening the page. On submit, onClick checks the
 * fields in order and then runs schoolCooperateTask. In that task, get() stores the server
 * response in result and update() reads it afterward. The isloading flag is set before the task
 * runs and cleared in update(), so repeated taps start at most one request.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.dialog.LoadDialog;
import com.talraro.huixue.dialog.OperPromptDialog;
import com.talraro.huixue.http.HttpPostData;
import com.talraro.huixue.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: SchoolCooperateActivity
 * @Description: 学校/机构 合作页面
 */
public class SchoolCooperateActivity extends Activity implements View.OnClickListener {

    /**
     * Number dialed by the phone row; onClick prefixes it with "tel:" and sends it through
     * ACTION_CALL.
     */
    private static final String Str_Phone = "13800000000";

    private ImageView image_menu_back;

    private TextView text_menu_title;

    private EditText edit_schoolname, edit_linkman, edit_linkphone, edit_linkqq;

    /**
     * Snapshots of the four fields, taken in onClick before the task starts; the task's get()
     * reads these, not the EditTexts.
     */
    private String str_schoolname, str_linkman, str_linkphone, str_linkqq;

    private RelativeLayout relayout_phone;

    private Button btn_submit;

    /**
     * Created in onClick just before the task runs and dismissed in update(), so it always refers
     * to the dialog of the current request.
     */
    private LoadDialog dialog;

    /**
     * True from just before execute until update() runs; onClick skips creating a dialog and task
     * while it is set.
     */
    private boolean isloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_schoolcooperate);
        initView();
        initData();
        RelicApplication.getInstance().addActivity(this);
    }

    private void initView() {
        image_menu_back = (ImageView) findViewById(R.id.image_menu_back);
        text_menu_title = (TextView) findViewById(R.id.text_menu_title);
        relayout_phone = (RelativeLayout) findViewById(R.id.relayout_phone);
        edit_schoolname = (EditText) findViewById(R.id.edit_schoolname);
        edit_linkman = (EditText) findViewById(R.id.edit_linkman);
        edit_linkphone = (EditText) findViewById(R.id.edit_linkphone);
        edit_linkqq = (EditText) findViewById(R.id.edit_linkqq);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        image_menu_back.setOnClickListener(this);
        relayout_phone.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Each key is the view id as a string, e.g. the id of edit_linkphone, matching the keys
     * onPause writes. Any exception is swallowed, so the fields simply keep their layout text.
     */
    private void initData() {
        text_menu_title.setText("机构合作");
        try {
            RelicApplication app = (RelicApplication) getApplication();
            edit_schoolname.setText(app.mapEditCache.get(String.valueOf(edit_schoolname.getId())));
            edit_linkman.setText(app.mapEditCache.get(String.valueOf(edit_linkman.getId())));
            edit_linkphone.setText(app.mapEditCache.get(String.valueOf(edit_linkphone.getId())));
            edit_linkqq.setText(app.mapEditCache.get(String.valueOf(edit_linkqq.getId())));
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // Saved before super.onPause, on every pause, whether or not the activity is finishing.
        // After a successful submit, clearInput has emptied the fields, so empty strings are
        // cached.
        try {
            RelicApplication app = (RelicApplication) getApplication();
            app.mapEditCache.put(String.valueOf(edit_schoolname.getId()), edit_schoolname.getText().toString());
            app.mapEditCache.put(String.valueOf(edit_linkman.getId()), edit_linkman.getText().toString());
            app.mapEditCache.put(String.valueOf(edit_linkphone.getId()), edit_linkphone.getText().toString());
            app.mapEditCache.put(String.valueOf(edit_linkqq.getId()), edit_linkqq.getText().toString());
        }
        catch (Exception e) {
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Separate ifs rather than else-if; each clicked view matches at most one branch.
        if (v == image_menu_back) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        if (v == relayout_phone) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Str_Phone));
            startActivity(intent);
        }
        if (v == btn_submit) {
            str_schoolname = edit_schoolname.getText().toString();
            str_linkman = edit_linkman.getText().toString();
            str_linkphone = edit_linkphone.getText().toString();
            str_linkqq = edit_linkqq.getText().toString();
            // Checks run in field order and stop at the first failure with its own message. The
            // phone number must pass both hasText and isMobileNO.
            if (!(HttpCommon.hasText(str_schoolname))) {
                HttpCommon.showMessage(this, "请填写机构名称");
                return;
            }
            if (!(HttpCommon.hasText(str_linkman))) {
                HttpCommon.showMessage(this, "请填写联系人");
                return;
            }
            if (!(HttpCommon.hasText(str_linkphone))) {
                HttpCommon.showMessage(this, "请填写联系电话");
                return;
            }
            if (!(HttpCommon.isMobileNO(str_linkphone))) {
                HttpCommon.showMessage(this, "请正确填写手机号");
                return;
            }
            if (!(HttpCommon.hasText(str_linkqq))) {
                HttpCommon.showMessage(this, "请填写QQ或微信");
                return;
            }
            // Hides the keyboard before the loading dialog appears.
            closeInput();
            if (!isloading) {
                // The dialog is given the root layout id of this page.
                dialog = new LoadDialog(this, "正在提交中,请稍候...", R.id.main_schoolcooperate);
                schoolCooperateTask();
            }
        }
    }

    private void schoolCooperateTask() {
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {
            private String result = null;

            @Override
            public void get() {
                try {
                    Map<String, String> param = new HashMap<>();
                    param.put("schoolname", str_schoolname);
                    param.put("linkname", str_linkman);
                    param.put("linkphone", str_linkphone);
                    param.put("qqorweixin", str_linkqq);
                    // On an exception the error is only logged, result stays null, and update()
                    // then shows the no-network message.
                    result = HttpPostData.PostData(param, "http://app.example/admin/schoolcooperation/orgcoo/");
                }
                catch (Exception e) {
                    LogUtil.info("schoolCooperate", e.getMessage());
                }
            }

            @Override
            public void update() {
                try {
                    dialog.dismiss();
                    isloading = false;
                    // A null or empty response is treated as a network failure.
                    if (!(HttpCommon.hasText(result))) {
                        HttpCommon.showMessage(SchoolCooperateActivity.this, R.string.loading_no_network);
                    }
                    else {
                        JSONObject obj = new JSONObject(result);
                        // optInt returns 0 when "ret" is absent, so a reply without "ret" counts
                        // as success; any nonzero value shows the server's "msg".
                        if (obj.optInt("ret") != 0) {
                            HttpCommon.showMessage(SchoolCooperateActivity.this, obj.optString("msg"));
                        }
                        else {
                            new OperPromptDialog(SchoolCooperateActivity.this, R.string.submit_complete,
                                    R.string.schoolcop_success).show();
                            clearInput(); // 发送成功后清空输入框
                        }
                    }
                }
                catch (Exception e) {
                    // A reply that is not valid JSON ends here and shows the same no-network
                    // message as an empty reply.
                    e.printStackTrace();
                    HttpCommon.showMessage(SchoolCooperateActivity.this, R.string.loading_no_network);
                }
            }
        });
        // Set before execute so that a tap arriving while the request is pending sees the flag.
        isloading = true;
        mAbTask.execute(item);
    }

    /**
     * 关闭输入法
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hides the keyboard when some view holds focus, since the window token comes from
        // that view.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back icon: finish with the same slide-out animation.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // 发送成功后清空输入框
    private void clearInput() {
        edit_schoolname.setText("");
        edit_linkman.setText("");
        edit_linkphone.setText("");
        edit_linkqq.setText("");
    }
}
