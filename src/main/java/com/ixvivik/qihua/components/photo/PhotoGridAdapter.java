/*
 * Fills a list with one row per PhotoGroup, showing its title, its count and a thumbnail loaded
 * through ImageLoader. Rows are recycled through a ViewHolder kept in the view's tag. Each
 * thumbnail's measure listener copies its size into one shared Point, which is passed as the
 * target size for every later load. Results that arrive later are matched back to rows through the
 * path set as the image view's tag.
 */
package com.ixvivik.qihua.components.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter{

	private List<PhotoGroup> items;
	protected LayoutInflater inflater;
	private ListView listView;
	/**
	 * Shared by all rows; stays 0 x 0, which ImageLoader treats as full-size decoding, until some
	 * thumbnail has reported a measured size.
	 */
	private Point measuredSize = new Point(0, 0);

	public PhotoGridAdapter(Context context, List<PhotoGroup> items, ListView listView) {
		this.items = items;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		// Only a newly inflated row gets the measure listener; a recycled view already carries one
		// from its first creation.
		if (view == null) {
			// 根据自定义的Item布局加载布局
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.photo_grid_group_item, null);
			holder.thumbnail = (MyImageView) view.findViewById(R.id.group_image);
			holder.titleView = (TextView) view.findViewById(R.id.group_title);
			holder.countView = (TextView) view.findViewById(R.id.group_count);
			holder.thumbnail.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasure2(int width, int height) {
					measuredSize.set(width, height);
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PhotoGroup photoGroup = items.get(i);
		String path = photoGroup.getPath();
		holder.titleView.setText(photoGroup.getTitle());
		holder.countView.setText(Integer.toString(photoGroup.getCount()));
		// The load callback finds the row's image view by this tag.
		holder.thumbnail.setTag(path);
		Bitmap bitmap = ImageLoader.getInstance().loadBitmap(path, measuredSize, new ImageLoader.OnBitmapLoadedListener() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, String imagePath) {
				// The row is looked up again by tag instead of using this holder, so a row
				// recycled for another path meanwhile no longer matches and is left alone; a null
				// bitmap is ignored.
				ImageView imageView = (ImageView) listView.findViewWithTag(imagePath);
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// A cached bitmap is applied here; a null clears the row's image until the decode reports.
		if (bitmap != null){
			holder.thumbnail.setImageBitmap(bitmap);
		} else {
			holder.thumbnail.setImageDrawable(null);
		}
		return view;
	}

	public static class ViewHolder {
		public MyImageView thumbnail;
		public TextView titleView;
		public TextView countView;
	}

}
