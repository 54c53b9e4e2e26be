/*
 * Feeds a three-column square grid from a list of image paths. When showCamera is set, it puts a
 * camera entry in the first cell. Tapping an image toggles its path in the caller's selectedPaths
 * list, capped at five, and reports type 2 through MyOnClickListener. The camera cell reports type
 * 1. Thumbnails are requested from ImageLoader at the size that MyImageView last measured.
 */
package com.ixvivik.qihua.components.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.MyOnClickListener;
import com.ixvivik.qihua.utils.UnitConversionUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> images;
	private boolean showCamera;
	private int columnWidth;
	/**
	 * Shared by all cells and overwritten by each MyImageView measure pass; it is 0,0 until the
	 * first cell has been measured.
	 */
	private Point itemSize = new Point(0, 0);
	private GridView gridView;
	protected LayoutInflater inflater;
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private MyOnClickListener mClickListener;

	public ImageGridAdapter(Context context, List<String> images, ArrayList<String> selectedPaths, GridView gridView,
			int width) {
		this.images = images;
		this.context = context;
		this.selectedPaths = selectedPaths;
		// Screen width less 20 dp, split into three. If 20 dp is 60 px, a 1080 px screen gives
		// (1080-60)/3 = 340 px cells.
		this.columnWidth = (width - UnitConversionUtils.dip2px(context, 20)) / 3;
		this.gridView = gridView;
		inflater = LayoutInflater.from(context);
	}

	public void setShowCamera(boolean pShowCamera) {
		this.showCamera = pShowCamera;
	}

	@Override
	public int getCount() {
		// One extra cell for the camera entry.
		return showCamera ? images.size() + 1 : images.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the path.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With the camera shown, position 0 maps to index -1, which selects the camera branch
		// below; position 1 maps to image 0.
		int indexPos = position;
		// 第一格为拍照入口时，图片下标需减一
		if (showCamera) {
			indexPos = indexPos - 1;
		}
		GridViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_grid_child_item, null);
			holder = new GridViewHolder();
			holder.imageView = (MyImageView) convertView.findViewById(R.id.child_image);
			holder.shadeView = convertView.findViewById(R.id.view_shade_whilt);
			holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.cameraView = convertView.findViewById(R.id.view_camera);
			holder.imageContainerView = convertView.findViewById(R.id.view_image);
			holder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasure2(int width, int height) {
					itemSize.set(width, height);
				}
			});
			convertView.setTag(holder);
			// Set only on inflation; recycled views keep their square size.
			convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		if (indexPos >= 0) {
			holder.imageContainerView.setVisibility(View.VISIBLE);
			holder.cameraView.setVisibility(View.GONE);
			final String path = images.get(indexPos);
			// The loader callback finds the view by this tag. A recycled view carries its new
			// path, so a late bitmap for the old path finds no view.
			holder.imageView.setTag(path);
			final int imageIndex = indexPos;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedPaths.contains(path)) {
						selectedPaths.remove(path);
					} else {
						// More than four already means five are selected. The new path is then not
						// added, and only the toast is shown.
						if (selectedPaths.size() > 4) {
							selectedPaths.remove(path);
							Toast.makeText(context, "最多选择5张", Toast.LENGTH_SHORT).show();
						}else {
							selectedPaths.add(path);
						}
					}
					// Redraws the check marks and shade on every visible cell.
					notifyDataSetChanged();
					if (mClickListener != null) {
						mClickListener.onClick(v, 0, imageIndex, 2);
					}
				}
			});
			if (selectedPaths.contains(path)) {
				holder.checkView.setVisibility(View.VISIBLE);
				holder.shadeView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
				holder.shadeView.setVisibility(View.GONE);
			}

			// A non-null return is shown at once. Otherwise a placeholder is shown, and the
			// listener sets the image on whichever view still has that path as its tag.
			Bitmap bitmap = ImageLoader.getInstance().loadBitmap(path, itemSize,
					new ImageLoader.OnBitmapLoadedListener() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, String url) {
							ImageView imageView = (ImageView) gridView.findViewWithTag(url);
							if (bitmap != null && imageView != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});

			if (bitmap != null) {
				holder.imageView.setImageBitmap(bitmap);
			} else {
				holder.imageView.setImageResource(R.drawable.listview_draw_shape);
			}
		} else {
			holder.imageContainerView.setVisibility(View.GONE);
			holder.cameraView.setVisibility(View.VISIBLE);
			// Reports only the click; the activity handles the capture.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(v, 0, 0, 1);
					}
				}
			});
		}

		return convertView;
	}

	public static class GridViewHolder {
		public MyImageView imageView;
		public View shadeView;
		public ImageView checkView;
		public View cameraView;
		private View imageContainerView;
	}

	public void setMyOnClickListener(MyOnClickListener mClickListener ) {
		this.mClickListener = mClickListener;
	}
}
