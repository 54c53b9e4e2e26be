/*
 * Shows a browsable tree of company folders and files, and starts a download when a file row is
 * tapped. On start it pushes root id 0 onto folderStack and calls mQihuaJni.GetCompanyFile() on a
 * worker thread. It then waits for handler message 200027 before reading level 0 from dbSevice.
 * Opening a folder pushes its fileId and refills folders, files and the combined displayItems list
 * that the inner adapter shows; goBack pops the stack, redisplays the new top and finishes the
 * activity once the stack is empty. A file tap builds a target path under the storage root from
 * the current title, checks it with isInsideFolder and hands the file to LoadFileUtil.
 */
package com.ixvivik.qihua.soft.filecabinet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.CompanyFile;
import com.ixvivik.qihua.enty.FileRecord;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 企业文件柜
 */
public class CompanyFileCabinet extends BaseActivity implements View.OnClickListener {

    private ListView fileListView;
    private ImageView emptyView;
    private TextView titleView;
    private CompanyFileCabinetAdapter adapter;
    private LoadFileUtil fileLoader;
    /**
     * Subfolders and files of the level on screen; each load assigns new lists obtained from
     * dbSevice.
     */
    private ArrayList<FileRecord> folders = new ArrayList<>();
    private ArrayList<CompanyFile> files = new ArrayList<>();
    /**
     * Rows the adapter shows: all folders first, then all files, so a position below
     * folders.size() is a folder. It is cleared and refilled in place, never reassigned, so the
     * adapter keeps reading the same list object.
     */
    private ArrayList<Object> displayItems = new ArrayList<>();
    /**
     * Ids of the opened folders, with root 0 at the bottom and the folder on screen at the top;
     * for example [0, 5, 9] means folder 9 is shown, reached through folder 5.
     */
    private Stack<Integer> folderStack = new Stack<>();
    /**
     * Time in ms of the last accepted download tap, shared by the Wi-Fi path and the dialog path.
     */
    long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_cabinet);

        // The root must be on the stack before anything else runs, because goBack and the root
        // reload both peek it.
        folderStack.push(0);//根文件夹
        initViews();
        // This only starts the fetch; the list stays empty until message 200027 reaches
        // HanderRecvMsg.
        loadCompanyFiles();
        fileLoader = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 0);
    }

    /**
     * Shows a loading dialog and runs the native fetch off the UI thread; the dialog is closed in
     * HanderRecvMsg, not here.
     */
    private void loadCompanyFiles() {
        showLoadingDialog("请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQihuaJni.GetCompanyFile();
            }
        }).start();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("文件柜");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        fileListView = (ListView) findViewById(R.id.my_cabinet_list);
        fileListView.setEmptyView(emptyView);
        adapter = new CompanyFileCabinetAdapter();
        fileListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                goBack();
                break;
        }
    }

    /**
     * Loads one non-root level synchronously on the calling thread. Subfolders are looked up by
     * the folder's fileId but its files by its fileType, then displayItems is rebuilt
     * folders-first. The title is set to the folder's name, which a file tap later uses as the
     * download subdirectory.
     */
    private void showFolder(FileRecord folder) {
        folders.clear();
        files.clear();
        folders = dbSevice.getFileClasses(folder.fileId);
        files = dbSevice.getCompanyFiles(folder.fileType);
        displayItems.clear();
        displayItems.addAll(folders);
        displayItems.addAll(files);
        titleView.setText(folder.fileName);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void HanderRecvMsg(int what, int arg1, int arg2, String str, String myacc, String myname) {
        super.HanderRecvMsg(what, arg1, arg2, str, myacc, myname);
        switch (what) {
            // On message 200027 the dialog from loadCompanyFiles is closed and level 0 is read
            // from the database.
            case 200027:
                dismissDialog();
                reloadRootFolder();
                break;
        }
    }

    /**
     * Shows level 0 unless another folder has been opened by the time the data is ready. The
     * database is read on a worker thread, but the lists and the adapter are only touched on the
     * UI thread.
     */
    private void reloadRootFolder() {
        // The title is set right away, before the database read has finished.
        titleView.setText("文件柜");
        int parentId = folderStack.peek();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FileRecord> rootFolders = dbSevice.getFileClasses(0);
                final ArrayList<CompanyFile> rootFiles = dbSevice.getCompanyFiles(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if back navigation has emptied the stack, which happens
                        // only just before finish(), or if a folder was opened meanwhile, so stale
                        // root data never replaces that folder's rows.
                        if (folderStack.isEmpty() || folderStack.peek() != 0) {
                            return;
                        }
                        folders = rootFolders;
                        files = rootFiles;
                        displayItems.clear();
                        displayItems.addAll(folders);
                        displayItems.addAll(files);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back moves up one folder level through goBack instead of closing the screen; returning
        // true consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            goBack();
            return handled;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pops the folder on screen and redisplays the new top. Root is shown through the asynchronous
     * reloadRootFolder, and any other id through getFileClass plus showFolder; an empty stack
     * closes the activity. Trace with [0, 5, 9]: back shows folder 5, back again shows root, and a
     * third back finishes.
     */
    private void goBack() {
        folderStack.pop();
        if (folderStack.size() > 0) {
            int parentId = folderStack.peek();
            if (parentId == 0) {
                reloadRootFolder();
            } else {
                FileRecord record = dbSevice.getFileClass(parentId);
                showFolder(record);
            }
        } else {
            finish();
        }
    }

    /**
     * Both paths are made canonical, which removes . and .. segments, before comparing. A target
     * counts as inside only if it equals the base or begins with the base plus a separator. For
     * example, base /a/b accepts /a/b/c.txt but rejects /a/b/../c (canonical /a/c) and /a/bc;
     * /a/bc is rejected because of the added separator. An IOException from canonicalisation
     * returns false, so the caller treats the path as outside.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    class CompanyFileCabinetAdapter extends BaseAdapter {
        /**
         * Folder icons: the first four rows take them in order, and later folder rows take one at
         * random.
         */
        int[] iconResIds = new int[]{
                R.drawable.wenjiangui01,
                R.drawable.wenjiangui02,
                R.drawable.wenjiangui03,
                R.drawable.wenjiangui04};

        @Override
        public int getCount() {
            return displayItems == null ? 0 : displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated and its child views cached in a ViewHolder tag only when there is
            // no recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CompanyFileCabinet.this).inflate(R.layout.activity_company_info_item_cabinet, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.name = (TextView) convertView.findViewById(R.id.file_name);
                holder.user = (TextView) convertView.findViewById(R.id.file_user);
                holder.createTime = (TextView) convertView.findViewById(R.id.file_create_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object o = displayItems.get(position);
            if (o instanceof FileRecord) {
                //文件夹
                FileRecord folder = (FileRecord) o;
                // Math.random() * 4 lies in [0, 4), so the cast yields 0 to 3. The pick runs on
                // every bind, so a folder past position 3 can show a different icon each time it
                // is redrawn.
                int iconResId = position < iconResIds.length ? iconResIds[position] : iconResIds[(int) (Math.random() * 4)];
                holder.icon.setImageResource(iconResId);
                holder.name.setText(folder.fileName);
                // Cleared because a recycled row may still hold a file's sender and time.
                holder.user.setText("");
                holder.createTime.setText("");
            } else if (o instanceof CompanyFile) {
                //文件
                CompanyFile file = (CompanyFile) o;
                // The type is the text after the last dot, compared without case. "Plan.v2.DOCX"
                // gives "DOCX" and the same icon as doc, geshi03; no dot, an unlisted type or a
                // trailing dot (type "") gets geshi05.
                if (file.filename.contains(".")) {
                    String type = file.filename.substring(file.filename.lastIndexOf(".") + 1);
                    if (type.equalsIgnoreCase("txt")) {
                        holder.icon.setImageResource(R.drawable.geshi04);
                    } else if (type.equalsIgnoreCase("doc")) {
                        holder.icon.setImageResource(R.drawable.geshi03);
                    } else if (type.equalsIgnoreCase("docx")) {
                        holder.icon.setImageResource(R.drawable.geshi03);
                    } else if (type.equalsIgnoreCase("gif")) {
                        holder.icon.setImageResource(R.drawable.geshi02);
                    } else if (type.equalsIgnoreCase("psd")) {
                        holder.icon.setImageResource(R.drawable.geshi01);
                    } else if (type.equalsIgnoreCase("jpg")) {
                        holder.icon.setImageResource(R.drawable.geshi06);
                    } else if (type.equalsIgnoreCase("png")) {
                        holder.icon.setImageResource(R.drawable.geshi07);
                    } else if (type.equalsIgnoreCase("zip")) {
                        holder.icon.setImageResource(R.drawable.geshi09);
                    } else if (type.equalsIgnoreCase("xlsx")) {
                        holder.icon.setImageResource(R.drawable.geshi08);
                    } else if (type.equalsIgnoreCase("xls")) {
                        holder.icon.setImageResource(R.drawable.geshi08);
                    } else {
                        holder.icon.setImageResource(R.drawable.geshi05);
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.geshi05);
                }
                holder.name.setText(file.filename);
                holder.user.setText(file.sendname);
                holder.createTime.setText(file.createtime);
            }

            // A new listener is attached on every bind. It reads displayItems by the captured
            // position at tap time, so it acts on whatever item holds that position when tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = displayItems.get(position);
                    if (o instanceof FileRecord) {
                        //文件夹
                        FileRecord folder = (FileRecord) o;
                        // The id is pushed before the folder is shown, so the stack top always
                        // matches the folder on screen; reloadRootFolder's guard and goBack rely
                        // on this.
                        folderStack.push(folder.fileId);
                        showFolder(folder);
                    } else {
                        //文件
                        final CompanyFile file = (CompanyFile) o;
                        // The folder name is the name of the folder shown (its title). Both checks
                        // must pass, so neither it nor the file name can lead outside the storage
                        // root. Otherwise the click does nothing and no directory is made.
                        final String folderPath = Utility.CreatSdcard() + "/" + titleView.getText() + "/";
                        if (!isInsideFolder(Utility.CreatSdcard(), folderPath)
                                || !isInsideFolder(folderPath, folderPath + file.filename)) {
                            return;
                        }
                        // The directory is created only after both path checks have passed.
                        FileHelper.creatDir(folderPath);
                        // A value of 0 only shows a toast, 1 downloads straight away, and any
                        // other value first asks in a dialog.
                        int networkState = Utility.isNetworkAvailable(CompanyFileCabinet.this);
                        if (networkState == 0) {
                            //网络未连接
                            showToast("网络无法连接");
                        } else if (networkState == 1) {
                            //wifi
                            long nowt = System.currentTimeMillis();
                            // Taps within 500 ms of the last accepted one are dropped without
                            // moving the window. If a tap is accepted at 1000 ms, a tap at 1400 is
                            // ignored and one at 1501 goes through; taps exactly 500 ms apart are
                            // also ignored.
                            if (nowt - lastClickTime > 500) {
                                //下载
                                if (displayItems != null && displayItems.size() > position) {
                                    fileLoader.loadFile(file, folderPath + file.filename);
                                }
                                lastClickTime = nowt;
                            }
                        } else {
                            //提示wifi
                            new CommonAlertDialog().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new CommonAlertDialog.ResultCallback() {
                                @Override
                                public void onCallBack(boolean b) {
                                    if (b) {
                                        // Time is measured when the dialog is confirmed, not when
                                        // the row was tapped, so a slow confirmation passes the
                                        // 500 ms window.
                                        long nowt = System.currentTimeMillis();
                                        if (nowt - lastClickTime > 500) {
                                            //下载
                                            if (displayItems != null && displayItems.size() > position) {
                                                fileLoader.loadFile(file, folderPath + file.filename);
                                            }
                                            lastClickTime = nowt;
                                        }
                                    }
                                }
                            }, CompanyFileCabinet.this);
                        }
                    }
                }
            });
            return convertView;
        }


        /**
         * Holds a row's child views so rebinding skips findViewById.
         */
        class ViewHolder {
            ImageView icon;
            TextView user;
            TextView name;
            TextView createTime;
        }
    }


}
