/*
 * Flattens an expandable department tree into one list of Department and UserInfor items for a
 * ListView. Item 0 is a fixed root heading that cannot be clicked. Tapping a collapsed department
 * inserts its users and child departments right after it; tapping an expanded one removes them
 * along with everything opened below them. Indentation grows with each item's NODE depth, and a
 * tapped user is reported through UserClickListener. The expanded flag and the NODE values are
 * written onto the shared Department and UserInfor objects.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 转发选择联系人的树形适配器
 */
public class ForwardTreeAdapter extends BaseAdapter {

    /**
     * Holds Department and UserInfor objects mixed together in display order; item 0 must be a
     * Department because getView casts it.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private Context context;
    private UserClickListener listener;
    private ApprovalDao dbService;

    public ForwardTreeAdapter(Context context, ApprovalDao dbSevice) {
        this.context = context;
        this.dbService = dbSevice;
    }

    /**
     * Appends without calling notifyDataSetChanged, so a list already on screen does not refresh
     * until it is notified.
     */
    public void addDepartments(ArrayList<Department> departments) {
        items.addAll(departments);
    }

    public void setUserClickListener(UserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        TreeViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new TreeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forward_chose_contact, null);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.sanjiao);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.pName);
            viewHolder.deptView = (TextView) convertView.findViewById(R.id.child_post);
            viewHolder.userNameView = (TextView) convertView.findViewById(R.id.cName);
            viewHolder.positionView = (TextView) convertView.findViewById(R.id.cpost);
            viewHolder.userRow = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TreeViewHolder) convertView.getTag();
        }

        Object element = items.get(position);
        // Position 0 is the root heading: fixed indent, no arrow and no click listener, so it can
        // never collapse.
        if (position == 0) {
            convertView.setPadding(15, 0, 0, 0);
            convertView.setOnClickListener(null);
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.userRow.setVisibility(View.GONE);
            viewHolder.nameView.setText(((Department) element).Deptname);
        } else {
            if (element instanceof Department) {
                bindDepartment(viewHolder, (Department) element);
                // Departments indent 20 px per level plus 15, so NODE 2 gives 55.
                convertView.setPadding(((Department) element).NODE * 20 + 15, 0, 0, 0);
            } else if (element instanceof UserInfor) {
                bindUser(viewHolder, (UserInfor) element);
                // Users indent 30 px per level plus 15, so a user at NODE 2 sits at 75, further in
                // than a department of the same depth.
                convertView.setPadding(((UserInfor) element).NODE * 30 + 15, 0, 0, 0);
            }
            // The listener captures this bind's position. Every insert or removal calls
            // notifyDataSetChanged, which rebinds the rows, so each listener is replaced with the
            // current index.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object item = items.get(position);
                    if (item instanceof Department) {
                        Department department = (Department) item;
                        // A collapsed department expands and an expanded one collapses.
                        if (!department.isexpd) {
                            expandDepartment(department, position);
                        } else {
                            toggleDepartment(department, position);
                        }
                    } else if (item instanceof UserInfor) {
                        // With no listener set, tapping a user does nothing.
                        if (listener != null) {
                            listener.onUserClick((UserInfor) item);
                        }
                    }
                }
            });
        }
        return convertView;
    }


    private void bindDepartment(TreeViewHolder viewHolder, Department department) {
        viewHolder.arrow.setVisibility(View.VISIBLE);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.userRow.setVisibility(View.GONE);
        viewHolder.nameView.setText(department.Deptname);
        if (department.isexpd) {
            viewHolder.arrow.setImageResource(R.drawable.tree_ex);
        } else {
            viewHolder.arrow.setImageResource(R.drawable.tree_ec);
        }
    }

    private void bindUser(TreeViewHolder viewHolder, UserInfor user) {
        viewHolder.arrow.setVisibility(View.GONE);
        viewHolder.nameView.setVisibility(View.GONE);
        viewHolder.userRow.setVisibility(View.VISIBLE);
        viewHolder.userNameView.setText(user.Name);
        viewHolder.positionView.setText(user.Position);
        // The department name is queried from the database each time a user row binds.
        viewHolder.deptView.setText(dbService.getDepartmentName(user.UserID));
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(viewHolder.avatar);
    }

    /**
     * Inserts directly after the department, users first and then child departments, each at the
     * next index. Example: expanding the department at position 3 with two active users and one
     * child puts the users at 4 and 5 and the child at 6, shifting every later item down by three.
     */
    private void expandDepartment(Department department, int position) {
        department.isexpd = !department.isexpd;
        position = position + 1;
        if (department.users != null && department.users.size() > 0) {
            for (UserInfor user : department.users) {
                // Users with userstate 1 are skipped and never shown.
                if (user.userstate == 1) continue;
                // Users take their depth from the department; child departments keep whatever NODE
                // they already hold.
                user.NODE = department.NODE + 1;
                items.add(position, user);
                position = position + 1;
            }
        }

        if (department.childDepts != null && department.childDepts.size() > 0) {
            for (Department dept : department.childDepts) {
                // Children always appear collapsed, so none of their own items need inserting.
                dept.isexpd = false;
                items.add(position, dept);
                position = position + 1;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only reached for an expanded department, so flipping the flag marks it collapsed.
     */
    private void toggleDepartment(Department department, int position) {
        department.isexpd = !department.isexpd;
        removeDepartmentItems(department);
        notifyDataSetChanged();
    }

    /**
     * Uses ArrayList.remove(Object), which drops the first entry equal to the given item; users
     * skipped on insert are simply not found. The recursion removes the items of any child that
     * was itself expanded and resets it, so reopening the parent shows every child collapsed
     * again.
     */
    private void removeDepartmentItems(Department department) {
        if (department.users != null) {
            for (UserInfor user : department.users) {
                items.remove(user);
            }
        }
        if (department.childDepts != null) {
            for (Department dept : department.childDepts) {
                dept.isexpd = false;
                items.remove(dept);
                removeDepartmentItems(dept);
            }
        }
    }



    /**
     * Receives the UserInfor of a tapped user row; taps on department rows never reach it.
     */
    public interface UserClickListener {
        void onUserClick(UserInfor userInfor);
    }

    class TreeViewHolder {
        ImageView arrow;
        ImageView avatar;
        TextView nameView;
        TextView deptView;
        TextView userNameView;
        TextView positionView;
        LinearLayout userRow;
    }
}
