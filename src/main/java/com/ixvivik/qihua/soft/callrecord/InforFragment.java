/*
 * Shows the contact details of the user held by the host CallPhoneDetailsActivity and turns taps
 * on its icons into actions: an in-app call, a chat, SMS, phone calls and email. onCreateView
 * inflates the layout; initViews looks up the views, wires listeners and hides rows or icons;
 * bindContactInfo fills the texts or masks them with asterisks. Clicks read activity.userInfo
 * again when they happen. The SMS and call actions apply the same SeeFlag and phoneVisible rules
 * as the display, through numbersShown, so only numbers that are shown get dialled or texted.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class InforFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView; every method reads activity.userInfo through it.
     */
    private CallPhoneDetailsActivity activity;
    private TextView extensionText;
    private TextView workPhone0Text;
    private TextView workPhone1Text;
    private TextView workPhone2Text;
    private TextView emailText;
    private RelativeLayout phone1Layout;
    private RelativeLayout phone2Layout;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be CallPhoneDetailsActivity or this cast throws. It is set before
        // initViews and bindContactInfo because both read activity.userInfo.
        activity = (CallPhoneDetailsActivity) getActivity();
        rootView = inflater.inflate(R.layout.info_fragment, null);
        initViews(rootView);
        bindContactInfo();
        return rootView;
    }

    private void initViews(View rootView) {
        extensionText = (TextView) rootView.findViewById(R.id.info_fragment_txtExtension);
        workPhone0Text = (TextView) rootView.findViewById(R.id.info_fragment_txtWorkPhone0);
        workPhone1Text = (TextView) rootView.findViewById(R.id.info_fragment_txtWorkPhone1);
        workPhone2Text = (TextView) rootView.findViewById(R.id.info_fragment_txtWorkPhone2);
        emailText = (TextView) rootView.findViewById(R.id.info_fragment_txtWorkEmail);
        phone1Layout = (RelativeLayout) rootView.findViewById(R.id.layout01);
        phone2Layout = (RelativeLayout) rootView.findViewById(R.id.layout02);
        // Each icon routes through onClick, which tells them apart by view ID.
        rootView.findViewById(R.id.info_fragment_imgphoneip0).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip1).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip2).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip3).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip0_left1).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip2_left1).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip3_left1).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip0_left2).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip2_left2).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgphoneip3_left2).setOnClickListener(this);
        rootView.findViewById(R.id.info_fragment_imgemail).setOnClickListener(this);

        Button sendButton = (Button) rootView.findViewById(R.id.info_fragment_btnSend);
        // With no user record there is nobody to chat with, so the send button is hidden.
        if (activity.userInfo == null) {
            sendButton.setVisibility(View.GONE);
        }
        // A row is hidden when its number is null or one character or shorter, e.g. "" or "0"; the
        // click handlers for that row apply the same length test.
        if (activity.userInfo == null || activity.userInfo.Phone1 == null || activity.userInfo.Phone1.length() <= 1) {
            phone1Layout.setVisibility(View.GONE);
        }
        if (activity.userInfo == null || activity.userInfo.Phone2 == null || activity.userInfo.Phone2.length() <= 1) {
            phone2Layout.setVisibility(View.GONE);
        }

        sendButton.setOnClickListener(this);
        // When the shown Account equals the signed-in user's Account, every call, SMS and email
        // icon is hidden; otherwise all of them are made visible. A null current user or null
        // userInfo takes the visible branch. The send button keeps the visibility set above.
        if(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance())!=null&&activity.userInfo!=null&&activity.userInfo.Account.equals(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account)){
            rootView.findViewById(R.id.info_fragment_imgemail).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip3_left2).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip3_left1).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip3).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip2_left1).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip2_left2).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip2).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip0).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip0_left1).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip0_left2).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_fragment_imgphoneip1).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.info_fragment_imgemail).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip3_left2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip3_left1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip3).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip2_left1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip2_left2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip0).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip0_left1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip0_left2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_fragment_imgphoneip1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three outcomes: SeeFlag 1 with phoneVisible true shows every value; SeeFlag 1 with
     * phoneVisible false masks everything; any other SeeFlag masks the numbers but still shows the
     * email. With no user, the whole view is hidden.
     */
    private void bindContactInfo() {
        if (activity.userInfo != null) {
            if (activity.userInfo.SeeFlag == 1) {
                if (phoneVisible(activity.userInfo)) {
                    // Appending "" makes a String whatever PhoneExt's type is, so setText never
                    // takes its int resource-id overload.
                    extensionText.setText(activity.userInfo.PhoneExt + "");
                    workPhone0Text.setText(activity.userInfo.Mobile);
                    workPhone1Text.setText(activity.userInfo.Phone1);
                    workPhone2Text.setText(activity.userInfo.Phone2);
                    emailText.setText(activity.userInfo.Email);
                } else {
                    extensionText.setText("***********");
                    workPhone0Text.setText("***********");
                    workPhone1Text.setText("***********");
                    workPhone2Text.setText("***********");
                    emailText.setText("***********");
                }
            } else {
                // The email stays readable here even though the numbers are masked; emailShown
                // mirrors this, so the email icon works in this case too.
                extensionText.setText("***********");
                workPhone0Text.setText("***********");
                workPhone1Text.setText("***********");
                workPhone2Text.setText("***********");
                emailText.setText(activity.userInfo.Email);
            }
        } else {
            // Without a user there is nothing to show, so the fragment's view is hidden as a
            // whole.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Four icons share the in-app call. It proceeds only when checkServiceAvailable
            // returns false, a user and a QihuaJni instance exist, and audio recording is enabled;
            // it then opens TongHuaActivity with the user under "user". Unlike the SMS and phone
            // actions, it does not check numbersShown.
            case R.id.info_fragment_imgphoneip1:
            case R.id.info_fragment_imgphoneip0:
            case R.id.info_fragment_imgphoneip2:
            case R.id.info_fragment_imgphoneip3:
                if (!checkServiceAvailable()) {
                    if (activity.userInfo == null || QihuaJni.getInstance(QIhuaAPP.getInstance()) == null) {
                        return;
                    }

                    //判断录音权限是否打开
                    if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                        ConUtil.showToast(getActivity(), "请确认录音权限是否已经打开");
                        return;
                    }

                    Intent intent = new Intent(getActivity(), TongHuaActivity.class);
                    intent.putExtra("user", activity.userInfo);
                    startActivity(intent);
                }
                break;

            // Chat needs no service check. If ChatMessageAcivity is already in the task,
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above it before the intent is
            // delivered.
            case R.id.info_fragment_btnSend:
                if (activity.userInfo != null) {
                    Intent intent = new Intent(getActivity(), ChatMessageAcivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("User", activity.userInfo);
                    startActivity(intent);
                }
                break;
            // The left-hand icons act on a number directly, and left2 opens an SMS composer
            // through an smsto: URI. Each needs the service check to return false, numbersShown to
            // be true and a number longer than one character; a Mobile of "123" gives smsto:123.
            case R.id.info_fragment_imgphoneip0_left2:
                if (!checkServiceAvailable()) {
                    if (activity.userInfo == null || !numbersShown()) return;
                    if (activity.userInfo.Mobile == null || activity.userInfo.Mobile.length() <= 1)
                        return;
                    Uri uri = Uri.parse("smsto:" + activity.userInfo.Mobile);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
                break;
            // ACTION_CALL places the call straight away rather than opening the dialer, which
            // needs the CALL_PHONE permission; the same guards as the SMS case apply.
            case R.id.info_fragment_imgphoneip0_left1:
                if (!checkServiceAvailable()) {
                    if (activity.userInfo == null || !numbersShown()) return;
                    if (activity.userInfo.Mobile == null || activity.userInfo.Mobile.length() <= 1)
                        return;
                    Intent intentphone = new Intent();
                    intentphone.setAction(Intent.ACTION_CALL);
                    intentphone.setData(Uri.parse("tel:" + activity.userInfo.Mobile));
                    startActivity(intentphone);
                }
                break;
            // Same SMS pattern for Phone1, matching the phone1Layout row that initViews hides
            // under the same length test.
            case R.id.info_fragment_imgphoneip2_left2:
                if (!checkServiceAvailable()) {
                    if (activity.userInfo == null || !numbersShown()) return;
                    if (activity.userInfo.Phone1 == null || activity.userInfo.Phone1.length() <= 1)
                        return;
                    Uri uri = Uri.parse("smsto:" + activity.userInfo.Phone1);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
                break;
            // Direct call to Phone1 under the same guards.
            case R.id.info_fragment_imgphoneip2_left1:
                if (!checkServiceAvailable()) {
                    if (activity.userInfo == null || !numbersShown()) return;
                    if (activity.userInfo.Phone1 == null || activity.userInfo.Phone1.length() <= 1)
                        return;
                    Intent intentphone2 = new Intent();
                    intentphone2.setAction(Intent.ACTION_CALL);
                    intentphone2.setData(Uri.parse("tel:" + activity.userInfo.Phone1));
                    startActivity(intentphone2);
                }
                break;
            // Phone2 variants of the SMS and call actions, tied to the phone2Layout row.
            case R.id.info_fragment_imgphoneip3_left2:
                if (!checkServiceAvailable()) {
                    if (activity.userInfo == null || !numbersShown()) return;
                    if (activity.userInfo.Phone2 == null || activity.userInfo.Phone2.length() <= 1)
                        return;
                    Uri uri = Uri.parse("smsto:" + activity.userInfo.Phone2);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
                break;
            case R.id.info_fragment_imgphoneip3_left1:
                if (!checkServiceAvailable()) {
                    if (activity.userInfo == null || !numbersShown()) return;
                    if (activity.userInfo.Phone2 == null || activity.userInfo.Phone2.length() <= 1)
                        return;
                    Intent intentphone3 = new Intent();
                    intentphone3.setAction(Intent.ACTION_CALL);
                    intentphone3.setData(Uri.parse("tel:" + activity.userInfo.Phone2));
                    startActivity(intentphone3);
                }
                break;
            // Email skips the service check and is gated by emailShown instead. Subject and body
            // are prefilled prompts, and any exception from startActivity, such as no app handling
            // mailto:, shows a toast instead of crashing.
            case R.id.info_fragment_imgemail:
                if (activity.userInfo != null && emailShown()) {
                    try {
                        Intent intent2 = new Intent(Intent.ACTION_SENDTO);
                        intent2.setData(Uri.parse("mailto:" + activity.userInfo.Email));
                        intent2.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
                        intent2.putExtra(Intent.EXTRA_TEXT, "请输入内容");

                        startActivity(intent2);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "系统中未找到邮件软件，请您下载后在尝试打开", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    // Same rules as bindContactInfo: numbers only at SeeFlag 1 with phoneVisible true.
    private boolean numbersShown() {
        return activity.userInfo.SeeFlag == 1 && phoneVisible(activity.userInfo);
    }

    /**
     * Mirrors bindContactInfo's email rule: true for any SeeFlag other than 1, and for SeeFlag 1
     * only when phoneVisible is true. For example, SeeFlag 0 gives true without calling
     * phoneVisible.
     */
    private boolean emailShown() {
        return activity.userInfo.SeeFlag != 1 || phoneVisible(activity.userInfo);
    }

    // Returns true (after showing a notice) when service 6 is not supported or not authorized.
    private boolean checkServiceAvailable() {
        // Returns false, so callers go ahead, only when both SupportService(6) and
        // AuthServiceCreate(6) return non-zero. If SupportService returns 0, AuthServiceCreate is
        // not called. Either zero shows the notice and returns true, and the callers skip their
        // action.
        if (mQihuaJni.SupportService(6) != 0 && mQihuaJni.AuthServiceCreate(6) != 0) {
            return false;
        }
        CommonAlertDialog dialog = new CommonAlertDialog();
        // The notice has one button and an empty callback, so dismissing it does nothing more.
        dialog.show(null, "您未开通此服务", "知道了", "", new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean isLeft) {

            }
        }, getActivity());
        return true;
    }

}
