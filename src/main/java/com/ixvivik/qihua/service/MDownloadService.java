/*
 * Handles update prompts and APK downloads, chosen by intent action. On the update action, a
 * download already in progress only gets a toast. Otherwise the prompt activity opens at once when
 * InformationActivity is on top, nothing happens when the prompt itself is on top, and in any
 * other case a background thread waits for InformationActivity. On the start-download action the
 * APK is fetched on a new thread, its progress is shown in a notification and the installer is
 * launched. A mandatory-update flag of "1" also forces a logout at once. The static downloading
 * flag links the two actions.
 */
package com.ixvivik.qihua.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MDownloadService extends Service {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Static so it outlives a single service instance in the process; only downloadApk sets and
     * clears it, and onStart reads it to refuse a second download.
     */
    private static boolean downloading = false;
    private AlertDialog dialog;
    /**
     * Built on the thread that creates the service, the main thread, so toasts and activity starts
     * posted from worker threads run there.
     */
    private Handler handler = new Handler();
    /**
     * Lets only one waiting thread exist at a time; scheduleUpdateDialog sets it and that thread
     * clears it once InformationActivity is found.
     */
    private Boolean downloadPending = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            if ("com.ixvivik.qihua.action.ACTION_APP_UPDATE".equals(intent.getAction())) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (downloading) {
                    Toast.makeText(MDownloadService.this, "云信通应用在后台下载中，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Activity activity = ScreenManager.getScreenManager().currentActivity();
                    // MyDialogActivity on top means the prompt is already showing, so nothing is
                    // done.
                    if (activity != null && activity.getClass() == MyDialogActivity.class) {
                        // MyDialogActivity is foreground
                    } else if (activity != null && activity.getClass() == InformationActivity.class) {
                        showUpdateDialog(intent);
                    } else {
                        scheduleUpdateDialog(intent);
                    }
                }
            } else if ("com.ixvivik.qihua.action.ACTION_APP_START_DOWNLOAD".equals(intent.getAction())) {

                // Network I/O runs off the main thread, where Android would throw
                // NetworkOnMainThreadException.
                new Thread() {
                    @Override
                    public void run() {
                        downloadApk(intent);
                    }

                }.start();

                // mandatory update, force logout
                if ("1".equals(intent.getStringExtra("mustupdate"))) {
                    Save.setLoginState(getApplicationContext(), false);
                    if (!ScreenManager.getScreenManager().hasLoginActivity()) {
                        QIhuaAPP.getInstance().logoutAndRelease();
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        if (isAppInForeground()) {
                            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    } else {
                        ScreenManager.getScreenManager().popAllActivityExceptLoginActivity();
                    }
                }

            }
        }
    }

    private void scheduleUpdateDialog(final Intent intent) {
        // The check and the set share one block, so two quick requests cannot start two waiting
        // threads.
        synchronized (downloadPending) {
            if (downloadPending) return;
            downloadPending = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ScreenManager.getScreenManager().currentActivity();

                // wait until InformationActivity is in front, then show the update dialog
                while (activity == null || activity.getClass() != InformationActivity.class) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity = ScreenManager.getScreenManager().currentActivity();
                }

                // Cleared before posting so a later update request can schedule a new wait.
                downloadPending = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(intent);
                    }
                });
            }
        }).start();
    }

    private void showUpdateDialog(Intent intent) {
        // Forwards the description, mustupdate and url extras; FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity from a Service context.
        Intent myintent = new Intent(this, MyDialogActivity.class);
        myintent.putExtra("description", intent.getStringExtra("description"));
        myintent.putExtra("mustupdate", intent.getStringExtra("mustupdate"));
        myintent.putExtra("url", intent.getStringExtra("url"));
        MLog.i("url", "downappUrl=" + intent.getStringExtra("url"));
        myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myintent.putExtra("type", 1);
        startActivity(myintent);

    }

    /**
     * Synchronized on the service, so two download threads run one after the other rather than
     * together.
     */
    protected synchronized void downloadApk(Intent intent) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            downloading = true;
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);
            int icon = getApplicationInfo().icon;
            notificationBuilder.setContentTitle("云信通").setSmallIcon(icon);

            String url = intent.getStringExtra("url");

            long total = 0;
            int count;

            // download packages
            URL url1 = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Asking for identity encoding keeps the server from compressing the body, so the
            // content length matches the bytes read and a percentage can be computed.
            conn.setRequestProperty("Accept-Encoding", "identity");

            // after set properties of connection, ready to connect server to download files
            conn.connect();

            // This is -1 when the server gives no length, and then progress stays at 0.
            long length = conn.getContentLength();
            is = conn.getInputStream();

            File file1 = new File(Constent.BasePath);
            // The file name is everything after the last slash, so a url ending in /dl/app.apk
            // writes app.apk under Constent.BasePath, replacing any file of that name.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            File file2 = new File(file1, fileName);
            fos = new FileOutputStream(file2);

            byte[] data = new byte[1024 * 10];

            int lastProgress = 0;
            while ((count = is.read(data)) != -1) {
                total += count;
                fos.write(data, 0, count);

                // Computed in long arithmetic so large files do not overflow, e.g. 512000 of
                // 1024000 bytes gives 50; the notification is updated only when the percentage
                // changes, at most about 101 times.
                int progress = length > 0 ? (int) (total * 100 / length) : 0;
                if (progress != lastProgress) {
                    updateProgress(progress);
                }
                lastProgress = progress;
            }
            notificationBuilder.setContentText(getString(R.string.download_success)).setProgress(0, 0, false);

            // intent1 is the Intent that will be launched if the files
            // downloaded, install it
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            // Marks the saved file with the APK MIME type so the system package installer opens
            // it, in a new task because the context is a Service.
            intent1.setDataAndType(Uri.fromFile(file2), "application/vnd.android.package-archive");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DownloadService", "download apk file error", e);
            // Posted to the main-thread handler because this runs on the download thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MDownloadService.this, "云信通应用下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs on success or failure: it removes this app's notifications, clears the flag so
            // a new download is allowed, and closes both streams.
            notificationManager.cancelAll();
            downloading = false;
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 更新progress.
     */
    private void updateProgress(int progress) {
        notificationBuilder.setContentText(getString(R.string.download_progress, progress)).setProgress(100, progress, false);

        PendingIntent pendingIntent = PendingIntent.getActivity(MDownloadService.this, 0, new Intent(), 0);
        notificationBuilder.setContentIntent(pendingIntent);

        // Always uses id 0, so each update replaces the same notification.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * judge whether top activity of this app is ourselves or not
     *
     * @return true, the activity of foreground is ourselves, false, other app is foreground
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched; the app counts as in front when that task's top activity
        // belongs to this package.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if (taskInfo == null || taskInfo.isEmpty()) {
            return false;
        }
        ComponentName componentName = taskInfo.get(0).topActivity;
        if (getPackageName().equals(componentName.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }
}
