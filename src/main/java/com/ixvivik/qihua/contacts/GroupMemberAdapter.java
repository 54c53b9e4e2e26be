/*
 * Fills a grid of group-member avatars for GroupSetting, with at most 12 tiles when a group is
 * set, laid out by the viewer's role. getCount and getView both ask mQihuaJni whether the current
 * account manages the group and then pick one of three layouts. Managers get members plus an add
 * tile and a delete tile; whitelist-mode groups and the no-group case get members plus an add
 * tile; all other groups show members only. onClick routes avatar taps by the position stored in
 * the avatar's tag: it opens a profile, calls GroupSetting.addMember, or toggles edit mode. Delete
 * icons confirm through a dialog, then call GroupDelUser and drop the member from the local list.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * When true, the owner tag marks members whose account mQihuaJni reports as a group manager.
     */
    private boolean showRoles;
    /**
     * Members being shown; setUsers replaces the list and confirmed deletions shrink it in place.
     */
    private ArrayList<UserInfor> users = new ArrayList<UserInfor>();
    /**
     * Owning screen: it supplies mQihuaJni for every role query and addMember for the add tile.
     */
    private GroupSetting activity;
    /**
     * While true, member tiles show a delete icon, except the viewer's own tile.
     */
    private boolean editMode = false;
    private ChatGroup group;
    /**
     * Read once in the constructor and left at 0 when there is no group; getCount, getView and
     * onClick route on this cached value.
     */
    private int groupMode = 0; // 1是白名单
    private int forbidExit = 0;// 是否禁止群成员退群
    /**
     * The tile whose UserID equals this id never shows a delete icon.
     */
    private int myUserId;
    /**
     * True means the next tap on the delete tile turns edit mode on; only that tile flips it, so
     * setEditMode calls from elsewhere leave it unchanged.
     */
    private boolean deleteToggle = true;

    public GroupMemberAdapter(GroupSetting activity, boolean showRoles,
                              ChatGroup group) {
        this.group = group;
        this.showRoles = showRoles;
        this.activity = activity;
        myUserId = QIhuaAPP.getLoginUserId();
        if (group != null) {
            groupMode = activity.mQihuaJni.GroupMode(group.GroupID);
            forbidExit = activity.mQihuaJni.GroupForbidExit(group.GroupID);
        }

    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setUsers(ArrayList<UserInfor> users) {
        if (null != users) {
            // A null argument is ignored and the current list kept; otherwise the list object
            // itself is kept, so the dialog's removals also change the caller's list.
            this.users = users;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // For a manager of a 3-member group the count is 5 (members 0–2, add at 3, delete at 4);
        // with 15 members it is capped at 12, so 10 members show, add sits at 10 and delete at 11.
        // Whitelist mode shows at most 11 members plus add; plain members see at most 12 members.
        if (group != null) {

            int size = users.size();// 群成员人数

            // The manager check is a mQihuaJni call made on every getCount, so the layout follows
            // the role reported at that moment.
            if (activity.mQihuaJni.IsGroupManager("" + group.GroupAccount,
                    activity.mQihuaJni.GetUserAccount()) == 1) {
                // 管理员

                if (size > 10) {
                    return 12;
                } else {
                    return size + 2;

                }

            } else if (groupMode == 1) {
                // 白名单
                if (size > 11) {
                    return 12;
                } else {
                    return size + 1;

                }
            } else {
                // 普通成员
                if (size > 12) {
                    return 12;
                } else {
                    return size;
                }
            }

        } else {
            // Without a group: every member plus one add tile, with no cap.
            return users.size() + 1;
        }

    }

    @Override
    public Object getItem(int index) {
        return users.get(index);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Cached child views of one tile, stored in the tile's tag; deleteView is looked up again on
     * every bind.
     */
    private class ViewHolder {
        ImageView avatarView;
        ImageView deleteView;
        TextView nameView;
        ImageView ownerTagView;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.head_item,
                    null);
            holder.nameView = (TextView) view
                    .findViewById(R.id.head_item_name);
            if (showRoles) {
                holder.nameView.setVisibility(View.VISIBLE);
            }
            holder.avatarView = (ImageView) view.findViewById(R.id.imgIcon);
            holder.ownerTagView = (ImageView) view.findViewById(R.id.qunzhuTag);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The tag is set on both paths, so a recycled view always carries its holder.
        view.setTag(holder);

        holder.avatarView.setClickable(true);
        holder.avatarView.setOnClickListener(this);
        // The word below the picture takes the tap as one on the picture; a hidden picture takes none.
        final ImageView avatar = holder.avatarView;
        view.setOnClickListener(v -> {
            if (avatar.getVisibility() == View.VISIBLE) {
                onClick(avatar);
            }
        });
        holder.deleteView = (ImageView) view.findViewById(R.id.delete);

        holder.deleteView.setOnClickListener(this);

        // This tag is the only link from a click back to the tile's position; onClick compares it
        // with getCount() offsets.
        holder.avatarView.setTag(position);

        // Must take the same branch as getCount, because each bind method places its add and
        // delete tiles at getCount()-1 or getCount()-2.
        if (group != null) {
            if (activity.mQihuaJni.IsGroupManager("" + group.GroupAccount,
                    activity.mQihuaJni.GetUserAccount()) == 1) {
                bindManagerItem(position, holder);
            } else if (groupMode == 1) { // 白名单
                bindMemberOrAddItem(position, holder);
            } else {
                // 普通成员

                bindMemberItem(position, holder);
            }

        } else {
            bindMemberOrAddItem(position, holder);
        }

        return view;
    }

    // 普通成员 最多显示12个
    private void bindMemberItem(int position, ViewHolder holder) {
        // Plain-member layout: every position is a member, so no add or delete tile is handled
        // here.
        holder.avatarView.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        final UserInfor infor = users.get(position);
        if (infor != null) {

            // Shortens the name in the shared UserInfor itself: "Alexander" becomes "Ale..."; a
            // later bind sees "Ale..." (6 chars) and produces the same text, so repeated binds are
            // stable.
            if (infor.Name.length() > 4) {
                infor.Name = infor.Name.substring(0, 3) + "...";
            }

            holder.nameView.setText(infor.Name);
            // The avatar URL is the getImageUrl prefix followed by the icon name, and moren_icon
            // shows while it loads.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(infor.user_icon)
                            + infor.user_icon).placeholder(R.drawable.moren_icon)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                    .into(holder.avatarView);

        } else {
            holder.avatarView.setImageResource(R.drawable.moren_icon);

        }

        holder.deleteView.setTag(position);
        if (editMode) {
            holder.deleteView.setVisibility(View.VISIBLE);

            // The viewer's own tile never gets a delete icon.
            if (users.get(position).UserID == myUserId) {
                holder.deleteView.setVisibility(View.INVISIBLE);
            }

        } else {

            holder.deleteView.setVisibility(View.INVISIBLE);

        }
        if (showRoles) {
            // The owner tag asks mQihuaJni whether this member's account manages the group.
            if ((group != null)
                    && (activity.mQihuaJni.IsGroupManager("" + group.GroupAccount,
                    infor.Account) == 1)) {
                holder.ownerTagView.setVisibility(View.VISIBLE);
            } else {
                holder.ownerTagView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ownerTagView.setVisibility(View.INVISIBLE);
        }
    }

    // 白名单 最多显示12个
    private void bindMemberOrAddItem(int position, ViewHolder holder) {
        // Used for whitelist groups and when there is no group: each position before the last is a
        // member tile, and the last is the add tile.
        if (position < getCount() - 1) {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            final UserInfor infor = users.get(position);
            if (infor != null) {

                if (infor.Name.length() > 4) {
                    infor.Name = infor.Name.substring(0, 3) + "...";
                }

                // Members flagged Deleted show a fixed label instead of their name; only this
                // layout does so.
                if (infor.Deleted == 1) {
                    holder.nameView.setText("(已删除)");
                } else {
                    holder.nameView.setText(infor.Name);
                }

                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getImageUrl(infor.user_icon)
                                + infor.user_icon).placeholder(R.drawable.moren_icon)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                        .into(holder.avatarView);

            } else {
                holder.avatarView.setImageResource(R.drawable.moren_icon);

            }

            holder.deleteView.setTag(position);
            if (editMode) {
                holder.deleteView.setVisibility(View.VISIBLE);

                if (users.get(position).UserID == myUserId) {
                    holder.deleteView.setVisibility(View.INVISIBLE);
                }

            } else {

                holder.deleteView.setVisibility(View.INVISIBLE);
            }

            if (showRoles) {
                if ((group != null)
                        && (activity.mQihuaJni
                        .IsGroupManager("" + group.GroupAccount,
                                infor.Account) == 1)) {
                    holder.ownerTagView.setVisibility(View.VISIBLE);
                } else {
                    holder.ownerTagView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.ownerTagView.setVisibility(View.INVISIBLE);
            }
        } else if (position == getCount() - 1) {
            holder.ownerTagView.setVisibility(View.INVISIBLE);
            // Add tile; its avatar keeps this position in its tag, so onClick treats a tap here as
            // an add request.
            holder.nameView.setText("添加");
            holder.deleteView.setVisibility(View.INVISIBLE);
            Glide.with(QIhuaAPP.getInstance())
                    .load((Integer) R.drawable.add_jiahao)
                    .into(holder.avatarView);

            // Visible for managers, or for groups that GroupMode, queried again here rather than
            // read from the cached groupMode, reports as whitelist mode; hidden otherwise. With no
            // group, visibility is not changed here.
            if (group != null) {
                if (activity.mQihuaJni.IsGroupManager(""
                        + group.GroupAccount, activity.mQihuaJni
                        .GetUserAccount()) == 1) {

                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.nameView.setVisibility(View.VISIBLE);

                } else if (group != null) {

                    int isBaiMingDan = activity.mQihuaJni
                            .GroupMode(group.GroupID);

                    if (isBaiMingDan == 1) {
                        holder.avatarView.setVisibility(View.VISIBLE);
                        holder.nameView.setVisibility(View.VISIBLE);

                    } else {
                        holder.avatarView.setVisibility(View.INVISIBLE);

                        holder.nameView.setVisibility(View.INVISIBLE);

                    }
                }
            }

        }
    }

    // 管理员 最多显示10个
    private void bindManagerItem(int position, ViewHolder holder) {
        // Manager layout: members up to getCount()-3, add tile at getCount()-2, delete-mode tile
        // at getCount()-1; a count of 5 gives members 0–2, add at 3 and delete at 4.
        if (position < getCount() - 2) {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            final UserInfor infor = users.get(position);
            if (infor != null) {

                if (infor.Name.length() > 4) {
                    infor.Name = infor.Name.substring(0, 3) + "...";
                }
                holder.nameView.setText(infor.Name);

                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getImageUrl(infor.user_icon)
                                + infor.user_icon).placeholder(R.drawable.moren_icon)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                        .into(holder.avatarView);

            } else {
                holder.avatarView.setImageResource(R.drawable.moren_icon);

            }

            holder.deleteView.setTag(position);
            if (editMode) {
                holder.deleteView.setVisibility(View.VISIBLE);

                if (users.get(position).UserID == myUserId) {
                    holder.deleteView.setVisibility(View.INVISIBLE);
                }

            } else {

                holder.deleteView.setVisibility(View.INVISIBLE);
            }

            if (showRoles) {
                if ((group != null)
                        && (activity.mQihuaJni
                        .IsGroupManager("" + group.GroupAccount,
                                infor.Account) == 1)) {
                    holder.ownerTagView.setVisibility(View.VISIBLE);
                } else {
                    holder.ownerTagView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.ownerTagView.setVisibility(View.INVISIBLE);
            }
        } else if (position == getCount() - 2) {
            holder.ownerTagView.setVisibility(View.INVISIBLE);
            holder.nameView.setText("添加");
            holder.deleteView.setVisibility(View.INVISIBLE);
            Glide.with(QIhuaAPP.getInstance())
                    .load((Integer) R.drawable.add_jiahao)
                    .into(holder.avatarView);

            if (group != null) {
                if (activity.mQihuaJni.IsGroupManager(""
                        + group.GroupAccount, activity.mQihuaJni
                        .GetUserAccount()) == 1) {

                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.nameView.setVisibility(View.VISIBLE);

                } else if (group != null) {

                    int isBaiMingDan = activity.mQihuaJni
                            .GroupMode(group.GroupID);

                    if (isBaiMingDan == 1) {
                        holder.avatarView.setVisibility(View.VISIBLE);
                        holder.nameView.setVisibility(View.VISIBLE);

                    } else {
                        holder.avatarView.setVisibility(View.INVISIBLE);

                        holder.nameView.setVisibility(View.INVISIBLE);

                    }
                }

            }

        } else if (position == getCount() - 1) {

            // Delete-mode tile: shown only while mQihuaJni still reports the viewer as manager;
            // onClick handles its taps through deleteToggle.
            holder.ownerTagView.setVisibility(View.INVISIBLE);
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.nameView.setText("删除");
            if (group != null) {

                if (activity.mQihuaJni.IsGroupManager(group.GroupAccount,
                        activity.mQihuaJni.GetUserAccount()) == 1) {

                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.nameView.setVisibility(View.VISIBLE);

                } else {
                    holder.avatarView.setVisibility(View.INVISIBLE);
                    holder.nameView.setVisibility(View.INVISIBLE);

                }

            }

            Glide.with(QIhuaAPP.getInstance())
                    .load((Integer) R.drawable.del_jianhao)
                    .into(holder.avatarView);
        }
    }

    @Override
    public void onClick(View arg0) {
        // Dispatches by view id: avatar taps are decoded from the position tag with the same role
        // branches and getCount offsets as getView, and delete-icon taps go straight to
        // deleteMember.
        switch (arg0.getId()) {
            case R.id.imgIcon:
                Integer position = (Integer) arg0.getTag();
                if (group != null) {
                    if (activity.mQihuaJni.IsGroupManager(
                            "" + group.GroupAccount,
                            activity.mQihuaJni.GetUserAccount()) == 1) {

                        // 管理员
                        if (position < getCount() - 2) {

                            if (arg0.getTag() != null) {
                                UserInfor infor = users.get(position);

                                // In edit mode a member tap asks to delete, except at position 0,
                                // which still opens the profile.
                                if (editMode && position != 0) {
                                    deleteMember(position);
                                } else {
                                    activity.startActivity(new Intent(
                                            activity, UserInforAcitvity.class)
                                            .putExtra("User", infor));
                                }
                            }
                        } else if (((Integer) arg0.getTag()) == getCount() - 2) {
                            MLog.i("aaa", "添加方法");
                            activity.addMember();
                        } else if (((Integer) arg0.getTag()) == getCount() - 1) {
                            MLog.i("aaa", "删除方法");

                            // Alternates on each tap of this tile: the first tap turns edit mode
                            // on, the next turns it off.
                            if (!deleteToggle) {

                                setEditMode(false);
                                deleteToggle = true;
                            } else {
                                setEditMode(true);
                                deleteToggle = false;
                            }

                        }

                    } else if (groupMode == 1) { // 白名单
                        if (position < getCount() - 1) {

                            if (arg0.getTag() != null) {
                                UserInfor infor = users.get(position);

                                activity.startActivity(new Intent(activity,
                                        UserInforAcitvity.class).putExtra(
                                        "User", infor));

                            }
                        } else if (((Integer) arg0.getTag()) == getCount() - 1) {
                            MLog.i("aaa", "添加方法");
                            activity.addMember();
                        }
                    } else { // 普通群成员
                        // Plain members: every tile is a member, so any tap opens that member's
                        // profile.
                        if (arg0.getTag() != null) {
                            UserInfor infor = users.get(position);

                            activity.startActivity(new Intent(activity,
                                    UserInforAcitvity.class).putExtra("User",
                                    infor));

                        }

                    }

                } else {

                    // No group: the same split as whitelist mode, with members before the last
                    // tile and the add tile last.
                    if (position < getCount() - 1) {

                        if (arg0.getTag() != null) {
                            UserInfor infor = users.get(position);

                            activity.startActivity(new Intent(activity,
                                    UserInforAcitvity.class).putExtra("User",
                                    infor));

                        }
                    } else if (((Integer) arg0.getTag()) == getCount() - 1) {
                        MLog.i("aaa", "添加方法");
                        activity.addMember();
                    }
                }

                break;

            case R.id.delete:
                // The delete icon carries its member position in its tag, set during bind.
                int index = ((int) ((Integer) arg0.getTag()));
                deleteMember(index);
                break;

            default:
                break;
        }
    }

    private void deleteMember(final int position) {
        // A result of 0 from isNetworkAvailable shows a toast and stops before any dialog.
        if (Utility.isNetworkAvailable(activity) == 0) {

            ConUtil.showToast(activity, "连接服务器失败，请检查网络");

            return;
        }

        showDeleteDialog(position);

    }

    private void showDeleteDialog(final int position) {
        CommonAlertDialog dialog = new CommonAlertDialog();
        // The dialog names the member as stored, so the name may already be shortened by a bind.
        dialog.show("提示", "确定要删除" + users.get(position).Name + "吗?", "取消",
                "确定", new CommonAlertDialog.ResultCallback() {

                    @Override
                    public void onCallBack(boolean okClicked) {
                        if (okClicked) {
                            // On confirm, GroupDelUser removes the account from the group, then
                            // the local entry is removed so the grid updates without a reload;
                            // edit mode stays on for further deletions.
                            activity.mQihuaJni.GroupDelUser(group.GroupAccount,
                                    users.get(position).Account);
                            users.remove(position);
                            notifyDataSetChanged();
                            setEditMode(true);
                        }
                    }
                },activity);
    }

}
