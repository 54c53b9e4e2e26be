/*
 * Creates a news message through the native bridge and sends it, either as a normal send or as a
 * draft. send and saveDraft both call submit. submit checks the network, creates the message to
 * get an id, marks it as a draft when asked, attaches each image path, and then sends it. Any
 * failing step shows a short toast and returns false. The id is kept in msgId between submit and
 * addPictures, so addPictures only works after submit has set it.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.widget.Toast;

import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

/**
 * 发送新闻
 */

public class NewsSender {
    private Context context;
    private QihuaJni jni;
    /**
     * Id of the message being built, where 0 means creation failed. Each submit call overwrites
     * it.
     */
    private int msgId = 0;

    public NewsSender(Context context, QihuaJni jni) {
        this.context = context.getApplicationContext();
        this.jni = jni;

    }

    public boolean send(NewsVo newsVo) {
        return submit(newsVo, false);

    }

    public boolean saveDraft(NewsVo newsVo) {
        return submit(newsVo, true);
    }

    private boolean submit(NewsVo newsVo, boolean isDraft) {
        boolean result = false;

        if (!ConUtil.isConn(context)) {
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
        } else {
            msgId = jni.CreateMsgNews(newsVo.Subject, newsVo.Summary, newsVo.isHuifu, newsVo.isZan, newsVo.toptime,
                    newsVo.Type);
            if (msgId == 0) {
                Toast.makeText(context, isDraft ? "保存失败,稍后再试" : "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (isDraft) {
                // Drafts are marked before pictures are attached, and they still go through
                // SendMsgNews below like a normal send.
                jni.SetDraft(msgId);
            }
            // If any picture fails, SendMsgNews is never called, even though the message was
            // already created.
            if (!addPictures(newsVo)) {
                if (isDraft) {
                    Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
                }

            } else {
                if (jni.SendMsgNews(msgId) == 0) {
                    if (isDraft) {
                        Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    private boolean addPictures(NewsVo newsVo) {
        boolean result = true;

        if (newsVo.imgPaths != null && newsVo.imgPaths.size() > 0) {
            result = true;
            for (int i = 0; i < newsVo.imgPaths.size(); i++) {
                // A failed picture does not stop the loop, so the remaining images are still
                // attached while the result stays false. With null or empty imgPaths the method
                // returns true.
                if (jni.AddPictrueFile(msgId, newsVo.imgPaths.get(i)) == 0) {
                    result = false;
                }
            }
        }
        return result;

    }
}
