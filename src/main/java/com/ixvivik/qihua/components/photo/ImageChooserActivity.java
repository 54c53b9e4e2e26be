/*
 * Shows the device's images in a grid, grouped by the name of each image's parent folder, and
 * returns the paths the user picks under the "data" extra. loadImages scans MediaStore on a worker
 * thread, fills mAllImgs and mGruopMap, and then sends message 1 to mHandler. The handler builds
 * mDirs and shows the all-images group. mSelectedImgs is the same list object the ImageGridAdapter
 * adds to and removes from. The camera cell instead launches a capture app, and onActivityResult
 * returns only that one new photo. initListener uses mImageAdapter, so it needs initData to have
 * run first.
 */
package com.ixvivik.qihua.components.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MyOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择界面
 */
public class ImageChooserActivity extends BaseNewActivity implements Animation.AnimationListener {

	/** 本地图片 */
	private LinkedHashMap<String, List<String>> mGruopMap = new LinkedHashMap<String, List<String>>();
	/** 所有图片路径集合 */
	private ArrayList<String> mAllImgs = new ArrayList<String>();
	/** 当前显示的图片集合 */
	private ArrayList<String> mCurrentImgs = new ArrayList<String>();
	/**
	 * Selected paths, seeded from the "imgpaths" extra; shared with the grid adapter, so its size
	 * is the count shown in mSelectCount.
	 */
	private ArrayList<String> mSelectedImgs = new ArrayList<String>();
	/**
	 * One PhotoGroup per mGruopMap key, appended by buildDirectories; backs the directory list.
	 */
	private List<PhotoGroup> mDirs = new ArrayList<PhotoGroup>();
	private GridView mGirdView;
	private TextView mImgDir;
	private TextView mTxtPlus;
	private TextView mSelectCount;
	private ListView mDirectoryListView;
	private ImageGridAdapter mImageAdapter;
	private PhotoGridAdapter mDirectoryAdapter;
	/**
	 * Read from the int extra "bool" (default 0); the value 99 keeps the camera cell hidden.
	 */
	private int mType;
	private TranslateAnimation mHideAnimation;
	private TranslateAnimation mShowAnimation;
	private Camera mCamera;
	private View mLeftRel;
	private ArrayList<String> mImgPaths=null;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on that thread's
	 * looper, not on the scanning thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				dismissDialog();
				// Runs only after the scan thread has finished filling the map, so every group is
				// complete here.
				buildDirectories(mGruopMap);
				mDirectoryAdapter.notifyDataSetChanged();
				mImgDir.setText("所有图片");
				mCurrentImgs.clear();
				// The all-images key is put in loadImages before the scan starts, so this lookup
				// finds mAllImgs.
				mCurrentImgs.addAll(mGruopMap.get("所有图片"));
				if (mType == 99) {
					mImageAdapter.setShowCamera(false);
				} else {
					mImageAdapter.setShowCamera(true);
				}
				mImageAdapter.notifyDataSetChanged();
				break;
			}

		};
	};

	/**
	 * 利用ContentProvider在子线程中扫描手机中的图片，并按所在文件夹分组
	 */
	private void loadImages() {
		// Without mounted storage, no scan runs, message 1 is never sent and the grid stays empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// Put first so the LinkedHashMap lists the all-images group ahead of the folder groups;
		// mAllImgs is the same object the loop fills below.
		mGruopMap.put("所有图片", mAllImgs);
		// 显示进度条
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ImageChooserActivity.this.getContentResolver();

				// Newest modification first, so the first path of each group, which
				// buildDirectories uses as the cover, is its most recently changed image.
				String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
				Cursor mCursor = mContentResolver.query(mImageUri, null, null, null, sortOrder);

				while (mCursor.moveToNext()) {

					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// Toasts need the UI thread, hence runOnUiThread; the row is then skipped.
					if (path == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("没有图片");
							}
						});
						continue;
					}

					File currentFile = new File(path);
					// Missing or zero-length files are left out of every group, including
					// all-images.
					if (!currentFile.exists()) {
						continue;
					}

					if (currentFile.length() == 0) {
						continue;
					}

					// 获取该图片的父路径名
					String parentName = new File(path).getParentFile().getName();

					mAllImgs.add(path);
					// 根据父路径名将图片放入到mGruopMap中
					if (!mGruopMap.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						mGruopMap.put(parentName, chileList);
					} else {
						mGruopMap.get(parentName).add(path);
					}
				}
				mCursor.close();

				mHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	public void initViewFromXML() {
		setContentView(R.layout.photo_show_image_activity);
		Intent intent = getIntent();
		mType = intent.getIntExtra("bool", 0);
		mLeftRel = findViewById(R.id.title_layout_leftRel);
		mGirdView = (GridView) findViewById(R.id.child_grid);
		mTxtPlus = (TextView) findViewById(R.id.txtPlus);
		mImgDir = (TextView) findViewById(R.id.tv_directory_name);
		mDirectoryListView = (ListView) findViewById(R.id.lv_directory);
		mSelectCount = (TextView) findViewById(R.id.tv_select_num);
	}

	@Override
	public void initData() {
		loadImages();

		// Passed to the adapter, which derives the square cell size from it.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mImgPaths = getIntent().getStringArrayListExtra("imgpaths");
		if (mImgPaths != null) {
			for (int i = 0; i < mImgPaths.size(); i++) {
				mSelectedImgs.add(mImgPaths.get(i));
			}
		}

		mSelectCount.setText("已选择" + mSelectedImgs.size() + "张");
		mImageAdapter = new ImageGridAdapter(this, mCurrentImgs, mSelectedImgs, mGirdView, screenWidth);
		mDirectoryAdapter = new PhotoGridAdapter(this, mDirs, mDirectoryListView);

		// The show animation slides from one full own-height below up into place; the hide
		// animation moves down by one own-height. Both take 200 ms.
		mShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		mShowAnimation.setDuration(200);

		mHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		mHideAnimation.setDuration(200);

		// onAnimationEnd sets the final visibility and overlay color for each of the two
		// animations.
		mShowAnimation.setAnimationListener(this);
		mHideAnimation.setAnimationListener(this);
	}

	@Override
	public void fillView() {
		mGirdView.setAdapter(mImageAdapter);
		mDirectoryListView.setAdapter(mDirectoryAdapter);
	}

	@Override
	public void initListener() {
		mTxtPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the shared selection list, which may be empty, as "data".
				intent.putExtra("data", mSelectedImgs);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mLeftRel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDirectoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mImgDir.setText(mDirs.get(position).getTitle());
				// A title with no map entry changes only the label; the list stays open.
				if (mGruopMap.get(mDirs.get(position).getTitle()) != null) {
					mCurrentImgs.clear();
					mCurrentImgs.addAll(mGruopMap.get(mDirs.get(position).getTitle()));
					// The camera cell is offered only in the all-images group, and not with type 99.
					if ("所有图片".equals(mDirs.get(position).getTitle())) {
						mImageAdapter.setShowCamera(mType != 99);
					} else {

						mImageAdapter.setShowCamera(false);
					}
					mImageAdapter.notifyDataSetChanged();
					hideDirectoryList();
				}
			}
		});

		mImgDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDirs is filled once the scan completes, so the directory adapter is refreshed
				// before each opening.
				mDirectoryAdapter.notifyDataSetChanged();
				if (mDirectoryListView.isShown()) {
					hideDirectoryList();
				} else {
					showDirectoryList();
				}
			}
		});

		// While the directory list is shown, a touch on this view closes it and is consumed;
		// otherwise the touch passes through.
		findViewById(R.id.view_directory).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mDirectoryListView.isShown()) {
					hideDirectoryList();
					return true;
				}
				return false;
			}
		});
		mImageAdapter.setMyOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View view, int groupPosition, int childPosition, int type) {
				// Type 1 comes from the camera cell and type 2 after a selection toggle in
				// ImageGridAdapter.
				switch (type) {
				case 1:
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Kept in a static app field so onActivityResult can find the file after
						// the capture app returns.
						QIhuaAPP.fileServerUrl = Constent.ImagePath + System.currentTimeMillis()+".jpg";
						
						// 先试开摄像头以检测是否有摄像头权限
						boolean hasSucceed=openCamera();
						// Camera.open can return null as well as throw. On success the camera is
						// released at once so the capture app can open it; on failure only a toast
						// is shown, and the intent is still launched.
						if(hasSucceed&&mCamera!=null){
							if(mCamera!=null){
								try{
								mCamera.release();
								}catch(Exception e){
									
								}
							}
						}else{
							showToast("摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限");
						}
						
						
						it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(QIhuaAPP.fileServerUrl)));
						// 10079 is the request code that onActivityResult matches.
						startActivityForResult(it, 10079);
					}else {
						Toast.makeText(ImageChooserActivity.this, "请检查内存卡", Toast.LENGTH_SHORT).show();
					}


					break;
				case 2:
					mSelectCount.setText("已选择" + mSelectedImgs.size() + "张");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * True whenever Camera.open did not throw, even if it returned null.
	 */
	private boolean openCamera(){
		boolean result=false;
		try {
			mCamera=Camera.open();
			result=true;
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Walks the map in insertion order. Each group gets its key as the title, its list size as the
	 * count and its first path as the cover. For example, "DCIM" with [p1, p2] gives a count of 2
	 * and a cover of p1.
	 */
	private void buildDirectories(HashMap<String, List<String>> map) {
		Iterator<Map.Entry<String, List<String>>> set = map.entrySet().iterator();
		while (set.hasNext()) {
			PhotoGroup c = new PhotoGroup();
			Map.Entry<String, List<String>> entry = set.next();
			String title = entry.getKey();
			List<String> list = entry.getValue();
			c.setTitle(title);
			c.setCount(list.size());
			if (list != null && list.size() > 0) {
				c.setPath(list.get(0));
			}
			mDirs.add(c);
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After the hide animation the list becomes INVISIBLE, so isShown turns false and overlay
		// touches pass through again.
		if (animation == mShowAnimation) {
			mDirectoryListView.setVisibility(View.VISIBLE);
			findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
		} else if (animation == mHideAnimation) {
			findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#00000000"));
			mDirectoryListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Made visible before animating so the slide-in can be seen.
	 */
	private void showDirectoryList() {
		mDirectoryListView.setVisibility(View.VISIBLE);
		findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
		mDirectoryListView.startAnimation(mShowAnimation);
	}

	private void hideDirectoryList() {
		// Visibility changes only in onAnimationEnd, so isShown stays true during the 200 ms
		// slide.
		mDirectoryListView.startAnimation(mHideAnimation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10079 && resultCode == RESULT_OK) {
			// If the capture app wrote no file, the activity stays open with the grid. Otherwise
			// only the new photo is returned, and grid selections are dropped.
			if(FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)){
				ArrayList<String> mSelectedImg = new ArrayList<String>();
				mSelectedImg.add(QIhuaAPP.fileServerUrl);
				Intent intent = new Intent();
				intent.putExtra("data", mSelectedImg);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

}
