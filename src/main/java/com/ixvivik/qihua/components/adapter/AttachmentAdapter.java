/*
 * Lists file attachments from a list of paths. Each row shows an icon, the file name, its
 * formatted size and a close button. Clicking close reports the row position through
 * OnItemCloseListener. The adapter never removes entries itself; the caller updates the list and
 * passes it to setPaths.
 */
package com.ixvivik.qihua.components.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {
    /**
     * Assignment shares the caller's list, so the caller's later edits show up after
     * notifyDataSetChanged.
     */
    private List<String> paths = new ArrayList<>();
    private Context context;
    private OnItemCloseListener listener;
    public AttachmentAdapter(Context context,List<String> paths, OnItemCloseListener closeListener) {
        this.context = context;
        this.paths = paths;
        this.listener = closeListener;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the rows at three. For example, 5 paths show 3 rows, and 2 paths show 2 rows.
        return paths.size() > 3 ? 3 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment_file, null);
        }
        final ImageView icon = BaseViewHolder.get(convertView, R.id.attachment_icon);
        ImageView closeIv = BaseViewHolder.get(convertView, R.id.attachment_close);
        TextView nameTv = BaseViewHolder.get(convertView, R.id.attachment_name);
        TextView sizeTv = BaseViewHolder.get(convertView, R.id.attachment_size);
        // For a path that does not exist, File.length() returns 0, so the size shows the formatted
        // value of 0.
        File file = new File(paths.get(position));
        Utility.setFujianIcon(icon, paths.get(position));
        nameTv.setText(file.getName());
        sizeTv.setText(Utility.formatThemeSize(file.length()) + "");
        // A new listener is set on every bind, so a recycled row reports its current position, not
        // the one it was first inflated for.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose(position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemCloseListener {
        void onClose(int position);
    }

}
