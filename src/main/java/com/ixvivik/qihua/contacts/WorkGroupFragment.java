/*
 * Shows the company directory as a department tree beside a member list for the selected
 * department. startLoad rebuilds everything. loadDepartments picks the current user's first
 * department and loads its members, while loadTreeData rebuilds the tree from the database on a
 * worker thread. Adapter creation, collapsing and selection are posted in order to mHandler on the
 * main thread. dataReady and pendingLoads let a call that arrives during a load be replayed once
 * it finishes. Service messages, a returning sort screen and refreshCompany all feed into the same
 * reload path, and the title is read from the app's corporate name.
 */
package com.ixvivik.qihua.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.Stick.TopContactsActivity;
import com.ixvivik.qihua.contacts.directory.DepartmentTreeFlattener;
import com.ixvivik.qihua.contacts.directory.UserInforAdapter;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class WorkGroupFragment extends BaseFragment implements DepartmentSelectListener {
    /**
     * Request code for the sort screen. onActivityResult reloads for it whatever the result code
     * is.
     */
    private static final int REQUEST_SORT = 1;
    /**
     * 当前账号的信息
     */
    private UserInfor currentUser;
    /**
     * 部门的树形结构布局
     */
    private TreeViewList treeView;
    /**
     * 与部门关联的用户信息
     */

    private ListView userListView;
    /**
     * Inflated in onCreateView, and every later view lookup in initViews goes through it.
     */
    private View rootView;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 部门列表DaTA
     */
    private ArrayList<Department> departments = new ArrayList<>();
    /**
     * 结构树TreeStateManager
     */
    private TreeStateManager<Department> treeStateManager;
    /**
     * 部门的数据适配
     */
    private DepartmentTreeAdapter departmentTreeAdapter;
    /**
     * 结构树的下一个层级节点
     */
    private int nextNodeId = 1;


    /**
     * 默认选中的部门ID
     */
    private int selectedDeptId;

    private UserInforAdapter userAdapter;
    /**
     * Shared with userAdapter and replaced only on the main thread. Item clicks index into it by
     * position with no header offset.
     */
    private ArrayList<UserInfor> users = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        //初始化当前账号信息
        loadCurrentUser();
        rootView = inflater.inflate(R.layout.qihua_work_group, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Views must be wired before startLoad, because its posted work uses treeView and
            // userAdapter.
            initViews();
            startLoad();
            super.onActivityCreated(savedInstanceState);
        }
    }
    /**
     * 初始化当前页面的View
     */
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.Title);
        updateTitle();
        rootView.findViewById(R.id.work_group_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), TopContactsActivity.class), REQUEST_SORT);
            }
        });
        //初始化通讯录的结构树和结构树上的用户信息
        treeView = (TreeViewList) rootView.findViewById(R.id.listview_group);
        userListView = (ListView) rootView.findViewById(R.id.listview_group_user);

        //初始化用户信息的数据数据适配
        userAdapter = new UserInforAdapter(getActivity(), users, mdbSevice);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置用户点击事件的监听，弹出用户的详细信息
                //区分是否进入个人Activity
                if (QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()) != null && users.get(position).Account.equals(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account)) {

                    Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                    intent.putExtra("User", (Serializable) users.get(position));
                    intent.putExtra("DeptId", selectedDeptId);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
                    intent.putExtra("User", (Serializable) users.get(position));
                    intent.putExtra("DeptId", selectedDeptId);
                    startActivity(intent);
                }
            }
        });


    }

    /** The pins reorder the tree: it loads again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SORT) {
            startLoad();
        }
    }

    /**
     * 设置标题栏
     */

    private void updateTitle() {
        String title = QIhuaAPP.getInstance().getCorporateName();
        // Without a corporate name the title keeps whatever text it already had.
        if(title==null)return;
        if (titleView != null)
            titleView.setText(title);

    }



    /**
     * 部门选择的状态回调
     *
     * @param dept
     */
    @Override
    public void onDepartmentSelected(Department dept) {
        if(getActivity()==null)return;
        // This is also called on the worker thread in loadDepartments. The ID is stored before the
        // members load, so a click on a member passes the department being shown.
        selectedDeptId = dept.DeptID;
        //加载用户信息
        loadUsersForDepartment(dept);
    }

    /**
     * 加载部门选中的对应部门里面的人员信息
     *
     * @param department
     */
    private void loadUsersForDepartment(final Department department) {
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread. Each member's job is looked up with that member's own
                // UserID and deptid, and a null result leaves the member list empty.
                final ArrayList<UserInfor> list = mdbSevice.getDeptMembers(department.DeptID);
                //查询对应的职位信息
                if (list != null) {
                    for (UserInfor userInfo :list) {
                        userInfo.job = mdbSevice.getUserJob(userInfo.UserID, userInfo.deptid );
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling happen together on the main thread, so the
                        // adapter only ever sees the finished list.
                        users.clear();
                        if(list != null) {
                            users.addAll(list);
                        }
                        userAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * 启动数据加载流程，初始化部门结构树等
     */
    private synchronized void startLoad() {
        // Every call pushes one token. The call keeps it and returns when detached, or when there
        // is no current user while a load is still running; otherwise it takes all tokens back and
        // starts loading.
        pendingLoads.push(1);
        if (getActivity() == null || (currentUser==null&&!dataReady)) return;
        // Marks a load as running. Clearing the stack drops the tokens of calls that were deferred
        // earlier, because this run covers them.
        dataReady = false;
        pendingLoads.clear();
        showLoadingDialog();
        //加载部门信息
        loadDepartments();
        //重新加载结构树
        loadTreeData();
    }

    /**
     * 加载部门信息
     */
    private void loadDepartments() {
        // With no current user, no department is selected and the member list stays as it was.
        if (currentUser==null) return;
        //查询当前账号的部门信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                //查询部门
                ArrayList<Department> Ndepartments = mdbSevice.getUserDepartments(currentUser.UserID);
                // The first of the user's departments becomes the selection. Its members then load
                // on a further thread started from this one.
                if (Ndepartments != null && Ndepartments.size() > 0)
                    onDepartmentSelected(Ndepartments.get(0));
            }
        }).start();

    }

    /**
     * 加载结构树的基本信息
     */
    private void loadTreeData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is held while buildTreeStateManager clears and refills departments and
                // the adapter creation is posted.
                synchronized (departments) {
                    treeStateManager = buildTreeStateManager();
                    createTreeAdapter();
                }
                // With no current user the tree is shown uncollapsed and unselected. This path
                // ends without calling resumePending.
                if (currentUser == null) {
                    dataReady=true;
                    dismissDialog();
                    return;
                }
                //查询当前账号的部门信息
                final ArrayList<Department> Ndepartments = mdbSevice.getUserDepartments(currentUser.UserID);
                ArrayList<Department> children =  new ArrayList<>();
                if(null != Ndepartments && Ndepartments.size() > 0) {
                    // Only the children of the user's first department are collected. children
                    // stays empty when the user has no department.
                    final ArrayList<Department> list = mdbSevice.getChildDepartments(Ndepartments.get(0));
                    if (list != null) {
                        children.addAll(list);
                    }
                }
                showDepartments(Ndepartments,children);
                dataReady=true;
                // dataReady is set first, so a replayed startLoad is no longer held back by its
                // running-load check.
                resumePending();
            }
        }).start();
    }
    private void resumePending() {
        // Any number of waiting tokens leads to exactly one new startLoad, which then clears them.
        if (pendingLoads == null || pendingLoads.size() <=0) return;
        startLoad();
    }
    private void createTreeAdapter() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //创建树形结构的adapter
                departmentTreeAdapter = new DepartmentTreeAdapter(getActivity(), treeStateManager, nextNodeId, WorkGroupFragment.this);
                //关联树的数据
                treeView.setAdapter(departmentTreeAdapter);
            }
        });
    }


    private void showDepartments(final ArrayList<Department> Ndepartments, final ArrayList<Department> children) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment is detached, only the dialog is closed and the tree is left
                // untouched.
                if (getActivity() == null) {
                    dismissDialog();
                    return;
                }
                updateTreeAdapter(children,Ndepartments);
                dismissDialog();
            }
        });
    }

    private void updateTreeAdapter( ArrayList<Department> children, ArrayList<Department> ndepartments) {
        //设置树有相应的部门选中和收起
        departmentTreeAdapter.collapseUnselected("", children);
        if (ndepartments != null && ndepartments.size() > 0 && null != ndepartments.get(0)) {
            departmentTreeAdapter.setSelectedDept(""+ ndepartments.get(0).DeptID);
        }
    }

    @NonNull
    private TreeStateManager<Department> buildTreeStateManager() {
        //查询部门的数据信息
        final ArrayList<Department> NewDepartments = new ArrayList<>();
        // Fills NewDepartments from the database. The flattener's output then replaces
        // departments, and its order is the order the tree is built in.
        mdbSevice.loadDepartments(0, 0, 0,NewDepartments);
        final ArrayList<Department> list = new DepartmentTreeFlattener(NewDepartments).flatten();
        departments.clear();
        departments.addAll(list);
        nextNodeId = 1;
        TreeStateManager<Department> treeManager = new InMemoryTreeStateManager<Department>();
        final TreeBuilder<Department> treeBuilder = new TreeBuilder<Department>(treeManager);
        treeBuilder.clear();
        //构造树的结构
        for (int i = 0; i < departments.size(); ++i) {
            treeBuilder.sequentiallyAddNextNode(departments.get(i), departments.get(i).NODE);
            if (nextNodeId == departments.get(i).NODE)
                nextNodeId++;
        }
        return treeManager;
    }

    public void refreshCompany(Context context) {
        fetchCompanyInfo(context);
    }

    /**
     * 获取公司信息
     */
    private void fetchCompanyInfo(Context context) {
        // The dialog shown here is closed by message 0 in handleMessage. GetCompany runs off the
        // main thread, and any exception is only printed.
        showLoadingDialog("正在更新通讯录......");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    mQihuaJni.GetCompany();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                dismissDialog();
                break;
        }
    }

    public void loadCurrentUser() {
        // Replaces currentUser, which startLoad, loadDepartments and loadTreeData all read.
        currentUser = QIhuaAPP.getInstance().getDatabaseHelper().queryUserByAccount(QIhuaAPP.getUserAccount(getActivity()), false);
    }

    /**
     * 加载部门数据之前判断是否正在加载
     */
    private boolean dataReady = true;
    /**
     * 数据加载待处理列表
     */
    private Stack<Integer> pendingLoads = new Stack<>();

    @Override
    public void HanderRecvMsg(int what, int arg1, int arg2, String obj,String obj2,String obj3) {
        super.HanderRecvMsg(what, arg1, arg2, obj,obj2,obj3);
        switch (what) {
            // Both IDs reload the user, the tree and the title. ID 200003 does the same only when
            // arg1 is 0, and then shows a toast.
            case 100008:
            case 100009:
                loadCurrentUser();
                startLoad();
                updateTitle();
                break;
            case 200003:
                if (arg1 == 0) {
                    loadCurrentUser();
                    //加载信息
                    startLoad();
                    updateTitle();
                    showToast("更新成功");
                }
                break;
        }
    }

}
