/*
 * Adapter for the message tab list, drawing each Message as either a chat conversation or a
 * service entry. getView reuses rows through a ViewHolder, resets the @ marker and sets the time.
 * bindChat or bindService then fills in the name, avatar and one-line text, and bindCount shows
 * the unread badge. Chat rows show one avatar or a grid of up to four member avatars. Service rows
 * take their title and icon from two parallel tables indexed by servicetype, and their text from
 * whichever entity the message carries. A separate desktop-login header is shown or hidden through
 * setShowLoginHint.
 */
package com.ixvivik.qihua.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.listener.PersonNetWorkLitener;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 消息列表适配器：聊天会话（单聊、群聊、草稿）与服务消息入口。
 * The list is the fragment's own ArrayList; the fragment clears and refills it, then calls
 * notifyDataSetChanged.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Static, so one listener is shared by every adapter instance and can be set without a
     * reference to one.
     */
    public static MessageListLitener messageListLitener;
    public static PersonNetWorkLitener personNetWorkLitener;

    /** Titles and icons of service rows, indexed by servicetype (see the fragment's click switch). */
    private static final String[] SERVICE_TITLES = {"公告", "调查", "通知", "新闻", "网络电话",
            "电话会议", "新闻审核", "电话通知", "事件提醒", "应用消息", "会议通知", "会议纪要",
            "流程通知", "审批事项", "日程", "日程提醒"};
    /**
     * Must keep the same length and order as SERVICE_TITLES. Both have sixteen entries, and
     * bindService uses one bounds check for both.
     */
    private static final int[] SERVICE_ICONS = {R.drawable.icon_gonggao, R.drawable.icon_diaocha,
            R.drawable.icon_tongzhi, R.drawable.icon_news, R.drawable.icon_wangluodianhua,
            R.drawable.icon_dianhuahuiyi, R.drawable.icon_news, R.drawable.icon_dianhuatongzhi,
            R.drawable.icon_tixing, R.drawable.icon_appmsg, R.drawable.icon_huiyiguanli,
            R.drawable.icon_huiyiguanli, R.drawable.icon_banshishenqing,
            R.drawable.icon_shenpishixiang, R.drawable.icon_richeng, R.drawable.icon_richeng};

    private ArrayList<Message> messages;
    private QihuaJni qihuaJni;
    private Context context;
    private View loginHintView;
    /**
     * Remembered so that a flag set before the header view exists is applied once setLoginHintView
     * is called.
     */
    private boolean showLoginHint;

    public MessageListAdapter(ArrayList<Message> messages, QihuaJni qihuaJni, Context context) {
        this.messages = messages;
        this.qihuaJni = qihuaJni;
        this.context = context;
    }

    /** 1 when the desktop client of this account is logged in, 0 otherwise. */
    public static int IsDeviceLogin(int index) {
        return QIhuaAPP.getInstance().getQihuaJni().IsDeviceLogin(index);
    }

    /** The "desktop client logged in" hint row, a header of the list. */
    public void setLoginHintView(View loginHintView) {
        this.loginHintView = loginHintView;
        setShowLoginHint(showLoginHint);
    }

    public void setShowLoginHint(boolean show) {
        showLoginHint = show;
        if (loginHintView != null) {
            loginHintView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refills.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_headLayout);
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_topLinear);
            holder.topRow = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_topRel_1);
            holder.bottomRow = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_bottomRel_1);
            holder.groupAvatars = new ImageView[]{
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead01),
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead02),
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead03),
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead04)};
            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            holder.contentView = (TextView) convertView.findViewById(R.id.txtContent);
            holder.timeView = (TextView) convertView.findViewById(R.id.txtTime);
            holder.countView = (TextView) convertView.findViewById(R.id.txtCount);
            holder.atView = (TextView) convertView.findViewById(R.id.txtAt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = messages.get(position);
        // Reset on every bind because a recycled row may still show the @ marker from a group row;
        // only bindChat turns it back on.
        holder.atView.setVisibility(View.GONE);
        holder.timeView.setText(formatTime(message.crtime));
        // isservice 0 means a chat conversation, with its unread count in MessageCont. Any other
        // value is a service entry, counted in extInt.
        if (message.isservice == 0) {
            bindChat(message, holder);
            bindCount(holder, message.MessageCont);
        } else {
            bindService(message, holder);
            bindCount(holder, message.extInt);
        }
        return convertView;
    }

    private void bindChat(Message message, ViewHolder holder) {
        // A row is a group only when totype is 1 and chatGroup is set. Anything else, including a
        // null totype, is drawn as a single chat.
        if (message.totype != null && message.totype == 1 && message.chatGroup != null) {
            String name = message.extString;
            // An empty extString falls back to the group name the engine has for the group
            // account.
            if (TextUtils.isEmpty(name)) {
                name = qihuaJni.GetGroupName(message.chatGroup.GroupAccount);
            }
            holder.nameView.setText(name);
            bindGroupAvatar(message.chatGroup.images, holder);
            // The @ marker stays hidden while a draft is shown, since the draft text replaces the
            // preview.
            if (message.extBoolean && !message.isDraft) {
                holder.atView.setVisibility(View.VISIBLE);
            }
        } else {
            showSingleAvatar(holder);
            String icon = message.userInfor != null ? message.userInfor.user_icon : null;
            // Without userInfor, the raw account is shown as the name and the default avatar is
            // used.
            holder.nameView.setText(message.userInfor != null ? message.userInfor.Name : message.account);
            loadAvatar(icon, holder.avatar);
        }
        if (message.isDraft) {
            holder.contentView.setText(MessageDraftUtil.getDraftSpannable(message.content));
        } else {
            holder.contentView.setText(preview(message));
        }
    }

    /** The last message of a conversation, as one line. */
    private String preview(Message message) {
        // A null msgtype is read as 0 and shows the message content; types 5 to 8 show fixed
        // labels instead of the content.
        int type = message.msgtype == null ? 0 : message.msgtype;
        String text;
        switch (type) {
            case 5:
                text = "[文件]";
                break;
            case 6:
                text = "[图片]";
                break;
            case 7:
                text = "[音频]";
                break;
            case 8:
                text = "[视频]";
                break;
            default:
                text = message.content == null ? "" : message.content;
                break;
        }
        // In a group, a message of someone else is prefixed with the sender's name.
        if (type != 9 && message.totype != null && message.totype == 1 && message.userInfor != null
                && message.fromuser != null && !message.fromuser.equals(qihuaJni.GetUserAccount())) {
            text = message.userInfor.Name + ": " + text;
        }
        return text;
    }

    private void bindService(Message message, ViewHolder holder) {
        showSingleAvatar(holder);
        int type = message.servicetype;
        // A servicetype outside 0 to 15 gets an empty title and the default icon instead of an
        // index error.
        boolean known = type >= 0 && type < SERVICE_TITLES.length;
        holder.nameView.setText(known ? SERVICE_TITLES[type] : "");
        // Clears any Glide load still pending on a recycled view, so it cannot replace the fixed
        // icon set next.
        Glide.clear(holder.avatar);
        holder.avatar.setImageResource(known ? SERVICE_ICONS[type] : R.drawable.moren_icon);
        holder.contentView.setText(serviceSummary(message));
    }

    /** The subject of the newest item of a service entry, read from the row that the DAO attached. */
    private String serviceSummary(Message message) {
        // The first matching type wins, and each supplies a different field as the text. A null
        // field or an unmatched object gives an empty line.
        Object data = message.relationData;
        String text = null;
        if (data instanceof Notice) {
            text = ((Notice) data).Subject;
        } else if (data instanceof NewsVo) {
            text = ((NewsVo) data).Subject;
        } else if (data instanceof ConfNoticeSummary) {
            text = ((ConfNoticeSummary) data).subject;
        } else if (data instanceof Recvremind) {
            text = ((Recvremind) data).Subject;
        } else if (data instanceof AppMessage) {
            text = ((AppMessage) data).msgdesc;
        } else if (data instanceof ApproveMsg) {
            text = ((ApproveMsg) data).msgdesc;
        } else if (data instanceof Schedule) {
            text = ((Schedule) data).Subject;
        } else if (data instanceof Call) {
            Call call = (Call) data;
            // A call shows the contact's name when known. Otherwise it shows callname, or
            // callnumber when callname is empty.
            if (call.userInfor != null) {
                text = call.userInfor.Name;
            } else {
                text = TextUtils.isEmpty(call.callname) ? call.callnumber : call.callname;
            }
        } else if (message.servicetype == 5) {
            text = message.extString;
        }
        return text == null ? "" : text;
    }

    private void bindCount(ViewHolder holder, long count) {
        // Example: 0 or a negative count hides the badge, 42 shows 42, and 100 shows 99+.
        if (count > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            holder.countView.setVisibility(View.GONE);
        }
    }

    private String formatTime(String crtime) {
        if (TextUtils.isEmpty(crtime)) {
            return "";
        }
        // If the smart formatter returns null, the raw crtime string is shown unchanged.
        String text = StringUtils.formatSmartDateTimeChatNotice(StringUtils.parseDate(crtime), "MM-dd HH:mm");
        return text == null ? crtime : text;
    }

    private void showSingleAvatar(ViewHolder holder) {
        holder.avatar.setVisibility(View.VISIBLE);
        holder.headLayout.setVisibility(View.GONE);
    }

    private void loadAvatar(String icon, ImageView view) {
        if (TextUtils.isEmpty(icon)) {
            // Clearing first stops an earlier load on a reused view from overwriting the default
            // image.
            Glide.clear(view);
            view.setImageResource(R.drawable.moren_icon);
            return;
        }
        // The URL is the base returned for the icon followed by the icon name itself. The image
        // goes through GlideCircleTransform, and the default icon shows while it loads.
        Glide.with(context).load(QIhuaAPP.getImageUrl(icon) + icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(context))
                .into(view);
    }

    /** Group avatar: up to four member avatars, laid out as in the other group lists. */
    private void bindGroupAvatar(ArrayList<String> images, ViewHolder holder) {
        // Capped at four: six images show the first four. Null or empty falls back to the single
        // default avatar.
        int n = images == null ? 0 : Math.min(images.size(), 4);
        if (n == 0) {
            holder.headLayout.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.moren_icon);
            return;
        }
        holder.avatar.setVisibility(View.GONE);
        holder.headLayout.setVisibility(View.VISIBLE);
        // Three or four avatars sit in the top block; one or two in the two rows.
        holder.topLayout.setVisibility(n >= 3 ? View.VISIBLE : View.GONE);
        holder.topRow.setVisibility(n >= 3 ? View.GONE : View.VISIBLE);
        holder.bottomRow.setVisibility(n >= 3 ? View.GONE : View.VISIBLE);
        // Loops over all four slots so that slots left visible by a recycled row with more members
        // are hidden.
        for (int i = 0; i < 4; i++) {
            if (i < n) {
                holder.groupAvatars[i].setVisibility(View.VISIBLE);
                loadAvatar(images.get(i), holder.groupAvatars[i]);
            } else {
                holder.groupAvatars[i].setVisibility(View.GONE);
            }
        }
    }

    static class ViewHolder {
        ImageView avatar;
        LinearLayout headLayout;
        LinearLayout topLayout;
        RelativeLayout topRow;
        RelativeLayout bottomRow;
        ImageView[] groupAvatars;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        TextView countView;
        TextView atView;
    }
}
