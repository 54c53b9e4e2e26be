/*
 * Shows a chat's image messages as swipeable, zoomable pages and lets the user save the current
 * picture to the gallery or download its full-size original. onCreate keeps only messages of type
 * 6 and builds two index-aligned lists: messages, and imageUrls, which the pager adapter reads to
 * load each page with Glide. An original download is started through mQihuaJni, and its returned
 * id is kept by message ID in the static downloadIds map. Progress callbacks carry only that id
 * and are mapped back through the map, while the cancel result acts on whichever page is current.
 * The activity registers itself as the chat message listener in onCreate and unregisters in
 * onDestroy.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

/**
 * 点击聊天页的图片时打开的图片浏览界面
 */
public class ChatMessageGalleryActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener {
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private TextView saveToGalleryText;

    private TextView pageCounter;
    /**
     * Index-aligned with imageUrls: both lists are filled together in onCreate, and a finished
     * download replaces the imageUrls entry at the same index.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();

    private RelativeLayout backLayout;
    private SaveImageToGalleryUtil saveImageUtil;
    //查看原图
    private Button lookOriginalButton;
    //取消下载
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_gallery);

        setSwipeBackEnable(false);
        // Registering here lets download progress and cancel results reach this screen through
        // HanderRecvMsg and GetMessageFileProgress.
        mQihuaJni.chatMessageListener = this;
        saveImageUtil = new SaveImageToGalleryUtil(this);
        pageCounter = (TextView) findViewById(R.id.tv_chat_message_gallery);
        lookOriginalButton = (Button) findViewById(R.id.btn_look);
        cancelButton = (Button) findViewById(R.id.btn_x);
        viewPager = (ViewPager) findViewById(R.id.viewpager_chat_messsage_gallery);
        backLayout = (RelativeLayout) findViewById(R.id.back);

        // This call only tests whether the extra is present; the items are then read back as a
        // serializable list under the same key.
        ArrayList list = getIntent().getParcelableArrayListExtra("imgPathList");
        if (list != null) {
            ArrayList<Message> msgList = (ArrayList<Message>) getIntent().getExtras().getSerializable("imgPathList");
            for (Message msg : msgList) {
                // Only type 6 messages become pages, so a page index counts only the kept
                // messages.
                if(msg.msgtype.intValue() == 6)
                {
                    // A message with unzipflag 1 is reloaded from the database by ID, so a
                    // localpath stored by an earlier original download is picked up.
                    if(msg.unzipflag == 1){
                        msg = dbSevice.getMessageById(msg.ID);
                    }
                    this.messages.add(this.messages.size(), msg);
                    String localPath = msg.localpath;
                    if (!TextUtils.isEmpty(localPath) && FileHelper.checkFileExists(localPath.replace("file://", ""))) {
                        this.imageUrls.add(this.imageUrls.size(), "file://" + msg.localpath);
                    } else
                        this.imageUrls.add(this.imageUrls.size(), msg.content);
                }
            }
        }
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        int selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
        // If selectedIndex is outside the kept list, for example when no type 6 message was
        // passed, the pager stays on page 0 and neither the counter nor the buttons are set here.
        if (selectedIndex < messages.size()) {
            viewPager.setCurrentItem(selectedIndex);
            pageCounter.setText((selectedIndex + 1) + "/" + messages.size());
            updateOriginalButton(selectedIndex);
        }
        saveToGalleryText = (TextView)findViewById(R.id.save_to_gallery);
        saveToGalleryText.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // imageUrls.size() equals messages.size() because the two lists always grow
                // together.
                pageCounter.setText((position + 1) + "/" + imageUrls.size());
                updateOriginalButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backLayout.setOnClickListener(this);
        lookOriginalButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 更新查看原图visible
     */
    private void updateOriginalButton(int index){
        // Both buttons are shown or hidden together, and the label carries the formatted filesize
        // of the original.
        if (isOriginalMissing(messages.get(index))){
            lookOriginalButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            String size = Utility.formatThemeSize(messages.get(index).filesize);
            lookOriginalButton.setText("查看原图(" + size +")");
        }else {
            lookOriginalButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

    }

    /**
     * 图片超过500KB、有原图地址且本地文件不存在时，显示“查看原图”按钮
     * 点击按钮则下载原图
     */
    private boolean isOriginalMissing(Message msg){
        boolean needShow = false;
        // filesize is in bytes and the limit is 500 * 1024 = 512000, so an image of 614400 bytes
        // (600 KB) qualifies, while one of exactly 512000 bytes does not.
        if (msg.filesize != null && msg.filesize > 500 *1024 ){
            if (msg.unzipflag == 1 && !TextUtils.isEmpty(msg.unzipurl)){
                needShow = true;
            }
            // This runs after the first test, so an existing local file overrides it even when
            // unzipurl is set.
            if (!TextUtils.isEmpty(msg.localpath) && new File(msg.localpath).exists()){
                needShow = false;
            }
        }
        return needShow;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save_to_gallery:
                String imgUrl = imageUrls.get(viewPager.getCurrentItem());
                String s = FileUtils.UrlFileName(imgUrl);
                if (imgUrl.toLowerCase().contains("file://") || imgUrl.toLowerCase().contains("http")) {
                } else {
                    imgUrl = QIhuaAPP.getImageUrl(imgUrl) + imgUrl;
                }
                // SaveImageTask keeps the blocking Glide fetch off the main thread.
                new SaveImageTask(this).execute(imgUrl);
                break;
            case R.id.btn_look:
                downloadOriginal();
                break;
            case R.id.btn_x:
                cancelDownload();
                break;
            default:
                break;
        }
    }

