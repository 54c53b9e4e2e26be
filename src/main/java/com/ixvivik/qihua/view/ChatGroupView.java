/*
 * An ImageView that draws one circular avatar, or up to four in a grid over a scaled background
 * image. Image URLs are loaded through Universal Image Loader, cropped to circles of the current
 * radius and stored in the shared ImageCache under a key made of a prefix, the radius and the URL.
 * onDraw reads only from that cache and falls back to a cropped default image for any URL not yet
 * loaded. onDraw also recomputes the radius from the real width and reloads the URLs whenever it
 * changes. calculateLeft and calculateTop place each circle with 5 px gaps.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.collect.ImageCache;

import java.util.ArrayList;

public class ChatGroupView extends ImageView {
    /**
     * Prefix for every cache key this view writes, keeping its entries apart from other ImageCache
     * users.
     */
    private final String LRU_CACHE_PREFIX = "chat_group_view_";

    private DisplayImageOptions options;

    private Bitmap bgBmp;//背景图
    private Bitmap defaultBmp;//默认图片
    /**
     * Square target size for image decoding; once a width is known, it is set to the radius.
     */
    private int defaultImageSize = 100;

    private ArrayList<String> urls = new ArrayList<>();//多张图片模式的url

    /**
     * For one image the radius is (w-10)/2, so w=110 gives 50: a 100 px circle with 5 px margins.
     * For several images it is (w-15)/4, so w=115 gives 25: 50 px circles in a 2x2 grid with 5 px
     * gaps.
     */
    private int radius = 0;//头像的半径
    private int viewW = 0;//view的宽

    public ChatGroupView(Context context) {
        super(context);
        init();
    }

    public ChatGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViewWidth(context, attrs);
        init();
    }

    public ChatGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewWidth(context, attrs);
        init();
    }

    /**
     * Reads the first ChatGroupView styleable attribute as a layout dimension. viewW stays 0 when
     * it is absent, and the radius is then left for onDraw to compute.
     */
    private void initViewWidth(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatGroupView);
        viewW = ta.getLayoutDimension(0, 0);
        ta.recycle();
    }

    private void init() {
        // Images are cached in memory and on disk and decoded as RGB_565, with EXIF orientation
        // applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        //背景图片
        bgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.huiyi_kuang);
        //默认图片
        defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.moren_icon);
    }

    //多张图片模式设置，最多取4张
    public void setUrls(ArrayList<String> urls) {
        // Each kept entry is the result of QIhuaAPP.getImageUrl(url) followed by the url itself.
        // That combined string is what is loaded, cached and drawn, and only the first four
        // entries are kept.
        this.urls.clear();
        if (urls != null) {
            for (String url : urls) {
                url = QIhuaAPP.getImageUrl(url) + url;
                this.urls.add(url);
                if (this.urls.size() == 4) {
                    break;
                }
            }
        }
        //获取半径
        if (viewW != 0) {
            if (this.urls.size() == 1) {
                radius = (viewW - 10) / 2;
            } else {
                radius = (viewW - 15) / 4;
            }
            defaultImageSize = radius;
        }
        //加载图片
        for (String url : this.urls) {
            loadImageByUrl(url);
        }
    }

    //单张图片模式设置
    public void setUrl(String url) {
        urls.clear();
        url = QIhuaAPP.getImageUrl(url) + url;
        urls.add(url);
        //获取半径
        if (viewW != 0) {
            // urls holds exactly one entry here, so the single-image radius always applies.
            if (urls.size() == 1) {
                radius = (viewW - 10) / 2;
            } else {
                radius = (viewW - 15) / 4;
            }
            defaultImageSize = radius;
        }
        //开始加载
        loadImageByUrl(urls.get(0));
    }

    private void loadImageByUrl(String url) {
        // The key holds the radius, so a crop made for one size is never drawn at another; a hit
        // only needs a redraw.
        String key = LRU_CACHE_PREFIX + "-" + radius + "-" + url;
        Bitmap bmp = ImageCache.getInstance().get(key);
        if (bmp == null || bmp.isRecycled()) {
            // 加载图片，裁剪后放入缓存
            ImageLoader.getInstance().loadImage(url, new ImageSize(defaultImageSize, defaultImageSize), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Redraw on failure, so onDraw shows the cropped default image for this URL.
                    invalidate();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The crop and its key both use the radius at completion time, so the stored
                    // bitmap always matches the size in its key.
                    Bitmap croppedBitmap = getCroppedBitmap(loadedImage);
                    if (croppedBitmap != null) {
                        ImageCache.getInstance().put(LRU_CACHE_PREFIX + "-" + radius + "-" + imageUri, croppedBitmap);
                        invalidate();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no URLs, for example after setImageResource, the normal ImageView drawing is used.
        int size = urls.size();
        if (size == 0) {
            super.onDraw(canvas);
        } else {
            int w = getWidth();
            int h = getHeight();
            // Nothing is drawn until the view has a real size.
            if (w != 0 && h != 0) {
                int oldRadius = radius;
                if (size == 1) {
                    // The radius is recomputed from the real size on every draw. When it
                    // changes, the urls are loaded again so they are cropped at the new size.
                    radius = (w - 10) / 2;
                } else {
                    radius = (w - 15) / 4;
                }
                if (radius != oldRadius) {
                    for (String url : urls) {
                        loadImageByUrl(url);
                    }
                }
                if (size > 1) {
                    // The background key holds the size, so instances of the same size share
                    // one scaled copy.
                    String bgKey = LRU_CACHE_PREFIX + "bg_bmp-" + w + "-" + h;
                    Bitmap bmp = ImageCache.getInstance().get(bgKey);
                    if (bmp == null) {
                        bmp = zoomImage(bgBmp, w, h);
                        ImageCache.getInstance().put(bgKey, bmp);
                    }
                    canvas.drawBitmap(bmp, 0, 0, null);
                }
                for (int i = 0; i < size; i++) {
                    canvas.drawBitmap(getImageBmp(urls.get(i)), calculateLeft(w, size, i), calculateTop(w, size, i), null);
                }
            }
        }
    }

    //获取图片
    private Bitmap getImageBmp(String url) {
        String key = LRU_CACHE_PREFIX + "-" + radius + "-" + url;
        Bitmap bmp = ImageCache.getInstance().get(key);
        if (bmp == null) {
            bmp = ImageCache.getInstance().get(LRU_CACHE_PREFIX + "-" + radius + "-crop_default_image");
            if (bmp == null || bmp.isRecycled()) {
                if (defaultBmp == null || defaultBmp.isRecycled()) {
                    defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.moren_icon);
                }
                bmp = getCroppedBitmap(defaultBmp);
                ImageCache.getInstance().put(LRU_CACHE_PREFIX + "-" + radius + "-crop_default_image", bmp);
            }
        }
        return bmp;
    }

    //矩形--X轴
    private int calculateLeft(int w, int size, int i) {
        int left = 0;
        switch (size) {
            case 1:
                left = 5;
                break;
            case 2:
                left = 5 + (radius * 2 + 5) * (i % 2);
                break;
            case 3:
                left = i == 0 ? (w / 2 - radius) : 5 + (radius * 2 + 5) * ((i + 1) % 2);
                break;
            case 4:
                left = 5 + (radius * 2 + 5) * (i % 2);
                break;
        }
        return left;
    }

    //矩形--Y轴
    private int calculateTop(int w, int size, int i) {
        int top = 0;
        switch (size) {
            case 1:
                top = 5;
                break;
            case 2:
                top = w / 2 - radius;
                break;
            case 3:
                top = i == 0 ? 5 : (radius * 2 + 5 + 5);
                break;
            case 4:
                top = (i != 0 && i != 1) ? (radius * 2 + 5 + 5) : 5;
                break;
        }
        return top;
    }

    /**
     * Returns null when the radius is 0 or the source is null or recycled. Otherwise it fills a
     * circle and then draws the source with SRC_IN, so only pixels inside the circle stay;
     * ARGB_8888 keeps the outside transparent.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output;
        if (radius != 0 && bitmap != null && !bitmap.isRecycled()) {
            output = Bitmap.createBitmap(radius * 2,
                    radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Rect rect = new Rect(0, 0, radius * 2, radius * 2);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // Clears the new bitmap to fully transparent before the circle is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.parseColor("#BAB399"));
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The source is stretched to a 2r square, so its aspect ratio is not kept.
            Bitmap scaled = zoomImage(bitmap, radius * 2, radius * 2);
            canvas.drawBitmap(scaled, rect, rect, paint);
            // The scaled copy, when it is a new bitmap, is recycled once drawn; only the output is kept.
            if (scaled != bitmap) {
                scaled.recycle();
            }
        } else {
            output = null;
        }
        return output;
    }

    /**
     * Scales each axis on its own. For example, 200x100 to 50x50 uses factors of 0.25 and 0.5,
     * with bitmap filtering.
     */
    private static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                    double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * Clearing the URLs makes onDraw hand drawing back to ImageView, so the resource is what
     * shows.
     */
    @Override
    public void setImageResource(@DrawableRes int resId) {
        urls.clear();
        super.setImageResource(resId);
    }
}
