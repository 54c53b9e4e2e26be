/*
 * Lets the user write a notice, activity notice or announcement, and then send it or save it as a
 * draft. onCreate reads the intent extras, binds the views and applies the layout for the type
 * code. It then refills the fields from a Notice being re-edited and loads receivers on a worker
 * thread. Images, a voice clip, attachments and receivers come back through onActivityResult, and
 * collectForm copies all form state into the shared notice field before NoticeSender sends or
 * saves it. HanderRecvMsg takes the reply, picks a toast from NoticeSender.lastResult and moves to
 * a list page.
 */
package com.ixvivik.qihua.soft.notice.send;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.AttachmentAdapter;
import com.ixvivik.qihua.components.adapter.ImageGridAdapter;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.SwitchButton;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 新建通知页面
 */
public class NewSendMessageActivity extends  BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AttachmentAdapter.OnItemCloseListener {
	
	private LinearLayout addressRow;
    private RelativeLayout backRow;  //返回图标
    private RelativeLayout sendButtonRow; //发送按钮
    private RelativeLayout menuRow;       //下拉图标
    private TextView titleText;    //标题
    private EditText messageAddress;
    private ImageView photoIcon;
    private ImageView voiceIcon;
    private ImageView triangleIcon;
    private ImageView attachmentIcon;
    private MyListView attachmentList;
    private RelativeLayout startRow,stopRow,answerRow;
    private TextView startTimeTv,stopTimeTv,answerTimeTv;
    /**
     * Built on the first tap of the title menu and reused after that, so the two menu listeners
     * are attached only once.
     */
    private PopupWindow popupMenu = null;
    private TextView answerTv,addressTv,contentTv,titleTv;
    
    private RecordView recordView;   //语音编辑view
    private RelativeLayout recordRow; //语音点击框
    private LinearLayout recordImageRow; //语音点击框
    private ImageView recordImageView; //语音点击图片
    private ImageView recordCloseIcon; //语音点击框叉
    private TextView recordLabel; //录制标签
    private TextView recordDurationText; //录制时长文本
    
    private ClearEditText subjectEdit;      //通知主题
    private EditText contentEdit; //通知内容
    private GridView imageGrid; //通知图片
    private AttachmentAdapter attachmentAdapter;
    private ImageGridAdapter imageAdapter;
    //发送群组
    private TextView recipientsTv;
    private RelativeLayout sendGroupRow;
    private RelativeLayout confirmRow;
    private RelativeLayout replyRow;
    private SwitchButton confirmSwitch;
    private SwitchButton replySwitch;
    private SwitchButton receiptSwitch;
    
   /**
    * These three booleans mirror the switches through onCheckedChanged and readSwitchStates.
    * collectForm stores their values, not the switch states read just before them.
    */
   private boolean confirmChecked =false; //是否勾选 已阅确认
   private boolean replyChecked = false;  //是否勾选 允许回复
   private boolean receiptChecked = false; //是否勾选 允许点赞
   
   /**
    * The value 3 makes loadRecipients build a fresh Notice whose receivers are taken from
    * sendUser.
    */
   private Integer fromType =0; //来源类型
  
   /**
    * Never null after readIntentExtras, which maps a missing extra to the empty string. It is
    * copied as-is into a receiver field, so callers pass it in the same comma-joined ID form that
    * collectForm builds.
    */
   private String sendUser = "";//初始接收人
   private int recordDuration = 0;//语音时长
   public UserInfor currentUser; //当前用户信息
   /**
    * May stay null until collectForm, loadRecipients (fromType 3) or an attachment result creates
    * it. Several methods create it on demand for this reason.
    */
   private Notice notice;// 用于保存信息和一些操作
   /**
    * The original* fields are a snapshot taken in fillFromNotice. hasChanges compares the
    * collected form against them to decide whether leaving needs a save prompt.
    */
   private String originalSubject; //原标题
   private String originalContent; //原内容
   private String originalRecordPath; //原录音路径
   private int originalReceiptFlag; // 原是否允许点赞
   private int originalReplyFlag; // 原是否允许回复
   private int originalConfirmFlag;// 原是否需要确认
   private ArrayList<String> originalImagePaths = new ArrayList<String>(); // 原图片路径
   private String originalRecvUsers;//原接收人变量
   private String selectedImagePath;
   /**
    * Null when there is no clip. Playback, collectForm and both close-icon handlers read or clear
    * it.
    */
   private String recordPath;
   //发送信息、通知，接口
   private NoticeSender sender;
  
   /**
    * Type codes used here: 100 is an announcement, 200 a plain notice and 400 an activity notice.
    * 300 comes only from a re-edited notice's subtype and shares the place requirement with 400 in
    * sendNotice.
    */
   private int noticeType = 200;    //默认是普通通知类型

