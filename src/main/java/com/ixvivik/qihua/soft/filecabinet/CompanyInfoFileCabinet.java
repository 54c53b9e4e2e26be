/*
 * Lists the company files of one class and downloads a tapped file into a folder-named
 * subdirectory of the storage root. The intent supplies the title and directory name ("name") and
 * the class passed to dbSevice.getCompanyFiles ("fileclass"). onCreate must run initViews before
 * loadFiles: loadFiles notifies the adapter made in initViews, and it also sets the folderPath and
 * fileLoader that the item click handler needs. Each download path is checked against the storage
 * root with isInsideFolder first, and the loader is released in onDestroy.
 */
package com.ixvivik.qihua.soft.filecabinet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.CompanyFile;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 企业文件柜
 */
public class CompanyInfoFileCabinet extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView fileListView;
    private CompanyInfoFileAdapter adapter;
    private ArrayList<CompanyFile> files = new ArrayList<>();
    private LoadFileUtil fileLoader;
    private ImageView emptyView;
    /**
     * Name from the intent, used as the title and as the directory name under the storage root.
     */
    private String folderName;
    private Integer fileClass;
    /**
     * Download directory: the storage root plus "/" plus folderName plus "/". It is set in
     * loadFiles and read on each tap.
     */
    private String folderPath;
    /**
     * Time in ms of the last accepted download tap, shared by the Wi-Fi path and the dialog path.
     */
    long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info_cabinet);
        initViews();
        loadFiles();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_layout_title);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        Intent intent = getIntent();
        folderName = intent.getStringExtra("name");
        // getIntExtra returns 0 when the extra is absent, so a missing class loads the files
        // stored under class 0.
        fileClass = intent.getIntExtra("fileclass", 0);
        // The title is only set when the extra is present; otherwise the layout's text stays.
        if (folderName != null) {
            titleView.setText("" + folderName);
        }
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        fileListView = (ListView) findViewById(R.id.my_cabinet_info_list);
        fileListView.setEmptyView(emptyView);
        adapter = new CompanyInfoFileAdapter();
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A value of 0 only shows a toast, 1 downloads at once, and any other value asks
                // first in a dialog.
                int networkState = Utility.isNetworkAvailable(CompanyInfoFileCabinet.this);
                if (networkState == 0) {
                    //网络未连接
                    showToast("网络无法连接");
                } else if (networkState == 1) {
                    //wifi
                    long nowt = System.currentTimeMillis();
                    // Taps 500 ms or less after the last accepted one are dropped and do not move
                    // lastClickTime. For example, after a tap accepted at 2000, a tap at 2500 is
                    // ignored and one at 2501 is accepted.
                    if (nowt - lastClickTime > 500) {
                        //下载
                        if (files != null && files.size() > position
                                && isDownloadPath(folderPath + files.get(position).filename)) {
                            fileLoader.loadFile(files.get(position), folderPath + files.get(position).filename);
                        }
                        lastClickTime = nowt;
                    }
                } else {
                    //提示wifi
                    new CommonAlertDialog().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean b) {
                            if (b) {
                                // Time is measured when the dialog is confirmed, and files is read
                                // again by position after the user has answered.
                                long nowt = System.currentTimeMillis();
                                if (nowt - lastClickTime > 500) {
                                    //下载
                                    if (files != null && files.size() > position
                                            && isDownloadPath(folderPath + files.get(position).filename)) {
                                        fileLoader.loadFile(files.get(position), folderPath + files.get(position).filename);
                                    }
                                    lastClickTime = nowt;
                                }
                            }
                        }
                    }, CompanyInfoFileCabinet.this);
                }
            }
        });
    }

    private void loadFiles() {

        // If this path does not canonicalise inside the storage root, the directory is not
        // created, and isDownloadPath then rejects every download.
        folderPath = Utility.CreatSdcard() + "/" + folderName + "/";
        if (isInsideFolder(Utility.CreatSdcard(), folderPath)) {
            FileHelper.creatDir(folderPath);
        }
        fileLoader = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 0);
        // Read synchronously on the UI thread; the adapter shows the new list because getCount and
        // getView read the files field directly.
        files = dbSevice.getCompanyFiles(fileClass);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // fileLoader is created in loadFiles during onCreate and is released here, before the base
        // class teardown.
        fileLoader.release();
        super.onDestroy();
    }

    /**
     * Both checks are recomputed on each call: folderPath must sit inside the storage root, and
     * path must sit inside folderPath. For example, folderPath /r/docs/ accepts /r/docs/a.txt but
     * rejects /r/docs/../a.txt.
     */
    private boolean isDownloadPath(String path) {
        return isInsideFolder(Utility.CreatSdcard(), folderPath) && isInsideFolder(folderPath, path);
    }

    /**
     * Canonicalises both paths and accepts the target only if it equals the base or starts with
     * the base plus a separator, so /r/docsx is not inside /r/docs; an IOException counts as
     * outside.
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

    class CompanyInfoFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CompanyInfoFileCabinet.this).inflate(R.layout.activity_company_info_item_cabinet, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.name = (TextView) convertView.findViewById(R.id.file_name);
                holder.user = (TextView) convertView.findViewById(R.id.file_user);
                holder.createTime = (TextView) convertView.findViewById(R.id.file_create_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CompanyFile file = files.get(position);
            // The type is the text after the last dot, compared without case. Types not listed
            // here, such as docx or xls, and names with no dot get geshi05.
            if (file.filename.contains(".")) {
                String type = file.filename.substring(file.filename.lastIndexOf(".") + 1);
                if (type.equalsIgnoreCase("txt")) {
                    holder.icon.setImageResource(R.drawable.geshi04);
                } else if (type.equalsIgnoreCase("doc")) {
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
                } else {
                    holder.icon.setImageResource(R.drawable.geshi05);
                }
            } else {
                holder.icon.setImageResource(R.drawable.geshi05);
            }
            holder.name.setText(file.filename);
            holder.user.setText(file.sendname);
            holder.createTime.setText(file.createtime);


            return convertView;
        }


        /**
         * Caches a row's child views in its tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView icon;
            TextView user;
            TextView name;
            TextView createTime;
        }
    }


}
