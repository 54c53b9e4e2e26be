/*
 * Backs a list view of Document records by keeping a reference to the caller's list. For each row
 * it inflates cell_file_item only when no recycled view is offered, caches the four child views in
 * a ViewHolder stored as the view's tag, and then fills in the name, an icon chosen from the file
 * path and a formatted size.
 */
package com.ixvivik.qihua.components.filechoose;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends BaseAdapter
{
	private List<Document> documents = new ArrayList<Document>();
	private Context context;
	public DocumentAdapter(Context context,List<Document> documents)
	{
		this.context = context;
		// Keeps the caller's list itself rather than a copy, so entries added to it later appear
		// once the list view redraws.
		this.documents = documents;
	}
	
	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes whenever entries before it are added or
		// removed.
		return position;
	}
	@Override
	public int getCount() {
		return documents.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	       
        // A null convertView means there is no recycled row, so the row is inflated and its
        // children are looked up once; recycled rows get the same holder back from their tag.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.cell_file_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_fileicon);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
            holder.fileSize = (TextView) convertView.findViewById(R.id.tv_filesize);
            holder.lastModified = (TextView) convertView.findViewById(R.id.tv_lastmodified);
          
            
            convertView.setTag(holder);
            
        } else
        {
            holder = (ViewHolder) convertView.getTag();
           
        }
        
        // Every field is written on each call, because a recycled row still shows the previous
        // document's values.
        Document document = documents.get(position);
        holder.fileName.setText(document.fileName);
        Utility.setFujianIcon(holder.icon, document.filePath);
        String sizeStr = Utility.formatThemeSize(document.fileSize);
        holder.fileSize.setText(sizeStr);
        
        holder.lastModified.setText(Utility.formatTimestampFormat(document.lastmodified));
        
        holder.lastModified.setVisibility(View.GONE);
		return convertView;
	}
	
	class ViewHolder
	{
		TextView fileName;
		TextView fileSize;
		TextView lastModified;
		ImageView icon;
	}

	@Override
	public Object getItem(int position) {
		return documents.get(position);
	}

}
