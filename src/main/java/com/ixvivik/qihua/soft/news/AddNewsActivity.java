/*
 * Lets the user write a news item, or reopen a passed-in NewsVo draft, then send it or save it as
 * a draft through NewsSender. initViews fills the form from the draft, or from a fresh NewsVo that
 * collectFormData creates, and keeps copies of the original title, content and images.
 * collectFormData copies the form into the shared news object before each send, save or back
 * check, and the switch and popup listeners write settings straight into it. Album, camera and
 * preview results come back through onActivityResult and change selectedImages. The server reply
 * in HanderRecvMsg closes the loading dialog and picks the toast text using isSaving.
 */
package com.ixvivik.qihua.soft.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.ImageGridAdapter;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddNewsActivity extends BaseActivity implements OnClickListener,	OnCheckedChangeListener {
	private RelativeLayout backLayout;//返回布局
	private RelativeLayout rightLayout;//右边按钮
	private TextView titleText;//标题
	private TextView sendText;//发送
	private Context context;
	
	private RelativeLayout sendChannelLayout;//选择发送栏目
	private ImageView photoPopImage;//选择图片
	private Bitmap bitmap;
	/**
	 * Shared model that every listener writes into; it is never null once collectFormData has run
	 * in initViews.
	 */
	private NewsVo news;
	private ArrayList<Companynewsbar> newsBars;//栏目列表
	private final int defaultMode = 1;
	private final int cameraRequestCode = 200;//相机返回请求码
	
	private RelativeLayout topSetLayout;//设置置顶
	private SwitchButton replySwitch;//允许回复开关
	private SwitchButton likeSwitch;//允许点赞开关
	private SwitchButton topSwitch;//置顶开关
	private TextView channelText;//选择的栏目
	private TextView topTimeText;//置顶时长

	private ClearEditText titleEdit;//标题编辑框
	private EditText contentEdit;//内容编辑框
	private GridView imageGrid;//图片网格
	/**
	 * Local file paths shown in the grid; collectFormData hands this same list to news.imgPaths,
	 * and the picker refuses to add more once it holds 5.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();//已选图片列表
	private NewsSender newsPresenter;//视图控制层
	private ImageGridAdapter imageAdapter;//图片网格适配器
	private String originalSubject;//原标题
	private String originalContent;//原内容
	/**
	 * Copy of the draft's image paths that still existed at load time, kept separately so
	 * hasUnsavedChanges can compare against it.
	 */
	private ArrayList<String> originalImages = new ArrayList<String>();//原图片列表
	/**
	 * Set just before send or saveDraft so the shared reply handler can choose between the send
	 * and save messages.
	 */
	private boolean isSaving = false;//是否为保存操作
	/**
	 * Path opened in the preview with request 777; it is removed from selectedImages if the
	 * preview returns RESULT_OK.
	 */
	private String selectedImagePath;//当前选中的图片路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_news);
		context = this;	
		if(getIntent() != null && getIntent().getSerializableExtra("news") != null) {
			news = (NewsVo) this.getIntent().getSerializableExtra("news");
		}
		QIhuaAPP.registerActivity(this,"news");
		// Created before initViews so the send and save paths can use it.
		newsPresenter = new NewsSender(this, mQihuaJni);
		initViews();
	}
	private void initViews() {
		backLayout = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		rightLayout = (RelativeLayout)findViewById(R.id.title_layout_rightRel);
		sendText = (TextView)findViewById(R.id.tvRight);
		rightLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.title_layout_title);
		titleText.setText("新建新闻");
		sendText.setText("发送");
		sendText.setTextSize(16);
		sendChannelLayout = (RelativeLayout)findViewById(R.id.set_fsgw);//选择发送频道
		topSetLayout = (RelativeLayout)findViewById(R.id.set_zd);//置顶
		topTimeText = (TextView)findViewById(R.id.zd_time);//置顶时长
		replySwitch = (SwitchButton)findViewById(R.id.set_layout_yxhfBtn);//允许回复开关
		likeSwitch = (SwitchButton)findViewById(R.id.set_layout_yxdzBtn);//允许点赞开关
		topSwitch = (SwitchButton)findViewById(R.id.set_layout_szzdBtn);//置顶开关
		rightLayout.setOnClickListener(this);
		sendChannelLayout.setOnClickListener(this);	
		photoPopImage = (ImageView) findViewById(R.id.photoPop);
		photoPopImage.setOnClickListener(this);
		sendText.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		titleEdit = (ClearEditText)findViewById(R.id.edit_tongzhi);
		contentEdit = (EditText)findViewById(R.id.edit_content);
		newsBars = dbSevice.getNewsBars();
		
		//如果不是新建，显示新建时用户填写好的信息
		if(news != null) {
			titleEdit.setText(news.Subject);
			contentEdit.setText(news.content);
			originalSubject = news.Subject;
			originalContent = news.content;
			String localPictureFile = news.LocalPictureFile;
			if(!TextUtils.isEmpty(localPictureFile)) {
				// LocalPictureFile holds comma-separated paths; a path whose file is gone is left
				// out of both lists, so "a.jpg,b.jpg" with only a.jpg on disk yields [a.jpg].
				String[] imageUrls = localPictureFile.split(",");
				for(int i = 0; i < imageUrls.length; i++) {
					if(new File(imageUrls[i]).exists()) {
						selectedImages.add(imageUrls[i]);
						originalImages.add(imageUrls[i]);
					}
				}
			}
		}
		imageGrid = (GridView) findViewById(R.id.gridview_loadsendImg1);
		if(selectedImages.size() > 0){
			imageAdapter = new ImageGridAdapter(context, selectedImages);
			imageGrid.setAdapter(imageAdapter);
		}
		
		imageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the last visible cell opens the album/camera popup, and any lower
				// position opens the full-screen preview for that image.
				if (position == parent.getChildCount() - 1) {
					showImagePopup(view);
				} else if (position < parent.getChildCount()){
					selectedImagePath = selectedImages.get(position);
					Intent intent = new Intent(context, SendViewPagerActivity.class);
					// The preview receives the path with a "file:/" prefix, plus the raw path and
					// the whole list.
					intent.putExtra("Url", "file:/"+selectedImages.get(position));
					intent.putExtra("TAG", defaultMode);				
					intent.putExtra("chooseimgitem", selectedImagePath);				
					intent.putExtra("currentIndex", position);
					intent.putStringArrayListExtra("imgpathlist", selectedImages);
					startActivityForResult(intent, 777);
				}
			}
			
		});
		// Must run before the channel lookup below, because for a new item news is still null here
		// and collectFormData creates it and may default its Type.
		collectFormData();
		channelText = (TextView) findViewById(R.id.alltv);
		if(newsBars != null && newsBars.size() > 0) {
			for(Companynewsbar newsBar : newsBars) {
				if(newsBar.NewsBarID == news.Type) {
					channelText.setText(newsBar.NewsBarName);
					break;
				}
			}
		}
		// 显示已有新闻的设置
		if (news != null) {
			// 是否允许回复
			if (news.isHuifu == 1) {
				replySwitch.setChecked(true);
			} else {
				replySwitch.setChecked(false);
			}

			if (news.isZan == 1) {
				likeSwitch.setChecked(true);
			} else {
				likeSwitch.setChecked(false);
			}
			for (Companynewsbar newsBar: newsBars) {
				if (newsBar.NewsBarID == (news.Type)) {
					channelText.setText(newsBar.NewsBarName);
					break;
				}
			}
			// An empty or non-numeric toptime, such as the "" a new item gets, leaves 0, which
			// matches no case, so the top switch stays off.
			int toTimes = 0;
			try {
				toTimes = Integer.parseInt(news.toptime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Only 1, 3, 5, 7, 14 and 30 days are recognised, the same values topTimeClickListener
			// writes.
			switch (toTimes) {
				case 1:
					topTimeText.setText("1天");
					topSwitch.setChecked(true);
					break;
				case 3:
					topTimeText.setText("3天");
					topSwitch.setChecked(true);
					break;
				case 5:
					topTimeText.setText("5天");
					topSwitch.setChecked(true);
					break;
				case 7:
					topTimeText.setText("一周");
					topSwitch.setChecked(true);
					break;
				case 14:
					topTimeText.setText("两周");
					topSwitch.setChecked(true);
					break;
				case 30:
					topTimeText.setText("一个月");
					topSwitch.setChecked(true);
					break;
			}
		}

		// Listeners are attached only after the saved state is restored, so the setChecked calls
		// above neither open the duration popup nor write back into news.
		topSwitch.setOnCheckedChangeListener(this);
		replySwitch.setOnCheckedChangeListener(this);
		likeSwitch.setOnCheckedChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRight:
			// Both title and content must be non-empty before the channel is checked; otherwise
			// only the first missing field is reported.
			if(titleEdit.getText().toString().length() > 0 && contentEdit.getText().toString().length()>0){
				// Refreshes news from the form so the confirmed send uses the current text and
				// images.
				collectFormData();
				String selectedChannel = channelText.getText().toString().trim();
				if(selectedChannel.equals("") || selectedChannel.length() <= 0){
					showToast("请选择发送频道");
				} else{
					showConfirmDialog();
				}
			} else{
				if(titleEdit.getText().toString().length() < 1){
					showToast("请输入标题");
				} else if(contentEdit.getText().toString().length() < 1){
					showToast("请输入内容");
				}
			}
			break;
		case R.id.set_fsgw://选择发送频道
			ListPopup popup = new ListPopup(context);
			List<String> list = new ArrayList<String>();
			// Popup rows follow newsBars order, so channelClickListener can map the clicked
			// position back to a NewsBarID.
			for(int i=0; i<newsBars.size();i++) {
				list.add(newsBars.get(i).NewsBarName);
			}
			popup.show(sendChannelLayout, list,channelClickListener);
			break;
		case R.id.photoPop:
			showImagePopup(v);
			break;
		case R.id.title_layout_leftRel:
			handleBack();
			break;
		default:
			break;
		}
	}
	
	public void showConfirmDialog() {
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the one AlertDialog installs when it is created.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.qihua_alertdialog_lauyout);
		TextView alertDialog_ok = (TextView) window .findViewById(R.id.alertDialog_ok);
		TextView alertDialog_cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
		alertDialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		alertDialog_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSaving = false;
				// The loading dialog appears only when send reports the request went out;
				// HanderRecvMsg dismisses it.
				if(newsPresenter.send(news)) {
					showLoadingDialog("发送中，请稍后");
				}
				dialog.dismiss();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with mQihuaJni again on every resume.
		mQihuaJni.addCallback(this);
	}
	private ListPopup.ClickItemListener channelClickListener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			channelText.setText(newsBars.get(position).NewsBarName);
			// Stores the chosen channel ID on news, so a manual choice overrides the first-channel
			// default from collectFormData.
			news.Type = newsBars.get(position).NewsBarID;
		}
	};

	private ListPopup.ClickItemListener topTimeClickListener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			// Maps the popup row to the stored day count, e.g. row 3 ("一周") stores "7", matching
			// the parse in initViews.
			switch (position){
				case 0:
					topTimeText.setText("1天");
					news.toptime = "1";
					break;
				case 1:
					topTimeText.setText("3天");
					news.toptime = "3";
					break;
				case 2:
					topTimeText.setText("5天");
					news.toptime = "5";
					break;
				case 3:
					topTimeText.setText("一周");
					news.toptime = "7";
					break;
				case 4:
					topTimeText.setText("两周");
					news.toptime = "14";
					break;
				case 5:
					topTimeText.setText("一个月");
					news.toptime = "30";
					break;
			}
		}
	};
	
	private ListPopup.ClickItemListener imageClickListener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			// The limit is checked before either source opens, so with 5 images neither the album
			// nor the camera starts.
			if (selectedImages != null && selectedImages.size() >= 5) {
				Toast.makeText(context, "最多支持5张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (position) {
			case 0:
				Intent uploadImage = new Intent(context, ImageChooserActivity.class);
				uploadImage.putStringArrayListExtra("imgpaths", selectedImages);
				uploadImage.putExtra("bool", 99);
				startActivityForResult(uploadImage, 10080);
				break;
			case 1:
				if (CameraUtil.isCameraEnable()) {
					Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Environment.getExternalStorageState().equals("mounted")) {
						// The camera output path is kept in a static field so onActivityResult can
						// find the photo, since the camera result carries no path; a timestamped
						// name avoids reusing an old file.
						QIhuaAPP.fileServerUrl = Constent.ImagePath+ System.currentTimeMillis()+".jpg";
						if (FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)) {
							FileHelper.deleteFile(QIhuaAPP.fileServerUrl);
						}
						Uri uri = Uri.fromFile(new File(QIhuaAPP.fileServerUrl));
						intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intentCamera, cameraRequestCode);
					} else{
						Toast.makeText(context, "请检查内存卡", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};


	//选择图片
	private void showImagePopup(View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		
		ListPopup imagePopup = new ListPopup(context);
		List<String> list = new ArrayList<String>();
		list.add("相册");
		list.add("拍照");

		imagePopup.show(photoPopImage, list, imageClickListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album results are merged into the existing list with duplicates skipped, e.g. [a] plus
		// [a, b] gives [a, b], and the grid gets a new adapter because none may exist yet.
		if (requestCode == 10080) {
			MLog.i("imagePaths", "ImageChooserActivity");
			if (data != null) {
				if(selectedImages == null) {
					selectedImages = data.getStringArrayListExtra("data");
				} else {
					ArrayList<String> tempImages = data.getStringArrayListExtra("data");
					if(tempImages != null) {
						for(String image : tempImages) {
							if(selectedImages.contains(image)) {
								continue;
							} else {
								selectedImages.add(image);
							}
						}
					}
				}
				imageAdapter = new ImageGridAdapter(context, selectedImages);
				imageGrid.setAdapter(imageAdapter);
			}
		}
		// The preview signals removal with RESULT_OK, and the path is dropped from the list the
		// adapter was built on.
		if(requestCode == 777 && resultCode == Activity.RESULT_OK) {
			if(selectedImages.contains(selectedImagePath)) {
				selectedImages.remove(selectedImagePath);
			}
			imageAdapter.notifyDataSetChanged();
		}
		// The photo is added only if the camera actually wrote the file at the saved path.
		if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
			MLog.i("imagePaths", "10086");
			if (FileHelper.checkFileExists(QIhuaAPP.fileServerUrl)) {
				MLog.i("imagePaths", "QIhuaAPP.picTempPath" + QIhuaAPP.fileServerUrl);
				selectedImages.add(QIhuaAPP.fileServerUrl);
				imageAdapter = new ImageGridAdapter(context, selectedImages);
				imageGrid.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
			}
		}

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean hasUnsavedChanges() {
		// An empty original counts as unchanged when the current value is also empty, e.g. a new
		// item with a blank title gives no prompt, while typing "abc" gives one.
		boolean isSubjectEqual = TextUtils.isEmpty(originalSubject) ? TextUtils.isEmpty(news.Subject) : originalSubject.equals(news.Subject);
		// Content is compared through Summary, because collectFormData copies the content box into
		// Summary rather than content.
		boolean isContentEqual = TextUtils.isEmpty(originalContent) ? TextUtils.isEmpty(news.Summary) : originalContent.equals(news.Summary);
		// Uses ArrayList.equals, so a change in image order also counts as unsaved.
		boolean isImageEqual = news.imgPaths.equals(originalImages);
		return (!isSubjectEqual) || (!isContentEqual) || (!isImageEqual);
	}

	/**
	 * Back key and back button both come here; the keyboard is hidden and the form collected
	 * before comparing, so the comparison uses what is currently on screen.
	 */
	private void handleBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(imm != null) {
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0); // 强制隐藏键盘
		}
		collectFormData();
		if (hasUnsavedChanges()) {
			new CommonAlertDialog().show("提示", "是否保存在\"我的新闻\"？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
				@Override
				public void onCallBack(boolean result) {
					if (result) {
						// A confirmed save goes through the same reply path as sending, and
						// isSaving makes it report "保存" messages.
						isSaving = true;
						if(newsPresenter.saveDraft(news)) {
							showLoadingDialog("保存中，请稍后");
						}
					} else {
						finish();
						QIhuaAPP.finishAllActivities("");
					}
				}
			}, AddNewsActivity.this);
		} else {
			finish();
			QIhuaAPP.finishAllActivities("");
		}
	}
	
	//从表单采集用户信息
	private void collectFormData() {
		// 10086 marks an item that has no stored record yet; HanderRecvMsg skips deleteNews for
		// it.
		if(news == null) {
			news = new NewsVo();
			news.ID = 10086;
			news.toptime = "";//默认不置顶
		} 
		// Type 0 means no channel yet, so the first stored channel becomes the default.
		if(news.Type == 0) {
			ArrayList<Companynewsbar> targetNews = dbSevice.getNewsBars();
			if(targetNews != null && targetNews.size() > 0) {
				news.Type = targetNews.get(0).NewsBarID;
			}
		}
		news.Subject = titleEdit.getText().toString();
		news.Summary = contentEdit.getText().toString();
		news.imgPaths = selectedImages;
	}
	
	@Override
	public void HanderRecvMsg(int result, int code, int serial, String userid,
			String MsgText, String cmdmsg) {
		super.HanderRecvMsg(result, code, serial, userid, MsgText, cmdmsg);
		switch(result){
		// Only reply 200021 is handled, and code 0 means success for both send and save.
		case 200021:
			if(code == 0) {
				// On success a reopened draft's old stored record is deleted by its ID, then the
				// user is moved to IssuedActivity.
				if(news.ID != 10086) {
					dbSevice.deleteNews(news.ID);
				}
				if(isSaving) {
					showToast("保存成功");
				} else {
					showToast("发送成功");
				}
				dismissDialog();
				Intent redirectIntent = new Intent(this, IssuedActivity.class);
				startActivity(redirectIntent);
				finish();
			} else {
				dismissDialog();
				if(isSaving) {
					showToast("保存失败");
				} else {
					showToast("发送失败");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		switch (compoundButton.getId()){
			case R.id.set_layout_yxhfBtn:
				if(b){
					news.isHuifu = 1;
				}else {
					news.isHuifu = 0;
				}
				break;
			case R.id.set_layout_yxdzBtn:
				if(b){
					news.isZan = 1;
				}else {
					news.isZan = 0;
				}
				break;
			case R.id.set_layout_szzdBtn:
				if(b){
					ListPopup popup = new ListPopup(context);
					List<String> list = new ArrayList<String>();
					list.add("1天");
					list.add("3天");
					list.add("5天");
					list.add("一周");
					list.add("两周");
					list.add("一个月");
					popup.show(topSwitch, list, topTimeClickListener);
				}else {
					// Turning top off clears both the label and toptime, so the empty value reads
					// back as "not pinned".
					topTimeText.setText("");
					news.toptime = "";
				}
				break;

		}
	}
}