   /**
    * The same list instance is handed to the AttachmentAdapter and edited in place. At most the
    * first three entries are written to notice.localDocFile.
    */
   private List<String> attachmentPaths = new ArrayList<>();
   /**
    * Passed to the image chooser and the viewer, and refilled from their results. refreshImageGrid
    * builds a new adapter from it each time.
    */
   private ArrayList<String> imagePaths = new ArrayList<String>(); // 存放图片路径
   /**
    * Filled from the worker thread's result on the UI thread, or replaced by a clone of
    * ChooseSelection.selectedUsers when the chooser returns.
    */
   private ArrayList<UserInfor> recipients = new ArrayList<>(); //发送对象
   @Override
   public void onClose(int position) {
      // Called by the adapter's close icon. After removal, localDocFile is rebuilt from at most
      // the first three paths: ["a","b"] gives "a,b", and an empty list gives "".
      attachmentPaths.remove(position);
      attachmentAdapter.setPaths(attachmentPaths);
      if (notice != null) {
         notice.localDocFile = TextUtils.join(",", attachmentPaths.subList(0, Math.min(3, attachmentPaths.size())));
      }
   }

   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Order matters here. The views must exist before setNoticeType. fillFromNotice must
	    // follow it, because setNoticeType clears the time fields and address and would erase
	    // refilled values. readSwitchStates runs last so the cached flags match the switch states
	    // that fillFromNotice set.
	    setContentView(R.layout.activity_new_send_message);
	    readIntentExtras();
	    bindViews();
        setNoticeType(noticeType);
        fillFromNotice();
        loadRecipients();
        readSwitchStates();    
	}
	
	/**
	 * 获取intent里的数据
	 */
	private void readIntentExtras() {
		// 去掉滑动返回事件
		setSwipeBackEnable(false);

        // mQihuaJni and dbSevice are inherited from BaseActivity. The sender is used later for
        // loading receivers, sending and saving drafts.
        sender = new NoticeSender(NewSendMessageActivity.this, mQihuaJni, dbSevice);
		Intent intent = getIntent();
       // A missing extra defaults to the plain notice type 200.
       noticeType = intent.getIntExtra("noticeType", 200);
       sendUser = intent.getStringExtra("sendUser");
       sendUser = TextUtils.isEmpty(sendUser) ? "" : sendUser;
       fromType = getIntent().getIntExtra("fromtype", 0);
       String title = intent.getStringExtra("title");// 传进来的标题
       // A title extra equal to the announcement label forces type 100, whatever noticeType said.
       if (null != title && title.equals("公告")) {
           noticeType = 100;
       }
       // A "reSend" extra carries a Notice to edit. Its subtype 0, 1 or 2 maps to type 200, 300 or
       // 400, but only when the title extra is the notice label. Any other subtype keeps the type
       // chosen above.
       if (intent.getSerializableExtra("reSend") != null) {
           // 获取重编传来的信息
           notice = (Notice) getIntent().getSerializableExtra("reSend");
           if (null != notice && title != null && title.equals("通知")) {
               /**
                * 根据不同类型的通知 打开不同的页面
                */
               if (notice.subtype == 0) {
                   noticeType = 200;
               } else if (notice.subtype == 1) {
                   noticeType = 300;
               } else if (notice.subtype == 2) {
                   noticeType = 400;
               }
           }
       }
		// The lookup uses the native user ID and may return null; collectForm checks for that
		// before reading the name.
		currentUser = dbSevice.getUserById(this.mQihuaJni.GetUserID());
	}

    private void bindViews() {
       backRow = findViewById(R.id.title_layout_leftRel_back);
        sendButtonRow = findViewById(R.id.title_layout_rightRel_send);
        titleText = findViewById(R.id.titlelayout_text);
        menuRow = findViewById(R.id.titleText_boxbtn);
        //活动时间相关
        startRow = findViewById(R.id.start_parent);
        startTimeTv = findViewById(R.id.start_time);
        stopRow = findViewById(R.id.stop_parent);
        stopTimeTv = findViewById(R.id.stop_time);
        answerRow = findViewById(R.id.answer_parent);
        answerTimeTv = findViewById(R.id.answer_time);
        answerTv = findViewById(R.id.answer_tv);
        addressTv = findViewById(R.id.address_tv);
        contentTv = findViewById(R.id.content_tv);
        titleTv = findViewById(R.id.title_tv);
        //发送群组
        recipientsTv = findViewById(R.id.alltv);
        sendGroupRow = findViewById(R.id.set_fsgw);
        confirmRow = findViewById(R.id.set_xyqr);
        replyRow = findViewById(R.id.set_yxhf);
        
        confirmSwitch = findViewById(R.id.set_layout_xyqrBtn);
        replySwitch = findViewById(R.id.set_layout_yxhfBtn);
        receiptSwitch = findViewById(R.id.set_layout_yxdzBtn);
        // All three switches report to onCheckedChanged, which keeps the cached booleans in step.
        confirmSwitch.setOnCheckedChangeListener(this);
        replySwitch.setOnCheckedChangeListener(this);
        receiptSwitch.setOnCheckedChangeListener(this);
        
        photoIcon = findViewById(R.id.photoPop);
        voiceIcon = (ImageView) findViewById(R.id.voice);
        triangleIcon = findViewById(R.id.sanjiao);
        //录音
        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setActivity(this);
        recordView.SetRecordTime_MAX(60);
      // The callback runs only after a recording finishes, so recordRow and the labels bound
      // further down are set by then. Each recording installs a new close listener, which hides
      // the row, clears recordPath and asks the recorder to remove its MP3 file.
      recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
         @Override
         public void callback(final String path, int duration) {
            recordDuration =  duration;
            recordPath = path + "";
            recordRow.setVisibility(View.VISIBLE);
            recordLabel.setText("录音");
            recordDurationText.setText("总时长" + recordDuration + "秒");
            MLog.i("aaa", "localpath" + path + " ");
            // 播放框录音点击叉实现
            recordCloseIcon.setOnClickListener(new View.OnClickListener() {
               // 点击叉删除录音播放框
               @Override
               public void onClick(View v) {
                  recordRow.setVisibility(View.GONE);
                  recordPath = null;
                  if (path != null) {
                     recordView.getRecorder().cleanFile(AudioRecorder2Mp3Util.MP3);
                  }
               }
            });
         }
      });
      recordRow = (RelativeLayout) findViewById(R.id.record_ll);
        recordImageRow = findViewById(R.id.record_image);
        recordImageView = findViewById(R.id.record_image_img);
        recordCloseIcon = findViewById(R.id.imageView_close);
        recordLabel = findViewById(R.id.tv_content);
        recordDurationText = findViewById(R.id.tv_time);
        
        imageGrid = (GridView) findViewById(R.id.gridview_loadsendImg);
        
        subjectEdit = (ClearEditText) findViewById(R.id.edit_tongzhi);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        messageAddress = (EditText)findViewById(R.id.message_address);
        addressRow = (LinearLayout)findViewById(R.id.address_parent);
        
        // 设置默认开关选中
        receiptSwitch.setChecked(true);
        replySwitch.setChecked(true);
        
        // 附件图标和附件列表
        attachmentIcon = findViewById(R.id.attachment);
        attachmentIcon.setOnClickListener(this);
        attachmentList = (MyListView) findViewById(R.id.lv_attachment_file);
        // Shown here, but onResume hides the list again whenever no attachment is present.
        attachmentList.setVisibility(View.VISIBLE);
        attachmentAdapter = new AttachmentAdapter(this, attachmentPaths, this);
        attachmentList.setAdapter(attachmentAdapter);
    }

    private void readSwitchStates() {
        confirmChecked = confirmSwitch.isChecked();
        replyChecked = replySwitch.isChecked();
        receiptChecked = receiptSwitch.isChecked();
    }

    private void setNoticeType(int noticeType) {
        // Listeners are bound again on every type change because showAnnounceLayout detaches the
        // menu row's listener. Only 400, 200 and 100 have a layout branch; 300 keeps whatever rows
        // are showing.
        this.noticeType  = noticeType;
        bindClickListeners();
        updateTitle();
        switch (this.noticeType) {
            case 400:
                showActivityLayout();
                break;
            case 200:
                showNoticeLayout();
                break;
            case 100:
                showAnnounceLayout();
                break;
        }
        // Switching type through the title menu therefore discards any chosen times and the
        // entered place.
        resetTimeFields();
        attachmentAdapter.setPaths(attachmentPaths);
    }

    private void resetTimeFields() {
        // These placeholder texts act as "empty" markers. pickDateTime and collectForm compare
        // against the exact same strings, so all of them must change together.
        startTimeTv.setText("请选择(必填)");
        stopTimeTv.setText("请选择(非必填)");
        answerTimeTv.setText("请选择(必填)");
        messageAddress.setText("");
    }

    private void bindClickListeners() {
        backRow.setOnClickListener(this);
        photoIcon.setOnClickListener(this);
        recordImageRow.setOnClickListener(this);
        sendGroupRow.setOnClickListener(this);
        menuRow.setOnClickListener(this);
        startRow.setOnClickListener(this);
        stopRow.setOnClickListener(this);
        answerRow.setOnClickListener(this);
        sendButtonRow.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        backRow.setOnClickListener(this);
       // The last visible child is treated as the add cell and opens the photo menu. Other cells
       // open the viewer with request code 121, which can return an edited image list.
       imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == parent.getChildCount() - 1) {
                  showPhotoMenu(view);
            } else if (position < parent.getChildCount()) {
               selectedImagePath = imagePaths.get(position);
               Intent intent = new Intent(NewSendMessageActivity.this, SendViewPagerActivity.class);
               // The viewer receives a "file:/" prefixed URL, plus the raw path and the full list.
               intent.putExtra("Url", "file:/" + imagePaths.get(position));
               intent.putExtra("chooseimgitem", selectedImagePath);
               intent.putExtra("currentIndex", position);
               intent.putExtra("TAG", 1);
               intent.putStringArrayListExtra("imgpathlist", imagePaths);
               startActivityForResult(intent, 121);
            }
         }
      });
    }

   /** 更新标题 */
   private void updateTitle() {
       if (noticeType == 100) {
           titleText.setText("新建公告");
       } else {
           titleText.setText("通知");
       }
       sendButtonRow.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示活动通知布局
     */
    private void showActivityLayout() {
        startRow.setVisibility(View.VISIBLE);
        stopRow.setVisibility(View.VISIBLE);
        answerRow.setVisibility(View.VISIBLE);
        addressRow.setVisibility(View.VISIBLE);
        confirmRow.setVisibility(View.GONE);
        triangleIcon.setVisibility(View.VISIBLE);
        titleText.setText("活动通知");
        contentTv.setText("活动内容:");
        addressTv.setText("活动地点:");
        answerTv.setText("报名截止时间");
    }
    
    /**
     * 显示通知布局
     */
    private void showNoticeLayout(){
        startRow.setVisibility(View.GONE);
        stopRow.setVisibility(View.GONE);
        answerRow.setVisibility(View.GONE);
        addressRow.setVisibility(View.GONE);
        triangleIcon.setVisibility(View.VISIBLE);
        confirmRow.setVisibility(View.VISIBLE);
        titleText.setText("通知");
        contentTv.setText("通知内容:");
    }
    
    /**
     * 显示公告布局
     */
    private void showAnnounceLayout() {
        // An announcement cannot switch type: the menu row loses its listener and the type
        // triangle is hidden. Confirm and reply rows are hidden as well.
        menuRow.setOnClickListener(null);
        menuRow.setBackgroundColor(getResources().getColor(R.color.title_background));
        confirmRow.setVisibility(View.GONE);
        replyRow.setVisibility(View.GONE);
        triangleIcon.setVisibility(View.GONE);
        titleText.setText("新建公告");
        contentTv.setText("公告内容:");
        titleTv.setText("公告标题:");
    }
    
    // 中间部分 设置发送群组
    private void loadRecipients() {
        // For fromType 3 a blank Notice is created whose receivers are the preset sendUser, so
        // getRecvUsers can resolve them.
        if(fromType==3){
            notice = new Notice();
            notice.ID = 0;
            notice.toptime = "";
            notice.recvusers = sendUser;
        }
        // The notice and type are captured in finals so the worker thread reads the values present
        // at start. A later type change does not affect this load.
        final Notice source = notice;
        final int type = noticeType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This loads off the UI thread. The list is appended to and the label is updated
                // back on the UI thread.
                final ArrayList<UserInfor> loaded = sender.getRecvUsers(source, fromType, type);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // addAll appends and does not clear, so the loaded users join any already
                        // in the list. Both the list change and the label update run on the UI
                        // thread.
                        recipients.addAll(loaded);
                        updateRecipientText();
                    }
                });
            }
        }).start();
    }
    
    /** 设置收件人到界面 */
    private void updateRecipientText() {
        // One receiver shows their name with a leading space. Several show a count, so three users
        // give "3" followed by the colleagues suffix. None gives an empty label, which sendNotice
        // treats as no range chosen.
        if (recipients != null && recipients.size() > 0) {
            if (recipients.size() == 1) {// 如果只有一个人 直接显示姓名
                UserInfor userInfor = recipients.get(0);
                recipientsTv.setText(" " + userInfor.Name);
            } else {// 如果有多个人 则显示个数
                recipientsTv.setText(recipients.size() + "个同事");
            }
        } else {
            recipientsTv.setText("");
        }
    }

    /** 填充界面控件 针对重编的填充 */
    private void fillFromNotice() {
        // 获取传递进来的实例
        if (notice != null) {
            subjectEdit.setText(notice.Subject);
            contentEdit.setText(notice.content);
            final String recordFile = notice.LocalRecordFile;
            recordDuration = notice.audioduration;
            originalSubject = notice.Subject;
            originalContent = notice.content;
            originalRecordPath = notice.LocalRecordFile;
            originalReceiptFlag = notice.isZan;
            originalReplyFlag = notice.isHuifu;
            originalConfirmFlag = notice.isQueRen;
            // Snapshot of the values before editing, used by hasChanges.
            originalRecvUsers = notice.recvusers;

            // 语音重编
            if (!TextUtils.isEmpty(recordFile)) { // 空值判断
                final File file = new File(recordFile);
                // The clip is restored only when the stored file still exists; otherwise the
                // record row stays hidden.
                if (file.exists()) {// 该路径有效性判断
                    recordPath = recordFile + "";
                    recordRow.setVisibility(View.VISIBLE);
                    recordLabel.setText("录音");
                    // 获取并设置总时长
                    MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
                    // The fallback is the stored duration in seconds times 1000. If MediaPlayer
                    // can read the file, its millisecond duration replaces it. For example, 12
                    // stored seconds with no player gives 12000 and the text shows 12 seconds.
                    int length = recordDuration * 1000;
                    if (mediaPlayer != null) {
                        length = mediaPlayer.getDuration();
                        // The player is created only to read the length, so it is released right
                        // away.
                        mediaPlayer.release();
                    }
                    recordDurationText.setText("总时长" + length / 1000 + "秒");
                    // 录制框删除
                    recordCloseIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordRow.setVisibility(View.GONE);
                            recordPath = null;
                            // 删除录音文件
                            file.delete();
                        }
                    });
                }
            }

            // 图片重编
            String imagesPath = notice.LocalPictureFile;
            if (!TextUtils.isEmpty(imagesPath)) {
                // Stored paths are comma-joined. Paths whose file is gone are left out of both
                // lists, so the snapshot matches what the grid shows.
                String[] split = imagesPath.split(",");
                for (int i = 0; i < split.length; i++) {
                    File file2 = new File(split[i]);
                    if (file2.exists()) {
                        imagePaths.add(split[i]);
                        originalImagePaths.add(split[i]);
                    }
                }
            }
            refreshImageGrid();

            // 默认开关重编
            receiptSwitch.setChecked(notice.isZan == 1 ? true : false);
            replySwitch.setChecked(notice.isHuifu == 1 ? true : false);
            confirmSwitch.setChecked(notice.isQueRen == 1 ? true : false);
            // Stored times use seconds, so a 19-character value keeps its first 16 characters, up
            // to the minutes. collectForm appends ":00" again. A value of 16 characters or fewer
            // leaves the field empty instead of the placeholder.
            if (Utility.isDateAvailable(notice.startTime)) {
                if(notice.startTime.length() > 16){
                    startTimeTv.setText(notice.startTime.substring(0, 16));   
                }else{
                    startTimeTv.setText("");   
                }
            }
            if (Utility.isDateAvailable(notice.stopTime)) {
                if(notice.stopTime.length() > 16){
                    stopTimeTv.setText(notice.stopTime.substring(0, 16));
                }else{
                    stopTimeTv.setText("");
                }
            }
            if (Utility.isDateAvailable(notice.answerTime)) {
                if(notice.answerTime.length() > 16){
                    answerTimeTv.setText(notice.answerTime.substring(0, 16));
                }else{
                    answerTimeTv.setText("");
                }
            }
            if (!TextUtils.isEmpty(notice.place)) {
                messageAddress.setText(notice.place);
            }

            // 附件重编
            loadAttachments();
        }
    }

    private void loadAttachments() {
        // The list is cleared and then filled from the comma-joined string; no limit of three is
        // applied here. The list is edited in place because the adapter was given this same
        // instance.
        String localDocFile = notice.localDocFile;
        attachmentPaths.clear();
        if (!TextUtils.isEmpty(localDocFile)) {
            attachmentPaths.addAll(Arrays.<String>asList(localDocFile.split(",")));
        }
        attachmentAdapter.notifyDataSetChanged();
    }
    
    /** 发送 */
    private void sendNotice() {
        // Playback stops, and the form is collected first so the time checks read the current
        // field values from notice. The checks run in order: network, subject, activity times,
        // place for types 300 and 400, content, sign-up deadline, receivers. Only the first
        // failure shows a toast.
        recordView.stopPlayback();
        collectForm();
        if (Utility.isNetworkAvailable(this) == 0) {
               showToast("请检查网络是否打开");
        } else if (subjectEdit.getText().toString().length() < 1 ) {
            showToast("请输入标题");
        } else if (noticeType == 400 && !checkTimeOrder()) {
            // 校验方法内已提示
        } else if ((noticeType == 400 || noticeType == 300) 
        		&& messageAddress.getText().toString().length() < 1) {//考试通知与活动通知的地点不能为空
            showToast("请输入地点");
        } else if (contentEdit.getText().toString().length() < 1 ) {
            showToast("请输入内容");
        } else if (noticeType == 400 && !checkAnswerTime()) {
        	 // 校验方法内已提示
        } else if (TextUtils.isEmpty(recipientsTv.getText().toString().trim())) {
            showToast("请选择发送范围");
        } else {
            // 弹框确认后发送
            new CommonAlertDialog().show("提示",
                    "您确认要发送吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean result) {
                            if (result) {
                                // The loading dialog and result marker are set only if the sender
                                // accepted the request. Marker 111 tells HanderRecvMsg that this
                                // was a send, not a save.
                                if (sender.sendNotice(notice, noticeType)) {
                                    showLoadingDialog("发送中...");
                                    NoticeSender.lastResult = 111;  //接收回调时区分发送与保存
                                }
                            }
                        }
                    }, NewSendMessageActivity.this);
        }
    }
    
    /**
    	 * 功能：判断时间的有效性 
    	 * @return
    	 */
    	private boolean checkTimeOrder(){
     	   // An empty start time fails at once. An empty or unparseable stop time leaves end null,
     	   // so only the start is checked, and the start must lie after the current time. A stop
     	   // time is rejected only when it is earlier than the start: a 10:00 start with a 09:00
     	   // stop on the same day fails, while equal times pass.
     	   boolean flag = false;
     	  if (TextUtils.isEmpty(notice.startTime)) {
              showToast("请选择开始时间");
          }else{
            	    // The pattern needs seconds, which collectForm adds by appending ":00" to the
            	    // picker's minute-level text.
            	    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	    Date start = null;
            	    Date end = null;
            	    try {
            			 start = timeFormat.parse(notice.startTime);
            			 end = timeFormat.parse(notice.stopTime);
            		} catch (ParseException e) {
            			e.printStackTrace();
            		}

                    // If the start cannot be parsed, start is null and the check falls into the
                    // "before current time" toast.
                    if (null != start && start.getTime()>System.currentTimeMillis()){
                    	if(null != start && null != end && end.getTime()< start.getTime()){
                    		showToast("结束时间不能小于开始时间");
                    	}else{
                    		flag = true;
                    	}
                    }else{
                        showToast("开始时间不能小于当前时间");
            	    }
    		}
            return flag;
    	}
    	
    	/**
    	 * 功能：判断报名截止时间的有效性
    	 * @return 
    	 */
    	private boolean checkAnswerTime() {
    		// The deadline may equal the start time but not come after it, and it must lie after
    		// the current time. An empty or unparseable deadline leaves answer null and fails with
    		// the current-time toast. An unparseable start skips only the first comparison.
    		boolean flag = false;
    		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		Date start = null;
    		Date answer = null;
    		try {
    			 start = timeFormat.parse(notice.startTime);
    			 answer = timeFormat.parse(notice.answerTime);
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}
    		
    		if(null != start && null != answer && answer.getTime()> start.getTime() ){
    			showToast("报名截止时间不能大于开始时间");
    		}else{
    			   if (null != answer && answer.getTime() >System.currentTimeMillis()){
				flag = true;
    			}else{
    				showToast("报名截止时间不能小于当前时间");
    			}
    		}
    		
    		return flag;
    	}
    	
    @Override
      public void onClick(View v) {
          // The keyboard is hidden for every click handled here, before the switch runs.
          ConUtil.hideKeyBoard(this, v);// 隐藏键盘

          switch (v.getId()) {
              case R.id.title_layout_leftRel_back:
            	  recordView.stopPlayback();
                  exitActivity();
                  break;
              case R.id.title_layout_rightRel_send: //发送
                  sendNotice();
                  break;
              case R.id.start_parent: //开始时间
                  // Start time and deadline open the picker with isEnd false. Only the stop time
                  // passes true.
                  pickDateTime(startTimeTv, false);
                  break;
              case R.id.stop_parent: //结束时间
                  pickDateTime(stopTimeTv, true);
                  break;
              case R.id.record_image: //录音
                  recordView.playRecord(recordImageView, recordPath);
                  break;
              case R.id.photoPop: //照相
                  showPhotoMenu(v);
                  break;
              case R.id.attachment: //选择附件
                  chooseAttachment();
                  break;
              case R.id.voice: //选择语音
                  recordView.setVisibility(View.VISIBLE);
                  break;
              case R.id.answer_parent: //报名截止时间
                  pickDateTime(answerTimeTv, false);
                  break;
              case R.id.set_fsgw: //选择发送范围
                  // FastClickUtil filters repeated taps so only one chooser opens.
                  if (!FastClickUtil.isFastClick()) {
                      chooseRecipients();
                  }
                  break;
              case R.id.titleText_boxbtn://选择通知的类型
                  if (popupMenu == null) {
                      View view = View.inflate(this, R.layout.titlebar_sendmessage_menu, null);
                      TextView markMessageMenu = (TextView) view.findViewById(R.id.menu_1);
                      TextView examMenu = (TextView) view.findViewById(R.id.menu_2);
                      markMessageMenu.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              popupMenu.dismiss();
                              setNoticeType(200);
                              titleText.setText("通知");
                          }
                      });
                      examMenu.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              popupMenu.dismiss();
                              setNoticeType(400);
                              titleText.setText("活动通知");
                          }
                      });
                      popupMenu = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                      popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_nothing));
                  }
                  // The same popup is shown below the menu row each time, one pixel to the right.
                  popupMenu.showAsDropDown(menuRow, 1, 0);
                  break;
          }
      }

      private void chooseAttachment() {
          // 最多3个附件
          if (attachmentPaths.size() == 3) {
              showToast("附件不能大于3个");
          } else {
              Intent intent = new Intent(NewSendMessageActivity.this, FileChooserManageActivity.class);
              intent.putExtra("type", "attachment"); // 文件管理器的用途
              // Request code 201 returns either a Document with result 10010 or a file URI with
              // RESULT_OK.
              startActivityForResult(intent, 201);
          }
      }


    /**
	 * 功能：打开时间拾取器
	 * @param view 需要打开时间拾取器控件
	 * @param isEnd 结束时间为非必须选项，其他没有
	 */
	private void pickDateTime(final View view, boolean isEnd){

        String dateTime = ((TextView)view).getText().toString();
        // A placeholder is passed to the picker as an empty string so it opens with no preset
        // value.
        if(dateTime.equals("请选择(非必填)") || dateTime.equals("请选择(必填)")){
            dateTime = "";
        }
        new QihuaDatePickerDialog(isEnd).showPickerView(this,dateTime, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean result, String choice) {
                if (result) {
                    // Picking a start time also copies it into the sign-up deadline. The default
                    // deadline equals the start, which checkAnswerTime accepts as long as it is in
                    // the future.
                    if(view == startTimeTv){
                        answerTimeTv.setText(choice);
                    }
                    ((TextView)view).setText(choice);
                }
            }

            @Override
            public void clearCallBack() {
                ((TextView)view).setText("请选择(非必填)");
            }
        });
	}
	
	/**
	 * 功能：选择部门
	 */
	private void chooseRecipients() {
          // A worker thread collects the IDs of users whose isInCompany is 0 as the preselected
          // set. The chooser is then opened on the UI thread with request code 12 and an
          // "announce" or "notice" mode taken from the type.
          showLoadingDialog("请稍后...");
		new Thread() {
			@Override
			public void run() {

				final ArrayList<String> users = new ArrayList<String>();
				for (UserInfor user : recipients) {
					if(user.isInCompany==0){
					   users.add(user.UserID + "");
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                      dismissDialog();
						Intent intent = new Intent(NewSendMessageActivity.this, Message_Choose.class);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users", users);
						if (noticeType == 100) {
							intent.putExtra("fromType", "announce");
						} else {
							intent.putExtra("fromType", "notice");
						}
						startActivityForResult(intent, 12);
					}
				});
			}
		}.start();
	}
    
    /**
    	 * 功能：显示菜单
    	 * @param v
    	 */
    	private void showPhotoMenu(View v) {
    		//隐藏键盘			
    		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    		
    		ListPopup mPopup;
    		mPopup = new ListPopup(NewSendMessageActivity.this);
    		List<String> mStringList;
    		mStringList = new ArrayList<String>();
    		mStringList.add("相册");
    		mStringList.add("拍照");
    		
    		// The popup is always anchored to the photo icon, even when opened from a grid cell.
    		mPopup.show(findViewById(R.id.photoPop), mStringList, popupItemListener);
    	}
    	
    	private ListPopup.ClickItemListener popupItemListener = new ListPopup.ClickItemListener() {
    		@Override
    		public void onClick(int position) {
    			// The five-image cap is checked before either option, so neither the album nor the
    			// camera opens once five are present.
    			if(imagePaths != null && imagePaths.size()>=5){
    				Toast.makeText(NewSendMessageActivity.this, "最多支持5张图片", Toast.LENGTH_SHORT).show();
    			}else{
    				switch (position) {
    				case 0:
    					// The album chooser gets the current list and returns a full replacement
    					// list under request code 10080.
    					Intent intent = new Intent(NewSendMessageActivity.this, ImageChooserActivity.class);
    					intent.putStringArrayListExtra("imgpaths", imagePaths);
    					intent.putExtra("bool", 99);
    					startActivityForResult(intent, 10080);
    					break;
    				case 1:
    					if(!CameraUtil.isCameraEnable()){
    						return;
    					}
    					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    					
    					// The camera needs mounted external storage, because the output file is
    					// written under Constent.ImagePath.
    					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    						String timeStamp = System.currentTimeMillis()+"";
    						// The target path is named from the current time in milliseconds. It
    						// is kept in the static QIhuaAPP.fileServerUrl so the result handler
    						// for 10086 can find the photo after the camera returns.
    						QIhuaAPP.fileServerUrl = Constent.ImagePath + timeStamp + ".jpg";
    						if (FileHelper.checkFileExists(QIhuaAPP.fileServerUrl))
    							FileHelper.deleteFile(QIhuaAPP.fileServerUrl);
    						Uri uri = Uri.fromFile(new File(QIhuaAPP.fileServerUrl)); // 传递路径
    						intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    						startActivityForResult(intent2, 10086); // 采用ForResult打开
    					} else {
    						Toast.makeText(NewSendMessageActivity.this, "请检查内存卡", Toast.LENGTH_SHORT).show();
    					}
    					break;
    				}
    			}
    		}
    	};
    	
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when returning from the file chooser, after onActivityResult, so a newly
        // added attachment becomes visible.
        if(attachmentPaths.size() > 0){
            attachmentList.setVisibility(View.VISIBLE);
        }else{
            attachmentList.setVisibility(View.GONE);
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	MLog.i("yyy", "onActivityResult");
    	MLog.i("yyy", "data==="+data);
    	
        if (requestCode == 12
            && resultCode == RESULT_OK) {
      // The chooser leaves its result in the static ChooseSelection.selectedUsers. A clone
      // replaces the receiver list, so clearing the static list later does not empty this one.
      recipients = (ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();
      updateRecipientText();
        }
        // The result code is not checked; any result carrying data replaces the image list with
        // the chooser's list. A null data intent leaves the images unchanged.
        if(requestCode == 10080){
    		MLog.i("yyy", "ImageChooserActivity");
    		if (data != null) {
    			if (imagePaths == null) {
    				imagePaths = data.getStringArrayListExtra("data"); // 返回路径
    			}else if(imagePaths != null) {
    				ArrayList<String>  imgpaths  = data.getStringArrayListExtra("data"); // 返回路径
    				
    				if(imgpaths != null) {
    					// The list is cleared and refilled in place, keeping the same instance
    					// that the chooser and the viewer were given.
    					imagePaths.clear();
    					for(String item:imgpaths) {
    						imagePaths.add(item);
    					}
    				}
    				
    			}
    			MLog.i("yyy", "imagePaths==   " + imagePaths);
    			refreshImageGrid();
    		}
        }
    	
    	
    	   if (requestCode == 121) {
    	      MLog.i("yyy", "browPhotoAcitivity");
              if(resultCode == RESULT_OK){
                  if(data.getStringArrayListExtra("imagePaths")!=null){
                     // Unlike the album branch, this replaces the list reference with the viewer's
                     // returned list.
                     imagePaths = data.getStringArrayListExtra("imagePaths");
                 }
                 refreshImageGrid();
             }
    	   }
    	
    	// 拍照
    	if (requestCode == 10086 && resultCode == RESULT_OK) {
    		// The photo is added only if the camera actually wrote the file, so a cancelled
    		// capture adds nothing.
    		if(FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)){
    			imagePaths.add(QIhuaAPP.fileServerUrl);
    			refreshImageGrid();
    		}
    	}
    	
      	if (requestCode == 201
      			&&  (	resultCode == RESULT_OK
      					|| resultCode == 10010)) {
      		String path = "";
    		try {
    			if (resultCode == 10010) {
    				if(data == null)
    					path = "";
    				else {
    					Document document = (Document) data
    								.getSerializableExtra("file");
    					path = document.filePath;
    				}
    			} else {
    				path = Uri.decode(data.getData().toString().substring(7));
    			}
    		} catch (Exception e) {
    		}
    		// File.length() returns 0 for a missing file. An empty path from a null intent or a
    		// caught exception therefore also ends here with the zero-size toast.
    		if (new File(path).length() == 0) {
    			Toast.makeText(NewSendMessageActivity.this, "附件大小不能为0", Toast.LENGTH_SHORT)
    					.show();
    			return;
    		}
    		List<String> paths = new ArrayList<String>();
    		paths.add(path); // 返回路径
    		if (paths != null) {
                for(String item:paths) {
                    // A path already in the list is skipped, so choosing the same file twice adds
                    // it once.
                    if(!attachmentPaths.contains(item)) {
                        if(attachmentPaths.size() > 3){
                            showToast("附件不能大于3个");
                            continue;
                        }
                        attachmentPaths.add(item);
                    }

          }
      			
      		}
            attachmentAdapter.setPaths(attachmentPaths);
      		
    		// 保存附件路径
          if (notice == null) {
              notice = new Notice();
              notice.ID = 0;
              notice.toptime = "";
          }
    		// At most the first three paths are joined. Two paths a and b build ",a,b", and the
    		// leading comma is then dropped to give "a,b". The list is never empty at this point,
    		// so substring(1) has a character to drop.
    		int canPostCount = attachmentPaths.size() > 3 ? 3 : attachmentPaths.size();
    				String localDocFile = "";
    				for (int i = 0; i < canPostCount; i++) {
    					localDocFile += "," + attachmentPaths.get(i);
    				}
    				localDocFile = localDocFile.substring(1);
    				notice.localDocFile = localDocFile;
        }
    }
    
    /***
     * 刷新图片列表
     * */
    private void refreshImageGrid() {
        // A new adapter is built on every refresh. The grid is hidden when there are no images,
        // and images can then still be added through the photo icon.
        imageAdapter = new ImageGridAdapter(this, imagePaths);
        imageGrid.setAdapter(imageAdapter);
        if (imagePaths.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

	/***
     * 重写返回按钮
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back is consumed: playback stops and the exit flow decides whether to prompt for a
        	// draft save.
        	recordView.stopPlayback();
            exitActivity();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home only stops playback and then falls through to the default handling.
            MLog.i("aaa", "======KeyEvent.KEYCODE_HOME======");
            recordView.stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 功能：判断内容是否有改动
     * @return
     */
    private boolean hasChanges(){

        // 当前主题与原主题判断
        boolean changeSub = false;
        // When an original value is null or empty, any non-empty current value counts as a change;
        // otherwise plain equality decides. Content is compared with notice.Summary, which is
        // where collectForm stores the content text. collectForm must run first so these fields
        // are current.
        if (TextUtils.isEmpty(originalSubject)) {
            changeSub = !TextUtils.isEmpty(notice.Subject);
        } else {
            changeSub = !originalSubject.equals(notice.Subject);
        }
        // 当前内容与原内容
        boolean changeCon = false;
        if (TextUtils.isEmpty(originalContent)) {
            changeCon = !TextUtils.isEmpty(notice.Summary);
        } else {
            changeCon = !originalContent.equals(notice.Summary);
        }
        // 当前语音与原语音
        boolean changeRec = false;
        if (TextUtils.isEmpty(originalRecordPath)) {
            changeRec = !TextUtils.isEmpty(notice.soundPath);
        } else {
            changeRec = !originalRecordPath.equals(notice.soundPath);
        }
        // 当前图片与原图片
        boolean hasDiffImg = !notice.imgPaths.equals(originalImagePaths);

        // 当前接收人与原接收人
        boolean changeRcvUser = false;
        // Receivers count as changed only for a notice with draftflag 1 that is not an
        // announcement. In every other case a receiver difference alone does not trigger the save
        // prompt.
        if (notice.draftflag != null
            && notice.draftflag == 1
            && (noticeType != 100)) {
            if (TextUtils.isEmpty(originalRecvUsers)) {
                changeRcvUser = !TextUtils.isEmpty(notice.recvusers);
            } else {
                changeRcvUser = !originalRecvUsers.equals(notice.recvusers);
            }
        } else {
            changeRcvUser = false;
        }
        return (changeSub || changeCon ||hasDiffImg || changeRec || changeRcvUser);
    }
    
    private void exitActivity() {
    	
        // 取消文本编辑框编辑模式
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
        // The form is collected so hasChanges compares current values. This also creates notice if
        // it was still null, which hasChanges needs.
        collectForm();
        if (hasChanges()) {
            new CommonAlertDialog().show("提示",
                    "信息尚未发送，是否保存到\"我编写的\"？",
                    "取消", "确定", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean result) {
                            // The dialog callback receives true for confirm and false for cancel.
                            if (result) {
                            	// Confirming calls sender.saveDraft and marks the result as a
                            	// save, 222. The page closes later in HanderRecvMsg, while
                            	// cancelling closes at once without saving.
                            	if (sender.saveDraft(notice, noticeType)) {
                                    showLoadingDialog("正在保存...");
                                    NoticeSender.lastResult = 222;
                                }
                            } else {
                                finish();
                            }
                        }
                    }, this);
        } else {
            finish();
        }
    }
    
    /**
     * 功能：获取界面部分信息插入缓存
     */
    private void collectForm() {// 收集表格
        // This also creates the shared notice when nothing has created it yet, with ID 0 and an
        // empty toptime.
        if (notice == null) {
            notice = new Notice();
            notice.ID = 0;
            notice.toptime = "";
        }
        // The switch states are written first and then overwritten by the cached booleans, so the
        // stored flags are the values kept by onCheckedChanged and readSwitchStates.
        notice.isZan = receiptSwitch.isChecked() ? 1 : 0;
        notice.isHuifu = replySwitch.isChecked() ? 1 : 0;
        notice.isQueRen = confirmSwitch.isChecked() ? 1 : 0;
        // 默认开关勾选数据
        notice.isZan = receiptChecked ? 1 : 0;
        notice.isHuifu = replyChecked ? 1 : 0;
        notice.isQueRen = confirmChecked ? 1 : 0;
        notice.Subject = subjectEdit.getText().toString(); // 保存主题描述
        notice.Summary = contentEdit.getText().toString(); // 保存内容描述
        if (currentUser != null) {
        	 notice.sendUser = currentUser.Name;
        }
        // May be null when no clip exists or the clip was removed.
        notice.soundPath = recordPath; // 音频文件地址 有没有都执行
        // The list itself is stored, not a copy, so later edits to imagePaths also appear in
        // notice.imgPaths.
        notice.imgPaths = imagePaths; // 图片文件地址
        // 用逗号分隔的字符串保存接收人
        String recvusers = "";
        if(recipients != null && recipients.size() > 0) {
            for (int i = 0; i < recipients.size(); i++) {
                // IDs 5 and 8 build ",5,8", and the substring below trims it to "5,8". An empty
                // list leaves the empty string.
                recvusers = recvusers + "," + recipients.get(i).UserID;
            }
            recvusers = recvusers.substring(1);
        }
        notice.recvusers = recvusers; // 接收人

        
        // 活动通知：开始时间不能为空；结束时间可以为空；报名截止时间不能为空
        String starDate = startTimeTv.getText().toString();
        // The picker gives minute-level text, and ":00" is appended so checkTimeOrder can parse it
        // with the seconds pattern. A placeholder becomes the empty string instead.
        if (starDate.equals("请选择(必填)")) {
            starDate = "";
        }else{
        	starDate += ":00";
        }
        notice.startTime = starDate;// 开始时间

        String stopDate = stopTimeTv.getText().toString();
        if (stopDate.equals("请选择(非必填)")) {
            stopDate = "";
        }
        // An empty stop time is stored as "", which checkTimeOrder treats as no end time.
        if(!TextUtils.isEmpty(stopDate)){
        	  notice.stopTime = stopTimeTv.getText().toString()+":00";
        }else{
        	  notice.stopTime = "";
        }
        
        String messageTime = answerTimeTv.getText().toString();
        if (messageTime.equals("请选择(必填)")) {
            messageTime = "";
        }else{
        	messageTime +=":00";
        }
        notice.answerTime = messageTime; //报名截止时间
        notice.place = messageAddress.getText().toString();// 活动地点
        notice.audioduration = recordDuration;
    }
    
    @Override
    public void HanderRecvMsg(int methodid, int status, int cbparam, String strparam1,
            String strparam2, String strparam3) {
        // Both reply IDs show a toast that depends on NoticeSender.lastResult (222 save, 111
        // send), then open a list page and close this page whatever the status.
        super.HanderRecvMsg(methodid, status, cbparam, strparam1, strparam2, strparam3);
        MLog.i("aaa", "methodid:" + methodid + "  status:" + status);
        switch (methodid) {
     case 200016:{
         /**
          *  点击保存或者发送以后 接收回调
          */
         if (notice != null) {
          // Deletes the local record of a notice that already has a database ID. A re-sent or
          // re-saved notice then does not leave a second copy. This branch deletes whatever the
          // status.
          if (notice.ID != null && notice.ID != 0) { // 避免之前发送失败的通知发送成功后 造成数据库数据重复
          dbSevice.deleteNotice(notice.ID);
          }
         }
         if (status == 0) {
          if(NoticeSender.lastResult == 222){
              showToast("保存成功");
          }else if(NoticeSender.lastResult == 111){
              showToast("发送成功");
          }
          dismissDialog();
         } else {
          dismissDialog();
          if(NoticeSender.lastResult == 222){
              showToast("保存失败");
          }else if(NoticeSender.lastResult == 111){
              showToast("发送失败");
          }
         }
         // Closes this page and opens the notice list, even after a failure.
         Intent intent = new Intent(NewSendMessageActivity.this, MessageofMoreActivity.class);
         intent.putExtra("fromValue", 100);
         startActivity(intent);
         finish();
         break;
     }
     case 200018:
         // This reply deletes the local record only on success, and afterwards opens the
         // announcement list.
         if (status == 0) {
             // when save draft success, delete it from DB.
             if (notice != null) {
                 if (notice.ID != null && notice.ID != 0) {
                     dbSevice.deleteNotice(notice.ID);
                 }
             }
             if(NoticeSender.lastResult == 222){
                 showToast("保存成功");
             }else if(NoticeSender.lastResult == 111){
                 showToast("发送成功");
             }
             dismissDialog();
         } else {
             dismissDialog();
             if(NoticeSender.lastResult == 222){
                 showToast("保存失败");
             }else if(NoticeSender.lastResult == 111){
                 showToast("发送失败");
             }
         }
         Intent intent = new Intent(NewSendMessageActivity.this, NoticeActivity.class);
         intent.putExtra("fromValue", 100);
         startActivity(intent);
         finish();
         //jump to the list of announcement.
         break;
     default:
         break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
   // Clears the static selection so the next chooser session does not start with this page's
   // receivers.
   ChooseSelection.clearSelectedUsers();
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each switch updates only its own cached boolean; collectForm later reads these.
		switch (buttonView.getId()) {
		case R.id.set_layout_xyqrBtn: // 需要确认
			confirmChecked = isChecked;
			break;
		case R.id.set_layout_yxhfBtn: // 允许回复
			replyChecked = isChecked;
			break;

		case R.id.set_layout_yxdzBtn: // 允许点赞
			receiptChecked = isChecked;
			break;
		}

	}

	
}
