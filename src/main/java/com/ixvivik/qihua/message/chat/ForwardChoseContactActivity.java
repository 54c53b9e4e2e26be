/*
 * Lets the user pick a contact, from a department tree or from a search, to forward the message
 * passed in the "message" extra. The tree is loaded on a worker thread, with a company node
 * wrapping the top-level departments. Typing switches to a search list filled from
 * dbSevice.searchUsers. A chosen user receives the message through ForwardMsgHelper only when
 * PhoneVisible returns 1, and the helper's callback ends the screen with result code 101. Touches
 * outside a focused EditText hide the keyboard.
 */
package com.ixvivik.qihua.message.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 选择联系人后发送的消息
 */

public class ForwardChoseContactActivity extends BaseActivity implements View.OnClickListener,ForwardMsgHelper.ForwardMsgCallback{
    private TextView titleView;
    private RelativeLayout backLayout;
    private ClearEditText searchInput;
    private ListView contactListView;
    private ListView searchListView;
    private ForwardTreeAdapter contactAdapter;
    private ForwardSearchAdapter searchAdapter;
    /**
     * Backing list for searchAdapter. It is cleared and refilled in place on the main thread,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<UserInfor> searchResults = new ArrayList<>();
    private ForwardMsgHelper forwardHelper;
    private Message messageToForward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_contact);
        // This is null when the extra is absent, and it is handed to ForwardMsgHelper as it is.
        messageToForward = (Message)getIntent().getSerializableExtra("message");
        forwardHelper = new ForwardMsgHelper(this, mQihuaJni);
        initViews();
        loadContacts();
    }

    /**
     * 初始化view
     */
    private void initViews(){
        titleView = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        searchInput = (ClearEditText) findViewById(R.id.searchEdit);
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchListView = (ListView) findViewById(R.id.searchlistview);

        titleView.setText("发送到");
        backLayout.setOnClickListener(this);
        searchInput.addTextChangedListener(searchWatcher);
        contactAdapter = new ForwardTreeAdapter(this,dbSevice);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.setUserClickListener(new ForwardTreeAdapter.UserClickListener() {
            @Override
            public void onUserClick(UserInfor user) {
                // The forward goes ahead only when PhoneVisible(UserID, 0) returns 1; any other
                // value shows a toast instead. Search results go through the same check.
                if (mQihuaJni.PhoneVisible(user.UserID,0) == 1){
                    forwardHelper.sendMsg(user.Account,messageToForward,user.Name,ForwardChoseContactActivity.this);
                }else {
                    Toast.makeText(ForwardChoseContactActivity.this,user.Name + "的联系方式保密，不能转发",Toast.LENGTH_SHORT).show();
                }

            }
        });

        searchAdapter = new ForwardSearchAdapter(this,searchResults,dbSevice);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfor user = (UserInfor) searchAdapter.getItem(position);
                if (mQihuaJni.PhoneVisible(user.UserID,0) == 1){
                    forwardHelper.sendMsg(user.Account,messageToForward,user.Name,ForwardChoseContactActivity.this);
                }else {
                    Toast.makeText(ForwardChoseContactActivity.this,user.Name + "的联系方式保密，不能转发",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 首次进此界面,从数据库获取联系人
     */
    private void loadContacts() {
        // The dialog is closed in the posted runnable once the tree has been handed to the
        // adapter.
        showLoadingDialog("请稍后...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<Department> tempDeptList = dbSevice.getTopLevelDepartments();
                final Department dept = new Department();// 最顶层
                // The company display name is used unless it is blank after trimming, in which
                // case the company name is used.
                if (!mQihuaJni.GetCompDiaplay().trim().equals("") && mQihuaJni.GetCompDiaplay().trim().length() != 0) {
                    dept.Deptname = mQihuaJni.GetCompDiaplay();
                } else {
                    dept.Deptname = mQihuaJni.GetCompName();
                }
                dept.DeptID = mQihuaJni.GetCompID();
                dept.ParentID = 0;
                ArrayList<Department> parrentDepts = new ArrayList<Department>();
                // Each top-level department is reparented under the company node, whose DeptID is
                // the company ID.
                for (Department subDept : tempDeptList) {
                    subDept.ParentID = dept.DeptID;
                    subDept.parrentDept = dept;
                    parrentDepts.add(subDept);
                }
                dept.childDepts = parrentDepts;
                // The company node is also put at index 0 of the same list, so the adapter
                // receives it ahead of the departments it contains.
                tempDeptList.add(0, dept);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ForwardChoseContactActivity.this.dismissDialog();
                        contactAdapter.addDepartments(tempDeptList);
                        contactAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();

    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The key is read from the field rather than from the callback arguments. Every change
            // to a non-empty key starts its own background query.
            final String key = searchInput.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                new Thread(){
                    @Override
                    public void run() {
                        final ArrayList<UserInfor> found = dbSevice.searchUsers(key);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Results for a key that no longer matches the field are dropped.
                                // For example, if the user types "a" then "ab", a slower query for
                                // "a" cannot overwrite the results for "ab".
                                if (!key.equals(searchInput.getText().toString())) {
                                    return;
                                }
                                searchResults.clear();
                                searchResults.addAll(found);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else {
                // An empty field brings back the tree and clears the earlier results.
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * 点击输入框以外的区域，收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, against the view that has focus before the touch is
        // dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideView(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isTouchOutsideView(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // bounds in the window. The comparisons are strict, so edges count as outside: a field at
        // left 0 with width 300 treats x = 300 as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void callback(String id, Message message) {
        // Result code 101 is returned to the caller once ForwardMsgHelper calls back; id and
        // message are not used here.
        setResult(101);
        finish();
    }
}
