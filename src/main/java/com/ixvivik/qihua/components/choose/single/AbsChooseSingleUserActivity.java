/*
 * Base screen for picking one user, either from a department tree or from keyword search results.
 * Subclasses decide what a pick does through onUserSelected. onCreate inflates and wires the
 * views, then loads the top-level departments off the main thread and places them under a company
 * node built from mQihuaJni. Typing non-empty text swaps the tree list for the search list and
 * runs the search on a worker thread; results are dropped if the field has changed since the
 * search began. Clearing the text swaps back. A touch that starts outside the focused EditText
 * hides the keyboard.
 */
package com.ixvivik.qihua.components.choose.single;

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

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ForwardSearchAdapter;
import com.ixvivik.qihua.message.chat.ForwardTreeAdapter;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public abstract class AbsChooseSingleUserActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private RelativeLayout titleLeftLayout;
    private ClearEditText searchEdit;
    private ListView contactListView, searchListView;
    private ForwardTreeAdapter contactAdapter;
    private ForwardSearchAdapter searchAdapter;
    private ArrayList<UserInfor> searchResults = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_contact);
        initViews();
        loadDepartments();
    }

    /**
     * titleText is set in initViews during onCreate, so this works only after onCreate has run.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    private void initViews() {
        titleText = findViewById(R.id.title_layout_title);
        titleLeftLayout = findViewById(R.id.title_layout_leftRel);
        searchEdit = findViewById(R.id.searchEdit);
        contactListView = findViewById(R.id.contactListView);
        searchListView = findViewById(R.id.searchlistview);

        titleLeftLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);
        contactAdapter = new ForwardTreeAdapter(this, dbSevice);
        contactListView.setAdapter(contactAdapter);

        // Tree rows and search rows both end in onUserSelected, so subclasses handle a pick the
        // same way from either list.
        contactAdapter.setUserClickListener(new ForwardTreeAdapter.UserClickListener() {
            @Override
            public void onUserClick(UserInfor userInfor) {
                onUserSelected(userInfor);
            }
        });

        searchAdapter = new ForwardSearchAdapter(this, searchResults, dbSevice);
        searchListView.setAdapter(searchAdapter);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfor userInfor = (UserInfor) searchAdapter.getItem(position);
                onUserSelected(userInfor);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title's left area is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }

    }

    private void loadDepartments() {
        showLoadingDialog("请稍后...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<Department> departments = dbSevice.getTopLevelDepartments();
                Department department = new Department();
                // A blank display name, for example "  ", falls back to GetCompName. Any other
                // value is used as the company node's name.
                if (mQihuaJni.GetCompDiaplay().trim().equals("")
                        || (mQihuaJni.GetCompDiaplay().trim().length() == 0))
                    department.Deptname = mQihuaJni.GetCompName();
                else
                    department.Deptname = mQihuaJni.GetCompDiaplay();
                department.DeptID = mQihuaJni.GetCompID();
                // The company node is the root, with ParentID 0.
                department.ParentID = 0;
                //子部门的父部门要设成公司
                ArrayList<Department> childDepts = new ArrayList<Department>();
                // Each fetched top-level department is reparented to the company's id, linked to
                // the company node and added to its child list.
                for (Department dept : departments) {
                    dept.ParentID = department.DeptID;
                    dept.parrentDept = department;
                    childDepts.add(dept);
                }
                department.childDepts = childDepts;
                // The company is inserted at index 0, so fetched [A, B] becomes [Company, A, B],
                // with the company's childDepts set to [A, B].
                departments.add(0, department);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the adapter is only changed there.
                        dismissDialog();
                        contactAdapter.addDepartments(departments);
                        contactAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The keyword is captured in a final local variable so the later UI callback can
            // compare it with the field's current text.
            final String keyword = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<UserInfor> results = dbSevice.searchUserInfos(keyword, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops stale results. If "li" is typed and then "lin", results
                                // for "li" that arrive later are discarded because the field now
                                // reads "lin".
                                if (!keyword.equals(searchEdit.getText().toString())) {
                                    return;
                                }
                                searchResults.clear();
                                searchResults.addAll(results);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            } else {
                // An empty keyword shows the tree again and clears the results at once, without
                // running a search.
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 点击空白处隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // On ACTION_DOWN, the keyboard is hidden when the touch falls outside the focused
        // EditText, and then normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager im = (InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE);
                if (im != null) {
                    // v is non-null here, because isTouchOutside returns false for a null view.
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // For other actions, this follows the activity's default path: the window gets the
            // event first, and onTouchEvent handles it if the window does not consume it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;

    }

    /**
     * Compares the event's x and y with the view's bounds in window coordinates, and edges count
     * as outside. For a view at left 20, top 100, with width 300 and height 50, (25, 120) is
     * inside and (25, 150) is outside. A null view or one that is not an EditText returns false.
     */
    public boolean isTouchOutside(View view, MotionEvent ev) {
        boolean isInside = false;
        boolean isOutSide = false;
        if (view != null && (view instanceof EditText)) {
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            isInside = ((ev.getX() > left) && (ev.getX() < right)
                    && (ev.getY() > top) && (ev.getY() < bottom));

            if (!isInside) {
                isOutSide = true;
            }
        }
        return isOutSide;
    }

    /**
     * Called on the main thread from both a tree-row click and a search-result click.
     */
    protected abstract void onUserSelected(UserInfor userInfor);
}
