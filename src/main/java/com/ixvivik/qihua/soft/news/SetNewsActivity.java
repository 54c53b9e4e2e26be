/*
 * Entry screen for news management, with buttons to create a news item, view published items and
 * audit items. Two JNI permission checks decide which buttons are shown, and each button starts
 * the matching activity.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.jni.QihuaJni;

/**
 * 新闻管理入口页面
 */
public class SetNewsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView createButton;//第一个按钮
    private ImageView issuedButton;//第二个按钮
    private ImageView auditButton;//第三个按钮
    private QihuaJni jni;//JNI类实例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_news);

        jni = QIhuaAPP.getJni(this);

        this.initViews();

    }

    /**
     * 初始化视图
     */
    private void initViews() {

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.title_btnBack);
        createButton = (ImageView) findViewById(R.id.create_news);
        issuedButton = (ImageView) findViewById(R.id.issued_news);
        auditButton = (ImageView) findViewById(R.id.audit_news);
        // AuthServiceCreate(2) returning 0 hides create and issued, and GetApproveAuth returning 0
        // hides audit; when both return 0, only the back button can be used.
        if (jni.AuthServiceCreate(2) == 0) {
            createButton.setVisibility(View.GONE);
            issuedButton.setVisibility(View.GONE);
        }
        if (jni.GetApproveAuth() == 0) {
            auditButton.setVisibility(View.GONE);
        }
        createButton.setOnClickListener(this);
        issuedButton.setOnClickListener(this);
        auditButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {

            case R.id.title_btnBack:
                finish();
                break;
            case R.id.create_news:
                it = new Intent(this, AddNewsActivity.class);
                startActivity(it);
                // Only the create path finishes this screen, so leaving the editor skips it; the
                // issued and audit screens return here.
                finish();
                break;
            case R.id.issued_news:
                it = new Intent(this, IssuedActivity.class);
                startActivity(it);
                break;

            case R.id.audit_news:
                it = new Intent(this, AuditActivity.class);
                startActivity(it);

                break;
        }
    }

}
