/*
 * Shows a call contact's header (name, job title, avatar) above a two-page pager whose page 0 is
 * RecordFragment and page 1 is InforFragment. Input arrives as intent extras: a caller string
 * under "calluser" and an optional serialized UserInfor under "user". onCreate reads them,
 * initViews wires the title bar, tab labels and pager, and then updateUserInfo fills the header.
 * Tab taps move the pager, and onPageSelected keeps the tab colours and underlines in step with
 * the page. userInfo is public because InforFragment reads it through its host activity.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.GlideCircleTransform;

public class CallPhoneDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView nameText;    //名称
    private TextView vocationText;    //职位

    private TextView recordText;    //通话记录
    private TextView recordBottomLine;
    private TextView infoText;    //详细资料
    private TextView infoBottomLine;

    private ViewPager viewPager;
    private RecordFragment recordFragment = new RecordFragment();
    private InforFragment inforFragment = new InforFragment();
    /**
     * Order matters: index 0 must stay the record page and index 1 the info page, because onClick
     * and onPageSelected hard-code those positions.
     */
    private Fragment[] fragments = {recordFragment, inforFragment};
    private ImageView headImage;
    /**
     * Null when the intent carries no "user" extra; updateUserInfo then falls back to callUser,
     * and InforFragment hides its contents.
     */
    public UserInfor userInfo;

    public String callUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callphonedetails_layout);
        callUser = getIntent().getStringExtra("calluser");
        userInfo = ((UserInfor) getIntent().getSerializableExtra("user"));
        initViews();
        // Runs after initViews because it writes into the views that initViews looks up.
        updateUserInfo();
    }

    private void initViews() {
        findViewById(R.id.ip_xq_title_back).setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.callphoneDetails_layout_nameText);
        vocationText = (TextView) findViewById(R.id.callphoneDetails_layout_vocationText);

        recordText = (TextView) findViewById(R.id.callphoneDetails_layout_recordText);
        recordText.setOnClickListener(this);
        recordBottomLine = (TextView) findViewById(R.id.callphoneDetails_layout_recordText_bottomLine);

        infoText = (TextView) findViewById(R.id.callphoneDetails_layout_infoText);
        infoText.setOnClickListener(this);
        infoBottomLine = (TextView) findViewById(R.id.callphoneDetails_layout_infoText_bottomLine);

        viewPager = (ViewPager) findViewById(R.id.callphoneDetails_layout_viewPage);
        CallPhoneDetailsAdapter adapter = new CallPhoneDetailsAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        headImage = (ImageView) findViewById(R.id.user_head);
    }

    private void updateUserInfo() {
        if(userInfo!=null){
            nameText.setText(userInfo.Name);
            // The avatar URL is QIhuaAPP.getImageUrl(icon) followed by the icon value itself; the
            // placeholder shows until loading ends, and GlideCircleTransform crops the image
            // round. The app-wide instance is passed to Glide.with, not this activity.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(userInfo.user_icon)+userInfo.user_icon).placeholder(R.drawable.moren_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(headImage);
            // The job title comes from the local database for this user in the first department
            // returned for that user ID.
            vocationText.setText(dbSevice.getUserJob(userInfo.UserID, dbSevice.getFirstDeptIdByUser(userInfo.UserID)));
            // Only with SeeFlag 1 does the avatar open a profile screen; otherwise it gets no
            // click listener.
            if (userInfo.SeeFlag == 1) {
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the shown Account equals the signed-in user's Account,
                        // PersonalInfoActivity opens; anyone else, or a null current user, opens
                        // UserInforAcitvity. Both pass the user under "User", capitalised unlike
                        // the key this activity reads.
                        if(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance())!=null&&userInfo.Account.equals(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account)){
                            Intent intent4 = new Intent(CallPhoneDetailsActivity.this, PersonalInfoActivity.class);
                            intent4.putExtra("User", userInfo);
                            startActivity(intent4);
                        }else {
                            Intent intent1 = new Intent(CallPhoneDetailsActivity.this, UserInforAcitvity.class);
                            intent1.putExtra("User", userInfo);
                            startActivity(intent1);
                        }

                    }
                });
            }
        }else {
            // Without a user record only the caller string is known, so the job line is cleared.
            nameText.setText(callUser);
            vocationText.setText( "");
        }

        // Paints page 0's tab as selected and page 1's as not, matching the pager's starting
        // position; onPageSelected takes over once the page changes.
        recordText.setTextColor(Color.parseColor("#00c7d4"));
        infoText.setTextColor(Color.parseColor("#4c5a57"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callphoneDetails_layout_recordText:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.callphoneDetails_layout_infoText:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.ip_xq_title_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 and 1 match the fragments array: the selected tab gets the highlight colour
        // and a visible underline, and the other tab gets the plain colour and none.
        switch (position) {
            case 0:
                recordBottomLine.setVisibility(View.VISIBLE);
                infoBottomLine.setVisibility(View.GONE);
                recordText.setTextColor(Color.parseColor("#00c7d4"));
                infoText.setTextColor(Color.parseColor("#4c5a57"));
                break;
            case 1:
                recordBottomLine.setVisibility(View.GONE);
                infoBottomLine.setVisibility(View.VISIBLE);
                recordText.setTextColor(Color.parseColor("#4c5a57"));
                infoText.setTextColor(Color.parseColor("#00c7d4"));
                break;
            default:
                break;
        }
    }
}
