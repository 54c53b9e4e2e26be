/*
 * Lets a debugging tool switch the server the app talks to, and appends diagnostic records to text
 * files under the external qihua/log folder. setServerIP reads a "url" extra from an intent and
 * stores it through Save so that Constent.getIp picks it up. It also flips Constent.ISDEBUG when
 * the address matches one of the two built-in hosts. Each write method gathers the user name and
 * saved company id from Save and identity values from the native QihuaJni layer, formats them into
 * a labelled block, and hands it to writeToFile, which appends to the named file. Only writeLog is
 * gated on ISDEBUG; send-error and reset records are written in every mode.
 */
package com.ixvivik.qihua.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugUtils {

    /**
     * Reset to false at the start of each setServerIP call and set true only when that call
     * receives a non-empty url, so it reflects the most recent intent.
     */
    public static boolean FROM_DEBUG_TOOL = false;

    public static void setServerIP(Intent intent){
        FROM_DEBUG_TOOL = false;
        String url = null;
        // getExtras returns null for an intent without extras. In that case url stays null, and
        // the method does nothing beyond clearing FROM_DEBUG_TOOL.
        Bundle bundle = intent.getExtras();
        if (bundle!=null)  {
             url= bundle.getString("url");
        }

        if (!TextUtils.isEmpty(url)) {
            FROM_DEBUG_TOOL = true;
            // An address matching neither host leaves ISDEBUG unchanged, so its port still follows
            // the previous mode. For example, a custom host stored while ISDEBUG is true is used
            // with DEBUG_PORT.
            if (url.equals(Constent.DEBUG_IP)) {
                Constent.ISDEBUG = true;
            } else if (url.equals(Constent.IP)) {
                Constent.ISDEBUG = false;
            }
            // Persisted, so Constent.getIp returns this address from now on, ahead of both
            // built-in hosts.
            Save.putServerip(QIhuaAPP.getInstance(), url);

            MLog.i("aaa", "----->" + bundle.getString("gb"));
            // The "gb" extra must equal the literal "gb" for this branch to run. It then calls
            // SetSeeInfoAll on the native layer with each value from 1 to 8 in turn.
            if ("gb".equals(bundle.getString("gb"))) {
                QihuaJni jni = QIhuaAPP.getInstance().getQihuaJni();
                jni.SetSeeInfoAll(1);
                jni.SetSeeInfoAll(2);
                jni.SetSeeInfoAll(3);
                jni.SetSeeInfoAll(4);
                jni.SetSeeInfoAll(5);
                jni.SetSeeInfoAll(6);
                jni.SetSeeInfoAll(7);
                jni.SetSeeInfoAll(8);
                try {
                    // The popup refresh runs on a background thread after a two-second sleep, so
                    // it comes at least that long after the native calls above. If the sleep is
                    // interrupted, the exception is printed and the refresh still runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ScreenPopupManager.getInstance().notifyDataSetChanged(0);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static final String DEFAULT_LOG_NAME = "log.txt";
    public static final String SEND_MSG_LOG = "send_msg_error.txt";
    public static final String RESET_LOG_NAME = "reset_table_log.txt";

    /**
     * Same qihua/log layout as Constent.LogPath, but rooted at the directory Environment reports
     * for external storage.
     */
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/qihua/log/";

    /**
     * Each record starts with two blank lines and a header, so appended records stay separated in
     * the file. The message itself goes last, with no trailing line break.
     */
    public static void writeSendMsgErrorLog(String log,String toaccount,String tousername) {


        String username = Save.getUserInforName(QIhuaAPP.getInstance());
        int saveCompId = Save.getCompID(QIhuaAPP.getInstance(), username);
        int jniUserId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();
        String jniAccount = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();


        StringBuilder builder = new StringBuilder();
        String date = getFormatDate();
        builder.append("\r\n" + "\r\n SEND MSG ERROR \r\n");
        builder.append(" date: " + date + "\r\n");
        builder.append(" userName: " + username + "\r\n");
        builder.append(" account: " + jniAccount + "\r\n");
        builder.append(" save compId: " + saveCompId + "\r\n");
        builder.append(" UserID: " + jniUserId + "\r\n");
        builder.append(" toUserName: " + tousername + "\r\n");
        builder.append(" toAccount: " + toaccount + "\r\n");
        builder.append(" msg: " + log );
        writeToFile(builder.toString(), SEND_MSG_LOG);
    }

    /**
     * Unlike writeSendMsgErrorLog, this also records the native company id beside the saved one,
     * so any difference between them shows in the log.
     */
    public static void writeResetMessage(int dialogid, int status, String arg1, String arg2, String arg3) {


        String username = Save.getUserInforName(QIhuaAPP.getInstance());
        int saveCompId = Save.getCompID(QIhuaAPP.getInstance(), username);
        int jniCompId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetCompID();
        int jniUserId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();
        String jniAccount = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();


        StringBuilder builder = new StringBuilder();
        String date = getFormatDate();
        builder.append("\r\n" + "\r\n RESET TABLE \r\n");
        builder.append(" date: " + date + "\r\n");
        builder.append(" userName: " + username + "\r\n");
        // 不把密码明文写入日志
        builder.append(" password: ******" + "\r\n");
        builder.append(" account: " + jniAccount + "\r\n");
        builder.append(" save compId: " + saveCompId + "\r\n");
        builder.append(" jni compId: " + jniCompId + "\r\n");
        builder.append(" UserID: " + jniUserId + "\r\n");
        builder.append(" dialogid: " + dialogid + "\r\n");
        builder.append(" status: " + status + "\r\n");
        builder.append(" arg1: " + arg1 + "\r\n");
        builder.append(" arg2: " + arg2 + "\r\n");
        builder.append(" arg3: " + arg3);
        writeToFile(builder.toString(), RESET_LOG_NAME);
    }


    public static void writeLog(String log) {
        // In release mode nothing is read or written, so the Save and native lookups are skipped
        // as well.
        if (Constent.ISDEBUG) {

            String username = Save.getUserInforName(QIhuaAPP.getInstance());
            int saveCompId = Save.getCompID(QIhuaAPP.getInstance(), username);
            int jniCompId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetCompID();
            int jniUserId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();
            String jniAccount = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();


            StringBuilder builder = new StringBuilder();
            String date = getFormatDate();
            builder.append("\r\n" + "\r\n" + "log: " + log + "\r\n");
            builder.append(" date: " + date + "\r\n");
            builder.append(" userName: " + username + "\r\n");
            // 不把密码明文写入日志
            builder.append(" password: ******" + "\r\n");
            builder.append(" account: " + jniAccount + "\r\n");
            builder.append(" save compId: " + saveCompId + "\r\n");
            builder.append(" jni compId: " + jniCompId + "\r\n");
            builder.append(" UserID: " + jniUserId);
            writeToFile(builder.toString(), DEFAULT_LOG_NAME);
        }
    }

    private static String getFormatDate() {
        Date date = new Date();
        // Formats the current moment in the device's default time zone using a 24-hour clock. A
        // new formatter is created on every call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private static void writeToFile(String msg, String filename) {
        File dir = new File(LOG_PATH);
        // mkdirs creates every missing parent, for example qihua and log together. Its result is
        // not checked, so a failure surfaces only as the exception caught below when the file is
        // opened.
        if (!dir.exists()){
            dir.mkdirs();
        }

        File file = null;
        BufferedWriter writer = null;
        try {
            file = new File(LOG_PATH, filename);
            // The true flag opens the file in append mode, so each record is added to the end and
            // earlier records are kept.
            writer = new BufferedWriter(new FileWriter(file,true));
            writer.write(msg);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close runs in finally so the file handle is released even when write throws. writer
            // stays null if opening failed, hence the check.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
