/*
 * Shows the app's about screen. The back area in the title bar finishes the activity, the right
 * area is hidden, and the installed package's versionName is shown in a text view. Two rows open
 * web pages: the intro row starts ProductBriefActivity and the website row starts WebViewActivity.
 * Each passes the same two extras, a page address and a page title.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_layout_title)).setText("关于");
        // pi stays null unless the lookup of this app's own package name succeeds.
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionView = (TextView) findViewById(R.id.show_versionName);
        versionView.setText("示例客户端  version "+pi.versionName);

        // Both rows and the back area share this activity as their click listener, and onClick
        // tells them apart by view id.
        findViewById(R.id.about_layout_introRel).setOnClickListener(this);
        findViewById(R.id.about_layout_officialWebsiteRel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, such as the hidden right title area, fall through the switch and do
        // nothing.
        switch (v.getId()) {
            case R.id.title_layout_leftRel://返回
                finish();
                break;
            case R.id.about_layout_introRel://产品简介
                Intent introIntent = new Intent(this,ProductBriefActivity.class);
                introIntent.putExtra("key_intowebviewpage", "http://www.vendor.example");
                introIntent.putExtra("key_webviewpagetitle", "产品简介");
                startActivity(introIntent);
                break;
            case R.id.about_layout_officialWebsiteRel://官网
                Intent offConfIntent = new Intent(this, WebViewActivity.class);
                offConfIntent.putExtra("key_intowebviewpage", "http://www.vendor.example");
                offConfIntent.putExtra("key_webviewpagetitle", "官网");
                startActivity(offConfIntent);
                break;
        }
    }
}
