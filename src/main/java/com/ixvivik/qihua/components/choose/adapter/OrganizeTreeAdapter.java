/*
 * Binds a tree of departments and users, taken from the chooser's tree manager, to list rows and
 * turns checkbox clicks into selection changes. The node id picks the row's look: a Department
 * shows its name, an expand arrow and the parent box, while any other id is bound as a UserInfor
 * with avatar, name, post and department path. A click passes the listener's limit and permission
 * checks. syncSelection then applies the check through the chooser and reports only the accounts
 * whose state changed.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.select.ChooseTreeBuilder;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.treeview.BaseTreeAdapter;
import com.ixvivik.qihua.treeview.TreeNode;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.Set;

/**
 * Both node kinds share one row layout, and visibility changes pick which half shows.
 */
public class OrganizeTreeAdapter extends BaseTreeAdapter<Object> {
    /**
     * Answers the limit and permission questions and receives every selection change.
     */
    private OnChooseListener listener;
    /**
     * Owns the tree and builds the selected-account sets compared in syncSelection.
     */
    private ChooseTreeBuilder chooser;

    public OrganizeTreeAdapter(Context context, ChooseTreeBuilder chooser, OnChooseListener listener) {
        super(context, chooser.getTreeManager());

        this.listener = listener;
        this.chooser = chooser;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_organize_fragment_item2;
    }

    @Override
    public Object createHolder(View view) {
        // Every row holds the department views and the user views, so the holder looks up both
        // sets.
        TreeViewHolder holder = new TreeViewHolder();
        holder.arrow = (ImageView)view.findViewById(R.id.sanjiao);
        holder.headIcon = (ImageView)view.findViewById(R.id.imgHead);
        holder.deptName = (TextView)view.findViewById(R.id.pName);
        holder.childPost = (TextView)view.findViewById(R.id.child_post);
        holder.userName = (TextView)view.findViewById(R.id.cName);
        holder.post = (TextView)view.findViewById(R.id.cpost);
        holder.infoLayout = (LinearLayout)view.findViewById(R.id.ll);
        holder.childCheck = (CheckBox)view.findViewById(R.id.childCheck);
        holder.parentCheck = (CheckBox)view.findViewById(R.id.pCheck);

        return holder;
    }

    @Override
    protected void bindView(final int position, View view, Object h) {
        TreeViewHolder holder = (TreeViewHolder)h;

        // The row view may last have shown a user, so it is first reset to the department look and
        // the branches below switch parts on or off.
        holder.arrow.setVisibility(View.VISIBLE);
        holder.deptName.setVisibility(View.VISIBLE);
        holder.parentCheck.setVisibility(View.VISIBLE);
        holder.infoLayout.setVisibility(View.GONE);

        final TreeNode<Object> node = getNode(position);

        // node.enable drives both boxes together; a disabled node gets the grey drawable and
        // cannot be ticked or unticked from this row.
        if (node.enable) {
            holder.parentCheck.setEnabled(true);
            holder.childCheck.setEnabled(true);
            holder.parentCheck.setButtonDrawable(R.drawable.checkbox_selector);
            holder.childCheck.setButtonDrawable(R.drawable.checkbox_selector);
        } else {
            holder.parentCheck.setEnabled(false);
            holder.childCheck.setEnabled(false);
            holder.parentCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holder.childCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }

        if (node.id instanceof Department) {
            Department department = (Department)node.id;

            holder.deptName.setText(department.Deptname);

			/*根节点不显示三角*/
            if (position == 0) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }

            holder.deptName.setVisibility(View.VISIBLE);
            holder.parentCheck.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.GONE);

            // Expanded nodes show tree_ex and collapsed ones tree_ec.
            if (node.expanded) {
                holder.arrow.setImageResource(R.drawable.tree_ex);
            } else {
                holder.arrow.setImageResource(R.drawable.tree_ec);
            }

