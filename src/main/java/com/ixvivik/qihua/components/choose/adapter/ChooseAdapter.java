/*
 * Backs a tree list of groups and their members for the contact picker. The rows shown are
 * visibleItems, which start as the group nodes; tapping a group row inserts or removes its direct
 * children taken from allItems. Checking a member or a group first asks the OnChooseListener
 * whether the pick is allowed and within the limit. It then updates the GroupSelector, re-syncs
 * group checks and redraws. Finally it reports the changed accounts, split into user IDs and
 * outside contacts.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.select.ChooseItem;
import com.ixvivik.qihua.components.choose.select.GroupSelector;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChooseAdapter extends BaseAdapter {

    /**
     * Rows currently shown, in display order; row positions index into this list.
     */
    private ArrayList<ChooseItem> visibleItems = new ArrayList<>();
    /**
     * Every group and member; parentId links a member to its group's id.
     */
    private ArrayList<ChooseItem> allItems = new ArrayList<>();
    private Context context;
    private GroupSelector selection;
    private OnChooseListener chooseListener;
    /**
     * Used to load member details and department names while binding rows.
     */
    private ApprovalDao contactCache;

    public ChooseAdapter(Context context,GroupSelector selection,OnChooseListener listener) {
        this.context = context;
        this.selection = selection;
        this.chooseListener = listener;
        contactCache = QIhuaAPP.getInstance().getDatabaseHelper();
        visibleItems = selection.getGroupNodes();
        allItems = selection.getDataList();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its holder in the tag, so view lookups run only when a row is first
        // inflated.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.commongroup,null);
            holder = new ViewHolder();

            holder.arrowImage = (ImageView) convertView.findViewById(R.id.sanjiao);   // 伸缩状态
            holder.headImage = (ImageView) convertView.findViewById(R.id.imgHead); // 头像
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName); // 联系人名字
            holder.contentText = (TextView) convertView.findViewById(R.id.txtContet); // 内容
            holder.postText = (TextView) convertView.findViewById(R.id.txt_post); // 职位
            holder.treeItemName = (TextView) convertView.findViewById(R.id.tree_view_item_name);

            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll); // 联系人信息
            holder.personCheck = (CheckBox) convertView.findViewById(R.id.Check1); // 联系人 checkbox
            holder.groupCheck = (CheckBox) convertView.findViewById(R.id.Check2); // 组

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ChooseItem group = visibleItems.get(position);

        // Both boxes are reset on every bind because a recycled row may have shown an item with
        // the other enabled state.
        if(group.enabled){
            holder.groupCheck.setEnabled(true);
            holder.personCheck.setEnabled(true);
            holder.groupCheck.setButtonDrawable(R.drawable.checkbox_selector);
            holder.personCheck.setButtonDrawable(R.drawable.checkbox_selector);
        }else{
            holder.groupCheck.setEnabled(false);
            holder.personCheck.setEnabled(false);
            holder.groupCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holder.personCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }
        if(group.isGroup){
            holder.groupCheck.setVisibility(View.VISIBLE);
            holder.personCheck.setVisibility(View.GONE);
            // The group box shows the state computed by the selector, not group.checked.
            holder.groupCheck.setChecked(selection.isGroupChecked(group));

            if(group.expanded){
                holder.arrowImage.setImageResource(R.drawable.tree_ex);
            }else {
                holder.arrowImage.setImageResource(R.drawable.tree_ec);
            }
            holder.treeItemName.setText(group.name);
            holder.treeItemName.setVisibility(View.VISIBLE);
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
        }else{
            holder.groupCheck.setVisibility(View.GONE);
            holder.personCheck.setVisibility(View.VISIBLE);
            holder.personCheck.setChecked(selection.isMemberSelected(group));
            holder.arrowImage.setVisibility(View.GONE);
            holder.treeItemName.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            if(group.inCompany == 0){
                // The loaded record is cached on the item, and the person click handler runs
                // isUserAllowed only when it is set.
                UserInfor person = contactCache.getUserByAccount(group.account);
                if(person != null){
                    group.user = person;
                    Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(person.user_icon) + person.user_icon)
                            .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.headImage);
                    holder.contentText.setText(contactCache.getDepartmentName(person.UserID));
                    // Longer positions are cut, e.g. a 12-character title shows its first nine
                    // characters followed by "...".
                    if (person.Position.length() > 9) {
                        holder.postText.setText(person.Position.substring(0, 9) + "...");
                    } else {
                        holder.postText.setText(person.Position);
                    }
                }
            }else{
                holder.contentText.setText(group.account);
                // The avatar colour cycles through six by row position, e.g. row 7 gives 1 and
                // green, so it can change when groups expand or collapse.
                switch (position%6){
                    case 0:
                        holder.headImage.setImageResource(R.drawable.color_blue);
                        break;
                    case 1:
                        holder.headImage.setImageResource(R.drawable.color_green);
                        break;
                    case 2:
                        holder.headImage.setImageResource(R.drawable.color_light_blue);
                        break;
                    case 3:
                        holder.headImage.setImageResource(R.drawable.color_orange);
                        break;
                    case 4:
                        holder.headImage.setImageResource(R.drawable.color_yellow);
                        break;
                    case 5:
                        holder.headImage.setImageResource(R.drawable.color_pink);
                        break;
                }
            }

            holder.nameText.setText(group.name);
        }

        // Listeners are reassigned on every bind so a recycled row acts on its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseItem item = visibleItems.get(position);
                if(item.isGroup){
                    item.expanded = !item.expanded;
                    toggleChildren(position,item);
                }

            }
        });
        // 个人checkbox
        holder.personCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                ChooseItem group = visibleItems.get(position);
                // isChecked already holds the new state, so these checks run only when checking;
                // unchecking goes straight to the toggle.
                if(cb.isChecked()){
                    // Without multi-select, items with inCompany 1 cannot be checked.
                    if(group.inCompany == 1 && !chooseListener.allowsMultiSelect()){
                        cb.setChecked(false);
                        Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(group.inCompany == 0){
                        // Items whose user record was never loaded skip this check and can be
                        // checked.
                        if(group.user != null && !chooseListener.isUserAllowed(group.user)){
                            cb.setChecked(false);
                            return;
                        }
                    }
                    // A true result from isOverLimit blocks the check with the over-limit toast.
                    // A single member counts as 1.
                    if(chooseListener.hasChooseLimit() && chooseListener.isOverLimit(1)){
                        Toast.makeText(context,"超过最大人数上限",Toast.LENGTH_SHORT).show();
                        cb.setChecked(false);
                        return;
                    }
                }
                // The item's flag is flipped rather than copied from the box, and applySelection
                // spreads it to the selector.
                group.checked = !group.checked;
                applySelection(group);
            }
        });

        // 组checkbox
        holder.groupCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                ChooseItem group = visibleItems.get(position);
                if(cb.isChecked()){
                    // Without multi-select, a group is refused if any direct child has inCompany
                    // 1.
                    if(!chooseListener.allowsMultiSelect() && hasInternalMember(group)){
                            cb.setChecked(false);
                            Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
                            return;
                    }
                   if(chooseListener.hasChooseLimit()){
                       // The limit test uses the count the selector reports for this group.
                       int count = selection.countSelectedMembers(group);
                       if(chooseListener.isOverLimit(count)){
                           Toast.makeText(context,"超过最大人数上限",Toast.LENGTH_SHORT).show();
                           cb.setChecked(false);
                           return;
                       }
                   }
                }
                group.checked = !group.checked;
                applyCheckChange(group);
            }
        });
        return convertView;
    }

    /**
     * Scans allItems for a direct child of the group with inCompany 1; deeper descendants are not
     * examined.
     */
    private boolean hasInternalMember(ChooseItem group){
        boolean result = false;
        for(ChooseItem item : allItems){
            if(item.parentId == group.id && item.inCompany == 1){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Expanding inserts each direct child right after the group in allItems order, e.g. a group at
     * row 2 with children c1 and c2 puts them at rows 3 and 4. Collapsing removes only items whose
     * parentId is the group's id.
     */
    private void toggleChildren(int toggleGroupIndex,ChooseItem group){
            if(group.expanded){
                for(ChooseItem item : allItems){
                    if(item.parentId == group.id){toggleGroupIndex++;
                        visibleItems.add(toggleGroupIndex,item);
                    }
                }
            }else{
                // Iterates over a clone because visibleItems is changed inside the loop; removing
                // from the list being iterated would throw ConcurrentModificationException.
                for(ChooseItem item : (ArrayList<ChooseItem>)visibleItems.clone()){
                    if(item.parentId == group.id){
                        visibleItems.remove(item);
                    }
                }
            }
        notifyDataSetChanged();
    }

    /**
     * Gives the new state to every item with the same account, so a person listed under several
     * groups is checked or cleared everywhere, then reports that single account.
     */
    public void applySelection(ChooseItem group){
        //设置组成员选中状态
        for(ChooseItem member : allItems){
            if(TextUtils.equals(member.account, group.account)){
               member.checked = group.checked;
               if(member.checked)
                   selection.selectMember(member);
               else
                   selection.deselectMember(member);
            }
        }
        selection.syncGroupChecks();
        notifyDataSetChanged();
        chooseListener.updateSelectedText();
        ArrayList<String> accountList = new ArrayList<>();
        accountList.add(group.account);
        notifyChooseChanged(accountList,group.checked);
        chooseListener.updateSelectedText();
    }

    private void applyCheckChange(ChooseItem group){
        // Reports only accounts whose state this group click changed, found by diffing the
        // selected accounts before and after. E.g. before {a,b}, checking a group holding b and c
        // gives after {a,b,c} and changed {c}; unchecking it from {a,b,c} leaves {a} and reports
        // {b,c}.
        ArrayList<String> beforeChecked = new ArrayList<>();
        ArrayList<String> afterChecked = new ArrayList<>();
        ArrayList<String> changedAccounts = new ArrayList<>();
        // Both snapshots use the same isPersonalSelectable value so the diff compares like with
        // like.
        beforeChecked.addAll(selection.getSelectedAccountsOf(chooseListener.isPersonalSelectable()));
        selection.applyGroupCheck(group);
        selection.syncGroupChecks();
        notifyDataSetChanged();
        afterChecked.addAll(selection.getSelectedAccountsOf(chooseListener.isPersonalSelectable()));
        if(group.checked){
            afterChecked.removeAll(beforeChecked);
            changedAccounts.addAll(afterChecked);
        }else {
            beforeChecked.removeAll(afterChecked);
            changedAccounts.addAll(beforeChecked);
        }
        notifyChooseChanged(changedAccounts,group.checked);
        chooseListener.updateSelectedText();
    }

    /**
     * Accounts whose user ID from the selector is 0 go to the contact list, the rest go in as ID
     * strings. E.g. [u1, x] with u1 mapping to 42 and x to 0 gives users [42] and contacts [x].
     * Both callbacks fire even when a list is empty.
     */
    private void notifyChooseChanged(ArrayList<String> accountList,boolean op){
        ArrayList<String> userArray = new ArrayList<>();
        ArrayList<String> contactArray = new ArrayList<>();
        for (String accounts : accountList) {
            int userId = selection.getUserIdByAccount(accounts);
            if (userId == 0) {
                contactArray.add(accounts);
            } else {
                userArray.add(userId + "");
            }
        }
        // 组织内联系人回调
        chooseListener.onChooseChanged(userArray, op, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_USER);
        // 组外联系人回调
        chooseListener.onChooseChanged(contactArray, op, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_CONTACT);
    }

    /**
     * Holds a row's views so getView can bind without repeated findViewById calls.
     */
    class ViewHolder{
        ImageView headImage,arrowImage;
        TextView nameText,postText,contentText,treeItemName;
        LinearLayout contentLayout;
        CheckBox personCheck,groupCheck;
    }
}
