/*
 * Builds a settings tab that shows the signed-in user's profile, the notification toggles, the app
 * version and an update marker. It also offers entries that open other screens or start background
 * work: history sync, error-log upload, version check and logout. onCreateView inflates the layout
 * and routes every tappable row to onClick. refreshViews runs on resume and whenever the tab is
 * shown again, and reloads state from the native layer and saved preferences. Slow work runs on
 * new threads or through native calls, and its results come back through HanderRecvMsg, which
 * switches on the message type to close dialogs, store the server version, delete uploaded logs or
 * clear the sync label.
 */
package com.ixvivik.qihua.fragmentTab;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.AmendPasswordActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.AboutActivity;
import com.ixvivik.qihua.setting.AssistActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.SwitchButton;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Relies on the inherited mdbSevice and mQihuaJni for user data and native calls, and overrides
 * HanderRecvMsg to receive their asynchronous replies.
 */
public class SetActivityFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout profileLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView professionView;
    private SwitchButton ringSwitch;
    private SwitchButton vibrateSwitch;
    private SwitchButton noReadSwitch;
    private TextView versionView;
    private TextView positionView;
    private ImageView updateRedDot;
    /**
     * Used only when the 100210 reply reloads the avatar through Universal Image Loader;
     * refreshViews loads the avatar with Glide instead.
     */
    private DisplayImageOptions displayOptions;
    /**
     * The empty instance is replaced in onCreateView by the database lookup, which may return
     * null, so every later use checks for null first.
     */
    private UserInfor userInfo = new UserInfor();
    private RelativeLayout huaweiLayout;
    private TextView huaweiView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading, empty-URI and failure cases all show the same placeholder, and RGB_565
        // stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon).showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up before any view exists; a null result is tolerated here, and refreshViews
        // retries the lookup.
        userInfo = mdbSevice.getUserById(mQihuaJni.GetUserID());
        View view = inflater.inflate(R.layout.set_layout, container, false);
        profileLayout = view.findViewById(R.id.rl);
        avatarView =  view.findViewById(R.id.personalinfo_layout_icon);
        nameView = view.findViewById(R.id.personalinfo_layout_name);
        professionView =  view.findViewById(R.id.personalinfo_layout_profession);
        ringSwitch = view.findViewById(R.id.set_layout_diaboloBtn);
        vibrateSwitch = view.findViewById(R.id.set_layout_shockBtn);
        noReadSwitch =  view.findViewById(R.id.set_layout_onReadBtn);
        versionView = view.findViewById(R.id.tv_version);
        positionView = view.findViewById(R.id.personalinfo_profession);
        avatarView.setOnClickListener(this);
        updateRedDot = view.findViewById(R.id.update_red);
        huaweiLayout = view.findViewById(R.id.set_layout_huawei);
        huaweiView = view.findViewById(R.id.tv_huawei);
        // syncStatusView is declared further down the class; its text also serves as the
        // sync-in-progress flag checked in onClick.
        syncStatusView = view.findViewById(R.id.tbz);
        profileLayout.setOnClickListener(this);
        // Taps on the ring and vibrate switches reach onClick only for a toast; the setting itself
        // is written by the checked-change listeners attached in refreshViews.
        view.findViewById(R.id.set_layout_diaboloBtn).setOnClickListener(this);
        view.findViewById(R.id.set_layout_shockBtn).setOnClickListener(this);
        noReadSwitch.setOnClickListener(this);
        view.findViewById(R.id.set_layout_hxbh).setOnClickListener(this);
        huaweiLayout.setOnClickListener(this);
        view.findViewById(R.id.set_layout_Synchronous).setOnClickListener(this);
        view.findViewById(R.id.set_layout_wdsb).setOnClickListener(this);
        view.findViewById(R.id.set_layout_assistRel).setOnClickListener(this);
        view.findViewById(R.id.set_layout_renewRel).setOnClickListener(this);
        view.findViewById(R.id.set_layout_aboutRel).setOnClickListener(this);
        view.findViewById(R.id.set_change_company).setOnClickListener(this);
        view.findViewById(R.id.set_layout_exitBtn).setOnClickListener(this);
        view.findViewById(R.id.set_layout_uploaderrFile).setOnClickListener(this);
        view.findViewById(R.id.set_layout_pwd).setOnClickListener(this);

        // The company-switch row is hidden only when the count is exactly 1, so a count of 0 or of
        // 2 or more leaves it visible.
        if(mQihuaJni.GetMyCompanySize() == 1){
            view.findViewById(R.id.set_change_company).setVisibility(View.GONE);
        }
        // Lower-casing makes "HUAWEI" and "Huawei" both match, and the row and its label are
        // always shown or hidden together.
        if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            huaweiLayout.setVisibility(View.VISIBLE);
            huaweiView.setVisibility(View.VISIBLE);
        } else {
            huaweiLayout.setVisibility(View.GONE);
            huaweiView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume shows values that changed while another screen was in front.
        refreshViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A fragment switched with FragmentTransaction show/hide gets onHiddenChanged rather than
        // onResume, so the tab needs this second refresh path.
        if(hidden == false)
            refreshViews();
    }

    private void refreshViews()
    {
        // The listeners are attached again on every refresh, before the switches are set from
        // stored state further down.
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    // Checked maps to 0 and unchecked to 1; the read-back below uses the same
                    // mapping, so a stored 0 means the option is on.
                    mQihuaJni.SetMsgShowType(0);
                } else {
                    mQihuaJni.SetMsgShowType(1);
                }
            }
        });
        ringSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    mQihuaJni.SetRingType(0);
                } else {
                    mQihuaJni.SetRingType(1);
                }
            }
        });
        // Unlike the other two switches, this preference is kept through Save rather than in the
        // native layer, and it is read back from there below.
        noReadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    Save.PutNoReadContactState(getActivity(), true);
                } else {
                    Save.PutNoReadContactState(getActivity(), false);
                }
            }
        });

        // The lookup is retried so that a user who could not be found when the view was created is
        // picked up on a later refresh.
        if(userInfo == null){
            userInfo = mdbSevice.getUserById(mQihuaJni.GetUserID());
        }
        // The build number is compared with the number the server last reported.
        // The red dot shows when the server value is 3047 or higher; for example "3050" shows it
        // and "3000" hides it.
        int currentVersion = Integer.parseInt(QihuaJni.VERSION);
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a missing
        // stored value leaves 0, which hides the dot for any positive build number.
        int newVersion = 0;
        try {
            newVersion = Integer.parseInt(Save.getServerVersion(getActivity()));
        } catch (NumberFormatException e) {

        }
        // Only a strictly greater build number hides the dot, so equal values still show it.
        if (currentVersion > newVersion) {
            updateRedDot.setVisibility(View.GONE);
        } else {
            updateRedDot.setVisibility(View.VISIBLE);
        }
        // Starts empty so the label stays blank if the package lookup throws.
        String version = "";
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version += pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        versionView.setText(version);
        // A native value of 0 checks the switch, mirroring the listener's mapping above.
        if (mQihuaJni.GetRingType() == 0) {
            ringSwitch.setChecked(true);
        } else {
            ringSwitch.setChecked(false);
        }
        if (mQihuaJni.GetMsgShowType() == 0) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }
        if (Save.GetNoReadContactState(getActivity())) {
            noReadSwitch.setChecked(true);
        } else {
            noReadSwitch.setChecked(false);
        }

        // With no user the app icon is shown and the name, department and position labels keep
        // their previous text.
        if(userInfo == null){
            avatarView.setImageResource(R.drawable.qihua_app_icon);
        }else {
            String img_tail = userInfo.user_icon;
            // The request URL is the string from getImageUrl followed by user_icon itself. Passing
            // the application instance ties the Glide request to the application's lifecycle
            // rather than the fragment's.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(userInfo.user_icon)+img_tail)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).placeholder(R.drawable.moren_icon)
                    .into(avatarView);

            professionView.setText(mdbSevice.getDepartmentName(userInfo.UserID));
            // Positions longer than 9 characters are cut to their first 9 plus "...", so a
            // 12-character title shows 9 characters and a 9-character one shows whole.
            if(userInfo.Position.length()>9)
                positionView.setText(userInfo.Position.substring(0,9)+"...");
            else
                positionView.setText(userInfo.Position);
            nameView.setText(userInfo.Name);
        }
    }
    @Override
    public void onClick(View v) {
        // When isFastClick reports true the tap is dropped before any branch runs.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl:
                // In a Java switch every case shares one scope, so this intent variable is
                // declared here and reassigned by the later cases.
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
                break;
        case R.id.personalinfo_layout_icon://显示头像
            // Returning here opens nothing when there is no user or no icon to show.
            if (userInfo == null || userInfo.user_icon == null) {
                return;
            }
            Intent intent2 = new Intent(getActivity(), browPhotoAcitivity.class);
            intent2.putExtra("defaultIcon",R.drawable.moren_icon);
            // The large icon is preferred, and the small one is the fallback when the large one is
            // null or empty; the whole user object also goes along as "photo_Tag".
            if (userInfo.user_bigicon == null || userInfo.user_bigicon.equals("")) {
                intent2.putExtra("Url",userInfo.user_icon);
            } else {
                intent2.putExtra("Url",userInfo.user_bigicon);
            }
            intent2.putExtra("photo_Tag",userInfo);
            startActivity(intent2);
            break;
            case R.id.set_layout_diaboloBtn:
                showToast("点击消息响铃提醒");
                break;
            case R.id.set_layout_shockBtn:
                showToast("点击消息震动提醒");
                break;
            case R.id.set_layout_huawei:
                // The manufacturer is checked again at tap time, and only the Huawei branch opens
                // anything.
                String manufacturer = Build.MANUFACTURER;
                manufacturer = manufacturer.toLowerCase();
                //手机为华为的
                if (manufacturer.contains("huawei")) {
                    openHuaweiPage();
                } else if (manufacturer.contains("xiaomi")) {
                }
                break;
            case R.id.set_layout_hxbh:
                intent = new Intent(getActivity(), WakeProtectActivity.class);
                startActivity(intent);
                break;
            case R.id.set_layout_wdsb:
                intent = new Intent(getActivity(),MyEquipmentActivity.class);
                startActivity(intent);
                break;
            case R.id.set_layout_Synchronous:
                // While the label still reads "同步中" a second tap only shows a toast, so no second
                // history-sync thread is started before the 200044 reply clears it.
                if(syncStatusView.getText().toString().contains("同步中")){
                    showToast("正在同步请稍后");
                    return;
                }
                confirmSync();
                break;
            case R.id.set_layout_assistRel:
                intent = new Intent(getActivity(), AssistActivity.class);
                startActivity(intent);
                break;
            case R.id.set_layout_pwd:
                intent = new Intent(getActivity(), AmendPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.set_layout_renewRel:
                // The check runs only when a connection exists; the loading dialog stays until the
                // 100006 reply closes it.
                if (ConUtil.isConn(getActivity())) {
                    showLoadingDialog("检测中...");
                    mQihuaJni.CheckVersion();
                } else {
                    showToast("网络连接失败");
                }
                break;
            case R.id.set_layout_aboutRel:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.set_layout_uploaderrFile:
                // Only errorlog.txt decides whether anything is sent; the 200013 handler may still
                // delete requestlog.txt when the reply names it.
                final File logFile = new File(Constent.LogPath + "errorlog.txt");
                if (!logFile.exists()) {
                    showToast("没有信息可以上报");
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        // The counter is reset and then raised once per file sent, so a single
                        // upload leaves it at 1 and the first 200013 reply brings it back to 0.
                        uploadPending = 0;
                        if (logFile.exists()) {
                            uploadPending++;
                            QIhuaAPP.getInstance().getQihuaJni().SendLogFile(logFile.getAbsolutePath(), 0);
                        }
                    }
                }.start();
                break;

            case R.id.set_change_company:
                intent = new Intent(getActivity(), SwitchEnterprise.class);
                startActivity(intent);
                break;
            case R.id.set_layout_exitBtn:
                // Logout starts only when the user presses the confirm button.
                new CommonAlertDialog().show("提示", "确定要退出吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean OkFlag) {
                        if(OkFlag) {
                            exitApp();
                        }

                    }
                }, getActivity());
                break;
            default:
                break;
        }
    }
    /**
     * 打开华为页面
     */
    private void openHuaweiPage() {
        // The property is read again for each test, and the page is chosen by substring:
        // "EmotionUI_4.1" matches the second branch, and a version outside 3 to 5 opens nothing.
        if(getEmuiVersion().contains("EmotionUI_3")){
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            String pageUrl = "/PZDF_MS_MOBILE/huawei/p8.html";
            intent.putExtra("key_intowebviewpage", pageUrl)
                    .putExtra("key_webviewpagetitle","").putExtra("titleType","");
            startActivity(intent);
        }else if(getEmuiVersion().contains("EmotionUI_4")){
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            String pageUrl = "/PZDF_MS_MOBILE/huawei/mate7.html";
            intent.putExtra("key_intowebviewpage", pageUrl)
                    .putExtra("key_webviewpagetitle","").putExtra("titleType","");
            startActivity(intent);
        }else if(getEmuiVersion().contains("EmotionUI_5")){
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            String pageUrl = "/PZDF_MS_MOBILE/huawei/mate8.html";
            intent.putExtra("key_intowebviewpage", pageUrl)
                    .putExtra("key_webviewpagetitle","").putExtra("titleType","");
            startActivity(intent);
        }
    }
    /**
     * Calls the hidden SystemProperties.get(String) through reflection; the method is static, so
     * the receiver passed to invoke is ignored. Any failure is printed and leaves the result null.
     */
    public static String getEmuiVersion() {
        String emuiVersion = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            emuiVersion = (String) get.invoke(clz, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }

    /**
     * Set to "同步中..." when a sync starts and cleared by the 200044 reply.
     */
    private TextView syncStatusView;

    private void confirmSync()
    {
        // Deleted messages are reset and the sync thread is started only when the user confirms.
        // The loading dialog and the "同步中..." label stay until the 200044 reply.
        new CommonAlertDialog().show("", "历史数据较多，需要较长时间，确定要全部同步吗", "取消", "确定", new CommonAlertDialog.ResultCallback() {
            @Override
            public void onCallBack(boolean OkFlag) {
                if (OkFlag) {
                    // Deleted messages are reset before any history is fetched, and only after the
                    // user confirms.
                    mdbSevice.resetDeletedMessages();
                    showLoadingDialog("同步中...");
                    syncStatusView.setText("同步中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The native fetch runs on its own thread so the UI stays responsive;
                            // completion arrives as message type 200044.
                            mQihuaJni.GetHistoryMessage();
                        }
                    }).start();
                }
            }
        }, getActivity());
    }

    /**
     * Runs in this order: release the login through the application, mark the user as logged out,
     * stop MyService, close the dialog, start MainActivity with "isLock" set, and then pop every
     * activity other than MainActivity.
     */
    private void exitApp() {
        showLoadingDialog("正在退出...");
        new Thread() {
            @Override
            public void run() {
                QIhuaAPP.getInstance().logoutAndRelease();
                Save.setLoginState(getActivity(), false);
                Intent intent = new Intent(getActivity(),
                        MyService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().stopService(intent);
                dismissDialog();
                intent = new Intent(getActivity(),
                         MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isLock",true);
                startActivity(intent);
                ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
            }
        }.start();
    }

    @Override
    public void HanderRecvMsg(int msgType, int requestcode, int errorcode, String succeedstr,
                              String errorstr, String arg3) {
        // The base class handles each message first, before the fragment's own cases run.
        super.HanderRecvMsg(msgType, requestcode, errorcode, succeedstr, errorstr, arg3);
        switch (msgType) {
            case 100006:
                // The version-check dialog is closed whether the check succeeded or failed.
                dismissDialog();
                if (requestcode == 0) {
                    // Reply to CheckVersion. When mustupdate is "0" or "1", succeedstr is stored
                    // and compared numerically with 3047 on the next refresh. Otherwise the
                    // stored version becomes "0", which hides the red dot.
                    String mustupdate = mQihuaJni.DecodeArgument(arg3, "mustupdate");
                    if ("0".equals(mustupdate) || "1".equals(mustupdate)) {
                        Save.putServerVersion(getActivity(), succeedstr);
                    } else {
                        Toast.makeText(getActivity(), "当前是最新版本", Toast.LENGTH_LONG).show();
                        Save.putServerVersion(getActivity(), "0");
                    }
                } else {
                    Toast.makeText(getActivity(), "检测失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 100210:
                // On success the user is reloaded by the login ID, and the avatar is redrawn with
                // displayOptions and without the circle crop that refreshViews applies.
                if (requestcode == 0) {
                    userInfo = mdbSevice.getUserById(QIhuaAPP
                            .getLoginUserId());
                    if (userInfo == null) {
                        avatarView.setImageResource(R.drawable.qihua_app_icon);
                        return;
                    }
                    ImageLoader.getInstance().displayImage(QIhuaAPP.getImageUrl(userInfo.user_icon)+userInfo.user_icon, avatarView,
                            displayOptions);
                }
                break;
            // The reload replaces userInfo even when it comes back null; in that case the views
            // stay as they were until the next refresh looks the user up again.
            case 200003:
                userInfo = mdbSevice.getUserById(QIhuaAPP
                        .getLoginUserId());
                if(userInfo == null) {

                }else{
                    refreshViews();
                }
                break;
            case 200013:
                // Each reply lowers the count, and on success only the log files whose names
                // appear in succeedstr are deleted. The toast depends on the count alone, not on
                // requestcode.
                uploadPending--;
                if(requestcode == 0 && succeedstr != null){
                    if(succeedstr.contains("errorlog.txt")){
                        FileHelper.deleteFile(Constent.LogPath + "errorlog.txt");
                    }
                    if(succeedstr.contains("requestlog.txt")){
                        FileHelper.deleteFile(Constent.LogPath + "requestlog.txt");
                    }
                }
                if(uploadPending <= 0) {
                    showToast("上传成功");
                }
                break;
            case 200044:
                dismissDialog();
                syncStatusView.setText("");
                // Clearing the label above allows a new sync. On success the host activity is cast
                // to InformationActivity to refresh its message list, so this fragment must be
                // hosted by that activity.
                if(requestcode == 0){
                    showToast("同步完成");
                    ((InformationActivity) getActivity()).refreshMessageList();
                }else {
                    showToast("同步失败");
                }
                break;
            default:
                break;
        }
    }
    /**
     * Written by the upload thread and read by the message handler.
     */
    int uploadPending = 0;
    @Override
    public void onDestroy() {
        // The view references are dropped before the superclass teardown runs.
        profileLayout = null;
        avatarView = null;
        nameView = null;
        professionView = null;
        ringSwitch = null;
        vibrateSwitch = null;
        versionView = null;
        positionView = null;
        updateRedDot = null;
        super.onDestroy();
    }
}