    /**
     * 取消下载文件
     */
    private void cancelDownload(){
        // Acts on the page currently shown and deletes any partial file at once. The loading
        // dialog is closed here when no download id is registered; otherwise it is closed by the
        // 100204 callback in HanderRecvMsg.
        final Message msg = messages.get(viewPager.getCurrentItem());
        showLoadingDialog("取消中");
        deleteLocalFile(msg.localpath);
        if (downloadIds.get(msg.ID) != null){
            // CancelFile runs on a new thread, and the id is read from downloadIds when that
            // thread runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.CancelFile(downloadIds.get(msg.ID));
                }
            }).start();
        }else {
            dismissDialog();
        }
    }

    /**
     * 查看原图
     */
    private void downloadOriginal(){
        // sendProgressType is set to 1 by GetMessageFileProgress while a download runs, so tapping
        // again during a download does nothing.
        final Message msg = messages.get(viewPager.getCurrentItem());
        if (msg.sendProgressType != 1){
            String dir = Environment.getExternalStorageDirectory().getPath()+"/qihua/gallery/云信通/";
            // localpath is set before the download starts, so the completion callback can store
            // this path and show the file. The file name is derived from the original's URL.
            msg.localpath = dir + FileUtils.UrlFileName(msg.unzipurl);
            lookOriginalButton.setText("0%");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The returned id is stored under the message ID because progress callbacks
                    // carry only this id.
                    int id = mQihuaJni.GetMsgFile(msg.unzipurl, msg.localpath, 1);
                    downloadIds.put(msg.ID, id);
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared so that later callbacks do not touch the views of this finished
        // screen, unless the chat below has already registered itself again.
        if (mQihuaJni.chatMessageListener == this) mQihuaJni.chatMessageListener = null;
    }

    /**
     * Pages are built on demand from imageUrls. After a URL changes, GetMessageFileProgress
     * installs a new adapter so the pages are rebuilt.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        public View createPageView(ViewGroup container, int position) {
            // The view is inflated without a parent, so its layout's root params are not applied;
            // the explicit MATCH_PARENT sizes passed to addView below set its size instead.
            View view = LayoutInflater.from(context).
                    inflate(R.layout.viewpagecontent, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_photo);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String imgUrl = imageUrls.get(position);
            if (imgUrl.toLowerCase().contains("file://") || imgUrl.toLowerCase().startsWith("http")) {
            } else {
                imgUrl = QIhuaAPP.getImageUrl(imgUrl) + imgUrl;
            }
            // Glide is bound to the application instance, so these loads are not tied to this
            // activity's lifecycle.
            Glide.with(QIhuaAPP.getInstance())
                    .load(imgUrl)
                    .into(imageView);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * The image file is fetched through Glide on a worker thread, and the result is passed to the
     * gallery util on the main thread in onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<String, Void, File> {

        private final Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            return fetchImageFile(params);
        }

        @Override
        protected void onPostExecute(File result) {
            saveFileToGallery(result);
        }

        protected File fetchImageFile(String... params) {
            String imgUrl = params[0];

            File f = null;
            try {
                // get() blocks until the file is downloaded or cached. Any failure is swallowed
                // and leaves f null.
                f = Glide.with(context)
                        .load(imgUrl)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception err) {
            }
            return f;
        }

        protected void saveFileToGallery(File f) {
            // A null result shows no message at all. A missing file shows the failure toast, and
            // only an existing file is saved and confirmed.
            if (f != null) {
                if (f.exists()) {
                    saveImageUtil.saveToGallery(f.getAbsolutePath(), FileUtils.UrlFileName(f.getPath()));
                    Toast.makeText(ChatMessageGalleryActivity.this, "已保存到相册", Toast.LENGTH_LONG).show();
                    lookOriginalButton.setVisibility(View.GONE);
                } else {
                    Toast.makeText(ChatMessageGalleryActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 正在下载的文件<messageId, downloadId>
     */
    public static final HashMap<Integer, Integer> downloadIds = new HashMap<>();

    @Override
    public void HanderRecvMsg(int msgType, int recvType, int status, String text, String msgSender, String msgReceiver) {
        switch (msgType) {
            case 100204: {
                dismissDialog();
                //取消下载时
                if (recvType != 0) {
                    // The reset applies to the page current when the callback arrives. It removes
                    // that message's download id and clears sendProgressType so downloadOriginal
                    // can start again. It also deletes the partial file and restores the size
                    // label.
                    int index = viewPager.getCurrentItem();
                    Message msg = messages.get(index);
                    downloadIds.remove(msg.ID);
                    msg.sendProgressType = 0;
                    deleteLocalFile(msg.localpath);
                    String size = Utility.formatThemeSize(messages.get(index).filesize);
                    lookOriginalButton.setText("查看原图(" + size +")");
                    pagerAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void AddMessage(final int ID) {

    }

    @Override
    public void sendMessageFileProgress(int totalLen, int sendLen) {

    }

    @Override
    public void GetMessageFileProgress(final int downloadId, final int progress) {
        MLog.i("aaa", "GetMessageFileProgress " + downloadId + " --- " + progress);
        // The updates are posted to mHandler instead of being done on the thread that delivered
        // the callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the download id maps to no message, 0 comes back, and the loop changes
                // nothing unless a message has ID 0.
                int msgid = findMessageIdByDownloadId(downloadId);
                for (int i = messages.size() - 1; i >= 0; i--) {
                    final Message msg = messages.get(i);
                    if (msg.ID != msgid)
                        continue;
                    msg.sendProgressInt = progress;
                    // A progress of 1000 marks completion. The path is then saved to the database
                    // and this page's URL is switched to the local file.
                    if (progress == 1000) {
                        msg.sendProgressType = 0;
                        dbSevice.updateLocalPath(msg.msgid,msg.fromuser,msg.touser,msg.localpath);
                        imageUrls.remove(i);
                        imageUrls.add(i, "file://" + msg.localpath);
                        int curIndex = viewPager.getCurrentItem();
                        if (curIndex == i){
                            updateOriginalButton(i);
                        }
                        // A fresh adapter makes the pager rebuild every page from the updated
                        // imageUrls, and the previously shown page is then restored.
                        pagerAdapter = new PhotoPagerAdapter(ChatMessageGalleryActivity.this);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(curIndex);

                    } else {
                        msg.sendProgressType = 1;
                        if (viewPager.getCurrentItem() == i){
                            // Progress runs from 0 to 1000 and is shown as a percentage with
                            // integer division, so 457 becomes 45700 / 1000 = 45%.
                            int p = progress * 100 / 1000;
                            lookOriginalButton.setText(p +"%");
                        }
                    }
                    // The search runs from the end of the list and stops at the first match.
                    break;
                }
            }
        });
    }

    /**
     * A linear scan of the static map shared by all instances. Each Integer value is unboxed for
     * the comparison with the int id, and 0 is returned when no entry matches.
     */
    private int findMessageIdByDownloadId(int downloadId) {
        for (int messageId : downloadIds.keySet()) {
            if (downloadIds.get(messageId) == downloadId) {
                return messageId;
            }
        }
        return 0;
    }

    @Override
    public void SendFailStatuas(int sendType, int sendUserID) {

    }

    @Override
    public void SendAddTeam(int methodid, int status, int dialogID, String arg1, String arg2, String arg3) {

    }

    /**
     * Only a regular file is deleted. Null or empty paths, missing files and directories are left
     * as they are.
     */
    public static void deleteLocalFile(String file) {
        if (TextUtils.isEmpty(file)) return;
        File f = new File(file);
        if (f.isFile()) {
            f.delete();
        }
        f.exists();
    }
}
