/*
 * Shows one person's approval or handling opinion on a flow, driven by intent extras. initViews
 * reads the "apply" approval, "name", the "sendUserInfo" user and the display strings v1 to v6,
 * then fills the header, state, text lines and car section. showApprovalDetails runs next. When an
 * approval was passed, it overwrites the avatar, name, state and text lines from the approval and
 * the database user it points to. The driver line becomes a dial button when its text is not an
 * amount.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpecificApprovalOpinionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleView;
    private RelativeLayout carInfoLayout;

    private Context context;

    private ImageView headImage;
    private TextView nameView;
    private TextView stateView;
    private TextView infoView;
    private TextView timeView;
    private TextView brandView;
    private TextView driverView;
    private TextView closeTimeView;
    /**
     * Non-null only when the "apply" extra held an approval. It chooses the title wording and
     * makes showApprovalDetails take over the displayed fields.
     */
    private Flowapproval approval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.specific_approval_opinion);
        this.context = this;
        initViews();
        // Must follow initViews, because it needs the views bound there and its values replace
        // those set from the extras.
        showApprovalDetails();
    }

    private List<String> findNumbers(String str) {

        // Captures each maximal run of digits. For "138-0013 8000" the matches are "138", "0013"
        // and "8000". The str + "" step turns a null argument into the text "null", which has no
        // digits and gives an empty list.
        String regEx = "(\\d+)";
        Pattern pattern = Pattern.compile(regEx);//将正则表达式封装成对象
        str = str + "";
        Matcher matcher = pattern.matcher(str);
        List<String> listNum = new ArrayList<String>();
        while (matcher.find()) {
            listNum.add(matcher.group(1).toString());
        }

        return listNum;
    }

    /**
     * Concatenates the digit runs in order, so "138-0013 8000" becomes "13800138000"; text with no
     * digits gives an empty string.
     */
    public String joinDigits(String str) {

        List<String> listNum = findNumbers(str);
        StringBuilder builder = new StringBuilder();
        for (String num : listNum) {
            builder.append(String.valueOf(num));
        }
        return (builder.toString());
    }

    private void initViews() {
        UserInfor userInfo = null;
        Intent intent = getIntent();
        approval = (Flowapproval) intent.getSerializableExtra("apply");
        String name = intent.getStringExtra("name");
        userInfo = (UserInfor) intent.getSerializableExtra("sendUserInfo");
        String v1 = intent.getStringExtra("v1");
        String v2 = intent.getStringExtra("v2");
        String v3 = intent.getStringExtra("v3");
        String v4 = intent.getStringExtra("v4");
        String v5 = intent.getStringExtra("v5");
        String v6 = intent.getStringExtra("v6");

        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        backLayout.setOnClickListener(this);

        headImage = (ImageView) findViewById(R.id.imgHead);
        nameView = (TextView) findViewById(R.id.name);
        stateView = (TextView) findViewById(R.id.state);
        infoView = (TextView) findViewById(R.id.approval_info);
        timeView = (TextView) findViewById(R.id.time);
        brandView = (TextView) findViewById(R.id.car_brand);
        driverView = (TextView) findViewById(R.id.driver_info);
        closeTimeView = (TextView) findViewById(R.id.car_close_time);
        carInfoLayout = (RelativeLayout) findViewById(R.id.car_info_parent);

        // With a sender user, the avatar, name, state and car lines come from the extras; without
        // one, only the title is set, from the plain "name" extra.
        if (userInfo != null) {
            if (approval != null) {
                titleView.setText(userInfo.Name + "的审批意见");
            } else {
                titleView.setText(userInfo.Name + "的办理意见");
            }

            // The avatar URL is the prefix from getImageUrl for the icon followed by the icon
            // value itself. The placeholder shows until the image loads, and the image is cropped
            // to a circle.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(userInfo.user_icon) + userInfo.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headImage);


            nameView.setText(userInfo.Name + "");

            // The state colour follows the label in v1. Dispatched, returned and sealed are green;
            // cannot-handle and both cancelled labels are red; pending or delegable labels use the
            // warning colour. Any other label keeps the layout's default colour.
            if (v1.equals("(已派车)")) {
                stateView.setTextColor(getResources().getColor(R.color.flow_state_green));
            } else if (v1.equals("(已收车)")) {
                stateView.setTextColor(getResources().getColor(R.color.flow_state_green));
            } else if (v1.equals("(无法办理)")) {
                stateView.setTextColor(getResources().getColor(R.color.flow_state_red));
            } else if (v1.equals("(待办理)") || v1.equals("(可代办)")) {
                stateView.setTextColor(getResources().getColor(R.color.flow_state_warning));
            } else if (v1.equals("(已盖章)")) {
                stateView.setTextColor(getResources().getColor(R.color.flow_state_green));
            } else if (v1.equals("(取消用车)")) {
                stateView.setTextColor(getResources().getColor(R.color.flow_state_red));
            } else if (v1.equals("(取消用章)")) {
                stateView.setTextColor(getResources().getColor(R.color.flow_state_red));
            }

            stateView.setText(v1 + "");

            // Each text line is hidden when its value is null or empty; otherwise the + "" below
            // would show the word "null".
            if (TextUtils.isEmpty(v2)) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(v3)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
            }

            infoView.setText(v2 + "");
            timeView.setText(v3 + "");

            // The car section needs both v4 and v5 and is hidden if either is empty, though the
            // texts are still set.
            if (TextUtils.isEmpty(v4) || TextUtils.isEmpty(v5)) {
                carInfoLayout.setVisibility(View.GONE);
            } else {
                carInfoLayout.setVisibility(View.VISIBLE);
            }
            timeView.setText(v3 + "");
            brandView.setText(v4 + "");
            // A v5 containing the character "元" is shown as plain text. Any other v5 gets a
            // trailing icon and dials the digits found in it when tapped.
            if ((v5 + "").contains("元")) {
                driverView.setText(v5 + "");

            } else {
                driverView.setText(v5 + "");
                Drawable drawable = context.getResources().getDrawable(R.drawable.address_digit);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                driverView.setCompoundDrawables(null, null, drawable, null);
                String phone = "";
                phone = joinDigits(v5);
                MLog.i("aaa", "tel=====  " + phone);
                final String finalPhone = phone;

                driverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_CALL dials directly. Any exception from starting it, such as a
                        // denied call permission, is printed and the tap does nothing more.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + finalPhone));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        } else {
            if (approval != null) {
                titleView.setText(name + "的审批意见");
            } else {
                titleView.setText(name + "的办理意见");
            }
        }
        // The close time line is shown only for a non-empty v6; otherwise its visibility stays as
        // the layout defines it.
        if (!TextUtils.isEmpty(v6)) {
            closeTimeView.setVisibility(View.VISIBLE);
            closeTimeView.setText(v6);
        }

    }

    /**
     * 显示审批
     */
    private void showApprovalDetails() {
        if (approval != null) {
            // The avatar and name come from the database user matching approval.userid, replacing
            // any set from sendUserInfo.
            UserInfor userInfo = dbSevice.getUserById(approval.userid);

            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(userInfo.user_icon) + userInfo.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headImage);

            nameView.setText(userInfo.Name + "");
            // The approval content goes into timeView and the formatted creation time into
            // infoView.
            timeView.setText(approval.content + "");
            infoView.setText(StringUtils.getNewsData(approval.crtime));


            // State 0 shows the pending label in the warning colour and hides both text lines.
            // State 1 is agreed in green, and 2 (disagreed) and 3 (rejected) are red. Any other
            // value keeps the state text and colour left by initViews.
            switch (approval.state) {
                case 0:
                    stateView.setText("(待审批)");
                    stateView.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    timeView.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                    break;
                case 1:
                    stateView.setText("(已同意)");
                    stateView.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
                case 2:
                    stateView.setText("(不同意)");
                    stateView.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 3:
                    stateView.setText("(已驳回)");
                    stateView.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                if (FastClickUtil.isFastClick()) {
                }
                break;
        }
    }


}
