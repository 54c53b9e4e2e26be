/*
 * Pages through a list of image paths passed in the intent, with one zoomable PhotoView per page,
 * each loaded with Glide. The "TAG" extra picks the mode: with 1, a delete button returns the list
 * without the "chooseimgitem" path as this activity's result. With any other value, a save button
 * downloads the shown image in a SaveImageTask and adds it to the gallery. The pager's lock is
 * toggled from an options-menu item, and its state survives recreation through the saved instance
 * state.
 */
package com.ixvivik.qihua.components.photobrowser;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;
import com.ixvivik.qihua.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class SendViewPagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private MenuItem lockMenuItem;
    /**
     * Replaced by the "imgpathlist" extra when present; page count, page contents, saving and
     * deletion all read this list.
     */
    private ArrayList<String> IMAGES = new ArrayList<>();
    /**
     * The path the delete button removes; stays null without the "chooseimgitem" extra.
     */
    private String chooseImgItem = null;
    /**
     * Set from the "currentIndex" extra; the save button takes the shown page before saving.
     */
    private Integer currentIndex = 0;
    private TextView saveButton;
    private ImageView deleteButton;
    private SaveImageToGalleryUtil saveUtil;
    private RelativeLayout backButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        if (getIntent().getStringArrayListExtra("imgpathlist") != null) {
            IMAGES = getIntent().getStringArrayListExtra("imgpathlist");
        }
        MLog.i("aaa", "\u96c6\u5408\u56fe\u7247imagePaths++" + IMAGES);


        currentIndex = getIntent().getIntExtra("currentIndex", 0);

        if (getIntent().getStringExtra("chooseimgitem") != null) {
            chooseImgItem = getIntent().getStringExtra("chooseimgitem");
        }

        MLog.i("aaa", "\u5355\u4e2a\u56fe\u7247chooseimgitem++" + chooseImgItem);
        viewPager.setAdapter(new ImagePagerAdapter(SendViewPagerActivity.this));

        // An index at or past the end skips the jump, leaving the pager on page 0.
        if (IMAGES != null && currentIndex < (IMAGES.size())) {
            viewPager.setCurrentItem(currentIndex);
        }

        viewPager.setOnPageChangeListener(pageChangeListener);

        // Restores the lock written by onSaveInstanceState; a missing key means unlocked.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }

        saveButton = (TextView) findViewById(R.id.save_to_gallery);

        deleteButton = (ImageView) findViewById(R.id.delimg);
        deleteButton.setOnClickListener(deleteClickListener);//删除
        // The buttons are exclusive: TAG 1 shows only delete, any other value or no TAG shows only
        // save.
        if (getIntent().getIntExtra("TAG", -1) == 1) {
            deleteButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
        saveUtil = new SaveImageToGalleryUtil(this);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = viewPager.getCurrentItem();
                String image = IMAGES.get(currentIndex);
                FileUtils.UrlFileName(image);

                String url = null;
                if (IMAGES.get(currentIndex).toLowerCase().contains("file://") || 					IMAGES.get(currentIndex).toLowerCase().contains("http")) {
                    url = image;
                } else {
                    url = QIhuaAPP.getImageUrl(IMAGES.get(currentIndex)) + IMAGES.get(currentIndex);
                }
                // The download runs on a background thread; the gallery write and the toast follow
                // in onPostExecute.
                new SaveImageTask(SendViewPagerActivity.this).execute(url);

            }
        });

        backButton = (RelativeLayout) findViewById(R.id.browse_img_back);
        backButton.setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewpager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void toggleLock2() {
        if (hasLockablePager()) {
            ((HackyViewPager) viewPager).toggleLock();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        lockMenuItem = menu.findItem(R.id.menu_lock);
        updateLockMenuTitle();
        // The listener is set again each time the menu is prepared; it flips the lock and updates
        // the title right away.
        lockMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleLock2();
                updateLockMenuTitle();
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    private void updateLockMenuTitle() {
        String title;
        boolean hasLockableView = hasLockablePager();
        if (hasLockableView) {
            boolean isLocked = ((HackyViewPager) viewPager).isLocked();
            // The title names the action the item will take: unlock while locked, lock otherwise.
            title = isLocked ? getString(R.string.menu_unlock) : getString(R.string.menu_lock);
        } else {
            // Just set a default title name
            title = getString(R.string.menu_lock);
        }

        if (lockMenuItem != null) {
            lockMenuItem.setTitle(title);
        }
    }

    private boolean hasLockablePager() {
        return viewPager != null && viewPager instanceof HackyViewPager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (hasLockablePager()) {
            // Stored under "isLocked", the key onCreate reads back.
            outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    class ImagePagerAdapter extends PagerAdapter {

        private Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            if (null != IMAGES) {
                return IMAGES.size();
            }
            else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return loadPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        public View loadPageView(ViewGroup container, int position){

            // Each call inflates a fresh page; destroyItem removes it from the container when the
            // pager drops it.
            View view = LayoutInflater.from(context).inflate(R.layout.viewpagecontent,null);

            PhotoView photoView =  (PhotoView)view.findViewById(R.id.iv_photo);

            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (getIntent().getIntExtra("TAG", 10086) == 10086) {
                Glide.with(QIhuaAPP.getInstance()).load(IMAGES.get(position)).placeholder(R.drawable.pic_default).into(photoView);
            } else {
                Glide.with(QIhuaAPP.getInstance()).load("file://" + IMAGES.get(position)).placeholder(R.drawable.pic_default).into(photoView);
            }

            container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }
    }

    /**
     * All callbacks are empty; the save button reads the current item itself when clicked.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrolled(int pageIndex, float offset, int offsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int pageIndex) {

        }
    };

    private class SaveImageTask extends AsyncTask<String, Void, File> {

        private final Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {

            String url = params[0];
            File file = null;
            try {
                // Integer.MIN_VALUE on both sides is Glide's original-size value, so the image is
                // fetched unscaled; get() blocks, which is allowed here because doInBackground
                // runs off the main thread.
                file = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                // a failed download leaves the result null
            }
            return file;
        }


        @Override
        protected void onPostExecute(File file) {
            // Runs on the main thread, so the toasts can be shown from here.
            saveFileToGallery(file);
        }

        protected void saveFileToGallery(File file) {

            // An existing file is saved and confirmed; a null or missing file shows the failure
            // toast.
            if (file != null && file.exists()) {
                // The gallery name comes from the downloaded file's own path, not from the
                // requested URL.
                saveUtil.saveToGallery(file.getAbsolutePath(), FileUtils.UrlFileName(file.getPath()));
                Toast.makeText(SendViewPagerActivity.this, "已保存到相册", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SendViewPagerActivity.this, "保存失败", Toast.LENGTH_LONG).show();
            }

        }

    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() { //删除
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Removes only the "chooseimgitem" path, not the page being shown; when the list lacks
            // it, the toast shows and the unchanged list is still returned.
            if (IMAGES.contains(chooseImgItem)) {
                IMAGES.remove(chooseImgItem);
            }
            else {
                Toast.makeText(getApplicationContext(), "集合不包含此图片", Toast.LENGTH_SHORT).show();
            }
            MLog.i("aaa", "删完后的集合imagePaths++" + IMAGES);
            intent.putStringArrayListExtra("imagePaths", IMAGES);
            // RESULT_OK is set in both branches, and the caller receives the list under
            // "imagePaths".
            setResult(RESULT_OK, intent);
            finish();
        }
    };


}
