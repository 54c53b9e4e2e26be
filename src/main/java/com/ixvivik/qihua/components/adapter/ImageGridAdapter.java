/*
 * Shows chosen image paths in a grid, loaded from local files with Glide, followed by one extra
 * cell. getCount is always the list size plus one. The extra cell shows an add icon while its
 * position is below 5 and is hidden otherwise. displayOptions is built for Universal Image Loader,
 * while getView loads with Glide.
 */
package com.ixvivik.qihua.components.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.MLog;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	protected DisplayImageOptions displayOptions= new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moren_icon)
			.showImageForEmptyUri(R.drawable.moren_icon)
			.showImageOnFail(R.drawable.moren_icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();


	List<String> imagePaths;
	
	@Override
	public int getCount() {

		// The +1 is the trailing add cell after the images.
		return imagePaths.size()+1;
	}
	
	public ImageGridAdapter(Context context,List<String> imagePaths ) {
		this.imagePaths = imagePaths;
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageGridViewHolder holder = null;
		if (convertView == null) {
			holder = new ImageGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sendinfrom_gvimg_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.sendinfrom_gvimg);
			convertView.setTag(holder);
		}else{
			holder = (ImageGridViewHolder) convertView.getTag();
		}

		MLog.i("imagePaths","imgList==   "+imagePaths);
		// Visibility is reset first because a recycled cell may have been hidden by an earlier
		// bind.
		holder.imageView.setVisibility(View.VISIBLE);
		// For example, 3 paths give images at positions 0 to 2 and the add icon at 3. With 5
		// paths, position 5 is hidden, so five images show and no add cell.
		if((position<imagePaths.size())){
			Glide.with(QIhuaAPP.getInstance()).load("file://"+imagePaths.get(position)).placeholder(
					R.drawable.pic_default).into(holder.imageView);
		}else if(position<5){
			holder.imageView.setImageResource(R.drawable.group_add_member);
		}else{
			holder.imageView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	class ImageGridViewHolder{
		private ImageView imageView;
	}

}
