/*
 * Shows one image named by the "Url" extra in a zoomable view. Depending on extras, it also offers
 * saving the image to the gallery, deleting it, or replacing the signed-in user's avatar. Saving
 * first looks for the file in Universal Image Loader's disk cache, and otherwise renders the
 * drawable Glide is showing into a file in the cache directory. Replacing the avatar chains
 * activities through request codes: a gallery pick (1) or camera capture (2) goes to cropPhoto,
 * whose crop (3) is written to the avatar file, shown and uploaded. HanderRecvMsg then receives
 * the upload result and closes the screen on success.
 */
package com.ixvivik.qihua.components.photobrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;
import com.ixvivik.qihua.view.TouchImageView;

import java.io.File;

public class browPhotoAcitivity extends BaseActivity implements View.OnClickListener {

    private TouchImageView photoView;
    private RelativeLayout backButton;
    private TextView saveButton;
    private ImageView updateButton;
    private TextView deleteButton;
    private String url;
    private String ownerAccount = QIhuaAPP.getInstance().getAppDataDir();
    private SaveImageToGalleryUtil saveUtil;
    private boolean saveToGallery = false;
    /**
     * Placeholder for every Glide load here; the "defaultIcon" extra overrides it.
     */
    private int defaultIcon = R.drawable.pic_default;
    /**
     * The crop output file: cropPhoto writes to avatarUri, and the same file is shown and uploaded
     * after request 3.
     */
    private static final String avatarPath = Environment.getExternalStorageDirectory() + "/qihua/head.jpg";
    private static final String avatarUrl = "file://" + avatarPath;
    Uri avatarUri = Uri.parse(avatarUrl);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brow_photo);
        defaultIcon = getIntent().getIntExtra("defaultIcon",R.drawable.pic_default);
        url = "" + getIntent().getStringExtra("Url");
        saveToGallery = getIntent().getBooleanExtra("saveToGallery", false);
        photoView = (TouchImageView) findViewById(R.id.iv_photo);
        updateButton = (ImageView) findViewById(R.id.update_photo);

        saveButton = (TextView) findViewById(R.id.save_to_gallery);
        saveButton.setOnClickListener(this);
        saveUtil = new SaveImageToGalleryUtil(this);

        // Only shown when the extra asks for it; nothing here hides it otherwise.
        if (saveToGallery) {
            saveButton.setVisibility(View.VISIBLE);
        }

        UserInfor userInfor = (UserInfor) getIntent().getSerializableExtra("photo_Tag");

        // Without the "photo_Tag" extra the update button's visibility is left as it is; with it,
        // the button shows only when the account equals the one GetUserAccount reports.
        if (userInfor != null) {
            if (userInfor.Account.equals(mQihuaJni.GetUserAccount())) {  //判断user_head以及修改头像
                updateButton.setVisibility(View.VISIBLE);
            }
            else {
                updateButton.setVisibility(View.GONE);
            }
        }

        updateButton.setOnClickListener(this);

        deleteButton = (TextView) findViewById(R.id.delimg);
        deleteButton.setOnClickListener(deleteClickListener);
        if (getIntent().getIntExtra("TAG", -1) == 1) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        if (url.toLowerCase().contains("file://")) {
            Glide.with(QIhuaAPP.getInstance()).load(url).placeholder(defaultIcon).into(photoView);
        }
        else if (url.toLowerCase().contains("http")) {
            Glide.with(QIhuaAPP.getInstance()).load(url).placeholder(defaultIcon).into(photoView);
        }
        else {
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(url) + url).placeholder(defaultIcon).into(photoView);
        }

        backButton = (RelativeLayout) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.save_to_gallery:
                String image = url;
                String fileName = FileUtils.UrlFileName(image);
                // This local url shadows the field, so the field is read as this.url; the resolved
                // address serves as the disk-cache key.
                String url = null;
                if (this.url.toLowerCase().contains("file://") || this.url.toLowerCase().contains("http")) {
                    url = image;
                } else {
                    url = QIhuaAPP.getImageUrl(this.url) + this.url;
                }
                // Looks in Universal Image Loader's disk cache, not Glide's, under the fully
                // resolved address.
                File file = ImageLoader.getInstance().getDiskCache().get(url);
                // Not in that cache: write out the image that Glide is showing instead.
                if (file == null || !file.exists()) {
                    file = viewImageToFile(fileName);
                }

                // The gallery entry takes the name derived from the "Url" value, whichever source
                // supplied the file.
                if (file != null && file.exists()) {
                    saveUtil.saveToGallery(file.getAbsolutePath(), fileName);
                    Toast.makeText(browPhotoAcitivity.this, "已保存到相册", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(browPhotoAcitivity.this, "保存失败", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.update_photo:
                photoView.setFocusable(false);
                // A bottom-aligned dialog offers camera, gallery and cancel; each choice dismisses
                // it first.
                final AlertDialog dialog = new AlertDialog.Builder(browPhotoAcitivity.this).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_bottom_menu_view_layout);
                window.setGravity(Gravity.BOTTOM);
                TextView paizhao = (TextView) window.findViewById(R.id.paizhao);
                TextView xiangce = (TextView) window.findViewById(R.id.xiangce);
                TextView cancel_btn = (TextView) window.findViewById(R.id.cancel_btn);

                paizhao.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (CameraUtil.isCameraEnable()) {
                            // The camera writes to head.jpg at the root of external storage, the
                            // same file request 2 later sends to cropping.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(),
                                            "head.jpg")));
                            startActivityForResult(intent, 2);
                        }
                    }
                });
                xiangce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Picks an image from the media store; its content URI comes back in the
                        // result data for request 1.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 1);
                    }
                });
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every result, before the request code is examined.
        GestureLockManager.getInstance().setNeedAuth(false);
        switch (requestCode) {
            case 1:
                MLog.i("aaa", "====case 1======");
                    if (resultCode == Activity.RESULT_OK) {
                        cropPhoto(data.getData());
                    }
                break;
            case 2:
                MLog.i("aaa", "====case 2======");
                if (resultCode == Activity.RESULT_OK) {
                    cropPhoto(Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory() + "/head.jpg")));
                }
                break;
            case 3:
                MLog.i("aaa", "====case 3======");
                // The crop has already written its output to avatarUri, so only a non-null data is
                // checked; without a connection nothing is shown or uploaded.
                if (data != null) {

                    if (ConUtil.isConn(browPhotoAcitivity.this)) {
                        Glide.with(QIhuaAPP.getInstance()).load(avatarUrl).placeholder(defaultIcon).into(photoView);
                        // Starts the upload of the cropped file; the loading dialog shown next
                        // stays until HanderRecvMsg gets the result.
                        mQihuaJni.UploadUserLogo(avatarPath);
                        showLoadingDialog("上传中...");
                    } else {
                        showToast("请检测网络连接");
                    }
                }
                break;
        }
    }

    private File viewImageToFile(String fileName) {
        // Until Glide's request completes, the view shows the placeholder, not the image.
        Request request = new GlideDrawableImageViewTarget(photoView).getRequest();
        Drawable drawable = photoView.getDrawable();
        // A new target on the same view reads back the request Glide stored on that view, so this
        // checks the load behind what is shown; a drawable with no intrinsic size also returns
        // null, since it cannot size the bitmap.
        if (request == null || !request.isComplete() || drawable == null
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        // Drawn at its intrinsic size, so a 1200 x 900 drawable yields a 1200 x 900 ARGB_8888
        // bitmap regardless of zoom or view size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        // Bounds are moved to the bitmap's size for drawing and then put back, so the drawable on
        // screen keeps its layout.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        File file = new File(getCacheDir(), fileName);
        // Written into the cache directory under fileName; returns null when
        // BitmapUtils.saveBitmap reports failure.
        return BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath()) ? file : null;
    }

    public void cropPhoto(Uri uri) {
        MLog.i("aaa", "====cropPhoto======");
        // Requests a square 640 x 640 JPEG crop written to avatarUri instead of returned in the
        // intent, since return-data is false; the result comes back as request 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", false);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640); // 储存图像大小
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Returns RESULT_OK with an empty intent and closes, leaving the deletion to the caller; the
     * button shows only with TAG 1.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() { //删除
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void HanderRecvMsg(int msgType, int status, int areaid, String localInfo, String servInfo, String TagId) {
        super.HanderRecvMsg(msgType, status, areaid, localInfo, servInfo, TagId);
        switch (msgType) {
            // For this message type, status 0 closes the dialog, shows the success toast and
            // finishes; any other status closes the dialog but keeps the activity open.
            case 100210:
                MLog.i("aaa", "_EVENT_RES_UPLOADUSERLOGO");
                MLog.i("aaa", "status =" + status);
                if (status == 0) { //上传成功
                    dismissDialog();
                    showToast("修改成功");
                    finish();
                } else {
                    dismissDialog();
                    showToast("修改失败");
                }
                break;
        }
    }
}
