/*
 * Shows the company's departments and users as an expandable tree flattened into one ListView, and
 * lets the user pin or unpin a department among its siblings or a user within its department.
 * loadContacts builds the whole tree on a worker thread and hangs the root departments under a
 * synthetic company node. It then posts the result to the UI, after which visibleNodes holds the
 * on-screen rows in order and expandedDeptIds remembers which departments the user opened. Pinning
 * calls QihuaJni, reorders the sibling list in the model, moves the affected rows in visibleNodes
 * and reopens departments that were open before, so the tree keeps its shape.
 */
package com.ixvivik.qihua.contacts.Stick;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.select.ContactDataLoader;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TopContactsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loader over QihuaJni data; reload(true) refreshes it before each tree build.
     */
    private ContactDataLoader dataSource;
    private ContactTreeAdapter treeAdapter;

    /**
     * Flattened rows in display order, mixing Department and UserInfor. An expanded department is
     * followed by its users, then its child departments, each trailed by its own rows when open.
     * The adapter reads this list directly.
     */
    private ArrayList<Object> visibleNodes = new ArrayList<Object>();
    /**
     * DeptIDs the user opened by tapping. They are kept across reorders so topDepartment can
     * reopen them, and cleared on each reload.
     */
    private Set<Integer> expandedDeptIds = new HashSet<Integer>();

    private RelativeLayout titleLayout;
    private TextView titleText;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topcontact);

        dataSource = new ContactDataLoader(mQihuaJni);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume resets the tree to the collapsed top level.
        loadContacts();
    }
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview_top);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);

        titleText = (TextView) findViewById(R.id.title_layout_title);
        titleText.setText("排序");

        titleLayout.setOnClickListener(this);

        treeAdapter = new ContactTreeAdapter();
        listView.setAdapter(treeAdapter);
    }

    /**
     * Reopens dept at the given index and then, depth first, any child department whose id is
     * still in expandedDeptIds. indexOf is looked up after each insertion because earlier inserts
     * shift positions.
     */
    private void expandDepartment( Department dept, int position) {
        insertDeptChildren(dept, position);
        if (dept.childDepts != null && dept.childDepts.size() > 0) {
            for (Department child : dept.childDepts) {
                if (expandedDeptIds.contains(child.DeptID)) {
                    expandDepartment(child, visibleNodes.indexOf(child));
                }
            }
        }
    }

    /**
     * Flips isexpd and splices the department's users, then its child departments (marked
     * collapsed), right after insertPosition. Users get a NODE one deeper than the department for
     * indentation, while child departments keep the depth set by buildDeptTree. Example: a
     * department at index 2 with two users and one child fills indexes 3, 4 and 5.
     */
    private void insertDeptChildren(Department dept, int insertPosition) {
        dept.isexpd = !dept.isexpd;
        int position = insertPosition + 1;

        if (dept.users != null && dept.users.size() > 0) {
            for (UserInfor user : dept.users) {
                user.NODE = dept.NODE + 1;
                visibleNodes.add(position++, user);
            }
        }

        if (dept.childDepts != null && dept.childDepts.size() > 0) {
            for (Department child : dept.childDepts) {
                child.isexpd = false;
                visibleNodes.add(position++, child);
            }
        }
    }

    /**
     * The collapse path flips isexpd and removes the subtree from visibleNodes. With
     * isBottomExpand false (a user tap) the ids of the department and its whole subtree are
     * forgotten; with true (a temporary collapse while reordering) they stay, so the subtree can
     * be reopened.
     */
    private void toggleDept( Department dept, int position, boolean isBottomExpand) {
        dept.isexpd = !dept.isexpd;

        removeDeptNodes(dept, isBottomExpand);

    }

    /**
     * Recurses through every descendant, visible or not, and resets each child to collapsed;
     * removing an object that is not in visibleNodes changes nothing.
     */
    private void removeDeptNodes( Department dept, boolean isBottomExpand) {
        if (!isBottomExpand) {
            expandedDeptIds.remove(dept.DeptID);
        }

        if (dept.users != null) {
            for (UserInfor user : dept.users) {
                visibleNodes.remove(user);
            }
        }

        if (dept.childDepts != null) {
            for ( Department child : dept.childDepts) {
                child.isexpd = false;
                visibleNodes.remove(child);
                removeDeptNodes(child, isBottomExpand);
            }
        }
    }

    /**
     * isAdd 0 pins dept and any other value unpins it. The model and rows change only when the JNI
     * call returns 1; otherwise a failure toast is shown.
     */
    private void topDepartment(final Department dept, final int isAdd, final int position) {

        int result = mQihuaJni.TopDepartment(dept.DeptID, isAdd);
        if (result == 1) {

            dept.isTop = 0;
            if (isAdd == 0) {
                dept.isTop = 1;
            }

            // topTime is stamped on both pin and unpin; pinned siblings are later ordered by it,
            // newest first.
            dept.topTime = new Date(System.currentTimeMillis());

            ArrayList<Department> istop = new ArrayList<Department>();
            ArrayList<Department> nottop = new ArrayList<Department>();

            // Collapse expanded siblings and split them into pinned and unpinned ones
            for(Department childDept:dept.parrentDept.childDepts)
            {
                if (expandedDeptIds.contains(childDept.DeptID)) {

                    toggleDept(childDept, visibleNodes.indexOf(childDept),true);

                }

                // A sibling counts as pinned only with isTop 1 and a topTime, so sortByTopTime
                // never receives a null topTime.
                if (childDept.isTop == 1 && childDept.topTime != null) {
                    istop.add(childDept);
                }else
                {
                    nottop.add(childDept);
                }
            }

            // Only the group the change landed in is re-sorted, and the other keeps its current
            // order. A new pin reorders pinned siblings by topTime; an unpin puts unpinned
            // siblings back in SortOrder. Example: A pinned earlier, B pinned now and C unpinned
            // give B, A, C.
            if(isAdd==0)
            {
                sortByTopTime(istop);
            }else
            {
                sortBySortOrder(nottop);
            }

            // Rewrites the parent's child list so pinned siblings come before the rest;
            // isFirstSibling and later renders read this order.
            dept.parrentDept.childDepts.clear();
            dept.parrentDept.childDepts.addAll(istop);
            dept.parrentDept.childDepts.addAll(nottop);

            // The siblings' subtrees were collapsed above, so only the sibling rows move, as one
            // block placed after the parent and its users, because users come before child
            // departments. Example: a parent at index 4 with 3 users puts the first sibling at
            // index 8.
            visibleNodes.removeAll(dept.parrentDept.childDepts);
            int insertPosition = visibleNodes.indexOf(dept.parrentDept) + 1;
            int insertChildPosition = 0;
            if(dept.parrentDept.users!=null){
                insertChildPosition = dept.parrentDept.users.size();
                insertPosition +=insertChildPosition;
            }
            visibleNodes.addAll(insertPosition, dept.parrentDept.childDepts);

            // Reopens siblings that were expanded before, together with their nested open
            // branches.
            for(Department childDept:dept.parrentDept.childDepts) {
                if (expandedDeptIds.contains(childDept.DeptID)) {
                    expandDepartment(childDept,visibleNodes.indexOf(childDept));
                }
            }

            treeAdapter.notifyDataSetChanged();
        }
        else {
            if(isAdd ==0){
                showToast("置顶失败");
            }else{
                showToast("取消置顶失败");
            }
        }
    }

    /**
     * Follows the same flow as topDepartment for a user within user.Dept.users: the JNI call,
     * pinned users regrouped ahead of unpinned ones, then the user rows moved back to directly
     * after the department row, where users always start.
     */
    private void topUser(final UserInfor user, final int isAdd) {
        int result = mQihuaJni.TopUser(user.deptid, user.UserID, isAdd);
        if (result == 1) {

            user.isTop = 0;
            if (isAdd == 0) {
                user.isTop = 1;
            }

            user.topTime = new Date(System.currentTimeMillis());

            ArrayList<UserInfor> istop = new ArrayList<UserInfor>();
            ArrayList<UserInfor> nottop = new ArrayList<UserInfor>();

            MLog.i("aaa","排序前："+user.Dept.users);

            for(UserInfor userinfor:user.Dept.users)
            {
                if (userinfor.isTop == 1 && userinfor.topTime != null) {
                    istop.add(userinfor);
                } else {
                    nottop.add(userinfor);
                }
            }

            if(isAdd==0){
                sortUsersByTopTime(istop);
            }else
            {
                sortUsersBySortOrder(nottop);
            }

            user.Dept.users.clear();
            user.Dept.users.addAll(istop);
            user.Dept.users.addAll(nottop);

            MLog.i("aaa","排序后："+user.Dept.users);

            // A user row is only reachable while its department is expanded, so user.Dept is
            // present in visibleNodes here.
            visibleNodes.removeAll(user.Dept.users);
            int insertPosition = visibleNodes.indexOf(user.Dept) + 1;
            visibleNodes.addAll(insertPosition,user.Dept.users);
            treeAdapter.notifyDataSetChanged();
        }
        else {
            if(isAdd ==0){
                showToast("置顶失败");
            }else{
                showToast("取消置顶失败");
            }
        }

    }

    /**
     * Newest topTime first; callers pass only entries whose topTime is set.
     */
    private void sortUsersByTopTime(ArrayList<UserInfor> users){
        Collections.sort(users, new Comparator<UserInfor>() {
            @Override
            public int compare(UserInfor lhs, UserInfor rhs) {
                return rhs.topTime.compareTo(lhs.topTime);
            }
        });
    }

    /**
     * Ascending SortOrder, with equal values comparing as 0; Collections.sort is stable, so such
     * entries keep their current relative order.
     */
    private void sortUsersBySortOrder(ArrayList<UserInfor> users){
        Collections.sort(users, new Comparator<UserInfor>() {
            @Override
            public int compare(UserInfor lhs, UserInfor rhs) {
                return lhs.SortOrder > rhs.SortOrder ? 1 : (lhs.SortOrder < rhs.SortOrder ? -1 : 0);
            }
        });
    }

    /**
     * Department form of the topTime ordering, newest pin first.
     */
    private void sortByTopTime(ArrayList<Department> depts){
        Collections.sort(depts, new Comparator<Department>() {
            @Override
            public int compare(Department lhs, Department rhs) {
                return rhs.topTime.compareTo(lhs.topTime);
            }
        });
    }

    /**
     * Department form of the ascending SortOrder ordering.
     */
    private void sortBySortOrder(ArrayList<Department> depts){
                Collections.sort(depts, new Comparator<Department>() {
                    @Override
                    public int compare(Department lhs, Department rhs) {
                        return lhs.SortOrder > rhs.SortOrder ? 1 : (lhs.SortOrder < rhs.SortOrder ? -1 : 0);
                    }
                });
    }

    /**
     * Runs on the worker thread started by loadContacts. It refreshes the loader, builds a full
     * tree under each department with parent id 0 and returns those roots.
     */
    public ArrayList<Department> loadDepartments() {
        dataSource.reload(true);
        ArrayList<Department> rootDepts = dataSource.getDepartmentsByParent(0);
        for (Department dept : rootDepts) {
            buildDeptTree(dept, 0);
        }
        return rootDepts;
    }

    /**
     * Fills users and child departments recursively and sets the back-links user.Dept and
     * child.parrentDept that the pin logic and isFirstSibling follow. NODE is the depth: 0 for
     * roots, 1 for their children.
     */
    private void buildDeptTree(Department dept, int node) {
        ArrayList<Department> childDepts = dataSource.getDepartmentsByParent(dept.DeptID);
        ArrayList<UserInfor> users = dataSource.getUsersByDept(dept.DeptID);

        dept.users = users;
        dept.childDepts = childDepts;
        dept.NODE = node;

        for (UserInfor user : users) {
            user.Dept = dept;
        }

        for (Department child : childDepts) {
            child.parrentDept = dept;
            buildDeptTree(child, node + 1);
        }
    }

    /**
     * Shows a loading dialog and builds the tree off the UI thread. On mHandler it then replaces
     * the rows with the company node followed by the collapsed root departments and dismisses the
     * dialog.
     */
    private void loadContacts() {
        showLoadingDialog("请稍后...");

        new Thread() {
            @Override
            public void run() {
                final ArrayList<Department> departments = loadDepartments();

                final Department dept = new Department();
                // The company display name is used when it is not blank; otherwise the company
                // name is used.
                if (!mQihuaJni.GetCompDiaplay().trim().equals("") && mQihuaJni.GetCompDiaplay().trim().length() != 0) {
                    dept.Deptname = mQihuaJni.GetCompDiaplay();
                } else {
                    dept.Deptname = mQihuaJni.GetCompName();
                }
                dept.DeptID = mQihuaJni.GetCompID();
                dept.ParentID = 0;
                ArrayList<Department> depts = new ArrayList<Department>();
                for (Department department : departments) {
                    // Roots are reparented to the synthetic company node so they have a
                    // parrentDept for pinning and isFirstSibling.
                    department.ParentID = dept.DeptID;
                    department.parrentDept = dept;
                    depts.add(department);
                }
                dept.childDepts = depts;
                // The company node goes first so it renders as the header at position 0.
                departments.add(0, dept);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();

                        // Expanded ids are cleared along with the rows because the rebuilt tree
                        // starts collapsed.
                        visibleNodes.clear();
                        expandedDeptIds.clear();
                        visibleNodes.addAll(departments);
                        treeAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                // The title back button and the hardware back key both return RESULT_OK with the
                // launching Intent and close the screen.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK, getIntent());
                finish();
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Adapter over visibleNodes with no data of its own, so each change to visibleNodes is
     * followed by notifyDataSetChanged.
     */
    class ContactTreeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return visibleNodes.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleNodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ContactViewHolder viewHolder;

            // An inflated row caches its views in a ContactViewHolder through setTag, and a
            // recycled row reuses that holder, so each branch below resets visibility, padding and
            // listeners.
            if (convertView == null) {
                viewHolder = new ContactViewHolder();
                convertView = LayoutInflater.from(TopContactsActivity.this).inflate(R.layout.top_contacts_item,
                        null);

                viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.sanjiao);
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.imgHead);
                viewHolder.deptNameView = (TextView) convertView.findViewById(R.id.pName);
                viewHolder.postView = (TextView) convertView.findViewById(R.id.child_post);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.cName);
                viewHolder.positionView = (TextView) convertView.findViewById(R.id.cpost);
                viewHolder.cancelTopView = (TextView) convertView.findViewById(R.id.c_conceltoptext);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll);
                viewHolder.topView = (TextView) convertView.findViewById(R.id.ctop);
                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ContactViewHolder) convertView.getTag();
            }

            final Object obj = visibleNodes.get(position);

            // Row 0 is always the company header, with no arrow or pin controls. Its click
            // listener is cleared because a recycled view may still carry one from another row.
            if(position == 0)
            {
                convertView.setPadding(15, 0, 0, 0);
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.deptNameView.setVisibility(View.VISIBLE);
                viewHolder.container.setVisibility(View.GONE);
                viewHolder.deptNameView.setText(((Department) obj).Deptname);
                viewHolder.cancelTopView.setVisibility(View.GONE);
                viewHolder.topView.setVisibility(View.GONE);
                convertView.setOnClickListener(null);

            }else {
                if (obj instanceof Department) {
                    bindDeptRow(viewHolder, (Department) obj, position);

                    // The indent grows with depth: departments get 15 + NODE*20 px and users 15 +
                    // NODE*30, so a depth-1 department sits at 35 and a depth-2 user at 75.
                    final int nodes = ((Department) obj).NODE * 20;
                    int padding = 15 + nodes;
                    convertView.setPadding(padding, 0, 0, 0);
                } else if (obj instanceof UserInfor) {
                    bindUserRow(viewHolder, (UserInfor) obj, position);

                    final int nodes = ((UserInfor) obj).NODE * 30;
                    int padding = 15 + nodes;
                    convertView.setPadding(padding, 0, 0, 0);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The node is read again at click time; positions stay valid because each
                        // list change calls notifyDataSetChanged, which rebinds rows with fresh
                        // positions. Opening records the id and inserts the children, closing
                        // forgets the ids of the whole subtree, and user rows ignore taps.
                        final Object selectedObj = visibleNodes.get(position);
                        if (selectedObj instanceof Department) {
                            Department dept = (Department) selectedObj;
                            if (!dept.isexpd) {
                                expandedDeptIds.add(dept.DeptID);
                                insertDeptChildren(dept, position);
                            } else {
                                toggleDept(dept, position,false);
                            }
                            treeAdapter.notifyDataSetChanged();
                        } else if (selectedObj instanceof UserInfor) {
                        }
                    }
                });
            }

            return convertView;
        }

        private void bindDeptRow(ContactViewHolder viewHolder, final Department dept, final int position) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.deptNameView.setVisibility(View.VISIBLE);
            viewHolder.cancelTopView.setVisibility(View.GONE);
            viewHolder.topView.setVisibility(View.VISIBLE);
            viewHolder.container.setVisibility(View.GONE);

            viewHolder.deptNameView.setText(dept.Deptname);

            // tree_ex marks an open department and tree_ec a closed one.
            if (dept.isexpd) {
                viewHolder.arrowView.setImageResource(R.drawable.tree_ex);
            } else {
                viewHolder.arrowView.setImageResource(R.drawable.tree_ec);
            }

            // The unpin control shows only for pinned entries.
            if(dept.isTop==0)
            {
                viewHolder.cancelTopView.setVisibility(View.GONE);
            }else
            {
                viewHolder.cancelTopView.setVisibility(View.VISIBLE);

            }

            // Pinning is disabled for a department that is already first among its siblings.
            viewHolder.topView.setEnabled(!isFirstSibling(dept));

            viewHolder.topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDepartment(dept,0, position);
                }
            });

            viewHolder.cancelTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDepartment(dept,1, position);
                }
            });
        }

        /**
         * True when obj is at index 0 of its parent's list, which is Dept.users for a user and
         * parrentDept.childDepts for a department; false when that list is null.
         */
        private boolean isFirstSibling(Object obj) {
            if (obj instanceof UserInfor) {

                UserInfor user = (UserInfor)obj;
                Department dept =  user.Dept;
                if (dept.users != null) {
                    return dept.users.indexOf(obj) == 0;
                }

            }else
            {
                Department dept = (Department)obj;
                Department parentDept = dept.parrentDept;
                if (parentDept.childDepts != null) {
                    return parentDept.childDepts.indexOf(obj) == 0;
                }
            }
            return false;
        }

        private void bindUserRow(ContactViewHolder viewHolder, final UserInfor user, final int position) {
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.deptNameView.setVisibility(View.GONE);
            viewHolder.cancelTopView.setVisibility(View.GONE);
            viewHolder.topView.setVisibility(View.VISIBLE);

            if(user.isTop==0)
            {
                viewHolder.cancelTopView.setVisibility(View.GONE);
            }else
            {
                viewHolder.cancelTopView.setVisibility(View.VISIBLE);

            }

            viewHolder.topView.setEnabled(!isFirstSibling(user));

            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(user.Name);
            viewHolder.positionView.setText(user.Position);

            // The subtitle is the department's full name, looked up from dbSevice by UserID each
            // time the row is bound.
            viewHolder.postView.setText(dbSevice.getDepartmentFullName(user.UserID));

            // The avatar URL is the getImageUrl prefix plus the icon name, cropped to a circle,
            // with the default icon shown while it loads.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                    .into(viewHolder.headView);

            viewHolder.topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topUser(user,0);
                }
            });

            viewHolder.cancelTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topUser(user,1);
                }
            });

        }

        /**
         * Views of one row, created once per inflated row and kept in its tag.
         */
        class ContactViewHolder {
            TextView deptNameView;
            TextView postView;
            TextView topView;
            TextView cancelTopView;
            ImageView arrowView;
            ImageView headView;
            TextView nameView;
            LinearLayout container;
            TextView positionView;
        }
    }

}
