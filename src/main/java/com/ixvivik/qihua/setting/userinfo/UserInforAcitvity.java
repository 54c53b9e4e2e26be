/*
 * Shows one contact's profile screen and the actions for reaching that contact. onCreate looks the
 * contact up in the local database from intent extras. initViews binds the views and reads the
 * signed-in user, and fillUserInfo then fills name, department, position, avatar and the phone and
 * email rows, masking fields from SeeFlag and per-field visibility flags from the native layer.
 * Taps on icons dial, text, email, open a network call or a chat. Every dial first arms
 * startCallStateCheck, whose polling on callHandler shows a permission hint if the phone stays
 * idle, while a background PhoneStateListener and an outgoing-call receiver cancel that polling
 * once a call is seen; onDestroy tears both down.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * One onClick serves the avatar, the send button and the numbered row icons; the email icon gets
 * its own listener in initViews.
 */
public class UserInforAcitvity extends BaseActivity implements
        OnClickListener {

    private ImageView emailIcon;
    private ImageView headImage;
    /**
     * Row icons are numbered by row: index 0 is the Mobile row and 1 to 3 are the Phone1 to Phone3
     * rows, each with a message, a dial and an Ip icon.
     */
    private ImageView phoneMessage0Icon;
    private ImageView phoneMessage1Icon;
    private ImageView phoneMessage2Icon;
    private ImageView phoneMessage3Icon;
    private ImageView phone0Icon;
    private ImageView phone1Icon;
    private ImageView phone2Icon;
    private ImageView phone3Icon;
    private ImageView phoneIp0Icon;
    private ImageView phoneIp1Icon;
    private ImageView phoneIp2Icon;
    private ImageView phoneIp3Icon;
    /**
     * Despite its name this text shows user.Mobile (row 0), while extPhoneText below shows
     * user.PhoneExt.
     */
    private TextView extensionText;
    private TextView extPhoneText;
    /**
     * Shared helper for the "service not enabled" dialogs raised from onClick.
     */
    CommonAlertDialog dialogHelper = new CommonAlertDialog();
    /**
     * Set VISIBLE when the Mobile or Phone1 row is masked or empty; secondPhoneLayout does the
     * same for the Phone3 row.
     */
    private RelativeLayout firstPhoneLayout;
    private RelativeLayout secondPhoneLayout;
    private Button sendButton;
    private TextView positionText;
    private TextView postText;
    private ImageView backButton;
    private TextView nameText;
    private TextView titleText;
    private TextView workPhone1Text;
    private TextView workPhone2Text;
    private TextView workPhone3Text;
    private TextView workEmailText;
    /**
     * Filled only from the "UserInfor" string extra.
     */
    private String userAccount;
    /**
     * user is the contact shown, always re-read from the database; currentUser is the signed-in
     * user, set in initViews.
     */
    private UserInfor user,currentUser;
    /**
     * Stays 0 unless a "User" extra is present, then -1 when "DeptId" is missing; only a value
     * above 0 switches fillUserInfo to the per-department display.
     */
    private int deptId;

    /**
     * Image-loader options using the default avatar for loading, empty and failed images; RGB_565
     * stores 2 bytes per pixel instead of 4.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()

            .showImageOnLoading(R.drawable.moren_icon)
            .showImageForEmptyUri(R.drawable.moren_icon)
            .showImageOnFail(R.drawable.moren_icon)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();


    //电话监听
    TelephonyManager telephonyManager;
    /**
     * Background thread with its own Looper that hosts the PhoneStateListener; phoneLooper is kept
     * so releasePhoneListener can quit it and end the thread.
     */
    Thread phoneThread;
    Looper phoneLooper;
    PhoneStateListener phoneStateListener;

    /**
     * Last call state read by callHandler on each poll.
     */
    int callState = 0;

    /**
     * lastCallTime is stamped by startCallStateCheck; polling stops with a hint once more than
     * callTimeout (1000 ms) has passed with the phone still idle.
     */
    long lastCallTime = 0;
    int callTimeout = 1000;

    /**
     * An outgoing-call broadcast proves the dial went through, so pending state polls are dropped
     * and no permission hint appears.
     */
    BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                MLog.i( "tag","receiver: ");
                callHandler.removeCallbacksAndMessages(null);
            }

        }
    };

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * main thread's Looper and handleMessage can show toasts.
     */
    Handler callHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (telephonyManager != null) {
                    // Trace: startCallStateCheck at t=0 posts a poll for t=100; while idle, each
                    // poll reposts 100 ms later, and the poll near t=1100 finds 1100 > 1000, shows
                    // the hint and stops.
                    long now = System.currentTimeMillis();
                    callState = telephonyManager.getCallState();
                    // Idle means no call has started yet; within the window keep polling, past it
                    // assume the dial never happened.
                    if (callState == TelephonyManager.CALL_STATE_IDLE) {
                        if (now - lastCallTime > callTimeout) {
                            showToast("请确认是否已经开启拨打电话权限");
                            //可能权限没有开
                        } else {
                            callHandler.sendEmptyMessageDelayed(0, 100);
                        }
                    } else {
                        // Ringing or off-hook means the call is under way, so polling ends
                        // quietly.
                        callHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    // telephonyManager is null before the background thread has set it or after
                    // release, and polling ends then too.
                    callHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.qihua_userinfo);
        // Started before the user check, so the listener thread runs even when the activity
        // finishes at once; onDestroy releases it.
        initPhoneListener();
        // The "User" extra wins over the "UserInfor" account string, and a "contact" extra
        // replaces either; in every case the shown data is the database copy looked up by account,
        // not the serialized extra.
        if (getIntent().getSerializableExtra("User") != null) {
            user = (UserInfor) getIntent().getSerializableExtra("User");
            // DeptId is read only with the "User" extra.
            deptId = getIntent().getIntExtra("DeptId", -1);
            user = dbSevice.queryUserByAccount(user.Account,false);
        } else if (getIntent().getStringExtra("UserInfor") != null) {
            userAccount = getIntent().getStringExtra("UserInfor");
            user = dbSevice.queryUserByAccount(userAccount,false);
        }
        if (getIntent().getSerializableExtra("contact") != null) {
            CommonContact contact = (CommonContact) getIntent()
                    .getSerializableExtra("contact");
            user = dbSevice.queryUserByAccount(contact.Account,false);
        }
        // When no extra matched or the database has no such account, the screen closes with a
        // "still loading" toast, and no views are bound and no receiver is registered.
        if (user == null) {
            Utility.showToast(getApplicationContext(), "个人信息还没加载完　请稍候", Toast.LENGTH_LONG);
            this.finish();
        } else {
            backButton = (ImageView) findViewById(R.id.back);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }

            });
            // initViews must run first: it sets currentUser and every view field that fillUserInfo
            // writes to.
            initViews();
            fillUserInfo();

            // Listens for outgoing calls so the receiver above can cancel the permission polling.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            registerReceiver(outgoingCallReceiver, intentFilter);
        }
    }

    /**
     * Fills every field from user in passes: action icons hidden for the own account or a hidden
     * contact, then per-field masking, then name, department, position and avatar, and finally the
     * send-button rules. A masked or empty field keeps its row but shows asterisks or "未填写" and
     * hides that row's icons.
     */
    private void fillUserInfo() {
        // With no signed-in user this pass is skipped, so the title stays unset and the icons keep
        // their state from initViews.
        if (user != null && currentUser != null ) {
            // Viewing one's own account: the title reads "<Name>的账号" and the send button and all
            // action icons are hidden.
            if (user.Account.equals(currentUser.Account)) {
                titleText.setText(user.Name+"的账号");
                sendButton.setVisibility(View.GONE);
                phoneIp0Icon.setVisibility(View.INVISIBLE);
                phoneIp1Icon.setVisibility(View.INVISIBLE);
                phoneIp2Icon.setVisibility(View.INVISIBLE);
                phoneIp3Icon.setVisibility(View.INVISIBLE);
                phone0Icon.setVisibility(View.INVISIBLE);
                phone1Icon.setVisibility(View.INVISIBLE);
                phone2Icon.setVisibility(View.INVISIBLE);
                phone3Icon.setVisibility(View.INVISIBLE);
                phoneMessage0Icon.setVisibility(View.INVISIBLE);
                phoneMessage1Icon.setVisibility(View.INVISIBLE);
                phoneMessage2Icon.setVisibility(View.INVISIBLE);
                phoneMessage3Icon.setVisibility(View.INVISIBLE);
                emailIcon.setVisibility(View.INVISIBLE);
            } else {
                // SeeFlag 0 hides every action icon for another user's profile.
                if(user.SeeFlag==0){
                    phoneIp0Icon.setVisibility(View.INVISIBLE);
                    phoneIp1Icon.setVisibility(View.INVISIBLE);
                    phoneIp2Icon.setVisibility(View.INVISIBLE);
                    phoneIp3Icon.setVisibility(View.INVISIBLE);
                    phone0Icon.setVisibility(View.INVISIBLE);
                    phone1Icon.setVisibility(View.INVISIBLE);
                    phone2Icon.setVisibility(View.INVISIBLE);
                    phone3Icon.setVisibility(View.INVISIBLE);
                    phoneMessage0Icon.setVisibility(View.INVISIBLE);
                    phoneMessage1Icon.setVisibility(View.INVISIBLE);
                    phoneMessage2Icon.setVisibility(View.INVISIBLE);
                    phoneMessage3Icon.setVisibility(View.INVISIBLE);
                    emailIcon.setVisibility(View.INVISIBLE);
                }
                titleText.setText(user.Name);
            }
        }

        //判断是否显示电话
        int isAutoPhoneExt = mQihuaJni.PhoneVisible(user.UserID, 1);//分机号码
        int isAutoMobilePhone = mQihuaJni.PhoneVisible(user.UserID, 0);
        int isAutoWorkMobilePhone = mQihuaJni.PhoneVisible(user.UserID, 2);//办公1
        int isAutoWorkMobilePhone2 = mQihuaJni.PhoneVisible(user.UserID, 3);//办公2
        int isAutoWorkMobilePhone3 = mQihuaJni.PhoneVisible(user.UserID, 4);//办公3
        int isAutoWorkEmail = mQihuaJni.PhoneVisible(user.UserID, 5);


        // SeeFlag 0 masks every field, whatever the per-field results.
        if (user.SeeFlag == 0) {
            extensionText.setText("***********");
            workPhone1Text.setText("***********");
            workPhone2Text.setText("***********");
            extPhoneText.setText("***********");
            workPhone3Text.setText("***********");
            workEmailText.setText("***********");
            emailIcon.setVisibility(View.GONE);

            extensionText.setText("***********");
        } else {
            //分机号码
            if (isAutoPhoneExt == 0) {
                extPhoneText.setText("***********");
            } else {
                if (TextUtils.isEmpty(user.PhoneExt)) {
                    extPhoneText.setText("未填写");
                } else {
                    extPhoneText.setText(user.PhoneExt);
                }
            }
            //邮箱
            if (isAutoWorkEmail == 0) {
                workEmailText.setText("***********");
                emailIcon.setVisibility(View.GONE);
            } else {
                emailIcon.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(user.Email)) {
                    workEmailText.setText("未填写");
                } else {
                    workEmailText.setText(user.Email);
                }
            }
            //mobilePhone
            if (isAutoMobilePhone == 0) {
                extensionText.setText("************");
                firstPhoneLayout.setVisibility(View.VISIBLE);
                phoneIp0Icon.setVisibility(View.INVISIBLE);
                phone0Icon.setVisibility(View.INVISIBLE);
                phoneMessage0Icon.setVisibility(View.INVISIBLE);
            } else {
                // A value must be longer than 1 character to count as filled: "5" shows "未填写" and
                // hides the row icons, while "13800000000" is shown as is.
                if (user.Mobile != null && user.Mobile.length() > 1) {
                    extensionText.setText("" + user.Mobile);
                } else {
                    firstPhoneLayout.setVisibility(View.VISIBLE);
                    phoneIp0Icon.setVisibility(View.INVISIBLE);
                    phone0Icon.setVisibility(View.INVISIBLE);
                    phoneMessage0Icon.setVisibility(View.INVISIBLE);
                    extensionText.setText("未填写");
                }
            }
            //WorkPhone1

            if (isAutoWorkMobilePhone == 0) {
                workPhone1Text.setText("************");
                firstPhoneLayout.setVisibility(View.VISIBLE);
                phoneIp1Icon.setVisibility(View.INVISIBLE);
                phone1Icon.setVisibility(View.INVISIBLE);
                phoneMessage1Icon.setVisibility(View.INVISIBLE);

            } else {
                if (user.Phone1 != null && user.Phone1.length() > 1) {
                    workPhone1Text.setText(user.Phone1);
                } else {
                    firstPhoneLayout.setVisibility(View.VISIBLE);
                    workPhone1Text.setText("未填写");
                    phoneIp1Icon.setVisibility(View.INVISIBLE);
                    phone1Icon.setVisibility(View.INVISIBLE);
                    phoneMessage1Icon.setVisibility(View.INVISIBLE);
                }
            }

            //WorkPhone2

            if (isAutoWorkMobilePhone2 == 0) {
                workPhone2Text.setText("************");
                phoneIp2Icon.setVisibility(View.INVISIBLE);
                phone2Icon.setVisibility(View.INVISIBLE);
                phoneMessage2Icon.setVisibility(View.INVISIBLE);
            } else {
                if (user.Phone2 != null && user.Phone2.length() > 1) {
                    workPhone2Text.setText(user.Phone2);
                } else {
                    workPhone2Text.setText("未填写");
                    phoneIp2Icon.setVisibility(View.INVISIBLE);
                    phone2Icon.setVisibility(View.INVISIBLE);
                    phoneMessage2Icon.setVisibility(View.INVISIBLE);
                }
            }
            // WorkPhone3

            if (isAutoWorkMobilePhone3 == 0) {
                workPhone3Text.setText("************");
                secondPhoneLayout.setVisibility(View.VISIBLE);
                phoneIp3Icon.setVisibility(View.INVISIBLE);
                phone3Icon.setVisibility(View.INVISIBLE);
                phoneMessage3Icon.setVisibility(View.INVISIBLE);
            } else {
                if (user.Phone3 != null && user.Phone3.length() > 1) {
                    workPhone3Text.setText(user.Phone3);
                } else {
                    secondPhoneLayout.setVisibility(View.VISIBLE);
                    workPhone3Text.setText("未填写");
                    phoneIp3Icon.setVisibility(View.INVISIBLE);
                    phone3Icon.setVisibility(View.INVISIBLE);
                    phoneMessage3Icon.setVisibility(View.INVISIBLE);
                }
            }
        }
        // A Deleted value of 1 appends "(已删除)" to the name.
        if (user.Deleted.intValue() == 1) {
            nameText.setText(user.Name + "(已删除)");
        } else {
            nameText.setText(user.Name);
        }

        // With a department from the intent, the department path comes from the native layer and
        // the job from the database for that user and department; otherwise the user's own
        // department name and Position field are used.
        if (deptId > 0) {
            positionText.setText(mQihuaJni.GetDepartmentDisplayAll(deptId));
            String position = dbSevice.getUserJob(user.UserID, deptId);
            // Longer than 9 characters is cut to 9 plus "...": a 12-character title shows its
            // first 9 and then "...", while exactly 9 shows unchanged.
            if (position.length() > 9) {
                postText.setText(position.substring(0, 9) + "...");
            } else {
                postText.setText(position);
            }
        } else {
            positionText
                    .setText(dbSevice.getDepartmentName(user.UserID));
            // Same 9-character rule as above, applied to user.Position.
            if (user.Position.length() > 9) {
                postText.setText(user.Position.substring(0, 9) + "...");
            } else {
                postText.setText(user.Position);
            }
        }
        // Loads through the application context, so the request is tied to the app rather than
        // this activity; the URL is the prefix from getImageUrl followed by the icon name, drawn
        // as a circle over the default avatar.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))

                .into(headImage);
        // Any one rule hides the send button and none shows it again: own account, userstate equal
        // to 1, or SeeFlag 0.
        if (currentUser != null && user != null) {
            if (currentUser.Account.equals(user.Account)) {
                sendButton.setVisibility(View.GONE);
            }
            if (user != null && user.userstate != null
                    && user.userstate == 1) {
                sendButton.setVisibility(View.GONE);
            }
            if (user.Account.equals(currentUser.Account)) {
                sendButton.setVisibility(View.GONE);
            }
            if(user.SeeFlag==0){
                sendButton.setVisibility(View.GONE);
            }



        }

    }


    /**
     * Arms the permission check just before a dial: it clears older polls so only one loop runs,
     * stamps lastCallTime and posts the first poll in 100 ms.
     */
    public void startCallStateCheck() {
        try {
            //注意删除原来的监听，重新开启线程读取呼叫状态
            callHandler.removeCallbacksAndMessages(null);
            lastCallTime = System.currentTimeMillis();
            callHandler.sendEmptyMessageDelayed(0, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //初始化
    public void initPhoneListener() {
        // Sets up call-state listening on a worker thread. Looper.prepare gives the thread a
        // queue, so the PhoneStateListener created on it delivers callbacks there. The setup is
        // synchronized on the activity, the same monitor releasePhoneListener holds, so release
        // cannot interleave with it.
        phoneThread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                synchronized (UserInforAcitvity.this) {
                    // callHandler is null only after releasePhoneListener has run; the thread then
                    // returns without registering a listener.
                    if (callHandler == null) {
                        return;
                    }
                    phoneLooper = Looper.myLooper();
                    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    phoneStateListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            MLog.i( "tag","state: " + state + " incomingNumber:" + incomingNumber);
                            // Any non-idle state means a call started, so pending polls on the
                            // main-thread handler are removed from this thread.
                            if (state != TelephonyManager.CALL_STATE_IDLE) {
                                callHandler.removeCallbacksAndMessages(null);
                            }
                        }
                    };
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
                // Blocks here, handling listener callbacks, until releasePhoneListener quits
                // phoneLooper.
                Looper.loop();
            }
        });
        phoneThread.start();
    }

    /**
     * Undoes initPhoneListener: it stops call-state callbacks with LISTEN_NONE, quits the worker
     * Looper so its thread ends, then clears and nulls callHandler. The null also makes a worker
     * thread that has not yet reached setup skip registration.
     */
    public synchronized void releasePhoneListener() {
        try {
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                telephonyManager = null;
            }
            if (phoneThread != null && phoneThread.isAlive()) {
                if (phoneLooper != null) {
                    try {
                        phoneLooper.quit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneLooper = null;
            }
            callHandler.removeCallbacksAndMessages(null);
            callHandler = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void initViews() {
        // Must come before fillUserInfo, which compares currentUser with the shown user.
        currentUser=QIhuaAPP.getCurrentUser(this);
        sendButton = (Button) findViewById(R.id.btnSend);
        nameText = (TextView) findViewById(R.id.txtName);
        headImage = (ImageView) findViewById(R.id.imgHead);
        titleText = (TextView) findViewById(R.id.txtTitleName);
        positionText = (TextView) findViewById(R.id.txtPostion);
        postText = (TextView) findViewById(R.id.txtPost);
        //个人信息界面获取view
        extensionText = (TextView) findViewById(R.id.txtExtension);
        workPhone1Text = (TextView) findViewById(R.id.txtWorkPhone1);
        workPhone2Text = (TextView) findViewById(R.id.txtWorkPhone2);
        //分机
        extPhoneText = (TextView) findViewById(R.id.txtExtPhone);
        //话机
        workPhone3Text = (TextView) findViewById(R.id.txtWorkPhone3);
        //邮箱
        workEmailText = (TextView) findViewById(R.id.txtWorkEmail);

        emailIcon = (ImageView) findViewById(R.id.email);
        //网络电话icon
        phoneIp0Icon = (ImageView) findViewById(R.id.imgphoneip0);
        phoneIp1Icon = (ImageView) findViewById(R.id.imgphoneip1);
        phoneIp2Icon = (ImageView) findViewById(R.id.imgphoneip2);
        phoneIp3Icon = (ImageView) findViewById(R.id.imgphoneip3);

        // Ip icons start hidden; fillUserInfo may later mark them INVISIBLE.
        phoneIp0Icon.setVisibility(View.GONE);
        phoneIp1Icon.setVisibility(View.GONE);
        phoneIp2Icon.setVisibility(View.GONE);
        phoneIp3Icon.setVisibility(View.GONE);

        //短信icon
        phoneMessage0Icon = (ImageView) findViewById(R.id.imgphonemessage0);
        phoneMessage1Icon = (ImageView) findViewById(R.id.imgphonemessage1);
        phoneMessage2Icon = (ImageView) findViewById(R.id.imgphonemessage2);
        phoneMessage3Icon = (ImageView) findViewById(R.id.imgphonemessage3);
        //手机icon
        phone0Icon = (ImageView) findViewById(R.id.imgphone0);
        phone1Icon = (ImageView) findViewById(R.id.imgphone1);
        phone2Icon = (ImageView) findViewById(R.id.imgphone2);
        phone3Icon = (ImageView) findViewById(R.id.imgphone3);
        firstPhoneLayout = (RelativeLayout) findViewById(R.id.layout01);
        secondPhoneLayout = (RelativeLayout) findViewById(R.id.layout02);
        headImage.setOnClickListener(this);

        //添加事件
        phoneIp0Icon.setOnClickListener(this);
        phoneIp1Icon.setOnClickListener(this);
        phoneIp2Icon.setOnClickListener(this);
        phoneIp3Icon.setOnClickListener(this);

        phone0Icon.setOnClickListener(this);
        phone1Icon.setOnClickListener(this);
        phone2Icon.setOnClickListener(this);
        phone3Icon.setOnClickListener(this);

        //短信
        phoneMessage0Icon.setOnClickListener(this);
        phoneMessage1Icon.setOnClickListener(this);
        phoneMessage2Icon.setOnClickListener(this);
        phoneMessage3Icon.setOnClickListener(this);

        emailIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI targets mail apps only, prefilled with
                // placeholder subject and body.
                Intent intent = new Intent(Intent.ACTION_SENDTO);

                intent.setData(Uri.parse("mailto:"+user.Email));
                intent.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
                intent.putExtra(Intent.EXTRA_TEXT, "请输入内容");
                // When no app handles the intent, startActivity throws and a toast says no mail
                // app was found.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(UserInforAcitvity.this, "系统中未找到邮件软件，请您下载后在尝试打开", Toast.LENGTH_LONG).show();

                }
            }
        });
        sendButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatch by view id; ids with no case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.imgHead:
                // Opens the photo browser with the large icon when set and non-empty, otherwise
                // the small one, passing the user and the default avatar.
                if (user != null && user.user_icon != null) {
                    Intent intent = new Intent(UserInforAcitvity.this, browPhotoAcitivity.class);
                    if(user.user_bigicon!=null&&!user.user_bigicon.equals("")){
                        intent.putExtra("Url", user.user_bigicon);
                    }else{
                        intent.putExtra("Url", user.user_icon);

                    }
                    Log.d("test",user.user_icon);
                    intent.putExtra("photo_Tag", user);
                    intent.putExtra("defaultIcon", R.drawable.moren_icon);
                    startActivity(intent);
                }
                break;
            case R.id.imgphoneip0:
                // Network call from row 0: with service 6 unsupported a dialog is shown; otherwise
                // ConUtil.isShowDialog on the mobile number decides whether the call screen opens.
                int flag = mQihuaJni.SupportService(6);
                if (flag == 0) {
                    dialogHelper.show(null, "您未开通此服务", "知道了", "",
                            new CommonAlertDialog.ResultCallback() {
                                @Override
                                public void onCallBack(boolean confirm) {

                                }
                            }, this);
                    break;
                } else if(ConUtil.isShowDialog(UserInforAcitvity.this,user.Mobile)){
                    Intent intent1 = new Intent(this, TongHuaActivity.class);

                    intent1.putExtra("user", user);
                    startActivity(intent1);
                }
                break;
            case R.id.imgphonemessage0:
                // Opens the SMS app through an smsto: URI, using the same longer-than-1 rule as
                // fillUserInfo.
                if (user.Mobile != null && user.Mobile.length() > 1) {
                    Uri uri =
                            Uri.parse("smsto:" + user.Mobile);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
                break;
            case R.id.imgphone0:
                // The mobile row re-checks visibility index 0 and goes through showCallChoice,
                // which may offer network or phone calling; rows 1 to 3 re-check indices 2 to 4
                // and dial directly through callNumber.
                if (!TextUtils.isEmpty(user.Mobile)) {
                    if (mQihuaJni.PhoneVisible(user.UserID, 0)==1) {
                        showCallChoice(R.id.imgphone0,user.Mobile);
                    }
                }

                break;
            case R.id.imgphonemessage1:
                if (user.Phone1 != null && user.Phone1.length() > 1) {
                    Uri uri1 = Uri.parse("smsto:" + user.Phone1);
                    Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri1);
                    startActivity(intent1);

                }
                break;
            case R.id.imgphone1:
                if (!TextUtils.isEmpty(user.Phone1)) {
                    if (mQihuaJni.PhoneVisible(user.UserID, 2)==1) {
                        callNumber(user.Phone1);

                    }
                }

                break;
            case R.id.imgphonemessage2:
                if (user.Phone2 != null && user.Phone2.length() > 1) {
                    Uri uri2 = Uri.parse("smsto:" + user.Phone2);
                    Intent intent2 = new Intent(Intent.ACTION_SENDTO, uri2);
                    startActivity(intent2);

                }
                break;
            case R.id.imgphone2:
                if (!TextUtils.isEmpty(user.Phone2)) {
                    if (mQihuaJni.PhoneVisible(user.UserID, 3)==1) {
                        callNumber(user.Phone2);

                    }
                }
                break;
            case R.id.imgphonemessage3:
                if (user.Phone3 != null && user.Phone3.length() > 1) {
                    Uri uri3 = Uri.parse("smsto:" + user.Phone3);
                    Intent intent3 = new Intent(Intent.ACTION_SENDTO, uri3);
                    startActivity(intent3);

                }
                break;
            case R.id.imgphone3:
                if (!TextUtils.isEmpty(user.Phone3)) {

                    if (mQihuaJni.PhoneVisible(user.UserID, 4)==1) {
                        callNumber(user.Phone3);
                    }
                }
                break;

            default:
                break;
            // Listed after default, which does not change dispatch. Either an unsupported service
            // 1 or no create permission for it raises the dialog.
            case R.id.btnSend:
                MLog.i("aaa", "daodishiji ===" + mQihuaJni.AuthServiceCreate(1));
                if(mQihuaJni.SupportService(1)==0||mQihuaJni.AuthServiceCreate(1)==0){
                    dialogHelper.show(null, "您未开通此服务", "知道了", "",
                            new CommonAlertDialog.ResultCallback() {
                                @Override
                                public void onCallBack(boolean confirm) {

                                }
                            }, this);
                }else {
                    // Chat opens only when the contact has a mobile number and its visibility
                    // index 0 is not 0; CLEAR_TOP reuses a chat screen already in the back stack.
                    if (user != null && !TextUtils.isEmpty(user.Mobile)&&mQihuaJni.PhoneVisible(user.UserID, 0)!=0) {
                        Intent intent = new Intent(this, ChatMessageAcivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("User", user);
                        startActivity(intent);
                    }else{

                        // Otherwise a toast says the contact's details are private.
                        showToast(user.Name + "的联系方式保密，不能发起聊天。");
                    }
                }
        }
    }

    /**
     * Writes the call record through WriteCall on a separate thread while the dial proceeds, and
     * arms the permission check before starting ACTION_CALL. If startActivity throws, for example
     * when the call permission is missing, the error is dropped, the phone stays idle and the poll
     * shows the permission hint about a second later.
     */
    private void callNumber(final String phoneNumber) {
        Thread footPrintThread = new Thread() {
            @Override
            public void run() {
                if (user != null) {
                    mQihuaJni.WriteCall(user.Account, user.Name,
                            phoneNumber);
                }
            }
        };
        footPrintThread.start();
        try {

            startCallStateCheck();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL); // 设置动作
            intent.setData(Uri.parse("tel:" + phoneNumber)); // 设置数据
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    /**
     * With service 6 unsupported it dials straight away and returns; if that dial throws, it falls
     * through to the popup. Otherwise the popup offers network calling (index 0) or a phone call
     * (index 1), anchored to the tapped icon.
     */
    private void showCallChoice(int id, String phoneNumber) {
        int flag = mQihuaJni.SupportService(6);
        if(flag==0) {
            try{
                startCallStateCheck();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL); // 设置动作
                intent.setData(Uri.parse("tel:" + phoneNumber)); // 设置数据
                startActivity(intent);
                return;
            }catch(Exception e){}
        }
        ListPopup listPopup = new ListPopup(this);//显示呼叫选择popuwindow
        List<String> list = new ArrayList<String>();
        list.add("网络拨打");
        list.add("手机拨打");
        listPopup.show(findViewById(id), list,
                new CallItemListener(phoneNumber));
    }


    //列表点击事件
    class CallItemListener implements ListPopup.ClickItemListener {

        /**
         * The number captured when the popup was built, used by the phone-call choice.
         */
        private String phoneNumber;

        public CallItemListener(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(int index) {
            // Indexes follow the order of the list built in showCallChoice.
            switch (index) {
                case 0:
                    tryCall();
                    break;
                case 1:
                    // Same steps as callNumber: the call record is written on a worker thread,
                    // then the check is armed and the dial started.
                    Thread footPrintThread = new Thread() {
                        @Override
                        public void run() {
                            if (user != null) {
                                mQihuaJni.WriteCall(user.Account, user.Name,
                                        phoneNumber);
                            }
                        }
                    };
                    footPrintThread.start();
                    try {

                        startCallStateCheck();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL); // 设置动作
                        intent.setData(Uri.parse("tel:" + phoneNumber)); // 设置数据
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Gates a network call in order: service 6 support (dialog), create permission for it
         * (toast), not calling oneself (toast), the ConUtil.isShowDialog check on the mobile
         * number, and the recording permission (toast). The call screen opens with the user only
         * when all of them pass.
         */
        private void tryCall() {
            int flag = mQihuaJni.SupportService(6);
            if (flag == 0) {//没有服务
                // A local helper, separate from the field of the same name.
                CommonAlertDialog dialogHelper = new CommonAlertDialog();
                dialogHelper.show(null,"您未开通此服务", "知道了", "",
                        new CommonAlertDialog.ResultCallback() {
                            @Override
                            public void onCallBack(boolean confirm) {

                            }
                        }, UserInforAcitvity.this);
            } else {
                int x = mQihuaJni.AuthServiceCreate(6);//授权号码对应的创建权限
                if (x == 0) {

                    showToast("没有拨打权限");
                } else {
                    //判断自己
                    if(QIhuaAPP.getCurrentUser(UserInforAcitvity.this).Account.equals(user.Account)){
                        ConUtil.showToast(UserInforAcitvity.this,"自己不能给自己拨电话");
                    }else {

                        if (ConUtil.isShowDialog(UserInforAcitvity.this,user.Mobile)) {

                            // The call needs the microphone; without recording permission it stops
                            // here with a hint.
                            if(!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())){
                                ConUtil.showToast(UserInforAcitvity.this,"请确认录音权限是否已经打开");
                                return;
                            }
                            Intent intent = new Intent(UserInforAcitvity.this, TongHuaActivity.class);

                            intent.putExtra("user", user);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }
    /**
     * Forwards native messages to the base class; the switch has only a default, so no command is
     * handled here.
     */
    @Override
    public void HanderRecvMsg(int cmd, int param, int param2, String strdata,
                              String strdata1, String reservedvalue) {
        super.HanderRecvMsg(cmd, param, param2, strdata, strdata1, reservedvalue);
        switch (cmd) {
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Stops call-state listening and the worker thread, then drops the outgoing-call receiver.
        // When onCreate closed early the receiver was never registered, and the exception from
        // unregisterReceiver is caught here.
        super.onDestroy();
        try{
            releasePhoneListener();
            if(outgoingCallReceiver!= null){
                unregisterReceiver(outgoingCallReceiver);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
