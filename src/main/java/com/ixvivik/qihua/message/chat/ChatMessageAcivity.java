/*
 * Runs one chat conversation, either with a single user (the "User" intent extra, kept in
 * peerInfo) or with a group (the "ChatGroup" extra, kept in chatGroup); most branches test
 * peerInfo first and then fall back to chatGroup. History is read from the local database service
 * in pages on background threads and handed to the main thread, where it replaces, or is put in
 * front of, the messages list that ChatMessageAdapter draws. Messages sent from here are appended
 * to the same list under the id returned by the native QihuaJni send calls. Native callbacks reach
 * the ChatMessageListener methods and HanderRecvMsg and update that list's progress and failure
 * fields in place. Voice notes are recorded while the hold-to-talk layout is pressed, timed by a
 * one-second handler chain, converted off the main thread and then sent as a file message.
 */
package com.ixvivik.qihua.message.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.ffmpeg.FFmpegRecorderActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.imageselector.utils.ImageSelectorUtils;
import com.ixvivik.qihua.contacts.GroupSetting;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.KeyboardLayout;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * The activity is its own listener for clicks, touches on the record layout, list scrolling, the
 * proximity sensor, the unread-banner animations, emoji picking and native chat events, so most
 * behaviour lives in the overridden callbacks below.
 */