            // Only parentCheck carries the state here, because the user half, childCheck included,
            // is hidden.
            holder.parentCheck.setChecked(node.isChecked());
        } else {
            // Any node id that is not a Department is cast to UserInfor.
            UserInfor info = (UserInfor)node.id;

            holder.arrow.setVisibility(View.GONE);
            holder.deptName.setVisibility(View.GONE);
            holder.parentCheck.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);

            holder.userName.setText(info.Name);

            holder.childCheck.setChecked(node.isChecked());
            // A post over seven characters is cut: a ten-character post shows its first seven
            // characters plus "...".
            if (info != null && info.Position.length() > 7) {
                holder.post.setText(info.Position.substring(0, 7) + "...");
            } else {
                holder.post.setText(info.Position);
            }
            // The department path text comes from the QihuaJni lookup for the user's deptid.
            holder.childPost.setText(QihuaJni.getInstance(QIhuaAPP.getInstance()).GetDepartmentDisplayAll(info.deptid));
            // The avatar URL is the prefix from getImageUrl followed by the icon name; the image
            // is cropped to a circle, with moren_icon shown until it loads.
            Glide.with(context).load(QIhuaAPP.getImageUrl(info.user_icon) + info.user_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).placeholder(R.drawable.moren_icon)
                    .into(holder.headIcon);


        }




        // A new listener is set on each bind, so a reused row's boxes act on the node it now shows
        // and not on an earlier one.
        holder.childCheck.setOnClickListener(new TreeCheckListener(node));
        holder.parentCheck.setOnClickListener(new TreeCheckListener(node));
    }

    /**
     * On a tick, the limit is tested with dataSource.getLeafCount(node) as the number to add. A user
     * node must then also pass isUserAllowed. Either refusal unticks the box and returns before
     * the selection changes.
     */
    class TreeCheckListener implements View.OnClickListener {
        private TreeNode<Object> node;

        public TreeCheckListener(TreeNode<Object> node) {
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox)v;

            if(cb.isChecked()) {
                // 判断是否超过最多成员上限
                if(listener.hasChooseLimit()) {
                    // Ticking a department that holds five leaf users asks isOverLimit(5).
                    int totalAdd = dataSource.getLeafCount(node);

                    if(listener.isOverLimit(totalAdd)){
                        Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                        cb.setChecked(false);
                        return;
                    }
                }

                if(node.id instanceof UserInfor) {
                    if(!listener.isUserAllowed((UserInfor) node.id)) {
                        cb.setChecked(false);
                        return;
                    }
                }

                syncSelection(node, cb.isChecked());
                listener.updateSelectedText();
            }else{
               syncSelection(node, cb.isChecked());
               listener.updateSelectedText();
            }

            listener.updateSelectedText();
        }
    }

    /**
     * Takes the selected accounts before and after applyCheck and diffs them, so the listener gets
     * only real changes. On a tick the result is new minus old: old {a} and new {a,b,c} give
     * [b,c], so accounts already chosen under a department are not sent again. On an untick it is
     * old minus new. The old set must be read before applyCheck, or both reads would match and the
     * list would be empty.
     */
    private void syncSelection(TreeNode<Object> node, boolean chosen) {
        // Both reads pass the same isPersonalSelectable flag, so the two sets are built the same
        // way and can be compared.
        Set<String> oldSet = chooser.getSelectedAccounts(listener.isPersonalSelectable());

        chooser.applyCheck(node, chosen);

        Set<String> newSet = chooser.getSelectedAccounts(listener.isPersonalSelectable());
        ArrayList<String> list = new ArrayList<>();

        if(chosen) {
            newSet.removeAll(oldSet);
            list.addAll(newSet);
        }else{
            oldSet.removeAll(newSet);
            list.addAll(oldSet);
        }

        // The ORGANIZE type tells the listener that the change came from this tree.
        listener.onChooseChanged(list, chosen, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);
    }


    class TreeViewHolder {
        ImageView arrow;
        ImageView headIcon;
        TextView deptName;
        TextView childPost;
        TextView userName;
        TextView post;
        CheckBox childCheck;
        CheckBox parentCheck;
        LinearLayout infoLayout;
    }
}
