/*
 * Adds one held item to the user's collection through the native layer. A Notice, NewsVo or
 * ConfNoticeSummary is each mapped to a numeric collection type and a sender name, and then
 * AddCollection runs on a new background thread while a loading dialog is shown. The item is set
 * in the constructor and can be swapped with setItem before the next call; a null item or any
 * other type does nothing. When the item carries no sender name, the name falls back to a lookup
 * of the sender's account through userService.
 */
package com.ixvivik.qihua.soft.notice2;

import android.text.TextUtils;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

/**
 * 收藏助手
 */
public class CollectionHelper {
    /**
     * The item to collect; its runtime class decides which branch of addToCollection runs.
     */
    private Object item;
    private QihuaJni jni;
    private ApprovalDao userService;
    private BaseActivity activity;

    public CollectionHelper(QihuaJni jni, ApprovalDao userService, Object item, BaseActivity activity) {
        this.item = item;
        this.jni = jni;
        this.userService = userService;
        this.activity = activity;
    }

    /**
     * 收藏
     */
    public void addToCollection() {
        if (item != null) {
            if (item instanceof Notice) {
                final Notice notice = (Notice) item;
                // Stays -1 when Type is neither "0" nor "2", and that -1 is passed on as the
                // collection type. Type must be non-null, since equals is called on it directly.
                int type = -1;
                if (notice.Type.equals("0"))
                    type = 6;
                else if (notice.Type.equals("2")) {
                    type = 5;
                }

                String sendname = notice.sendname;
                // If the account lookup finds no user, sendname stays empty and is sent as is,
                // with no default name.
                if (TextUtils.isEmpty(sendname)) {
                    //发送人显示为空，通过获取人名方式显示
                    UserInfor user = userService.getUserByAccount(notice.sendUser);
                    if (user != null) sendname = user.Name;
                }

                // Copied into final locals so the anonymous Runnable can capture them.
                final String senderName = sendname;
                final int collectionType = type;
                activity.showLoadingDialog("请稍后");
                // The native call runs on its own thread, off the UI thread that shows the loading
                // dialog.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        jni.AddCollection(collectionType, notice.sendUser, senderName, "", notice.ID, notice.Subject, notice.URL, "", 0, 0);
                    }
                }).start();
            } else if (item instanceof NewsVo) {
                final NewsVo news = (NewsVo) item;

                String pictureName = "";
                if (news.PictureFile != null && news.PictureFile.length() > 0) {
                    // Only the first entry of a comma-separated PictureFile list is used; for
                    // example, "a.jpg,b.jpg" gives "a.jpg".
                    pictureName = news.PictureFile.split(",")[0];
                }
                // The file server is asked about that picture name and the name is appended after
                // it. With no picture, an empty name is both passed and appended.
                final String url = "http://" + jni.GetFileServer("" + pictureName) + pictureName;

                String sendName = news.sendName;
                if (TextUtils.isEmpty(sendName)) {
                    // Default used when neither sendName nor a lookup by Senduser yields a name.
                    sendName = "未知";
                    if(!TextUtils.isEmpty(news.Senduser)){
                        UserInfor user = userService.getUserByAccount(news.Senduser);
                        if(user != null){
                            sendName = user.Name;
                        }
                    }
                }

                final String senderName = sendName;
                activity.showLoadingDialog("请稍后");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // News is the only branch that passes a picture URL; the other branches
                        // pass an empty string in that slot.
                        jni.AddCollection(7, news.Senduser, senderName, "", news.ID, news.Subject, news.URL, url, 0, 0);
                    }
                }).start();
            } else if (item instanceof ConfNoticeSummary) {
                final ConfNoticeSummary summary = (ConfNoticeSummary) item;
                String sendName = summary.sendName;
                if (TextUtils.isEmpty(sendName)) {
                    sendName = "未知";
                    if(!TextUtils.isEmpty(summary.senduser)){
                        UserInfor user = userService.getUserByAccount(summary.senduser);
                        if(user != null){
                            sendName = user.Name;
                        }
                    }
                }

                final String senderName = sendName;
                activity.showLoadingDialog("请稍后");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        jni.AddCollection(8, summary.senduser, senderName, "", summary.id, summary.subject, summary.URL, "", 0, 0);
                    }
                }).start();
            }
        }
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
