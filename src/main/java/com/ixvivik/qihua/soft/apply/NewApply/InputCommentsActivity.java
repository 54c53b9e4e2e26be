/*
 * Shows a single-input form whose title, notice, hint and state come from Intent extras, and
 * returns the typed text with that state. The title and notice views are hidden when their extras
 * are empty. Confirming hides the soft keyboard and finishes with the result; the back area
 * finishes without setting one.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 根据不同调用填写不同的界面
 */
public class InputCommentsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLeftLayout;
    private RelativeLayout titleRightLayout;
    private TextView confirmText;
    private TextView titleText;
    private TextView noticeText;
    private EditText inputEdit;
    private String title;
    private String notice;
    private String hint;
    /**
     * Sent back unchanged under "state" so the caller can tell which request this result answers;
     * it defaults to 0 when the extra is absent.
     */
    private int state=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_comments);
        Intent intent=getIntent();
        // A missing extra leaves its field null, which TextUtils.isEmpty treats like an empty
        // string in initViews.
        title=intent.getStringExtra("title");
        notice=intent.getStringExtra("notice");
        hint=intent.getStringExtra("hint");
        state=intent.getIntExtra("state",0);
        initViews();
    }
    private void initViews() {
        titleLeftLayout=(RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titleRightLayout=(RelativeLayout)findViewById(R.id.title_layout_rightRel);
        titleRightLayout.setVisibility(View.VISIBLE);
        confirmText=(TextView)findViewById(R.id.tvRight);
        confirmText.setText("确定");
        confirmText.setTextSize(16);
        titleText=(TextView)findViewById(R.id.title_layout_title);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        noticeText=(TextView)findViewById(R.id.content_tv);
        inputEdit=(EditText)findViewById(R.id.tv_content_infor);
        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }else{
            titleText.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(notice)){
            noticeText.setText(notice);
        }else {
            noticeText.setVisibility(View.GONE);
        }
        // With no hint extra, the EditText keeps the hint from its layout.
        if(!TextUtils.isEmpty(hint)){
            inputEdit.setHint(hint);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.title_layout_leftRel:
                finish();
                break;
            case  R.id.title_layout_rightRel:
                submitReason(v);
                break;
            default:break;
        }
    }

    private void submitReason(View v) {
        if(!FastClickUtil.isFastClick()){

            // The keyboard is hidden using the tapped view's window token before the screen
            // finishes.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(  Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            String inputReason=inputEdit.getText().toString();
            Intent intent=new Intent();
            // The result is always RESULT_OK with state and the typed text, and the text may
            // be empty.
            intent.putExtra("state",state);
            intent.putExtra("reason",inputReason);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
