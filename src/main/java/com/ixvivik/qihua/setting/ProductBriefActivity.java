package com.ixvivik.qihua.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

/**
 * 产品简介：显示key_intowebviewpage给出的网页，标题为key_webviewpagetitle
 */
public class ProductBriefActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_brief_layout);
        String url = getIntent().getStringExtra("key_intowebviewpage");
        String title = getIntent().getStringExtra("key_webviewpagetitle");

        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_layout_title)).setText(title == null ? "" : title);

        webView = (WebView) findViewById(R.id.product_brief_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页面打开
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
