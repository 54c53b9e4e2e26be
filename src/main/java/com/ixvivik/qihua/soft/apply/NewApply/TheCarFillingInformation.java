/*
 * Collects the mileage, an optional amount and the return time for a car flow, then sends them as
 * a close-car request. The flow comes from the "yq" extra. submitForm validates the form, shows a
 * loading dialog and calls mQihuaJni.FlowCloseCar. The reply arrives later through HanderRecvMsg
 * as message type 200707, which closes the dialog and either finishes with a result or shows a
 * failure toast.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TheCarFillingInformation extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleView;

    private RelativeLayout rightLayout;
    private TextView rightText;

    private EditText mileageEdit;
    private EditText moneyEdit;

    private RelativeLayout timeLayout;
    private TextView timeView;

    private Context context;
    /**
     * Null when the launcher passed no "yq" extra; submitForm then sends nothing.
     */
    private YqflowInfo flowInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.the_car_information_fill);
        context = this;
        flowInfo = (YqflowInfo) getIntent().getSerializableExtra("yq");
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightLayout.setVisibility(View.VISIBLE);
        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setText("确定");
        rightText.setTextSize(16);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("填写用车信息");

        backLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        mileageEdit = (EditText) findViewById(R.id.edit_kvalue);
        moneyEdit = (EditText) findViewById(R.id.edit_money);
        timeLayout = (RelativeLayout) findViewById(R.id.rl__car_parent_time);
        timeLayout.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.tv_car_time);
        setDefaultTime();
    }

    // Rounds the current time up to the next multiple of five minutes
    private void setDefaultTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        final Date date = new Date();
        Long time = date.getTime();
        // The pattern puts the two minute digits at index 14, so substring(14) reads them as an
        // int. At 10:37, 37 % 5 = 2, add becomes 3, and the text shows 10:40; at 10:35, add stays
        // 0. Seconds are dropped by the pattern, not rounded.
        int minute = Integer.valueOf(format.format(date).substring(14));
        int add = minute % 5;
        if (add > 0)
            add = 5 - add;

        String str = format.format(new Date(time + add * 60 * 1000));
        timeView.setText(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                // Ignores a repeat tap in quick succession, so one form is not submitted twice.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                submitForm();
                break;
            case R.id.rl__car_parent_time:
                showDatePicker(timeView, false);
                break;
        }
    }

    private void submitForm() {
        String milage = mileageEdit.getText().toString();
        String money = moneyEdit.getText().toString();
        String time = timeView.getText().toString();
        // Mileage and time are required; the amount may be left empty and is sent as it is.
        if (TextUtils.isEmpty(milage)) {
            Toast.makeText(this, "请填写里程数", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(time)) {
            Toast.makeText(this, "请填写还车时间", Toast.LENGTH_SHORT).show();
        } else {
            // The displayed time has only hours and minutes, so seconds are appended: a value
            // ending "10:40" becomes "10:40:00".
            time += ":00";
            if (flowInfo != null) {
                // The loading dialog stays up until the 200707 reply reaches HanderRecvMsg.
                showLoadingDialog("");
                mQihuaJni.FlowCloseCar(flowInfo.ID, milage, money, time);
            }
        }
    }

    /**
     * showTime goes straight to the picker, and this screen passes false. The current text seeds
     * the picker, only a confirmed pick replaces it, and clearing does nothing.
     */
    private void showDatePicker(final View v, boolean showTime) {
        String defaultTime = ((TextView) v).getText().toString();
        if (defaultTime == null) defaultTime = "";

        new QihuaDatePickerDialog(showTime)
                .showPickerView(this, defaultTime, new QihuaDatePickerDialog.DatePickerCallBack() {
                    @Override
                    public void onCallBack(boolean isConfirm, String date) {
                        if (isConfirm) {
                            ((TextView) v).setText(date);
                        }
                    }

                    @Override
                    public void clearCallBack() {
                    }
                });
    }

    @Override
    public void HanderRecvMsg(int type, int wParam, int lParam, String lpData, String data1,
                              String data2) {
        // The base class handles the message first; this class reacts only to type 200707.
        super.HanderRecvMsg(type, wParam, lParam, lpData, data1, data2);
        switch (type) {
            case 200707:
                dismissDialog();
                // A wParam of 0 counts as success: result code 0 is set with the launching intent
                // before finishing. Any other value keeps the screen open with a failure toast, so
                // the user can try again.
                if (wParam == 0) {
                    setResult(0, getIntent());
                    finish();
                } else {
                    showToast("发送失败");
                }
                break;
        }
    }

}
