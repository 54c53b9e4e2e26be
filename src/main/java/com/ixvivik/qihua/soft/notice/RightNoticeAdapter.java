/*
 * Turns the user's own sent notices and drafts into rows for an AdapterView, reusing a
 * RightViewHolder stored as each row's tag. Each bind picks the row's markers from draftflag,
 * SendStatus, pin and Revoke state, shortens the subject and summary, and builds a sender line
 * from an ApprovalDao lookup. A tap on a row's action icon passes that row's notice to
 * MessageLayoutRight.handleNotice.
 */
package com.ixvivik.qihua.soft.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class RightNoticeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Notice> notices;
    /**
     * Receives action-icon taps through handleNotice.
     */
    private MessageLayoutRight rightLayout;

    private ApprovalDao userProvider;

    public RightNoticeAdapter(ArrayList<Notice> notices, Context context, ApprovalDao userProvider, MessageLayoutRight rightLayout) {
        this.notices = notices;
        this.context = context;
        this.userProvider = userProvider;
        this.rightLayout = rightLayout;
    }

    /**
     * Swaps the list reference only; already bound click listeners read the new list when tapped.
     */
    public void setData(ArrayList<Notice> notices) {
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a notice when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RightViewHolder viewHolder = null;
        // Child views are looked up only for a newly inflated row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new RightViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item_right, null);
            viewHolder.topImage = (ImageView) convertView.findViewById(R.id.img_zhiding);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_name);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.title_content);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewHolder.draftImage = (ImageView) convertView.findViewById(R.id.draft);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            viewHolder.colorImage = (ImageView) convertView.findViewById(R.id.image_color);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RightViewHolder) convertView.getTag();
        }


        // The listener is replaced on every bind, so a recycled view always carries its current
        // position. The notice is read at click time, so after setData the position indexes the
        // new list.
        viewHolder.colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice notice = notices.get(position);
                rightLayout.handleNotice(notice);
            }
        });


        Notice notice = notices.get(position);
        // Visibilities are reset on every bind, because a recycled row may still carry a draft's
        // hidden action icon and visible draft marker.
        viewHolder.draftImage.setVisibility(View.GONE);
        viewHolder.colorImage.setVisibility(View.VISIBLE);
        // Draft rows (draftflag 1) show only the draft marker; the pin and the action icon are
        // hidden.
        if (notice.draftflag != null && notice.draftflag == 1) {//草稿箱处理
            viewHolder.topImage.setVisibility(View.GONE);
            viewHolder.draftImage.setVisibility(View.VISIBLE);
            viewHolder.colorImage.setVisibility(View.GONE);
        } else {
            // SendStatus "1" takes precedence over pin and revoke state: the pin is hidden and the
            // action icon shows the chongfa image.
            if (notice.SendStatus.equals("1")) {
                viewHolder.topImage.setVisibility(View.GONE);
                viewHolder.colorImage.setImageResource(R.drawable.chongfa);
            } else {
                if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                    viewHolder.topImage.setVisibility(View.VISIBLE);
                    viewHolder.topImage.setImageResource(R.drawable.to_top);
                } else {
                    viewHolder.topImage.setVisibility(View.GONE);
                }

                // Revoke "0" shows the chehu icon and any other value shows yichehu. The tap
                // handler is the same either way; handleNotice gets the notice itself.
                if (notice.Revoke.equals("0")) {
                    viewHolder.colorImage.setImageResource(R.drawable.chehu);
                } else {
                    viewHolder.colorImage.setImageResource(R.drawable.yichehu);
                }
            }
        }

        // The subject allows 12 characters before the ellipsis, two more than the summary; e.g. a
        // 15-character subject shows 12 characters plus "...".
        String subject = notice.Subject;
        if (subject.length() > 12) {
            subject = subject.substring(0, 12) + "...";
        }

        viewHolder.titleText.setText(subject);

        String summary = notice.Summary;
        if (summary.length() > 10) {
            summary = summary.substring(0, 10) + "...";
        }
        viewHolder.contentText.setText(summary);

        // When the summary is empty, the notice body is shown instead, cut to the same 10
        // characters.
        if (viewHolder.contentText.getText() == null || viewHolder.contentText.getText().length() == 0) {
            String content = notice.content;
            if (content.length() > 10) {
                content = content.substring(0, 10) + "...";
            }
            viewHolder.contentText.setText(content);
        }

        viewHolder.timeText.setText(StringUtils.getNewsData(notice.CreateTime));
        // A local user with a non-empty Name shows only the type label. A user found without a
        // name gives sendname plus the label, and no user record gives sendname alone, with no
        // label. Unlike the received list, no length cut is applied here.
        UserInfor userInfor = userProvider.getUserByAccount(notice.sendUser);
        String typestring = "";
        if (notice.subtype == 0) {
            typestring = "<普通通知>";
        } else if (notice.subtype == 1) {
            typestring = "<会议通知>";
        } else if (notice.subtype == 2) {
            typestring = "<活动通知>";
        }
        if (userInfor != null) {
            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                viewHolder.nameText.setText("" + typestring);
            } else {
                viewHolder.nameText.setText(notice.sendname + " " + typestring);
            }
        } else {
            viewHolder.nameText.setText(notice.sendname);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    class RightViewHolder {
        private ImageView topImage;
        private ImageView colorImage;
        private ImageView draftImage;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private TextView nameText;
    }
}
