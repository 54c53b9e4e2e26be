/*
 * Lists the companies that mQihuaJni reports for the user and moves on to the one tapped. If the
 * starting intent has a checkCode, the list is first downloaded on a background thread, and a tap
 * saves the company id and opens LoginForgetpwnew. Otherwise, a tap on a company other than the
 * current one resolves a password, logs out if logged in, and restarts into MainActivity. The
 * adapter reads names and ids by position and caches the count until notifyDataSetChanged.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.InputDialog;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

public class SwitchEnterprise extends BaseActivity implements View.OnClickListener {

    private RelativeLayout leftLayout;
    private DragListView listView;
    private TextView titleView;
    private CompanyAdapter adapter;
    private InputDialog inputDialog = new InputDialog();

    /**
     * These four come from the starting intent and may be null; TextUtils.isEmpty and the null
     * check on from treat null like empty.
     */
    private String checkCode = "";
    private String password;
    private String userName;
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switchenterprise);
        Intent intent=getIntent();
        userName=intent.getStringExtra("name");
        password=intent.getStringExtra("psw");
        checkCode = intent.getStringExtra("checkCode");
        from = intent.getStringExtra("from");

        initViews();
        loadCompanyInfo();
    }

    private void initViews() {
        leftLayout = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titleView = (TextView)findViewById(R.id.title_layout_title);
        titleView.setText("选择单位");
        listView = (DragListView) findViewById(R.id.lv_enterprise);
        leftLayout.setOnClickListener(this);
        adapter = new CompanyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so item positions are shifted by one
                int companyId = mQihuaJni.GetMyCompanyID(position - 1);
                String companyName = mQihuaJni.GetMyCompanyName(position - 1);

                // A non-empty checkCode selects the path that stores the id through Save.PutCompID
                // and skips any switch or logout.
                if(!TextUtils.isEmpty(checkCode)){
                    Save.PutCompID(SwitchEnterprise.this, userName, companyId);
                    Intent secondIntent = new Intent(SwitchEnterprise.this, LoginForgetpwnew.class);
                    secondIntent.putExtra("tel", userName);
                    secondIntent.putExtra("checkCode", checkCode);
                    startActivityForResult(secondIntent, 10088);
                    finish();
                } else {
                    // Tapping the company whose name matches the current one returns at once, so
                    // the current session is kept.
                    if(mQihuaJni.GetCompName().equals(companyName)){
                        return;
                    }
                    switchCompany(companyId,companyName);
                }
            }
        });
    }

    private void loadCompanyInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs only when both checkCode and userName are set, using the
                // address and port from Constent; only a return value of 1 refreshes the list.
                if(!TextUtils.isEmpty(checkCode) && !TextUtils.isEmpty(userName)){
                    int retValue = mQihuaJni.DownloadCompanyInfo(Constent.getIp(), Constent.getPort(), userName);
                    if (retValue == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This is posted to the UI thread because the adapter's override
                                // rereads the count and refreshes the list view.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }).start();
    }
    private void switchCompany(int id, String companyName) {
        // Values missing from the intent fall back to the user name and password stored by Save.
        userName = TextUtils.isEmpty(userName) ? Save.getUserInforName(this) : userName;
        password = TextUtils.isEmpty(password) ? Save.getUserInforPw(this) : password;

        // An empty current company name skips the stored-password lookup and switches with the
        // password already held.
        if(TextUtils.isEmpty(mQihuaJni.GetCompName())){
            switchAndRestart(id);
        }else {
            // A stored UserInfor for this company and user supplies the password; without one, the
            // user is asked to type it.
            UserInfor mUserInfor=LoginUtil.getInstance().getUserCompany(id, userName);
            if(mUserInfor==null){
                showPasswordDialog(id,companyName);
            }else {
                password = mUserInfor.Password;
                switchAndRestart(id);
            }
        }
    }

    private void showPasswordDialog(final int id,String companyName){
        inputDialog.show(companyName, null,
                "取消", "确定", "请输入密码",
                new InputDialog.InputResultCallback() {
                    @Override
                    public void onResult(boolean confirm) {
                        if(confirm){
                            QIhuaAPP.getUserAccount(QIhuaAPP.getInstance());
                            String inputPassword = inputDialog.editText.getText().toString();
                            // An empty entry becomes an empty password, and the switch still goes
                            // ahead.
                            password = TextUtils.isEmpty(inputPassword) ? "" : inputPassword;
                            switchAndRestart(id);
                        }
                    }
                }, SwitchEnterprise.this);
        // The input type is set after show() so that the typed text is masked as a password.
        inputDialog.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Saving the id and logging out run on a background thread behind a loading dialog. Dismissing
     * the dialog, closing the other activities and starting MainActivity are then posted to the UI
     * thread in that order.
     */
    private void switchAndRestart(final int id){
        showLoadingDialog("请稍后...");
        new Thread(){
            @Override
            public void run() {
                Save.PutCompID(SwitchEnterprise.this, userName, id);

                // Logout and the logged-out state apply only when Save reports a login, so a
                // switch before login just stores the id.
                if(Save.isLogged(SwitchEnterprise.this.getApplicationContext())){
                    QIhuaAPP.getInstance().logoutAndRelease();
                    Save.setLoginState(SwitchEnterprise.this, false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        Intent intent = new Intent(SwitchEnterprise.this, MainActivity.class);
                        intent.putExtra("tel", userName);
                        intent.putExtra("newPw", password);
                        // MainActivity receives the user name as tel, the resolved password as
                        // newPw, and type 10010.
                        intent.putExtra("type", 10010);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                // When a current user exists, going back re-saves the current company id from
                // mQihuaJni for that user's Mobile before finishing.
                if(QIhuaAPP.getCurrentUser(SwitchEnterprise.this) != null){
                    Save.PutCompID(SwitchEnterprise.this, QIhuaAPP.getCurrentUser(SwitchEnterprise.this).Mobile, mQihuaJni.GetCompID());
                }
                finish();
                break;
        }
    }

    /**
     * getCount returns the size read at construction or at the last notifyDataSetChanged, so new
     * companies appear only after a refresh.
     */
    class CompanyAdapter extends BaseAdapter {
        private int count = mQihuaJni.GetMyCompanySize();

        @Override
        public void notifyDataSetChanged() {
            count = mQihuaJni.GetMyCompanySize();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // getView reads each row straight from mQihuaJni by position, so no item object is
            // returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SwitchEnterprise.this).inflate(
                        R.layout.switchenterprise_item, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.content);
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.sanjiao);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(mQihuaJni.GetMyCompanyName(position));

            // The current company shows contentView instead of the arrow, but only outside the
            // checkCode flow and when from is not "main". Example: with checkCode empty, from
            // null, and GetCompID() and GetMyCompanyID(position) both 5, the content text shows;
            // with checkCode set, the same row shows the arrow.
            if(mQihuaJni.GetCompID() == mQihuaJni.GetMyCompanyID(position) && TextUtils.isEmpty(checkCode)
                    && (from == null || !from.equals("main"))){
                holder.contentView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
            }else {
                holder.contentView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView contentView;
            ImageView arrowView;
        }
    }
}
