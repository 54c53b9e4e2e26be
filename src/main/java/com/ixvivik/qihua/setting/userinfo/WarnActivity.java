/*
 * Lets the user replace their login mobile number. The screen shows the current number passed in
 * the "mobile" extra. Its button first sends the user through PasswordAuthActivity, and only a
 * RESULT_OK reply for request 123 opens a dialog for the new number. A valid number is sent
 * through the JNI layer on a worker thread, and the outcome comes back as message 200043 in
 * HanderRecvMsg. On success the local database file and the saved user name are moved to the new
 * number, the session is logged out, and every screen but one is closed before MainActivity starts
 * with the new credentials.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;

import java.io.File;

public class WarnActivity extends BaseActivity {

    private Button exitButton;
    private TextView mobileView;
    private TextView titleView;
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        // The extra may be absent, and a null value plus the empty string below shows as the text
        // "null" rather than failing.
        mobile = getIntent().getStringExtra("mobile");
        initViews();
        setListeners();
    }

    private void initViews() {
        exitButton = (Button) findViewById(R.id.exit);
        mobileView = (TextView) findViewById(R.id.name_mobile);
        titleView = (TextView) findViewById(R.id.title_layout_title);

        titleView.setText("修改手机1");
        mobileView.setText(mobile + "");
    }

    private void setListeners() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "alter" and request code 123 tie this launch to the check in
                // onActivityResult. Any other result code, such as a cancelled check, leaves the
                // dialog closed.
                Intent intent = new Intent(WarnActivity.this, PasswordAuthActivity.class);
                intent.putExtra("type", "alter");
                startActivityForResult(intent, 123);
            }
        });
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            showChangeMobileDialog();
        }
    }

    //修改手机号
    public void showChangeMobileDialog() {
        // The dialog is shown before its window gets the custom layout. It is not cancelable, so
        // only the two buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.addphone_dialog_item, null, false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // AlertDialog blocks the soft keyboard for its window when it has no focusable view of its
        // own. Clearing this flag lets the keyboard open for the EditText added below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);

        final EditText inputEdit = (EditText) view
                .findViewById(R.id.addphone_dialog_item_edit1);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        TextView diaNameTitle = (TextView) view
                .findViewById(R.id.diaNameTitle);
        TextView diaName = (TextView) view
                .findViewById(R.id.diaName);
        diaNameTitle.setVisibility(View.GONE);
        diaName.setText("输入新号码");
        inputEdit.setHint("请输入手机1");
        // This later call replaces the signed-number type set above, so the keyboard offers plain
        // digits. The filter then caps entry at 11 characters.
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        inputEdit.setFilters(filters);
        final Button cancelBtn = (Button) view
                .findViewById(R.id.addphone_dialog_item_cancleBtn);
        final Button sureBtn = (Button) view
                .findViewById(R.id.addphone_dialog_item_sureBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                dialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = inputEdit.getText().toString().trim();
                // The checks run in order: empty input first, then the format rule in
                // StringUtils.isMobileNO. Only input that passes both reaches the server.
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号码");
                } else if (!StringUtils.isMobileNO(phone)) {
                    showToast("手机号格式错误");
                } else {
                    // The loading dialog stays up until message 200043 arrives and dismisses it.
                    showLoadingDialog("请稍后");

                    new Thread() {
                        public void run() {
                            // The JNI request runs off the UI thread. Its reply is not returned
                            // here; it is delivered later through HanderRecvMsg.
                            mQihuaJni.ChangeLoginMobile("" + phone);
                        }
                    }.start();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    dialog.cancel();
                }

            }
        });
    }

    @Override
    public void HanderRecvMsg(int msgID, int cmdResult, int objID, String datResult, String param1, String param2) {
        super.HanderRecvMsg(msgID, cmdResult, objID, datResult, param1, param2);

        switch (msgID) {
            case 200043:
                dismissDialog();
                // Result 0 means success and 2 means the number is already registered. Any other
                // value is reported as a failure.
                if (cmdResult == 0) {
                    showToast("修改成功请稍后");
                    // datResult is taken as the new number and becomes the name used to rename the
                    // local data.
                    final String name = datResult;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // renameUserData must finish before logoutAndRelogin runs, because
                            // that method reads the user name just saved here. Both run in order
                            // on this one worker thread.
                            renameUserData(name);
                            logoutAndRelogin();
                        }
                    }).start();

                } else if (cmdResult == 2) {
                    showToast("手机号已存在");

                } else {
                    showToast("修改失败");
                }
                break;
        }
    }

    //将本地数据库文件及保存的用户名改为新号码
    private void renameUserData(String name) {
        String username = Save.getUserInforName(this);
        int compID = Save.getCompID(QIhuaAPP.getInstance(), username);
        String key;
        // The database key is the user name alone when compID is 0. Otherwise it is the name and
        // the company id joined by a dash; for example, user 13800000000 with compID 5 gives key
        // 13800000000-5.
        if (compID == 0) {
            key = username;
        } else {
            key = username + "-" + compID;
        }

        String oldDbPath = QihuaJni.getDbPath(key);
        // String.replace swaps every occurrence of the old name in the path. A path built for
        // 13800000000-5 becomes one for the new number followed by -5.
        String newDbPath = oldDbPath.replace(username, name);
        File oldDb = new File(oldDbPath);
        oldDb.renameTo(new File(newDbPath));

        Save.PutUserName(this, name);
        // The company id is stored again under the new name, so later lookups by the new number
        // find the same value.
        Save.PutCompID(this, name, compID);
    }

    private void logoutAndRelogin() {
        // This runs after renameUserData, so it reads the new number that was just saved.
        final String userName = Save.getUserInforName(QIhuaAPP.getInstance());
        int compId = Save.getCompID(QIhuaAPP.getInstance(), userName);
        final String pw = Save.getUserInforPw(this);
        new Thread() {
            public void run() {
                // Logout and release run on this worker thread. The session is torn down and the
                // flag cleared only if it is recorded as logged in.
                if (Save.isLogged(WarnActivity.this.getApplicationContext())) {
                    QIhuaAPP.getInstance().logoutAndRelease();
                    Save.setLoginState(WarnActivity.this, false);
                }

                // Dialog and screen changes must happen on the UI thread. Extras tel, newPw and
                // type 10010 carry the new number and the saved password to MainActivity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        Intent intent = new Intent(WarnActivity.this, MainActivity.class);
                        intent.putExtra("tel", userName);
                        intent.putExtra("newPw", pw);
                        intent.putExtra("type", 10010);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }
}