public class ChatMessageAcivity extends BaseActivity implements DialogInterface.OnKeyListener, SensorEventListener, View.OnClickListener,
        View.OnTouchListener, Animation.AnimationListener, AbsListView.OnScrollListener, ChatMessageListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Created in initData and replaced by a fresh instance on every startRecording, so after the
     * first recording this field no longer holds the instance that was given to the adapter.
     */
    private AudioRecorder2Mp3Util recorder;
    private ImageView voiceButton;
    private String recordDir;
    private String recordPath;
    private String recordName;
    private Button callPhoneButton;
    private ListView messageList;
    private ListView searchList;
    private ChatMessageAdapter messageAdapter;
    private Button videoButton;
    private Button fileFolderButton;
    private Button openFileButton;
    private Button videoCallButton;
    private Button meetingButton;
    private LinearLayout menuBar;
    private LinearLayout searchLayout;
    private TextView titleText;
    private TextView cancelSearchView;
    View headerView;
    private MessageDraftUtil draftUtil;

    private EditText searchEdit;

    private TextView unreadView;
    private TextView readCountView;

    private RelativeLayout bottomLayout;
    private ProgressBar loadProgress;

    private BroadcastReceiver refreshReceiver;
    private LocalBroadcastManager localBroadcastManager;

    // 距离传感器的值
    private float proximityValue;
    private SearchAdapter searchAdapter;
    /**
     * Turns true after the first startRecording, so later recordings clear the raw file before
     * they begin.
     */
    private boolean hasRecorded = false;
    private Handler handler = new Handler();
    /**
     * Token attached to every record-timer and delayed-stop runnable, so
     * removeCallbacksAndMessages(recordTimerToken) drops only those and leaves volumeTask and
     * other posts in place.
     */
    private final Object recordTimerToken = new Object();
    /**
     * Whole seconds recorded so far. The timer increments it once per second; sendRecordedVoice
     * rejects a value below 1 and sends it as the voice duration.
     */
    private int recordSeconds = 0;

    /**
     * The list the adapter draws. It is mutated only inside runnables on the main thread or in
     * main-thread callbacks, while the database queries that fill it run on worker threads.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * Messages newer than unreadOffset, filled by loadRecentMessages; its size decides where the
     * unread banner jumps to.
     */
    private ArrayList<Message> unreadMessages = new ArrayList<Message>();

    private TranslateAnimation slideInAnim;
    private TranslateAnimation slideOutAnim;
    /**
     * True while the finger is held down and inside the record layout. It picks between sending
     * (stopRecording) and discarding (cancelRecording) when the touch ends.
     */
    private boolean isPressing = false;
    /**
     * Guard shared by stopRecording, onRecordError and cancelRecording, so one recording is
     * finished by at most one of the first two. It is reset on each ACTION_DOWN.
     */
    private boolean recordStopped = false;
    private MakeCallPopupWindow callPopup;

    protected boolean isRecording;
    protected TextView playText;

    protected LinearLayout playLayout;
    protected LinearLayout pressOnLayout;
    protected LinearLayout pressOffLayout;

    public ChatGroup chatGroup;
    ImageView hintImage;

    private KeyboardLayout keyboardLayout;

    // 搜索Message ArrayList
    private ArrayList<Message> searchResults = new ArrayList<Message>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Universal Image Loader options: one placeholder for loading, empty and failed images, memory
     * and disk caching, and RGB_565 decoding, which takes two bytes per pixel instead of four.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.moren_icon).showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    private UserInfor peerInfo;

    private UserInfor myInfo;
    /**
     * Maps a sent file's message id to its index in messages at the moment it was appended.
     */
    private Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
    private int unreadCount = 0;
    /**
     * When true, an incoming message for this conversation scrolls the list to the end; when
     * false, it raises the unread counter instead.
     */
    private boolean autoScroll = true;
    private AudioManager audioManager = null;
    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;

    private EditText messageEdit;
    private ImageView emojiButton;
    private LinearLayout emojiLayout;
    private LinearLayout moreLayout;
    private AnimationDrawable recordAnim;
    private ImageView moreButton;
    private ImageView volumeImage;
    private ImageView settingsButton;
    private Button sendButton;
    private Button photoButton;

    /**
     * Cleared while a page is loading, so repeated idle-at-top scroll events cannot start
     * overlapping loads.
     */
    private boolean canLoadMore = true;
    /**
     * Page number for the history queries: 0 is the newest page and each loadMoreMessages adds 1.
     */
    private int pageIndex = 0;
    private int pageSize = 15;
    /**
     * ID that getLastId saved for this conversation when it was last stopped. If it is non-zero,
     * loadRecentMessages also loads the messages after it and then resets it to 0.
     */
    private int unreadOffset = 0;
    /**
     * Passed as the extra offset to every later page query; it is set when the first screen shows
     * more unread messages than one page holds.
     */
    private int loadOffset = 0;
    private String lastKeyword = "";
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    /**
     * Static, so its entries are shared by every instance of this screen. Keys are message IDs as
     * stored in messages, and findMessageId looks a key up by its value.
     */
    public static final HashMap<Integer, Integer> progressIdMap = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData has to run before setListeners, because setListeners hands the recorder to the
        // adapter. bindViews has to run before setListeners, because the listeners are attached to
        // the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihua_chat_message);
        initData();

        setSpeakerOn(true);

        callPopup = new MakeCallPopupWindow(this, mQihuaJni);
        draftUtil = new MessageDraftUtil(getApplication());
        bindViews();
        setListeners();

        searchAdapter = new SearchAdapter();
        searchList.setVisibility(View.GONE);
        searchList.setAdapter(searchAdapter);
        // Tapping a search hit scrolls the chat to that message and leaves search mode.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the loaded messages are scanned. A hit that lies on a page not yet loaded
                // leaves the scroll position unchanged, but search mode still closes.
                for (int i = 0; i < messages.size(); i++) {
                    // The null check comes before equals because ID is compared as an object here.
                    if (messages.get(i).ID != null && messages.get(i).ID.equals(searchResults.get(position).ID)) {
                        messageList.setSelection(i);
                        break;
                    }
                }
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                hintImage.setVisibility(View.GONE);
                searchList.setVisibility(View.GONE);

                cancelSearchView.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);

                titleText.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Drafts are stored under the peer account with kind 0 or the group account with kind 1, the
     * same 0/1 split used for totype on outgoing messages.
     */
    private void saveDraft() {
        String draft = messageEdit.getText().toString();
        if (peerInfo != null) {
            draftUtil.setMessageDraft(peerInfo.Account, draft, 0);
        }
        else if (chatGroup != null) {
            draftUtil.setMessageDraft(chatGroup.GroupAccount, draft, 1);
        }

    }

    /**
     * Called at the end of setListeners, after peerInfo or chatGroup has been resolved. If neither
     * is set, the input stays empty.
     */
    private void restoreDraft() {
        if (peerInfo != null) {
            String draft = draftUtil.getDraft(peerInfo.Account);
            messageEdit.setText(draft);

        }
        else if (chatGroup != null) {
            String draft = draftUtil.getDraft(chatGroup.GroupAccount);
            messageEdit.setText(draft);

        }
    }

    @Override
    protected void onDestroy() {
        // The teardown below is wrapped in one try, so a failure in any step is only logged; the
        // steps after the failing one are then skipped.
        super.onDestroy();
        // Cleared first so native callbacks stop reaching this activity while it is being torn
        // down (unless another screen has registered itself since).
        if (mQihuaJni.chatMessageListener == this) mQihuaJni.chatMessageListener = null;
        try {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
            if (recorder != null) {
                // A recording still in progress is stopped and converted, and playback is stopped
                // before the recorder is closed.
                if (recorder.state() == AudioRecorder2Mp3Util.RECORDING_STATE)
                    recorder.stopRecordingAndConvertFile();

                if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE)
                    recorder.stopPlayback();

                messageAdapter.stopAudio();

                recorder.close();
            }

            // Stops the volume meter loop, which would otherwise keep posting itself every 70 ms.
            handler.removeCallbacks(volumeTask);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also called from onRestart, so a restarted screen gets a new recorder and claims the native
     * chat listener again.
     */
    private void initData() {
        recorder = new AudioRecorder2Mp3Util();
        mQihuaJni.chatMessageListener = this;
        // Voice files go into the image loader's disk cache directory. The path ends with "/", and
        // startRecording adds another one when it builds the file name.
        recordDir = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/";

    }

    private void bindViews() {
        findViewById(R.id.back).setOnClickListener(this);
        keyboardLayout = (KeyboardLayout) this.findViewById(R.id.layout_keyboardlayout);
        voiceButton = (ImageView) findViewById(R.id.voice);
        voiceButton.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.chat_bottom_layout);
        // The header row holds the progress bar shown while older pages load. Because it is added
        // as a ListView header, list positions are one higher than indexes into messages.
        headerView = LayoutInflater.from(this).inflate(R.layout.chatlistview_refresh_headview, null);
        loadProgress = (ProgressBar) headerView.findViewById(R.id.headview_progressbar);
        messageList = (ListView) findViewById(R.id.listview);
        readCountView = (TextView) findViewById(R.id.txtReadCount);
        readCountView.setVisibility(View.GONE);

        searchList = (ListView) findViewById(R.id.listview_Seach);
        callPhoneButton = (Button) findViewById(R.id.callPhone);
        callPhoneButton.setOnClickListener(this);
        meetingButton = (Button) findViewById(R.id.meeting);
        meetingButton.setOnClickListener(this);
        settingsButton = (ImageView) findViewById(R.id.imgMore);
        settingsButton.setOnClickListener(this);
        videoButton = (Button) findViewById(R.id.BtnVideo);
        videoButton.setOnClickListener(this);
        cancelSearchView = (TextView) findViewById(R.id.SeachCancle);
        cancelSearchView.setOnClickListener(this);
        menuBar = (LinearLayout) findViewById(R.id.chat_menu_bar2);
        videoCallButton = (Button) findViewById(R.id.VideoCall);
        videoCallButton.setOnClickListener(this);
        fileFolderButton = (Button) findViewById(R.id.BtnOpenFilefoler);
        fileFolderButton.setOnClickListener(this);
        openFileButton = (Button) findViewById(R.id.BtnOpenFilefoler_0);
        openFileButton.setOnClickListener(this);
        messageEdit = (EditText) findViewById(R.id.MsgEdit);
        hintImage = (ImageView) findViewById(R.id.image);
        hintImage.setVisibility(View.GONE);
        searchLayout = (LinearLayout) findViewById(R.id.SeachLayout);
        searchLayout.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.txtTitle);
        searchEdit = (EditText) findViewById(R.id.EdSeach);
        sendButton = (Button) findViewById(R.id.txtSend);
        sendButton.setOnClickListener(this);
        photoButton = (Button) findViewById(R.id.btnPhoto);
        photoButton.setOnClickListener(this);
        volumeImage = (ImageView) findViewById(R.id.chat_image_count_id);
        playLayout = (LinearLayout) findViewById(R.id.chat_bottom_Play);
        playLayout.setOnTouchListener(this);
        playText = (TextView) findViewById(R.id.chat_bottom_paly_text);
        pressOffLayout = (LinearLayout) findViewById(R.id.chat_press_off);
        pressOnLayout = (LinearLayout) findViewById(R.id.chat_press_on);
        emojiLayout = (LinearLayout) findViewById(R.id.emojiconsLayout);
        emojiButton = (ImageView) findViewById(R.id.biaoqing);
        emojiButton.setOnClickListener(this);
        moreLayout = (LinearLayout) findViewById(R.id.more_bottom_layout);
        moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        unreadView = (TextView) findViewById(R.id.tv_lastunreadmsg);
        unreadView.setOnClickListener(this);
        // Slides from one full width to the right into place over 200 ms; onAnimationEnd switches
        // the unread banner's visibility once it finishes.
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        slideInAnim.setDuration(200);
        slideInAnim.setAnimationListener(this);
        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        slideOutAnim.setDuration(200);
        slideOutAnim.setAnimationListener(this);

    }

    private void setListeners() {
        readCountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selecting the adapter count jumps to the bottom of the list, where the newest
                // messages are.
                messageList.setSelection(messageAdapter.getCount());

            }
        });

        // When the soft keyboard appears, the emoji and more panels close and the list is moved to
        // the bottom.
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case KeyboardLayout.KEYBOARD_STATE_SHOW:
                        MLog.i("tag", "KEYBOARD_STATE_SHOW:-3");
                        emojiLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        moreButton.setBackgroundResource(R.drawable.dialog_more);
                        // Posted rather than run inline, so the relayout and scroll happen after
                        // the size change that caused this callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (keyboardLayout != null)
                                    keyboardLayout.requestLayout();
                                if (messageList != null && messageAdapter != null)
                                    messageList.setSelection(messageAdapter.getCount());
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        // Any touch on the list hides the keyboard and both bottom panels.
        messageList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        hideKeyboard();
                        if (emojiLayout.getVisibility() == View.VISIBLE || moreLayout.getVisibility() == View.VISIBLE) {
                            emojiLayout.setVisibility(View.GONE);
                            moreLayout.setVisibility(View.GONE);
                            moreButton.setBackgroundResource(R.drawable.dialog_more);
                            emojiButton.setBackgroundResource(R.drawable.dialog_biaoqing);
                        }
                        break;
                    }
                }
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hintImage.setVisibility(View.GONE);
            }
        });
        // 监听文本变化，本地查询历史记录
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Length of the search text before each edit. It lets afterTextChanged tell "just
            // cleared" apart from "was already empty".
            int lastLength = 0;// 默认字符串长度为0

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so the results list becomes visible as soon as typing
                // starts.
                searchList.setVisibility(View.VISIBLE);// 一旦输入内容，显示记录列表
                lastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Every non-empty edit runs a full local database search. When the text becomes
                // empty after having content, the previous results are cleared instead of
                // searched.
                if (content.length() > 0) {
                    searchMessages();
                }
                else if (content.length() == 0 && lastLength > 0) {
                    // 输入框清空，将搜索结果列表清除
                    if (searchList != null) {
                        searchResults.clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                MLog.i("tag", "hasFocus:" + hasFocus);
            }
        });
        messageEdit.requestLayout();
        messageEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emojiLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                moreButton.setBackgroundResource(R.drawable.dialog_more);
                emojiButton.setBackgroundResource(R.drawable.dialog_biaoqing);
            }
        });

        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In a group chat, typing a single "@" opens the member chooser under request
                // 2001. The chosen text is then inserted after the typed "@".
                if (chatGroup != null && count == 1 && s.charAt(start) == '@') {
                    Intent intent = new Intent(ChatMessageAcivity.this, ChatChooseUserActivity.class);
                    intent.putExtra("chatGroup", chatGroup);
                    startActivityForResult(intent, 2001);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is refreshed on every keystroke. A non-empty input swaps the more
                // button for the send button.
                messageAdapter.notifyDataSetChanged();
                if (messageEdit.getText().toString().length() >= 1) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                }
                else {
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

        });

        // The adapter, receiver, sensor set-up and first load below all run only when the native
        // layer reports an account and the database holds a user for it; otherwise the method
        // returns before creating them.
        String usrAccount = mQihuaJni.GetUserAccount();
        if (usrAccount != null) {
            myInfo = dbSevice.getUserByAccount(usrAccount);

            if (myInfo == null)
                return;

            // The "User" extra wins over "ChatGroup", so at most one of peerInfo and chatGroup
            // gets set here.
            if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                peerInfo = (UserInfor) getIntent().getSerializableExtra("User");

                unreadOffset = dbSevice.getLastId(peerInfo.Account);
                // A long name is cut to its first 10 characters, for example a 14-character name
                // shows only its first 10.
                if (peerInfo.Name.length() > 10) {
                    titleText.setText(peerInfo.Name.substring(0, 10));
                }
                else {
                    titleText.setText(peerInfo.Name);
                }

            }
            else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                chatGroup = (ChatGroup) getIntent().getSerializableExtra("ChatGroup");
                unreadOffset = dbSevice.getLastId(chatGroup.GroupAccount);
                titleText.setText(mQihuaJni.GetGroupName(chatGroup.GroupAccount));
            }

            // The header has to be added before setAdapter, the order older ListView versions
            // require for addHeaderView.
            messageList.addHeaderView(headerView);

            messageAdapter = new ChatMessageAdapter(this, messageList, messages, recorder, myInfo, mQihuaJni, dbSevice);
            messageAdapter.setNameSelectListener(new ChatMessageAdapter.NameSelectListener() {

                @Override
                public void onNameSelected(String mobile) {
                    // Inserts "@" plus the value and a space at the cursor, or appends it when
                    // there is no selection (-1).
                    int cursorPos = messageEdit.getSelectionStart();
                    if (cursorPos != -1) {
                        messageEdit.getText().insert(cursorPos, "@" + mobile + " ");
                    }
                    else {
                        messageEdit.setText(messageEdit.getText().toString() + "@" + mobile + " ");
                    }
                }
            });

            messageList.setAdapter(messageAdapter);
            messageList.setOnScrollListener(this);
            if (peerInfo != null) {
                callPhoneButton.setVisibility(View.VISIBLE);
                meetingButton.setVisibility(View.GONE);
                fileFolderButton.setVisibility(View.GONE);
                openFileButton.setVisibility(View.VISIBLE);

                findViewById(R.id.bt_occupying).setVisibility(View.INVISIBLE);
                findViewById(R.id.suibian).setVisibility(View.INVISIBLE);
                findViewById(R.id.jjtz).setVisibility(View.INVISIBLE);

                videoCallButton.setVisibility(View.VISIBLE);

                // Service 6 gates the video-call button: if it is unsupported or creating it is
                // not authorised, the button and the menu bar are hidden.
                if (mQihuaJni.SupportService(6) == 0 || mQihuaJni.AuthServiceCreate(6) == 0) {
                    videoCallButton.setVisibility(View.GONE);
                    menuBar.setVisibility(View.GONE);
                }

            }
            else {
                callPhoneButton.setVisibility(View.GONE);
                // Service 5 decides whether a group chat shows the meeting button; the click
                // handler checks the same service again.
                if (mQihuaJni.SupportService(5) == 0) {
                    meetingButton.setVisibility(View.GONE);
                }
                else {

                    meetingButton.setVisibility(View.VISIBLE);
                }
                openFileButton.setVisibility(View.VISIBLE);
                fileFolderButton.setVisibility(View.GONE);
                findViewById(R.id.bt_occupying).setVisibility(View.GONE);
                findViewById(R.id.suibian).setVisibility(View.GONE);
                findViewById(R.id.jjtz).setVisibility(View.GONE);

                videoCallButton.setVisibility(View.GONE);
                menuBar.setVisibility(View.GONE);

            }

            // Marking the conversation as seen is a database write, so it runs on a worker thread;
            // kind 0 is used for a single user and 1 for a group.
            new Thread() {
                public void run() {
                    if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                        dbSevice.markMessagesSeen(0, peerInfo.Account);

                    }
                    else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                        dbSevice.markMessagesSeen(1, chatGroup.GroupAccount);

                    }

                }
            }.start();

            // 距离传感器
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            // Only fetched here; the listener is registered in onResume and removed in onPause, so
            // the sensor reports only while this screen is in front.
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            // Local broadcasts either reload the newest page or replace the title with the "title"
            // extra when it is present.
            refreshReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY".equals(intent.getAction())) {
                        loadRecentMessages();
                    }
                    else if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE".equals(intent.getAction())) {
                        String title = intent.getStringExtra("title");
                        if (title != null) {
                            titleText.setText(title);
                        }

                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
            filter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE");
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.registerReceiver(refreshReceiver, filter);
            // The first load runs after the receiver is registered, so a refresh broadcast that
            // arrives during it triggers one more reload.
            loadRecentMessages();
            restoreDraft();

        }

    }

    /**
     * Still called after onResume installs PauseOnScrollListener, because that listener forwards
     * scroll events to this activity.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断滚动到顶部
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Position 0 is the header row, so this is true only when the list has been
                // scrolled all the way to the top.
                if (messageList.getFirstVisiblePosition() == 0) {
                    // 当停止滚动并且处于顶部的时候
                    if (canLoadMore) {
                        loadMoreMessages();
                    }
                }
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Restores the image-loader pause flags that onSaveInstanceState stored, with the same
     * defaults as the fields.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        pauseOnScroll = savedInstanceState.getBoolean("STATE_PAUSE_ON_SCROLL", false);
        pauseOnFling = savedInstanceState.getBoolean("STATE_PAUSE_ON_FLING", true);
    }

    private void setImageScrollListener() {

        // Replaces the activity as the list's scroll listener with the image loader's pausing
        // listener, which pauses image loads while scrolling or flinging, depending on the two
        // flags, and passes every event on to this activity.
        messageList.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling, this));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
        outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
    }

    /**
     * Runs the database search on the calling thread, which is the main thread when the search
     * box's text watcher triggers it.
     */
    public void searchMessages() {
        // 在本地搜索记录
        ArrayList<Message> results = null;
        // A single chat searches messages between the two accounts; a group chat searches by
        // content within the group account.
        if (peerInfo != null) {
            results = dbSevice.searchChatMessages(myInfo.Account, peerInfo.Account, searchEdit.getText().toString());
        }
        else if (chatGroup != null) {
            results = dbSevice.searchMessagesByContent(chatGroup.GroupAccount, searchEdit.getText().toString());
        }
        // A null result keeps the previous results, but the list is still refreshed.
        if (results != null) {
            searchResults.clear();
            searchResults.addAll(results);
        }

        searchAdapter.notifyDataSetChanged();

    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageEdit);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Switches between the text box and the hold-to-talk layout, closes every panel and
            // the keyboard, and scrolls to the end after 50 ms so the list has been laid out again
            // first.
            case R.id.voice: {
                if (playLayout.getVisibility() == View.GONE) {
                    playLayout.setVisibility(View.VISIBLE);
                    messageEdit.setVisibility(View.GONE);
                    voiceButton.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                }
                else {
                    playLayout.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.VISIBLE);
                    voiceButton.setBackgroundResource(R.drawable.dialog_voice);
                }
                hideKeyboard();
                moreLayout.setVisibility(View.GONE);
                emojiLayout.setVisibility(View.GONE);
                emojiButton.setBackgroundResource(R.drawable.dialog_biaoqing);
                moreButton.setBackgroundResource(R.drawable.dialog_more);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        messageList.setSelection(messageAdapter.getCount());

                    }
                }, 50);
                break;
            }
            // Stops any recording or playback, then hides the keyboard and saves the draft before
            // the screen closes.
            case R.id.back: {
                if (recorder != null) {
                    if (recorder.state() == AudioRecorder2Mp3Util.RECORDING_STATE)
                        recorder.stopRecordingAndConvertFile();

                    if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE)
                        recorder.stopPlayback();
                }

                hideKeyboard();
                saveDraft();
                finish();
                break;

            }
            // Both chat kinds open the same settings screen under request 10099; its result codes
            // 1022 and 777 are handled in onActivityResult.
            case R.id.imgMore: {
                if (peerInfo != null) {
                    Intent i = new Intent(this, GroupSetting.class);
                    i.putExtra("UserInfor", myInfo);
                    i.putExtra("ToUserInfor", peerInfo);
                    startActivityForResult(i, 10099);
                }
                else if (chatGroup != null) {
                    Intent intent = new Intent(this, GroupSetting.class);
                    intent.putExtra("chatGroup", chatGroup);
                    startActivityForResult(intent, 10099);

                }
                break;

            }
            // Choosing emoji always leaves voice mode and closes the more panel. A second tap
            // closes the emoji panel and shows the keyboard again.
            case R.id.biaoqing: {// 表情按钮
                playLayout.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                voiceButton.setBackgroundResource(R.drawable.dialog_voice);
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreButton.setBackgroundResource(R.drawable.dialog_more);
                    moreLayout.setVisibility(View.GONE);
                }

                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    ConUtil.showKeyBoard(this, view);
                    emojiLayout.setVisibility(View.GONE);
                    emojiButton.setBackgroundResource(R.drawable.dialog_biaoqing);
                }
                else {
                    ConUtil.hideKeyBoard(this, view);
                    emojiLayout.setVisibility(View.VISIBLE);
                    emojiButton.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                }
                messageAdapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        messageList.setSelection(messageAdapter.getCount());

                    }
                }, 50);
                break;

            }
            // 发送信息
            case R.id.txtSend: {
                // With no conversation set, the failure is only logged and nothing else is sent.
                if (peerInfo == null && chatGroup == null) {
                    DebugUtils.writeSendMsgErrorLog("send msg null , ", "", "");
                }
                if (peerInfo != null) {
                    int length = messageEdit.getText().toString().length();
                    String msg = messageEdit.getText().toString();
                    MLog.i("sss", "msglength==" + msg);
                    // For example, 2,500 characters are sent as the first 2,000 plus "...", 2,003
                    // in all, while the local bubble keeps the full text read again from the box.
                    if (length >= 2000) {
                        msg = msg.substring(0, 2000) + "...";
                    }

                    // The native call returns the new message's id; 0 means the send was not
                    // accepted, so no bubble is added.
                    int msgid = mQihuaJni.SendMsgIM("" + peerInfo.Account, "" + msg, 0, "");

                    if (msgid != 0) {
                        Message msgInfor = new Message();
                        msgInfor.fromuser = this.myInfo.Account;
                        msgInfor.touser = peerInfo.Account;
                        msgInfor.userInfor = myInfo;
                        msgInfor.content = messageEdit.getText().toString();
                        msgInfor.msgtype = 0;
                        msgInfor.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                        // Starts at 3; SendFailStatuas later sets it to 1 or 0 for this id.
                        msgInfor.sendfail = 3;
                        msgInfor.ID = msgid;
                        msgInfor.totype = 0;
                        this.messages.add(msgInfor);
                        messageEdit.setText("");
                        messageAdapter.notifyDataSetChanged();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                messageList.setSelection(messageAdapter.getCount());

                            }
                        }, 50);

                    }
                    else {
                        DebugUtils.writeSendMsgErrorLog("send msg id 0 ,msg: " + msg, peerInfo.Account, peerInfo.Name);
                    }
                }
                else if (this.chatGroup != null) {
                    // Group text is sent without the 2,000-character cut, and the box is cleared
                    // and the list scrolled whether or not sending succeeded.
                    sendChatGroup(view);
                    messageEdit.setText("");
                    messageAdapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            messageList.setSelection(messageAdapter.getCount());

                        }
                    }, 50);
                }

                break;
            }
            // Leaves search mode: the title, settings, back button and bottom bar come back, and
            // the search views are hidden. The search text itself is kept.
            case R.id.SeachCancle: {
                settingsButton.setVisibility(View.VISIBLE);
                cancelSearchView.setVisibility(View.INVISIBLE);
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                hintImage.setVisibility(View.GONE);
                searchList.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            }
            // 文本下面的加号。
            case R.id.more: {
                // Mirrors the emoji button: opening the more panel always closes the emoji panel,
                // and a second tap closes the more panel.
                hideKeyboard();
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                emojiButton.setBackgroundResource(R.drawable.dialog_biaoqing);
                if (moreLayout.getVisibility() == View.GONE) {
                    moreButton.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                    moreLayout.setVisibility(View.VISIBLE);
                }
                else {
                    moreButton.setBackgroundResource(R.drawable.dialog_more);
                    moreLayout.setVisibility(View.GONE);
                }
                messageAdapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        messageList.setSelection(messageAdapter.getCount());

                    }
                }, 50);
                break;

            }

            // The popup gets peerInfo, which is null in a group chat; the call button is hidden
            // there.
            case R.id.callPhone: {
                callPopup.showMakeCallPopup(view, peerInfo);
                break;
            }
            // Without service 5 nothing opens. A group chat passes the whole group to the meeting
            // screen; a single chat also needs the right to create the service.
            case R.id.meeting: {
                if (mQihuaJni.SupportService(5) == 0) {

                    Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (chatGroup != null) {
                    Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
                    intent.putExtra("chatGroup", chatGroup);
                    startActivity(intent);
                }
                else if (peerInfo != null) {
                    if (mQihuaJni.AuthServiceCreate(5) == 0) {
                        Toast.makeText(this, "没有召开会议权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Builds a two-person invite list of the user and the peer. The account is
                    // copied into both the account and "moble" fields of each entry.
                    ArrayList<SelectMeetingPerson> datas = new ArrayList<SelectMeetingPerson>();
                    SelectMeetingPerson info1 = new SelectMeetingPerson();
                    info1.isincompany = 0;
                    info1.name = myInfo.Name;
                    info1.Account = myInfo.Account;
                    info1.moble = myInfo.Account;
                    SelectMeetingPerson info2 = new SelectMeetingPerson();
                    info2.isincompany = 0;
                    info2.name = peerInfo.Name;
                    info2.Account = peerInfo.Account;
                    info2.moble = peerInfo.Account;
                    datas.add(info1);
                    datas.add(info2);

                    Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
                    intent.putExtra("data", datas);
                    startActivity(intent);

                }

                break;

            }
            // Offers album or camera; the choice is handled by itemClickListener with requests
            // 10080 and 10086.
            case R.id.btnPhoto:
                final ListPopup popup = new ListPopup(this);
                List<String> list = new ArrayList<String>();
                list.add("相册");
                list.add("拍照");

                popup.show(findViewById(R.id.btnPhoto), list, itemClickListener);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        messageList.setSelection(messageAdapter.getCount());
                    }
                }, 50);
                break;

            // Records a video under request 10096, passing the title text as "name"; the result is
            // sent as message type 8.
            case R.id.BtnVideo: {
                Intent intent = new Intent(this, FFmpegRecorderActivity.class);
                intent.putExtra("name", titleText.getText().toString());
                startActivityForResult(intent, 10096);
                break;
            }
            // Opens the file chooser under request 6384; its result is sent as message type 5.
            case R.id.BtnOpenFilefoler_0: {
                Intent intent = new Intent(this, FileChooserManageActivity.class);
                startActivityForResult(intent, 6384);
                break;
            }
            // The service is checked first, then whether the peer's number may be shown. On a 2G
            // or 3G connection the user must confirm, and the call opens only when recording audio
            // is enabled.
            case R.id.VideoCall: {
                if (mQihuaJni.SupportService(6) == 0 || mQihuaJni.AuthServiceCreate(6) == 0) {

                    Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
                }
                else {

                    // An empty mobile number or a PhoneVisible result of 0 blocks the call with a
                    // toast naming the peer.
                    if (TextUtils.isEmpty(peerInfo.Mobile) || mQihuaJni.PhoneVisible(peerInfo.UserID, 0) == 0) {
                        showToast(peerInfo.Name + "的联系方式保密，不能拨打。");
                        return;
                    }

                    if (peerInfo != null) {

                        if (QihuaJni.getInstance(QIhuaAPP.getInstance()) == null) {
                            return;
                        }
                        if (ConUtil.isShowDialog(this, peerInfo.Mobile)) {

                            // Only the exact type strings "3G" and "2G" show the warning; any
                            // other type dials straight away.
                            String type = new NetWorkUtil().getCurrentNetworkType();
                            if (type.equals("3G") || type.equals("2G")) {
                                new CommonAlertDialog().show("", "此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定",
                                        new CommonAlertDialog.ResultCallback() {

                                    @Override
                                    public void onCallBack(boolean isSure) {
                                        if (isSure) {

                                            if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                                                ConUtil.showToast(ChatMessageAcivity.this, "请确认录音权限是否已经打开");

                                            }
                                            else {
                                                Intent intent = new Intent(ChatMessageAcivity.this, TongHuaActivity.class);
                                                // The call screen starts in a new task, and "video"
                                                // is set to "1" for both paths.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("user", peerInfo);
                                                intent.putExtra("video", "1");
                                                startActivity(intent);
                                            }
                                        }

                                    }
                                }, ChatMessageAcivity.this);

                            }
                            else {

                                if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                                    ConUtil.showToast(ChatMessageAcivity.this, "请确认录音权限是否已经打开");

                                }
                                else {
                                    Intent intent = new Intent(ChatMessageAcivity.this, TongHuaActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("user", peerInfo);
                                    intent.putExtra("video", "1");
                                    startActivity(intent);
                                }

                            }

                        }

                    }
                }
                break;
            }
            // The unread banner jumps to the first unread message and then slides out.
            case R.id.tv_lastunreadmsg: {
                if (unreadView.isShown()) {
                    // Index is the total minus the unread count, floored at 0: with 20 loaded and
                    // 5 unread it selects 15; with 5 loaded and 8 unread it selects 0.
                    int index = messages.size() - unreadMessages.size() > 0 ? messages.size() - unreadMessages.size() : 0;
                    messageList.setSelection(index);
                    unreadMessages.clear();
                    unreadView.startAnimation(slideOutAnim);
                }
                break;
            }

        }

    }

    /**
     * Called only from the send button when chatGroup is set. A result of 0 appends nothing.
     */
    public void sendChatGroup(View view) {
        int msgid = mQihuaJni.SendMsgIM("" + chatGroup.GroupAccount, "" + messageEdit.getText().toString(), 0, "");

        if (msgid != 0) {
            Message msgInfor = new Message();
            msgInfor.fromuser = this.myInfo.Account;
            msgInfor.touser = chatGroup.GroupAccount;
            msgInfor.content = messageEdit.getText().toString();
            msgInfor.userInfor = myInfo;
            msgInfor.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
            msgInfor.msgtype = 0;
            msgInfor.ID = msgid;
            msgInfor.totype = 1;
            this.messages.add(msgInfor);
            messageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs on the main thread from ACTION_DOWN. Any exception is routed to onRecordError, which
     * resets the record UI once.
     */
    private void startRecording() {

        try {
            // The timestamp makes each recording's name different; the name is then turned into a
            // file name by the image loader's MD5 name generator.
            recordName = "qihuaSound" + System.currentTimeMillis();
            File file = new File(recordDir + "/" + new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(recordName) + ".mp3");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            else {
                file.delete();
                file.createNewFile();
            }
            // The recorder writes to this path plus ".raw" and ".mp3", so the file actually sent
            // is recordPath + ".mp3", not the path created above.
            recordPath = file.getAbsolutePath();
            setPressState(PressVi.Pon);
            // A new recorder per recording, built with the raw and mp3 paths derived from
            // recordPath.
            recorder = new AudioRecorder2Mp3Util(this, recordPath + ".raw", recordPath + ".mp3");
            // Stops any voice playback so it does not overlap the new recording.
            recorder.stopPlayback();
            recorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
                @Override
                public void onStateChanged(int state) {

                }

                @Override
                public void onError(int error) {
                    onRecordError();
                }
            });
            // From the second recording on, the raw file is cleared before recording starts.
            if (hasRecorded) {
                recorder.cleanFile(AudioRecorder2Mp3Util.RAW);
            }

            recorder.startRecording();
            recordSeconds = 0;
            // Drops every pending timer runnable on this handler before the one-second timer chain
            // starts, so only one timer chain runs. This also drops a delayed stopRecording posted
            // by ACTION_CANCEL.
            handler.removeCallbacksAndMessages(recordTimerToken);
            // The first tick runs one second after the press; the timer then re-arms itself once
            // per second.
            updateRecordTimer();
            hasRecorded = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            onRecordError();
        }

    }

    /**
     * Shows the microphone-permission toast and resets the hold-to-talk layout once per recording.
     * It posts to the main thread because the recorder's onError may be called off it.
     */
    private void onRecordError(){
        if (!recordStopped) {
            recordStopped = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChatMessageAcivity.this, "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT).show();
                    handler.removeCallbacks(volumeTask);
                    playText.setText(getResources().getString(R.string.play));
                    playText.setTextColor(Color.parseColor("#222222"));
                    playLayout.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
                    setPressState(PressVi.Pgone);
                    isRecording = false;
                }
            });

        }
    }

    /**
     * Returning false leaves every dialog key event to its default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public void updateRecordTimer() {
        // Scheduled with recordTimerToken so startRecording and the ACTION_CANCEL path can remove
        // it along with the delayed stop.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (recordAnim != null) {
                    // 参数表示是否只播放一次，false为循环播放
                    recordAnim.setOneShot(false);
                    recordAnim.start();
                }
                // Each tick is 1000 ms, so recording stops itself after about 60 seconds. The
                // count only advances while recorder.state() is not IDLE_STATE; once it is, the chain
                // ends.
                if (recordSeconds >= 60) {
                    // Cleared first so the ACTION_UP that follows takes the cancelRecording
                    // branch, which then does nothing because stopRecording has already set
                    // recordStopped.
                    isPressing = false;
                    stopRecording();
                }
                else {
                    recordSeconds++;
                    if (recorder.state() != AudioRecorder2Mp3Util.IDLE_STATE) {
                        updateRecordTimer();
                    }

                }

            }
        }, recordTimerToken, SystemClock.uptimeMillis() + 1000);
    }

    /**
     * Finishes a recording and sends it; recordStopped makes a second call for the same recording
     * do nothing.
     */
    public void stopRecording() {
        if (!recordStopped) {
            recordStopped = true;
            handler.removeCallbacks(volumeTask);
            playText.setText(getResources().getString(R.string.play));
            playText.setTextColor(Color.parseColor("#222222"));
            playLayout.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
            setPressState(PressVi.Pgone);
            if (recorder != null) {
                // Stopping and converting to mp3 happens on a worker thread; sending, and clearing
                // isRecording, happen back on the main thread afterwards.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        recorder.stopRecordingAndConvertFile();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                sendRecordedVoice();
                                isRecording = false;

                            }
                        });
                    }
                }).start();

            }
            else {
                isRecording = false;
            }

        }

    }

    /**
     * Cleans up the raw file and closes the recorder whether or not the recording is long enough
     * to send.
     */
    public void sendRecordedVoice() {
        if (recorder != null) {
            recorder.cleanFile(AudioRecorder2Mp3Util.RAW);
            recorder.close();
        }
        int msgid = 0;
        handler.removeCallbacks(volumeTask);
        // recordSeconds is only incremented by the one-second timer, so releasing within the first
        // second leaves it at 0 and shows the "too short" toast.
        if (recordSeconds < 1) {
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
        }
        else {
            Message sendMsg = new Message();
            sendMsg.fromuser = myInfo.Account;
            sendMsg.localpath = recordPath + ".mp3";
            // Both path fields are built from the same recordPath; localpath points at the
            // converted mp3 file.
            sendMsg.filepath = FileUtils.UrlFileName(recordPath);
            sendMsg.userInfor = myInfo;
            sendMsg.duration = "" + recordSeconds;
            sendMsg.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
            sendMsg.msgtype = 7;
            if (peerInfo != null) {
                sendMsg.touser = peerInfo.Account;
                sendMsg.totype = 0;
                // Voice is type 7 and carries the duration in seconds. If neither peerInfo nor
                // chatGroup is set, msgid stays 0 but the bubble is still added.
                msgid = mQihuaJni.SendMsgFile("" + peerInfo.Account, recordPath + ".mp3", 7, "", recordSeconds, 1, 0);

            }
            else if (chatGroup != null) {
                sendMsg.touser = chatGroup.GroupAccount;
                sendMsg.totype = 1;
                msgid = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, recordPath + ".mp3", 7, "", recordSeconds, 1, 0);

            }
            sendMsg.ID = msgid;
            messages.add(sendMsg);
            messageAdapter.notifyDataSetChanged();
            messageList.setSelection(messageAdapter.getCount());

        }

    }

    /**
     * Discards a recording: the audio is stopped and converted but no message is sent. After
     * stopRecording or onRecordError it does nothing.
     */
    public void cancelRecording() {
        if (!recordStopped) {
            playText.setText(getResources().getString(R.string.play));
            playText.setTextColor(Color.parseColor("#222222"));
            playLayout.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
            setPressState(PressVi.Pgone);
            if (recorder != null) {
                recorder.stopRecordingAndConvertFile();
                recorder.close();
            }
            handler.removeCallbacks(volumeTask);
            isRecording = false;
        }

    }

    @Override
    public void AddMessage(int messageid) {

        handler.post(new Runnable() {

            @Override
            public void run() {


            }
        });

    }

    @Override
    public void SendAddTeam(int returncode, int msgtype, int userID, String account, String name, String reason) {

    }

    /**
     * Pon shows the pressed layout, Poff shows the layout used once the finger has moved away, and
     * Pgone hides both.
     */
    public void setPressState(PressVi state) {
        switch (state) {
            case Pon: {
                pressOffLayout.setVisibility(View.GONE);
                pressOnLayout.setVisibility(View.VISIBLE);
                break;
            }
            case Poff: {
                pressOffLayout.setVisibility(View.VISIBLE);
                pressOnLayout.setVisibility(View.GONE);
                break;
            }
            case Pgone: {
                pressOffLayout.setVisibility(View.GONE);
                pressOnLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Handles the hold-to-talk layout: press starts recording, sliding away arms cancel, and
     * release either sends or discards.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // isPressing decides the outcome: still inside sends the note, while having slid
                // away discards it.
                if (isPressing) {
                    stopRecording();
                    if (recordAnim.isRunning()) {
                        recordAnim.stop();
                    }
                }
                else
                    cancelRecording();
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // A second press within 1000 ms, or any press while a recording is running, is
                // ignored and no recording starts.
                if (FastClickUtil.isFastClick(1000)||isRecording)
                    return false;
                // Reset so that stop or error handling for this new recording runs again.
                recordStopped = false;
                isRecording = true;
                volumeImage.setImageResource(R.drawable.recorder_animation_top);
                recordAnim = (AnimationDrawable) volumeImage.getDrawable();
                isPressing = true;
                playText.setText(getResources().getString(R.string.stop_record));
                playText.setTextColor(Color.parseColor("#ffffffff"));
                playLayout.setBackgroundResource(R.drawable.chat_bottom_play_checked);
                startRecording();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isRecording) {
                    // Coordinates are relative to the layout, so a finger more than 10 px above or
                    // to the left of it arms cancel; moving back re-arms send.
                    if (event.getY() < -10 || event.getX() < -10) {
                        isPressing = false;
                        if (pressOffLayout.getVisibility() == View.GONE)
                            setPressState(PressVi.Poff);
                    }
                    else {
                        isPressing = true;
                        if (pressOffLayout.getVisibility() == View.VISIBLE)
                            setPressState(PressVi.Pon);
                    }
                }

                break;

            }
            case MotionEvent.ACTION_CANCEL: {
                // If the system cancels the gesture while still pressed, the note is sent after
                // 500 ms. The delay carries recordTimerToken, so a new press within that time
                // drops it.
                if (isPressing) {
                    handler.postAtTime(new Runnable() {

                        @Override
                        public void run() {
                            stopRecording();

                        }
                    }, recordTimerToken, SystemClock.uptimeMillis() + 500);
                }
                else
                    cancelRecording();
                break;
            }
        }

        // Returning true consumes every event, so the layout keeps receiving MOVE and UP after
        // DOWN.
        return true;

    }

    /**
     * Maps the recorder's swing value to one of five meter images and reposts itself every 70 ms
     * until volumeTask is removed.
     */
    Runnable volumeTask = new Runnable() {
        public void run() {
            // For example, 45 shows the second image and 75 the fifth. Values above 80 up to 100
            // match no branch, so the last image stays.
            double Swing = recorder.getSwing();
            if (Swing <= 10)
                volumeImage.setBackgroundResource(R.drawable.chat_01);
            else if (Swing <= 50)
                volumeImage.setBackgroundResource(R.drawable.chat_02);
            else if (Swing <= 60)
                volumeImage.setBackgroundResource(R.drawable.chat_03);
            else if (Swing <= 70)
                volumeImage.setBackgroundResource(R.drawable.chat_04);
            else if (Swing <= 80)
                volumeImage.setBackgroundResource(R.drawable.chat_05);
            else if (Swing > 100)
                volumeImage.setBackgroundResource(R.drawable.chat_05);
            postVolumeUpdate();
        }
    };

    public enum PressVi {
        Poff, Pon, Pgone;
    }

    /**
     * Schedules the next meter update 70 ms from now on the shared handler.
     */
    public void postVolumeUpdate() {
        handler.postDelayed(volumeTask, 70);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result code of 100099, from any request (the history was cleared), reloads the
        // messages, and the per-request handling is skipped.
        if (resultCode == 100099) {
            loadRecentMessages();
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // super.onActivityResult runs after the switch, except where a branch returns early.
        switch (requestCode) {
            // 发送文件
            case 6384: {
                // Result 10010 carries a Document in the "file" extra. Any other result code is
                // read as a file URI from getData.
                if (resultCode == 10010) {
                    if (intent != null) {
                        // Any exception in this block, including a missing file, ends handling
                        // without a message.
                        Document doc = (Document) intent.getSerializableExtra("file");

                        try {

                            String path = doc.filePath;
                            MLog.i("aaa", "path.replace11==" + path);
                            int msgid = 0;
                            if (peerInfo != null) {
                                msgid = mQihuaJni.SendMsgFile("" + peerInfo.Account, "" + path, 5, "", 0, 1, 0);

                            }
                            else if (chatGroup != null) {
                                msgid = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, "" + path, 5, "", 0, 1, 0);

                            }

                            if (msgid == 0) {
                                Toast.makeText(this, "发送文件失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            addFileMessage(path, msgid, 1);
                        }
                        catch (Exception e) {
                        }

                    }
                }
                else {
                    try {
                        Uri selectedUri = intent.getData();
                        // Drops the first seven characters of the URI string, then URL-decodes the
                        // rest to get a path. A null intent or URI throws, and the empty catch
                        // swallows it.
                        String path = Uri.decode(selectedUri.toString().substring(7));
                        int msgid = 0;
                        if (peerInfo != null) {
                            msgid = mQihuaJni.SendMsgFile("" + peerInfo.Account, "" + path, 5, "", 0, 1, 0);

                        }
                        else if (chatGroup != null) {
                            msgid = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, "" + path, 5, "", 0, 1, 0);

                        }

                        if (msgid == 0) {
                            Toast.makeText(this, "发送文件失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        addFileMessage(path, msgid, 1);

                    }
                    catch (Exception e) {
                    }

                }
                break;
            }
            case 10099: {
                // Result 1022 closes the chat, and 777 switches this screen into message-search
                // mode.
                if (resultCode == 1022) {
                    finish();
                }
                else if (resultCode == 777) {
                    // Closes both panels and replaces the title, back and settings controls and
                    // the bottom bar with the search bar and its cancel button; SeachCancle and
                    // onBackPressed undo it.
                    emojiLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    moreButton.setBackgroundResource(R.drawable.dialog_more);

                    settingsButton.setVisibility(View.GONE);
                    cancelSearchView.setVisibility(View.VISIBLE);
                    findViewById(R.id.back).setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            }

            // The chooser's "selectedUser" text is inserted at the cursor as it is, after the "@"
            // the user typed.
            case 2001:
                if (intent != null) {
                    String mobile = intent.getStringExtra("selectedUser");
                    if (!TextUtils.isEmpty(mobile)) {
                        int cursorPos = messageEdit.getSelectionStart();
                        if (cursorPos != -1) {
                            messageEdit.getText().insert(cursorPos, mobile);
                        }
                        else {
                            messageEdit.setText(messageEdit.getText().toString() + mobile);
                        }
                    }
                }
                break;
            // Each selected image is sent on its own worker thread, with the int "yuantu" extra
            // passed on as the send type.
            case 10080: {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selectImages = intent.getStringArrayListExtra("select_result");
                    int ycimage = intent.getIntExtra("yuantu", 0);
                    MLog.i("aaa", "yuantu==" + ycimage);

                    for (int i = 0; i < selectImages.size(); i++) {

                        sendImage(selectImages.get(i), ycimage);
                    }
                    // This refresh runs before the worker threads have added their messages; each
                    // posted add does its own refresh later.
                    messageAdapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            messageList.setSelection(messageAdapter.getCount());
                        }
                    }, 50);

                }
                break;
            }
            // The camera wrote to the static path set before launch; the image is sent only if
            // that file now exists.
            case 10086: {
                if (requestCode == 10086 && resultCode == RESULT_OK) {
                    if (FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)) {
                        sendImage(QIhuaAPP.fileServerUrl, 1);
                        messageAdapter.notifyDataSetChanged();
                    }

                }
                break;
            }
            // Takes the path from the returned URI and falls back to the "path" extra; an empty
            // path sends nothing.
            case 10096: {
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        Uri uri = intent.getData();
                        try {
                            // The path is resolved through the aFileChooser library's FileUtils,
                            // not this app's FileUtils class.
                            String path = com.ipaulpro.afilechooser.utils.FileUtils.getPath(this, uri);
                            if (TextUtils.isEmpty(path)) {
                                path = intent.getStringExtra("path");
                            }
                            if (!TextUtils.isEmpty(path)) {
                                int msgid = 0;
                                if (peerInfo != null) {
                                    msgid = mQihuaJni.SendMsgFile(peerInfo.Account, path, 8, "", 0, 1, 0);
                                }
                                else if (chatGroup != null) {
                                    msgid = mQihuaJni.SendMsgFile(chatGroup.GroupAccount, path, 8, "", 0, 1, 0);
                                }
                                addVideoMessage(path, msgid);
                            }
                            else {
                                return;
                            }
                        }
                        catch (Exception e) {

                        }

                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Appends an outgoing file bubble (type 5) in the uploading state named by type, and records
     * its index in positionMap.
     */
    public void addFileMessage(String path, int msgid, int type) {
        Message sendMsg = new Message();
        if (peerInfo != null) {
            sendMsg.touser = peerInfo.Account;
            sendMsg.totype = 0;
        }
        else if (chatGroup != null) {
            sendMsg.touser = chatGroup.GroupAccount;
            sendMsg.totype = 1;
        }
        sendMsg.userInfor = myInfo;
        sendMsg.fromuser = myInfo.Account;
        sendMsg.msgtype = 5;
        sendMsg.localpath = path;
        sendMsg.filepath = FileUtils.UrlFileName(path);
        sendMsg.ID = msgid;
        sendMsg.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        sendMsg.sendProgressType = type;
        messages.add(sendMsg);
        positionMap.put(msgid, messages.size() - 1);
        messageAdapter.notifyDataSetChanged();
        // The header takes position 0, so messages.size() is the last row: with 3 messages, rows 1
        // to 3 hold them and 3 is selected.
        messageList.setSelection(messages.size());
    }

    /**
     * Same as addFileMessage but for type 8; it always starts in uploading state 1 and is not
     * recorded in positionMap.
     */
    public void addVideoMessage(String path, int msgid) {
        Message sendMsg = new Message();
        sendMsg.localpath = path;
        sendMsg.filepath = FileUtils.UrlFileName(path);
        if (peerInfo != null) {
            sendMsg.touser = peerInfo.Account;
            sendMsg.totype = 0;
        }
        else if (chatGroup != null) {
            sendMsg.totype = 1;
            sendMsg.touser = chatGroup.GroupAccount;
        }
        sendMsg.ID = msgid;
        sendMsg.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        sendMsg.userInfor = myInfo;
        sendMsg.fromuser = myInfo.Account;
        sendMsg.msgtype = 8;
        sendMsg.sendProgressType = 1;
        messages.add(sendMsg);
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messages.size());
    }

    /**
     * The compression and native send run off the main thread; the bubble is added only after
     * SendMsgFile returns its id.
     */
    public void sendImage(final String path, final int type) {
        new Thread() {
            public void run() {

                final Message sendMsg = new Message();

                sendMsg.localpath = path;
                sendMsg.filepath = FileUtils.UrlFileName(path);
                if (peerInfo != null) {
                    sendMsg.touser = peerInfo.Account;
                    sendMsg.totype = 0;
                }
                else if (chatGroup != null) {
                    sendMsg.totype = 1;
                    sendMsg.touser = chatGroup.GroupAccount;
                }

                sendMsg.fromuser = myInfo.Account;
                sendMsg.msgtype = 6;
                sendMsg.sendProgressType = 1;
                sendMsg.sendProgressInt = 0;
                sendMsg.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                sendMsg.userInfor = myInfo;
                // NewZipFile returns a target path, and a 1000-size thumbnail is written there
                // before sending; the original path is what is passed to SendMsgFile.
                String savePath = mQihuaJni.NewZipFile(path);
                if (!TextUtils.isEmpty(savePath)) {
                    BitmapUtils.getThumbUploadPath(path, savePath, 1000);
                }
                sendMsg.ID = mQihuaJni.SendMsgFile("" + sendMsg.touser, "" + path, 6, "", 0, 1, type);

                // mHandler posts to the main thread, so messages is still only changed there.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        messages.add(sendMsg);
                        messageAdapter.notifyDataSetChanged();
                        messageList.setSelection(messages.size());
                    }
                });
            }
        }.start();

    }

    /**
     * Back first hides the keyboard, then closes an open panel, then leaves search mode, and only
     * closes the screen when none of those applied.
     */
    @Override
    public void onBackPressed() {

        // The empty branch is intended: a press that hid the keyboard does nothing else.
        if (hideKeyboard()) {

        }
        else if (emojiLayout.getVisibility() == View.VISIBLE || moreLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
            moreButton.setBackgroundResource(R.drawable.dialog_more);
            moreLayout.setVisibility(View.GONE);
        }
        else if (searchLayout.getVisibility() == View.VISIBLE || searchList.getVisibility() == View.VISIBLE) {
            settingsButton.setVisibility(View.VISIBLE);
            cancelSearchView.setVisibility(View.INVISIBLE);
            findViewById(R.id.back).setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            hintImage.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            searchEdit.setText("");
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Native send-progress callback; the adapter updates the row with the matching id.
     */
    @Override
    public void sendMessageFileProgress(int msgId, int progress) {
        messageAdapter.updateSendProgress(msgId, progress);
    }

    /**
     * Returns true only when the keyboard was actually showing and hideSoftInputFromWindow reports
     * that it hid it.
     */
    protected boolean hideKeyboard() {
        boolean isHide = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0)) {
            imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0); // 强制隐藏键盘
            isHide = true;
        }
        return isHide;
    }

    /**
     * Native download or upload progress arrives off the main thread, so it is posted before the
     * list is touched.
     */
    @Override
    public void GetMessageFileProgress(final int msgid, final int progress) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Translates the native id through progressIdMap; with no match the search below
                // looks for ID 0.
                int id = findMessageId(msgid);

                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message msgInfor = messages.get(i);
                    if (msgInfor.ID != id)
                        continue;

                    msgInfor.sendProgressInt = progress;
                    // 1000 is treated as done: the row leaves the progress state and its local
                    // path is saved to the database. Anything lower only redraws that row's
                    // progress.
                    if (progress == 1000) {
                        msgInfor.sendProgressType = 0;
                        dbSevice.updateLocalPath(msgInfor.msgid, msgInfor.fromuser, msgInfor.touser, msgInfor.localpath);

                        messageAdapter.notifyDataSetChanged();
                    }
                    else {

                        msgInfor.sendProgressType = 1;
                        messageAdapter.updateFileProgress(messages.get(i));
                    }

                    break;
                }

            }
        });

    }

    /**
     * Reverse lookup in progressIdMap: returns the first key whose value equals the argument, or 0
     * when none does.
     */
    private int findMessageId(int progress) {

        int id = 0;
        for (Integer currentId : progressIdMap.keySet()) {
            // The map value is unboxed before the comparison with the int, so values are compared
            // and not references.
            if (progressIdMap.get(currentId) == progress) {
                id = currentId;
                break;
            }
        }

        return id;
    }

    /**
     * Compares with equals because ID is used as an object here; == on two boxed values outside
     * the small cached range would compare references.
     */
    private boolean containsMessageId(Integer id) {
        if (id == null)
            return false;
        for (Message m : messages) {
            if (id.equals(m.ID))
                return true;
        }
        return false;
    }

    /**
     * Position 0 opens the gallery under request 10080; position 1 opens the camera under 10086 if
     * a camera is available.
     */
    private ListPopup.ClickItemListener itemClickListener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                    ImageSelectorUtils.openPhoto(ChatMessageAcivity.this, 10080, false, 5);
                    break;
                case 1:
                    if (CameraUtil.isCameraEnable()) {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The photo path is timestamped and kept in the static
                            // QIhuaAPP.fileServerUrl, so the 10086 result can find the file; an
                            // existing file there is deleted first.
                            QIhuaAPP.fileServerUrl = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                            if (FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)) {
                                FileHelper.deleteFile(QIhuaAPP.fileServerUrl);
                            }
                            Uri uri = Uri.fromFile(new File(QIhuaAPP.fileServerUrl));
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            ChatMessageAcivity.this.startActivityForResult(captureIntent, 10086);
                        }
                        else {
                            Toast.makeText(ChatMessageAcivity.this, "请检查内存卡", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posted to the main thread, and searches from the newest message because the failing message
     * is most often recent.
     */
    @Override
    public void SendFailStatuas(final int msgId, final int status) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Status 1 marks the message failed and clears its progress; any other status
                // marks it not failed and leaves progress alone.
                if (status == 1) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).ID == msgId) {
                            messages.get(i).sendfail = 1;
                            messages.get(i).sendProgressType = 0;
                            messages.get(i).sendProgressInt = 0;
                            break;
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    return;
                }

                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).ID == msgId) {
                        messages.get(i).sendfail = 0;
                        break;
                    }
                }
                messageAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Increments the floating counter once per incoming message while the list is not following
     * new messages.
     */
    public void showUnreadCount() {
        readCountView.setVisibility(View.VISIBLE);
        unreadCount = unreadCount + 1;
        readCountView.setText("" + unreadCount);
    }

    /**
     * Reloads the newest page and replaces the whole list; the database work is on a worker thread
     * and the list swap is on the main thread.
     */
    private void loadRecentMessages() {
        pageIndex = 0;
        new Thread() {
            public void run() {
                ArrayList<Message> page = new ArrayList<Message>();
                unreadMessages.clear();
                if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {

                    // A non-zero saved ID also loads the messages after it; the last argument is 1
                    // for a single chat and 2 for a group.
                    if (unreadOffset != 0) {
                        unreadMessages.clear();
                        unreadMessages.addAll(dbSevice.loadNewChatMessages(myInfo.Account, peerInfo.Account, unreadOffset, 1));
                    }

                    if (myInfo != null && peerInfo != null) {
                        page = dbSevice.loadChatHistoryPage(myInfo.Account, peerInfo.Account, pageIndex, pageSize, 0);
                    }

                }
                else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                    if (unreadOffset != 0) {
                        unreadMessages.clear();
                        unreadMessages.addAll(dbSevice.loadNewChatMessages(QIhuaAPP.getUserAccount(ChatMessageAcivity.this),
                                chatGroup.GroupAccount, unreadOffset, 2));
                    }

                    page = dbSevice.loadMessagePage(chatGroup.GroupAccount, pageIndex, pageSize, 0);
                }
                // The saved ID is used once per load, so a later refresh does not load the same
                // unread messages again unless onResume sets it again.
                unreadOffset = 0;
                // Both lists are reversed, so the item the query returned first ends up last, at
                // the bottom where the list is scrolled.
                Collections.reverse(page);
                Collections.reverse(unreadMessages);

                final ArrayList<Message> loadedPage = page;
                if (loadedPage != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Applies only when the list is empty and the unread messages
                            // outnumber a page: with 40 unread and a 15-row page, all 40 are shown
                            // and loadOffset becomes 25 for later page queries.
                            if (messages.size() == 0 && unreadMessages.size() > loadedPage.size()) {
                                loadOffset = unreadMessages.size() - loadedPage.size();
                                loadedPage.clear();
                                loadedPage.addAll(unreadMessages);
                            }
                            else {
                                loadOffset = 0;
                            }
                            // The whole list is replaced, so messages appended locally before this
                            // runs are kept only if the query returns them.
                            messages.clear();
                            messages.addAll(loadedPage);
                            messageAdapter.notifyDataSetChanged();

                            if (loadedPage.size() == 0) {
                            }

                            messageList.setSelection(messageAdapter.getCount());

                        }
                    });

                }
            }
        }.start();

    }

    /**
     * Loads the next older page and adds it above the current rows, keeping the row the user was
     * looking at in place.
     */
    private void loadMoreMessages() {
        pageIndex++;
        // Stays false when a query returns nothing, and only the non-empty branch sets it back, so
        // an empty page stops further loads from scrolling.
        canLoadMore = false;
        loadProgress.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ArrayList<Message> page = new ArrayList<Message>();
                if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                    if (peerInfo != null) {
                        page = dbSevice.loadChatHistoryPage(myInfo.Account, peerInfo.Account, pageIndex, pageSize, loadOffset);
                    }

                }
                else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                    page = dbSevice.loadMessagePage(chatGroup.GroupAccount, pageIndex, pageSize, loadOffset);
                }
                // The non-empty branch is the only one that sets canLoadMore back to true, so an
                // empty or null page leaves it false.
                if (page != null && page.size() != 0) {
                    Collections.reverse(page);
                    final ArrayList<Message> loadedPage = page;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Taken before the insert, so the view can be moved down by exactly
                            // the rows added above it.
                            int localFirst = messageList.getFirstVisiblePosition();
                            ArrayList<Message> added = new ArrayList<Message>();
                            for (Message m : loadedPage) {
                                // Rows whose ID is already in the list are skipped, so a page that
                                // overlaps loaded rows adds no duplicates.
                                if (!containsMessageId(m.ID)) {
                                    added.add(m);
                                }
                            }
                            messages.addAll(0, added);
                            if (messageAdapter == null) {
                                messageAdapter = new ChatMessageAdapter(ChatMessageAcivity.this, messageList, messages, recorder, myInfo,
                                        mQihuaJni, dbSevice);
                                messageList.setAdapter(messageAdapter);
                            }
                            else {
                                messageAdapter.notifyDataSetChanged();
                            }
                            canLoadMore = true;
                            if (loadedPage.size() == 0) {
                                canLoadMore = false;
                            }
                            loadProgress.setVisibility(View.INVISIBLE);
                            // For example, with row 0 on top and 12 new rows added, selecting 12
                            // keeps the same message at the top.
                            messageList.setSelection(localFirst + added.size());

                        }
                    });
                }
                else {
                    // Only hides the progress bar; pageIndex has already been incremented and
                    // canLoadMore stays false.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadProgress.setVisibility(View.INVISIBLE);

                        }
                    });
                }
            }

        }.start();

    }

    @Override
    protected void onResume() {
        // Reinstalled on each resume and registered with the sensor listener, undone in onPause.
        setImageScrollListener();
        if (sensorManager != null)
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        Save.setChatState(getApplicationContext(), true);
        super.onResume();
        // A group's unread marker and name are read again on every resume, so changes made on the
        // settings screen show up; a single chat keeps the values from creation.
        if (chatGroup != null && chatGroup.GroupAccount != null) {
            unreadOffset = dbSevice.getLastId(chatGroup.GroupAccount);
            titleText.setText(mQihuaJni.GetGroupName(chatGroup.GroupAccount));
        }
    }

    /**
     * Saves the ID of the last shown message on a worker thread; getLastId returns it as
     * unreadOffset the next time the conversation opens.
     */
    @Override
    protected void onStop() {

        super.onStop();
        new Thread() {
            public void run() {
                try {
                    // An empty list saves nothing, so the previous marker is kept.
                    if (messages == null || messages.size() - 1 < 0) {
                        return;
                    }
                    Message msginfo = messages.get(messages.size() - 1);
                    if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                        dbSevice.saveLastId(peerInfo.Account, msginfo.ID);

                    }
                    else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                        dbSevice.saveLastId(chatGroup.GroupAccount, msginfo.ID);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * The chat-open flag is cleared while the screen is in the background and set again in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        Save.setChatState(getApplicationContext(), false);
    }

    // 距离传感器回调方法
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 当前传感器的值为SensorEvent的event中的values的第一个元素
        proximityValue = event.values[0];


        // 当传感器的距离值为传感器的最大值时，该范围代表不接近
        if (proximityValue >= proximitySensor.getMaximumRange()) {
            // A reading at the sensor's maximum range counts as nothing near, which plays through
            // the speaker; any closer reading switches to the earpiece.
            setSpeakerOn(true);

        }
        else {
            setSpeakerOn(false);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * On plays through the loudspeaker in normal mode. Off turns the speaker off and sets
     * MODE_IN_CALL, which routes audio to the earpiece. With no audio manager yet, nothing
     * happens.
     */
    private void setSpeakerOn(boolean isOn) {
        if (isOn) {
            // 切换扬声器播放音频
            try {
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // 切换手机听筒播放音频
            try {
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles native events by code, after the base class has handled them; the message for msgId
     * is read from the database first for every event.
     */
    @Override
    public void HanderRecvMsg(int event, int result, int msgId, String account, String filePath, String extra) {
        super.HanderRecvMsg(event, result, msgId, account, filePath, extra);
        final Message newMsg = dbSevice.getMessageById(msgId);
        switch (event) {
            // A received message is shown only if it belongs to this conversation; otherwise it is
            // passed on as a notification broadcast and the handler stops.
            case 100203:
                if (newMsg != null) {
                    boolean isok = false;
                    if (peerInfo != null) {
                        // && binds tighter than ||, so this matches a message from the user to the
                        // peer or from the peer to the user.
                        if (QIhuaAPP.getUserAccount(this).equals(newMsg.fromuser) && peerInfo.Account.equals(newMsg.touser)
                                || QIhuaAPP.getUserAccount(this).equals(newMsg.touser) && peerInfo.Account.equals(newMsg.fromuser)) {
                            isok = true;
                        }
                    }
                    if (chatGroup != null && chatGroup.GroupAccount.equals(newMsg.touser)) {
                        isok = true;
                    }
                    if (!isok) {

                        Intent newMessageIntent = new Intent("com.ixvivik.qihua.norification.receiver");
                        newMessageIntent.putExtra("ID", msgId);
                        newMessageIntent.putExtra("arg3", extra);
                        newMessageIntent.putExtra("type", 1);
                        sendBroadcast(newMessageIntent);
                        return;
                    }

                    this.messages.add(newMsg);
                    dbSevice.markMessageSeen(msgId);
                    messageAdapter.notifyDataSetChanged();
                    // setSelection(size) is the last row because of the header at position 0.
                    if (autoScroll)
                        messageList.setSelection(this.messages.size());
                    else {
                        showUnreadCount();
                    }

                }
                break;
            // Events 100302 and 200204 always close the chat; 100304 closes it only for this
            // group's account.
            case 100302: {

                finish();
                break;
            }
            // A result of 0 removes the message from the adapter by id; any other result shows a
            // failure toast.
            case 100211: {

                if (result == 0) {
                    messageAdapter.removeMessageById(msgId);

                }
                else {
                    Toast.makeText(this, "撤回消息失败", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            // Success toasts depend on the message type, and an image also gets its progress set
            // to the finished value of 1000.
            case 100209:
                if (newMsg == null) break;
                if (newMsg.msgtype == 5) {
                    Toast.makeText(this, "发送文件成功", Toast.LENGTH_SHORT).show();
                }
                else if (newMsg.msgtype == 6) {
                    messageAdapter.updateSendProgress(msgId, 1000);
                    Toast.makeText(this, "发送图片成功", Toast.LENGTH_SHORT).show();

                }
                else if (newMsg.msgtype == 7) {
                    Toast.makeText(this, "发送音频文件成功", Toast.LENGTH_SHORT).show();

                }
                else if (newMsg.msgtype == 8) {
                    Toast.makeText(this, "发送视频文件成功", Toast.LENGTH_SHORT).show();
                }
                break;
            // Failure toasts by message type; a file message (type 5) gets none here.
            case 100201: {
                if (newMsg == null) break;
                if (newMsg.msgtype != 5) {
                    if (newMsg.msgtype == 6) {
                        Toast.makeText(this, "发送图片失败", Toast.LENGTH_SHORT).show();
                    }
                    else if (newMsg.msgtype == 7) {
                        Toast.makeText(this, "发送音频文件失败", Toast.LENGTH_SHORT).show();
                    }
                    else if (newMsg.msgtype == 8) {
                        Toast.makeText(this, "发送视频文件失败", Toast.LENGTH_SHORT).show();

                    }
                    else {
                        Toast.makeText(this, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            }
            // Result 0 and 1 have their own messages; any other result is reported as a failure.
            case 200105: {
                if (result == 0) {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                }
                else if (result == 1) {
                    Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            // A finished download clears the message's progress state and opens the file if it
            // exists; a failed one only clears the state and shows a toast.
            case 100204: {

                if (result == 0) {

                    if (messages != null) {
                        for (Message currentMsg : messages) {
                            // findMessageId maps the native id back to the list ID, and only the
                            // first match is handled on success.
                            if (currentMsg.ID == findMessageId(msgId)) {
                                progressIdMap.remove(currentMsg.ID);
                                currentMsg.sendProgressType = 0;
                                messageAdapter.notifyDataSetChanged();

                                if (new FileUtils().isFilePathExist(filePath)) {
                                    Utility.OpenFile(filePath, ChatMessageAcivity.this);
                                }
                                break;
                            }

                        }
                    }

                }
                else {
                    // Unlike the success branch, this loop does not stop at the first match.
                    for (Message currentMsg : messages) {
                        if (currentMsg.ID == findMessageId(msgId)) {
                            Toast.makeText(ChatMessageAcivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            progressIdMap.remove(currentMsg.ID);
                            currentMsg.sendProgressType = 0;
                            messageAdapter.notifyDataSetChanged();
                        }

                    }

                }

                break;
            }
            case 100304: {

                if (chatGroup != null && account != null && account.equals(chatGroup.GroupAccount)) {
                    finish();
                }

                break;
            }

            case 200204: {
                finish();
                break;
            }
        }

    }

    /**
     * Adapter over searchResults; every row shows the sender's name and avatar when known and a
     * one-line summary of the message.
     */
    public class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            return searchResults == null ? 0 : searchResults.size();
        }

        @Override
        public Object getItem(int position) {

            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder kept
            // in the view's tag is reused.
            if (convertView == null) {
                holder = new SearchViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_adapter, parent, false);
                convertView.setBackgroundColor(Color.WHITE);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.imgHead);

                holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.nameView = (TextView) convertView.findViewById(R.id.txtHead);
                holder.contentView = (TextView) convertView.findViewById(R.id.txtContent);
                convertView.setTag(holder);
            }
            else {
                holder = (SearchViewHolder) convertView.getTag();
            }
            holder.contentView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);

            // The name and avatar are set only when the message has user info.
            if ((searchResults.get(position)).userInfor != null) {
                holder.nameView.setText((searchResults.get(position)).userInfor.Name);

                // The avatar URL is the base from getImageUrl followed by the icon name, loaded
                // into a circular image with the default icon as placeholder.
                Glide
                        .with(ChatMessageAcivity.this)
                        .load(QIhuaAPP.getImageUrl((searchResults.get(position)).userInfor.user_icon)
                                + (searchResults.get(position)).userInfor.user_icon)
                        .transform(new GlideCircleTransform(ChatMessageAcivity.this))
                        .placeholder(R.drawable.moren_icon)
                        .into(holder.avatarView);
            }

            if (searchResults.get(position).msgtype == 5) {
                holder.contentView.setText("" + (searchResults.get(position)).filepath);
            }
            else {
                holder.contentView.setText("" + (searchResults.get(position)).content);
            }

            // Replaces whatever text was set above: text and unknown types show the content, and
            // files, images and audio show fixed labels.
            switch (searchResults.get(position).msgtype) {
                case 0:
                    holder.contentView.setText("" + (searchResults.get(position)).content);
                    break;
                case 5:
                    holder.contentView.setText("[文件]");
                    break;
                case 6:
                    holder.contentView.setText("[图片]");
                    break;
                case 7:
                    holder.contentView.setText("[音频]");
                    break;
                default:
                    holder.contentView.setText("" + (searchResults.get(position)).content);
                    break;
            }

            return convertView;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Slide-in leaves the banner visible when it ends; any other animation, the slide-out here,
     * leaves it invisible.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == slideInAnim) {
            unreadView.setVisibility(View.VISIBLE);

        }
        else {
            unreadView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Restarting runs initData again, so this screen takes the native chat listener back and gets
     * a new recorder, and the speaker is switched back on.
     */
    @Override
    protected void onRestart() {

        super.onRestart();
        initData();
        setSpeakerOn(true);
    }

    /**
     * Caches the four views of a search row so recycled rows skip findViewById.
     */
    public class SearchViewHolder {
        public TextView titleView;
        public TextView nameView;
        public TextView contentView;
        public ImageView avatarView;
    }

    /**
     * Reloads only when the account matches this conversation's peer or group; an empty account or
     * no conversation does nothing.
     */
    public void refreshChat(String account) {
        String oneAccount = "";
        if (peerInfo != null) {
            oneAccount = peerInfo.Account;
        }
        else if (chatGroup != null) {
            oneAccount = chatGroup.GroupAccount;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(oneAccount)) {
            return;
        }
        if (account.equals(oneAccount)) {
            loadRecentMessages();
        }
    }

    /**
     * The hardware back key saves the draft before default handling, which then calls
     * onBackPressed. The draft is saved even when that press only hides the keyboard or a panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            saveDraft();
        }
        return super.onKeyDown(keyCode, event);
    }

}
