/*
 * Collects the reasons for rejecting a news item and sends the rejection. There are six preset
 * checkboxes whose texts come by index from R.array.reject_reason, and an "other" box kept in step
 * with a free-text field. submitReject checks the input and the network, joins the selected
 * reasons with "&", shows a loading dialog and calls jni.ApproveMsgNews. The outcome comes back
 * through HanderRecvMsg as message type 200023; on success it sets RESULT_OK with the launching
 * intent and finishes.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

/**
 * 新闻驳回理由界面
 */
public class ReasonforRefusalActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView rightText;
    private CheckBox reasonBox1;
    private CheckBox reasonBox2;
    private CheckBox reasonBox3;
    private CheckBox reasonBox4;
    private CheckBox reasonBox5;
    private CheckBox reasonBox6;
    private CheckBox otherBox;
    private EditText otherContent;
    /**
     * Taken from the "news" extra; submitReject uses its ID.
     */
    private NewsVo news;
    private QihuaJni jni;
    /**
     * Entry i holds the text for reasonBox(i+1), so the array needs at least six entries.
     */
    private String[] rejectReasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason_refusal);

        jni = QIhuaAPP.getJni(this);

        Intent inte = getIntent();
        if (inte != null && inte.getSerializableExtra("news") != null) {
            news = (NewsVo) inte.getSerializableExtra("news");
        }

        rejectReasons = getResources().getStringArray(R.array.reject_reason);
        initViews();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_reasonBack);
        backLayout.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.iv_add);
        otherContent = (EditText) findViewById(R.id.other_content);
        reasonBox1 = (CheckBox) findViewById(R.id.checkBox1);
        reasonBox2 = (CheckBox) findViewById(R.id.checkBox2);
        reasonBox3 = (CheckBox) findViewById(R.id.checkBox3);
        reasonBox4 = (CheckBox) findViewById(R.id.checkBox4);
        reasonBox5 = (CheckBox) findViewById(R.id.checkBox5);
        reasonBox6 = (CheckBox) findViewById(R.id.checkBox6);
        otherBox = (CheckBox) findViewById(R.id.checkBox7);

        rightText.setOnClickListener(this);

        // Unchecking "other" clears the text; onTextChanged then sets the box to unchecked, which
        // it already is, so the change listener does not fire again.
        otherBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked)
                    otherContent.setText("");
            }

        });

        otherContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The box follows the text: typing anything checks "other", and deleting all text
                // unchecks it.
                otherBox.setChecked(!TextUtils.isEmpty(otherContent.getText().toString()));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     *
     * 新闻驳回点击事件监听
     *
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_reasonBack:

                finish();

                break;
            case R.id.iv_add:
                submitReject();
                break;
        }
    }

    /**
     *
     * 提交新闻驳回事件
     *
     */
    public void submitReject() {

        // Checked in order: no box ticked asks for a reason; "other" ticked with only whitespace
        // asks for text; only then is the network checked.
        if (!reasonBox1.isChecked() && !reasonBox2.isChecked() && !reasonBox3.isChecked() && !reasonBox4.isChecked() && !reasonBox5.isChecked()
                && !reasonBox6.isChecked() && !otherBox.isChecked()) {
            showToast("请选择驳回理由");
            return;
        } else if (otherBox.isChecked() && otherContent.getText().toString().trim().length() == 0) {
            showToast("请输入驳回理由");
            return;
        }

        if (!ConUtil.isConn(this)) {
            showToast("网络连接失败");
            return;
        }

        // Each ticked reason is added as "&" plus its text, and the first "&" is dropped below.
        // Boxes 1 and 3 plus other "typo" give "&r0&r2&typo", which becomes "r0&r2&typo". The
        // checks above ensure at least one piece, so the string is never empty before substring.
        String reason = "";
        // 驳回理由处理//判断是否某按钮选中//并连接原有分隔符
        if (reasonBox1.isChecked()) {
            reason += "&" + rejectReasons[0];
        }
        if (reasonBox2.isChecked()) {
            reason += "&" + rejectReasons[1];
        }
        if (reasonBox3.isChecked()) {
            reason += "&" + rejectReasons[2];
        }
        if (reasonBox4.isChecked()) {
            reason += "&" + rejectReasons[3];
        }
        if (reasonBox5.isChecked()) {
            reason += "&" + rejectReasons[4];
        }
        if (reasonBox6.isChecked()) {
            reason += "&" + rejectReasons[5];
        }
        if (otherBox.isChecked()) {
            // Trimmed the same way as in the empty-text check above.
            reason += "&" + otherContent.getText().toString().trim();
        }
        reason = reason.substring(1);

        showLoadingDialog("请稍后...");
        //发送驳回新闻数据
        int ret = jni.ApproveMsgNews(news.ID, 1, reason);
        if (ret == 0) {
            dismissDialog();
            showToast("操作失败");
        }

    }

    @Override
    public void HanderRecvMsg(int type, int arg1, int arg2, String obj1, String obj2, String obj3) {
        super.HanderRecvMsg(type, arg1, arg2, obj1, obj2, obj3);

        switch (type) {
            // 新闻审批结果
            case 200023:

                dismissDialog();

                // arg1 0 means success; 17 shows that the news was already approved; any other
                // value shows a general failure. On failure the screen stays open so the user can
                // retry.
                if (arg1 == 0) {
                    showToast("操作成功");
                    // Passes back the launching intent, so the caller gets its own extras along
                    // with RESULT_OK.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else if (arg1 == 17) {
                    showToast("操作失败，新闻已被审批");
                } else {

                    showToast("操作失败");
                }
                break;
        }

    }
}
