/*
 * Shows one user's profile and lets the logged-in user edit their phone numbers, extension and
 * password. The profile comes from the intent or, if the intent has none, from the local database
 * by login user id; onResume then draws it through refreshInfo. Edits go out through mQihuaJni,
 * the phone edits on a background thread each. Server outcomes come back later through
 * HanderRecvMsg, which shows a toast, closes the loading dialog and reloads the profile from the
 * database. A new password is held in pendingPassword and only written to local storage once a
 * success message for it arrives.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.GlideCircleTransform;

/**
 * A single onClick serves the back button, avatar, password button and all editable rows,
 * dispatching on the clicked view id.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleText;
    private TextView nameText;
    private TextView positionText;
    private TextView professionText;
    private TextView phone1Text;
    private TextView phone2Text;
    private TextView phone3Text;
    private TextView emailText;
    private TextView extPhoneText;
    private TextView workPhoneText;
    private RelativeLayout phone1Layout;
    private RelativeLayout phone2Layout;
    private RelativeLayout phone3Layout;
    private RelativeLayout extPhoneLayout;
    private RelativeLayout mobileLayout;
    /**
     * Profile being shown. It may be null if the intent carries none and the database lookup finds
     * nothing, so refreshInfo and the click handlers check it first.
     */
    private UserInfor userInfo;
    private Handler handler = new Handler();
    /**
     * Department id from the intent, -1 when absent. refreshInfo asks mQihuaJni for the department
     * text only when it is positive, and otherwise looks the name up by user id.
     */
    private int deptId;
    private String pendingPassword = null;//临时保存新密码，等待服务端确认后再写入本地

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinfo_layout);
        // A profile passed by the caller takes priority over the stored one for the login user.
        UserInfor information = (UserInfor) getIntent().getSerializableExtra("KEY_PERSONALINFO");
        deptId = getIntent().getIntExtra("DeptId", -1);
        if (information != null) {
            userInfo = information;
        } else {
            userInfo = dbSevice.getUserById(QIhuaAPP.getLoginUserId());
        }
        // Views must be bound here because onResume, which always follows onCreate, calls
        // refreshInfo, and that writes into these fields.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume redraws the page after returning from other screens such as
        // the photo browser or WarnActivity.
        refreshInfo();
    }

    /**
     * Looks up every view once and registers this activity as the click listener. The title is set
     * only when both the profile and its name are non-null.
     */
    private void initViews() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.personalinfo_layout_icon);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        if (null != userInfo && null != userInfo.Name) {
            titleText.setText(userInfo.Name + "的账号");
        }
        nameText = (TextView) findViewById(R.id.personalinfo_layout_name);
        positionText = (TextView) findViewById(R.id.personalinfo_profession);
        professionText = (TextView) findViewById(R.id.personalinfo_layout_profession);
        phone1Text = (TextView) findViewById(R.id.personalinfo_phone1);
        phone2Text = (TextView) findViewById(R.id.personalinfo_phone2);
        extPhoneText = (TextView) findViewById(R.id.txtExtPhone);
        phone2Text.setOnClickListener(this);
        workPhoneText = (TextView) findViewById(R.id.personalinfo_work_phone);
        workPhoneText.setOnClickListener(this);
        phone3Text = (TextView) findViewById(R.id.personalinfo_family_phone);
        phone3Text.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.personalinfo_layout_email);
        findViewById(R.id.personalinfo_layout_btn).setOnClickListener(this);
        phone1Layout = (RelativeLayout) findViewById(R.id.rl1);
        phone2Layout = (RelativeLayout) findViewById(R.id.rl2);
        phone3Layout = (RelativeLayout) findViewById(R.id.rl3);
        extPhoneLayout = (RelativeLayout) findViewById(R.id.rfj);
        mobileLayout = (RelativeLayout) findViewById(R.id.llMobile);
        mobileLayout.setOnClickListener(this);
        iconView.setOnClickListener(this);
        phone1Layout.setOnClickListener(this);
        phone2Layout.setOnClickListener(this);
        phone3Layout.setOnClickListener(this);
        extPhoneLayout.setOnClickListener(this);
    }


    /**
     * Copies profile fields into the views and does nothing when userInfo is null. Blank optional
     * phone fields show the placeholder 未设置 instead of an empty line.
     */
    private void refreshInfo() {
        if (userInfo != null) {

            // The image address is the prefix returned for the icon name followed by the name
            // itself. Until it loads, the default icon shows, and the image is cropped into a
            // circle.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(userInfo.user_icon) + userInfo.user_icon)
                    .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(iconView);

            nameText.setText(userInfo.Name);
            // Only the department source differs between the two branches; the position text is
            // shortened the same way in both.
            if (deptId > 0) {
                professionText.setText(mQihuaJni.GetDepartmentDisplay(deptId));
                // Positions longer than nine characters are cut to nine plus an ellipsis; an
                // 11-character position "ABCDEFGHIJK" shows as "ABCDEFGHI...", while exactly nine
                // characters show unchanged.
                if (userInfo.Position.length() > 9) {
                    String str = null;
                    str = userInfo.Position.substring(0, 9);
                    str += "...";
                    positionText.setText(str);
                } else {
                    positionText.setText(userInfo.Position);
                }
            } else {
                professionText.setText(dbSevice.getDepartmentName(userInfo.UserID));
                if (userInfo.Position.length() > 9) {
                    String str = null;
                    str = userInfo.Position.substring(0, 9);
                    str += "...";
                    positionText.setText(str);
                } else {
                    positionText.setText(userInfo.Position);
                }
            }
            phone1Text.setText(userInfo.Mobile + "");
            // Trimming first means a value of only spaces also counts as not set.
            if (userInfo.Phone1 != null && userInfo.Phone1.trim().length() != 0) {
                phone2Text.setText(userInfo.Phone1);
            } else {
                phone2Text.setText("未设置");
            }


            if (!TextUtils.isEmpty(userInfo.PhoneExt)) {
                extPhoneText.setText(userInfo.PhoneExt);
            } else {
                extPhoneText.setText("未设置");
            }

            if (userInfo.Phone2 != null && userInfo.Phone2.trim().length() != 0) {
                workPhoneText.setText("" + userInfo.Phone2);
            } else {
                workPhoneText.setText("未设置");
            }
            if (userInfo.Phone3 != null && userInfo.Phone3.trim().length() != 0) {
                phone3Text.setText(userInfo.Phone3);
            } else {
                phone3Text.setText("未设置");
            }
            emailText.setText(userInfo.Email+"");
        }
    }

    /**
     * The row ids do not map one-to-one to labels: rl1 edits the value shown in phone2Text, rl2
     * the one in workPhoneText, rl3 the one in phone3Text, and rfj the extension.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.personalinfo_layout_icon:
                // Opens the photo browser only when there is an icon. It passes the big icon URL
                // if one is non-empty and otherwise falls back to the small one.
                if (userInfo != null && userInfo.user_icon != null) {
                    intent = new Intent(PersonalInfoActivity.this, browPhotoAcitivity.class);
                    intent.putExtra("photo_Tag", userInfo);
                    intent.putExtra("defaultIcon", R.drawable.moren_icon);
                    if (userInfo.user_bigicon != null && !userInfo.user_bigicon.equals("")) {
                        intent.putExtra("Url", userInfo.user_bigicon);
                    } else {
                        intent.putExtra("Url", userInfo.user_icon);
                    }
                    Log.d("tt", userInfo.user_icon);
                    startActivity(intent);
                }
                break;
            case R.id.personalinfo_layout_btn:
                // The stored password is handed to the dialog so the old password can be checked
                // locally before anything is sent.
                String pw = Save.getUserInforPw(this);
                showChangePasswordDialog(pw);
                break;
            case R.id.rl1:
                // The first argument picks the server call, the TextView is updated on success,
                // and the last argument picks the dialog title and prefilled value.
                showEditPhoneDialog(1, phone2Text, 1);
                break;
            case R.id.rl2:
                showEditPhoneDialog(2, workPhoneText, 2);
                break;
            case R.id.rl3:
                showEditPhoneDialog(3, phone3Text, 3);
                break;
            case R.id.llMobile:
                // The primary mobile number is not edited here; WarnActivity is opened with the
                // current number as a string instead.
                intent = new Intent(PersonalInfoActivity.this, WarnActivity.class);
                if (userInfo != null) {
                    intent.putExtra("mobile", "" + userInfo.Mobile);
                }
                startActivity(intent);
                break;
            case R.id.rfj:
                showEditPhoneDialog(4, extPhoneText, 4);
                break;
            default:
                break;
        }
    }

    /*
     * kind/type:
     * 0-手机1 1-手机2 2-办公电话 3-家庭电话 4-分机
     */
    public void showEditPhoneDialog(final int kind, final TextView target, int type) {
        // The dialog is shown before its content is set, and the layout is attached to its window.
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom layout bring up the soft
        // keyboard.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.addphone_dialog_item, null, false);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layout);
        final EditText editText = (EditText) layout.findViewById(R.id.addphone_dialog_item_edit1);
        TextView diaName = (TextView) layout.findViewById(R.id.diaName);
        TextView diaNameTitle = (TextView) layout.findViewById(R.id.diaNameTitle);
        // Type 1 to 4 hide the secondary title and prefill the matching field; type 0, used from
        // onActivityResult, keeps it visible and prefills Mobile.
        if (type == 1) {//手机2
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改手机2");
            if (null != userInfo) {
                editText.setText(userInfo.Phone1 + "");
                editText.setHint("输入手机2");
            }
        } else if (type == 2) {//办公电话
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改办公电话");
            if (null != userInfo) {
                editText.setText(userInfo.Phone2 + "");
                editText.setHint("输入办公电话");
            }
        } else if (type == 3) {//家庭电话
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改家庭电话");
            if (null != userInfo) {
                editText.setText(userInfo.Phone3 + "");
                editText.setHint("输入家庭电话");
            }
        } else if (type == 4) {//分机
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改分机");
            if (null != userInfo) {
                editText.setText(userInfo.PhoneExt + "");
                editText.setHint("输入分机");
            }
        } else if (type == 0) {//手机1

            diaNameTitle.setVisibility(View.VISIBLE);
            diaName.setText("修改手机1");
            if (null != userInfo) {
                editText.setText(userInfo.Mobile + "");
                editText.setHint("输入手机1");
            }
        }
        Button cancleBtn = (Button) layout.findViewById(R.id.addphone_dialog_item_cancleBtn);
        Button sureBtn = (Button) layout.findViewById(R.id.addphone_dialog_item_sureBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before checking. A 21-character entry is rejected and leaves
                // the dialog open, while an empty entry passes and is sent as an empty string.
                final String newValue = editText.getText().toString().trim();
                if (newValue.length() > 20) {
                    ConUtil.showToast(PersonalInfoActivity.this, "您添加的号码不正确，请重新填写");
                    return;
                } else {
                    // The loading dialog stays up until HanderRecvMsg receives 200010 or 200014,
                    // where dismissDialog closes it.
                    showLoadingDialog("请稍后");
                    // ChangeMobile always takes all three numbers, so each kind puts newValue in
                    // its own slot and passes the other two from userInfo. For example, kind 2
                    // sends Phone1, newValue, Phone3.
                    if (kind == 1)//修改电话1
                    {
                        // The native call runs on a new thread so the click handler returns right
                        // away. Its outcome arrives later through HanderRecvMsg rather than from
                        // this thread.
                        new Thread() {
                            public void run() {
                                mQihuaJni.ChangeMobile(newValue, userInfo.Phone2 + "", userInfo.Phone3 + "");
                            }
                        }.start();
                    } else if (kind == 2)//修改电话2
                    {
                        new Thread() {
                            public void run() {
                                mQihuaJni.ChangeMobile(userInfo.Phone1 + "", newValue, userInfo.Phone3 + "");
                            }
                        }.start();
                    } else if (kind == 3)//修改电话3
                    {
                        new Thread() {
                            public void run() {
                                mQihuaJni.ChangeMobile(userInfo.Phone1 + "", userInfo.Phone2 + "", newValue);
                            }
                        }.start();
                    } else if (kind == 4)//修改分机号
                    {
                        new Thread() {
                            public void run() {
                                mQihuaJni.ChangePhoneExt(newValue + "");
                            }
                        }.start();
                    } else if (kind == 0)//修改手机号
                    {
                        new Thread() {
                            public void run() {
                                mQihuaJni.ChangeLoginMobile(newValue + "");
                            }
                        }.start();
                    }
                    // The label changes immediately when a network connection exists. The stored
                    // values are reloaded from the database once the server's success message
                    // arrives.
                    if (ConUtil.isConn(PersonalInfoActivity.this)) {
                        target.setText(newValue);
                    } else {
                        ConUtil.showToast(PersonalInfoActivity.this, "添加失败，请检查网络");
                    }
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * password is the locally saved current password. The entered old password is compared against
     * it, and the new one must differ from it.
     */
    public void showChangePasswordDialog(final String password) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.personalinfo_dialog_item, null, false);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layout);
        final EditText oldPasswordEdit = (EditText) layout.findViewById(R.id.personalinfo_dialog_item_edit1);
        final EditText newPasswordEdit = (EditText) layout.findViewById(R.id.personalinfo_dialog_item_edit2);
        final EditText confirmEdit = (EditText) layout.findViewById(R.id.personalinfo_dialog_item_edit3);
        Button cancleBtn = (Button) layout.findViewById(R.id.personalinfo_dialog_item_cancleBtn);
        Button sureBtn = (Button) layout.findViewById(R.id.personalinfo_dialog_item_sureBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), 0);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(confirmEdit.getWindowToken(), 0);
                dialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: old password match, no
                // Chinese characters, length of both entries, equality of the two, then difference
                // from the old one.
                String oldPw = oldPasswordEdit.getText().toString();
                if (!oldPw.equals(password)) {
                    ConUtil.showToast(PersonalInfoActivity.this, "原密码错误请重新填写原密码");
                    oldPasswordEdit.setText("");
                    return;
                }
                String newPw = newPasswordEdit.getText().toString();
                String newPwAgain = confirmEdit.getText().toString();
                //验证是否包不包含中文字符
                if (ConUtil.isContainsChinese(newPw) || ConUtil.isContainsChinese(newPwAgain)) {
                    ConUtil.showToast(PersonalInfoActivity.this, "新密码包含中文字符请重新填写");
                    newPasswordEdit.setText("");
                    confirmEdit.setText("");
                    return;
                }
                // Both entries must be 6 to 16 characters long; "abc12" (5) is rejected, while a
                // 16-character password passes.
                if (newPw.length() < 6 || newPw.length() > 16) {
                    ConUtil.showToast(PersonalInfoActivity.this, "密码长度至少6位，最多16个字符");
                    return;
                }
                if (newPwAgain.length() < 6 || newPwAgain.length() > 16) {
                    ConUtil.showToast(PersonalInfoActivity.this, "密码长度至少6位，最多16个字符");
                    return;
                }
                if (!newPw.equals(newPwAgain)) {
                    ConUtil.showToast(PersonalInfoActivity.this, "确认密码与新密码不同请重新填写");
                    return;
                }
                if (newPw.equals(password)) {
                    ConUtil.showToast(PersonalInfoActivity.this, "修改的新密码不能与原密码一致");
                    return;
                }
                //临时保存新密码，等服务端返回确认后在保存
                pendingPassword = newPw;
                // Sent from the UI thread, unlike the phone edits. The dialog closes right away,
                // and the outcome is reported only through the 200009 branch of HanderRecvMsg.
                mQihuaJni.ChangePassword(newPw + "");
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), 0);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(confirmEdit.getWindowToken(), 0);
                dialog.cancel();
            }
        });
    }

    /**
     * Runs the base handling first, then reacts to the message type. In every branch here, extra 0
     * is treated as success.
     */
    @Override
    public void HanderRecvMsg(int type, int extra, int handle, String hander,
                              String value, String remark) {
        super.HanderRecvMsg(type, extra, handle, hander, value, remark);
        switch (type) {
            case 100210:
                if (extra == 0) {
                    // The record is reloaded by login user id, so after this message the page
                    // shows the login user's stored profile even if another profile came in the
                    // intent.
                    userInfo = dbSevice.getUserById(QIhuaAPP.getLoginUserId());
                    refreshInfo();
                }
                break;
            case 200009:
                if (extra == 0) {
                    // The local password is replaced only on success, and only if a change was
                    // requested from this screen.
                    if (pendingPassword != null) {
                        Save.putUserInforPw(this, pendingPassword);
                    }
                    ConUtil.showToast(PersonalInfoActivity.this, "密码修改成功");
                } else if (extra == 1) {
                    ConUtil.showToast(PersonalInfoActivity.this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(PersonalInfoActivity.this, "密码修改失败");
                }
                break;
            case 200010: {
                // Closes the loading dialog opened when a phone edit was confirmed, whatever the
                // outcome.
                dismissDialog();
                if (extra == 0) {
                    showToast("修改成功");
                    userInfo = dbSevice.getUserById(QIhuaAPP.getLoginUserId());
                    refreshInfo();
                } else {
                    showToast("修改失败");
                }
                break;
            }
            case 200014: {
                dismissDialog();
                if (extra == 0) {
                    showToast("修改成功");
                    userInfo = dbSevice.getUserById(QIhuaAPP.getLoginUserId());
                    refreshInfo();
                } else {
                    showToast("修改失败");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 123 opens the edit dialog for the primary mobile
        // (kind 0), which sends its value through ChangeLoginMobile.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            showEditPhoneDialog(0, phone1Text, 0);
        }
    }
}
