package com.ixvivik.qihua.components.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.imageselector.utils.ImageSelectorUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地图片选择：所有图片按时间倒序排成网格，点按选中/取消（单选时点按即返回），
 * "原图"决定是否发送原图。返回见 {@link ImageSelectorUtils}。
 */
public class ImageSelectorActivity extends Activity implements View.OnClickListener {

    public static final String KEY_IS_SINGLE = "is_single";
    public static final String KEY_MAX_SELECT_COUNT = "max_select_count";

    private final ArrayList<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private boolean isSingle;
    private int maxCount;

    private GridView gridView;
    private TextView confirmView;
    private CheckBox originalBox;
    private ImageAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        isSingle = getIntent().getBooleanExtra(KEY_IS_SINGLE, false);
        maxCount = getIntent().getIntExtra(KEY_MAX_SELECT_COUNT, 0);

        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_layout_title)).setText("图片");
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        originalBox = (CheckBox) findViewById(R.id.cb_original);
        gridView = (GridView) findViewById(R.id.gv_image);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });
        updateConfirm();
        loadImages();
    }

    private void loadImages() {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> found = new ArrayList<String>();
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " desc");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null && new File(path).exists()) {
                            found.add(path);
                        }
                    }
                } catch (Exception e) {
                    // no media permission or no media provider: the grid stays empty
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    private void toggle(String path) {
        if (isSingle) {
            selected.clear();
            selected.add(path);
            confirm();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (maxCount > 0 && selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirmView.setEnabled(!selected.isEmpty());
        if (selected.isEmpty()) {
            confirmView.setText("确定");
        } else if (maxCount > 0) {
            confirmView.setText("确定(" + selected.size() + "/" + maxCount + ")");
        } else {
            confirmView.setText("确定(" + selected.size() + ")");
        }
    }

    private void confirm() {
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelectorUtils.SELECT_RESULT, new ArrayList<String>(selected));
        data.putExtra("yuantu", originalBox.isChecked() ? 1 : 0);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.tv_confirm:
                if (!selected.isEmpty()) {
                    confirm();
                }
                break;
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageSelectorActivity.this)
                        .inflate(R.layout.item_image_selector, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
            ImageView mark = (ImageView) convertView.findViewById(R.id.iv_select);
            View masking = convertView.findViewById(R.id.view_masking);
            String path = images.get(position);
            Glide.with(ImageSelectorActivity.this).load(new File(path))
                    .placeholder(R.drawable.pic_default).centerCrop().into(image);
            boolean chosen = selected.contains(path);
            mark.setVisibility(isSingle ? View.GONE : View.VISIBLE);
            mark.setImageResource(chosen ? R.drawable.icon_image_select : R.drawable.icon_image_un_select);
            masking.setVisibility(chosen ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
