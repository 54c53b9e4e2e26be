/*
 * Binds each AppMessage in the shared list to a row with icon, title, description text, formatted
 * time and an unread red dot. The list reference comes from the activity and is not copied here,
 * so any change the activity makes shows after notifyDataSetChanged. servtype selects one of two
 * icons and fixed Chinese text: 1 to 3 are news items and 4 to 6 are meeting leave items.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.utils.StringUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AppMessage> messages;
    private Context context;


    public MessageAdapter(Context context, ArrayList<AppMessage> messages){
        this.context=context;
        // Kept by reference; getCount and getView read it live on each call.
        this.messages=messages;
        inflater=LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        // View holder pattern: child views are looked up only when a row is first inflated and
        // reused through the tag afterward.
        if(convertView==null){
            holder=new MessageHolder();
            convertView=inflater.inflate(R.layout.item_app_message,null);

            holder.icon= (ImageView) convertView.findViewById(R.id.imgHead);
            holder.title= (TextView) convertView.findViewById(R.id.title);
            holder.content= (EmojiconTextView) convertView.findViewById(R.id.content);
            holder.time= (TextView) convertView.findViewById(R.id.time);
            holder.redDot= (TextView) convertView.findViewById(R.id.redNew);

            convertView.setTag(holder);
        }else{
            holder= (MessageHolder) convertView.getTag();
        }

        AppMessage message=messages.get(position);

        holder.time.setText(StringUtils.getNewsData(message.msgtime));
        // SeeFlag 1 means the notification has been opened; any other value shows the red dot.
        if(message.SeeFlag==1){
            holder.redDot.setVisibility(View.GONE);
        }else{
            holder.redDot.setVisibility(View.VISIBLE);
        }


        // Each numbered case sets icon, title and content together because a recycled row still
        // holds the previous row's values; the title is a fixed prefix followed by msgdesc.
        switch (message.servtype) {
            //新闻资讯待审核
            case 1: {
                holder.icon.setImageResource(R.drawable.xx_xinwen);
                holder.title.setText("新闻资讯 - " + message.msgdesc);
                // For pending news review the content also follows SeeFlag: once seen, the row
                // says that no news application is awaiting approval.
                if(message.SeeFlag==1){
                    holder.content.setText("暂无新闻发布申请待审批。");
                }else{
                    holder.content.setText("您有新闻发布申请待审批。");
                }
                break;
            }
            //新闻资讯驳回
            case 3: {
                holder.icon.setImageResource(R.drawable.xx_xinwen);
                holder.title.setText("新闻资讯 - " + message.msgdesc);
                holder.content.setText("您的新闻发布申请被驳回。");
                break;
            }
            //新闻资讯通过
            case 2: {
                holder.icon.setImageResource(R.drawable.xx_xinwen);
                holder.title.setText("新闻资讯 - " + message.msgdesc);
                holder.content.setText("您的新闻发布申请已通过。");
                break;
            }
            //会议请假  待审批
            case 4: {
                holder.icon.setImageResource(R.drawable.xx_huiyitongzhi);
                holder.title.setText("会议 - " + message.msgdesc);
                holder.content.setText("您有请假申请待审批。");
                break;
            }
            //会议请假  已批准
            case 5: {
                holder.icon.setImageResource(R.drawable.xx_huiyitongzhi);
                holder.title.setText("会议 - " + message.msgdesc);
                holder.content.setText("您的请假申请已批准。");
                break;
            }
            //会议请假  未批准
            case 6: {
                holder.icon.setImageResource(R.drawable.xx_huiyitongzhi);
                holder.title.setText("会议 - " + message.msgdesc);
                holder.content.setText("您的请假申请未批准。");
                break;
            }
            default:
                break;

        }

        return convertView;
    }

    class MessageHolder{
        ImageView icon;
        TextView title;
        EmojiconTextView content;
        TextView time;
        TextView redDot;
    }


}
