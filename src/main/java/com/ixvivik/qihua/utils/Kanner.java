/*
 * Renders a looping image banner inside a FrameLayout, built either from drawable ids or from file
 * ids whose host comes from the native layer, with dots marking the current page and a caption per
 * page. Pages are padded with a copy of the last image in front and a copy of the first at the
 * end; the page listener and the timed task both jump between these copies and the real pages so
 * paging appears endless. The adapter, listener and task share the same fields: imageViews,
 * iv_dots, count and currentItem. Tapping a page opens the web view for the matching url, so
 * setImagesUrl must supply the image, caption and url arrays in the same order.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.List;

public class Kanner extends FrameLayout{

	/** ViewPager */
	private ViewPager vp;
	/** 装ImageView数组 */
	private List<ImageView> imageViews;
	/** 指示点 */
	private List<ImageView> iv_dots;
	private LinearLayout ll_dot;
	/**
	 * Number of real images; imageViews holds count + 2 pages whenever there is more than one
	 * image.
	 */
	private int count;
	/** 当前轮播页 */
	private int currentItem;
	/** Handler */
	private Handler handler = new Handler();
	/** 是否自动播放 */
	private boolean isAutoPlay;
	private Context context;

	/**
	 * Milliseconds between automatic page turns; set to 5000 in initData.
	 */
	private int delayTime;

	private ImageLoader mImageLoader;
	/**
	 * Created with the view and reused; showTime attaches it to each newly inflated ViewPager.
	 */
	public KannerPagerAdapter kannerPagerAdapter = new KannerPagerAdapter();
	private DisplayImageOptions options;//DisplayImageOptions是用于设置图片显示的类
	private LinearLayout mmm;
	/**
	 * Click targets, image ids and captions kept for the click listener; only setImagesUrl sets
	 * them, so pages built by setImagesRes open nothing until that has run.
	 */
	private String[] url;
	private TextView bannerText;
	private String[] imagesUrl;
	private String[] bannername;

	public Kanner(Context context) {
		this(context, null);
	}

	public Kanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Kanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initImageLoader(context);
		initData();
	}
	private void initData() {
		imageViews = new ArrayList<ImageView>();
		iv_dots = new ArrayList<ImageView>();
		delayTime = 5000;
	}

	/**
	 * bannername must hold at least one entry, because its first caption is shown before the pages
	 * are built.
	 */
	public void setImagesUrl(String[] resId,String[] bannername,String[] url){
		initLayout();
		bannerText.setText(bannername[0] + "");
		initImgFromNet(resId);
		showTime(bannername);
		this.url = url;
		this.imagesUrl = resId;
		this.bannername = bannername;
	}
	/**
	 * Builds local pages with the same wrap-around padding and starts the timer, but never sets
	 * the url arrays that clicks depend on.
	 */
	public void setImagesRes(int[] resId,String[] bannername){
		initLayout();
		initImgFromRes(resId);
		showTime(bannername);
	}
	/**
	 * initLayout inflates another layout into this view and never empties iv_dots, so call this
	 * before loading a new set of images.
	 */
	public void removelayouts(){
		removeAllViews();
		imageViews.clear();
		iv_dots.clear();
	}
	/**
	 * The layout is attached to this view, so each call adds one more copy of it.
	 */
	private void initLayout() {
		imageViews.clear();
		View v = LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true);
		vp = (ViewPager) v.findViewById(R.id.vp);
		bannerText = (TextView) v.findViewById(R.id.main_lin_text);
		ll_dot = (LinearLayout) v.findViewById(R.id.ll_dot);
		ll_dot.removeAllViews();
	}

	private void initImgFromRes(int[] resId) {
		// Dots come first, one per image, and dot 0 starts focused to match page 1.
		count = resId.length;
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 1;
			params.rightMargin = 1;
			imageView.setImageResource(R.drawable.dot_blur);
			ll_dot.addView(imageView, params);
			iv_dots.add(imageView);
		}
		iv_dots.get(0).setImageResource(R.drawable.dot_focus);
		// 首尾各多放一页，用于循环切换
		for (int i = 0; i <= count + 1 ; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0){
				imageView.setImageResource(resId[count - 1]);
			} else if (i == count + 1){
				imageView.setImageResource(resId[0]);
			} else {
				imageView.setImageResource(resId[i - 1]);
			}
			imageViews.add(imageView);
		}
	}
	/**
	 * More than one id builds dots and padded pages just like initImgFromRes; a single id gives
	 * one page, no dots, and leaves count unchanged.
	 */
	private void initImgFromNet(String[] resId) {
		MLog.i("url","u==asdf   asdfsd  ");
		if (resId.length >1){
			MLog.i("url","u==fdsf   asdfsd  ");
			count = resId.length;
			for (int i = 0; i < count; i++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						25, 25);
				params.leftMargin = 10;
				params.rightMargin = 10;
				imageView.setImageResource(R.drawable.dot_blur);
				ll_dot.addView(imageView, params);
				iv_dots.add(imageView);
			}
			iv_dots.get(0).setImageResource(R.drawable.dot_focus);
			for (int i = 0; i <= count + 1 ; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				MLog.i("url","u==0   asdfsd  ");
				if(i == 0){
					String url0 = "http://" + QihuaJni.getInstance(null).GetFileServer(resId[count - 1]);
					mImageLoader.displayImage(url0 + resId[count - 1], imageView, options);
					MLog.i("url","u==0  "+url0);
				} else if (i == count + 1){
					String url1 = "http://" + QihuaJni.getInstance(null).GetFileServer(resId[0]);
					mImageLoader.displayImage(url1 +resId[0], imageView, options); //将图片Uri放入到imageview
					MLog.i("url","u==1  "+url1);
				}else {
					String url2 = "http://" + QihuaJni.getInstance(null).GetFileServer(resId[i - 1]);
					mImageLoader.displayImage(url2 +resId[i - 1] , imageView, options); //将图片Uri放入到imageview
					MLog.i("url","u==2  "+url2);
				}
				imageViews.add(imageView);
			}
		}else{
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// When the single id is this marker string, a bundled banner is shown and the mmm
			// container is hidden; any other single id is fetched and the dot row is hidden
			// instead.
			if(resId[0].equals("10086")){
				ImageLoaderUtils.getinstance(context).getImage(imageView, "", R.drawable.banner);
				mmm = (LinearLayout)findViewById(R.id.mmm);
				mmm.setVisibility(View.GONE);
			}else{
				ll_dot.setVisibility(View.GONE);
				String url = "http://" + QihuaJni.getInstance(null).GetFileServer(resId[0]);
				mImageLoader.displayImage(url + resId[0], imageView, options);
			}

			imageViews.add(imageView);
		}

	}
	/**
	 * Starts on page 1, the first real image, because page 0 is only the padding copy of the last
	 * image.
	 */
	private void showTime(final String[] bannername) {
		vp.setAdapter(kannerPagerAdapter);
		vp.setFocusable(true);
		vp.setCurrentItem(1);
		currentItem = 1;
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < iv_dots.size(); i++) {
					// Dot i lights for page i + 1, so on the two padding pages no dot is lit until
					// the idle jump below moves to the real page.
					if (i == position - 1) {
						iv_dots.get(i).setImageResource(R.drawable.dot_focus);
					} else {
						iv_dots.get(i).setImageResource(R.drawable.dot_blur);
					}
				}
				if (position == 0){
					bannerText.setText(bannername[0] + "");
				}else{
					// The modulo sends the end copy back to caption 0: with count = 3, page 4
					// gives (4 - 1) % 3 = 0.
					bannerText.setText(bannername[(position - 1) % iv_dots.size()] + "");
				}

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
					// A drag pauses the timer; it resumes once the pager settles or goes idle.
					case 1:// 手势滑动
						isAutoPlay = false;
						break;
					case 2:// 界面切换
						isAutoPlay = true;
						break;
					case 0:// 滑动结束，即切换完毕或者加载完毕

						// When the pager settles on a padding page it jumps, without animation, to
						// the real page showing the same image: page 0 goes to count and page
						// count + 1 goes to 1.
						if (vp.getCurrentItem() == 0) {
							vp.setCurrentItem(count, false);
						} else if (vp.getCurrentItem() == count + 1) {
							vp.setCurrentItem(1, false);
						}
						currentItem = vp.getCurrentItem();
						isAutoPlay = true;
						break;
				}
			}
		});

		// A single page is never auto-scrolled.
		if (imageViews.size() > 1){
			startPlay();
		}
	}
	/**
	 * 开始轮播
	 */
	private void startPlay() {
		isAutoPlay = true;
		// Clearing pending callbacks first keeps repeated setup calls from running several timers
		// together.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(task, delayTime);
	}

	/**
	 * 图片轮播任务
	 */

	private final Runnable task = new Runnable() {

		@Override
		public void run() {
			if (isAutoPlay) {
				// Steps through 1..count+1: with count = 3, page 3 goes to 4, the copy of the
				// first image, and 4 goes to 4 % 4 + 1 = 1.
				currentItem = currentItem % (count + 1) + 1;
				if (currentItem == 1) {
					// Landing on 1 jumps without animation and reposts at once, so the move to
					// page 2 comes right away with no second delay.
					vp.setCurrentItem(currentItem, false);
					handler.post(task);
				}else{
					vp.setCurrentItem(currentItem);
					handler.postDelayed(task, delayTime);
				}
			} else {
				handler.postDelayed(task, delayTime);
			}
		}
	};

	public class KannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A fresh listener is set each time the page is instantiated, so it captures the
			// current position.
			imageViews.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (url == null || imagesUrl == null || bannername == null) {
						return;
					}

					NewsVo data=new NewsVo();
					// With one page, position 0 indexes the arrays directly; with padded pages,
					// position - 1 gives the data index, so the end copy would read index count.
					if (imageViews.size() == 1) {
						if (!imagesUrl[0].equals("10086")) {
							data.ID=position;
							data.Subject=bannername[position];
							data.sendName="";
							data.Senduser="";
							data.PictureFile=imagesUrl[position];
							data.URL=url[position];
							context.startActivity(new Intent(context,  WebViewActivity.class)
									.putExtra("key_intowebviewpage", url[position])
									.putExtra("data",data));
						}
					}else{
						data.ID=position-1;
						data.Subject=bannername[position-1];
						data.sendName="";
						data.Senduser="";
						data.PictureFile=imagesUrl[position-1];
						data.URL=url[position-1];
						context.startActivity(new Intent(context,  WebViewActivity.class)
								.putExtra("key_intowebviewpage", url[position-1])
								.putExtra("data",data));
					}
				}
			});
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}
	}
	/**
	 * Called from every constructor; it initialises the global ImageLoader singleton and builds
	 * the display options, whose placeholder drawable shows while loading, for an empty uri and on
	 * failure.
	 */
	public void initImageLoader(Context context) {
		//创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
				.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片加载或解码过程中的排序
				.writeDebugLogs()
				.build();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.softbanner)
				.showImageForEmptyUri(R.drawable.softbanner)
				.showImageOnFail(R.drawable.softbanner)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)		// 设置图片的解码类型
				.build();
		ImageLoader.getInstance().init(config);//全局初始化此配置
		mImageLoader = ImageLoader.getInstance();
	}
	/**
	 * The handler is nulled, so startPlay or the task must not run after this call.
	 */
	public void release()
	{
		handler.removeCallbacksAndMessages(null);
		handler=null;

	}

}
