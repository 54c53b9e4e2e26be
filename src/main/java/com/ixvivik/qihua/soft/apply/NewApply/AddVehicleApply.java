/*
 * Collects a vehicle-use request on one screen and hands it to the native flow layer, either as a
 * sent request or as a saved draft. onCreate loads or creates the YqflowInfo record, wires the
 * views and fills them from that record. The widgets then hold the editing state until collectForm
 * copies them back into flowInfo. Pickers return through onActivityResult under fixed request
 * codes, and popups update the record directly. Submitting, or leaving with changes, runs
 * collectForm and then sendFlow; the outcome arrives later in HanderRecvMsg, which reports it and
 * closes the screen on success.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.CountedText;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.ApplyUtils;
import com.ixvivik.qihua.soft.apply.ApproverListAdapter;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.SwitchButton;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 车辆类申请
 */
public class AddVehicleApply extends BaseActivity implements View.OnClickListener {
	private RelativeLayout titleLeftLayout;
	private RelativeLayout titleRightLayout;
	private TextView rightText;
	private TextView titleText;

	private TextView deptText;// 部门
	private ClearEditText startPlaceEdit;
	private ClearEditText destinationEdit;
	private ClearEditText passPlaceEdit;
	private ClearEditText personCountEdit;

	private TextView vehicleTypeText;// 用车类型
	private RelativeLayout vehicleTypeLayout;

	private TextView startTimeText;// 出发时间
	private RelativeLayout startTimeLayout;
	private TextView endTimeText;// 返回时间
	private RelativeLayout endTimeLayout;

	private TextView driverText;
	private RelativeLayout driverLayout;// 驾驶员

	private EditText reasonEdit;

	private RelativeLayout attachmentLayout;
	private RelativeLayout fileLayout;
	private ImageView fileImage;
	private ImageView fileCloseImage;
	private TextView fileNameText;
	private TextView fileSizeText;
	private ImageView photoPopImage;
	private TextView approveInstructionsText;// 下面的审批说明

	private MyGridView approverGrid;// 审批人
	private ApproverListAdapter approverAdapter;

	/**
	 * Backing list shared with approverAdapter. It is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same list object.
	 */
	private ArrayList<UserInfor> approvers = new ArrayList<UserInfor>();

	private ImageView applicantHeadImage;
	private TextView applicantNameText;
	private RelativeLayout agentLayout;
	private ImageView agentHeadImage;
	private TextView agentNameText;

	private SwitchButton fastSwitch;

	/**
	 * The record being edited. It arrives through the "YqflowInfo" extra when reopening a draft
	 * and is made new otherwise; collectForm writes the form back into it before any send.
	 */
	private YqflowInfo flowInfo;
	/**
	 * Value returned by generateTempFlow right after loading. confirmExit passes it to isChanged
	 * to decide whether to offer saving a draft.
	 */
	private YqflowInfo tempFlowInfo;

	/**
	 * Vehicle types for this flow type: count holds the stored type code and text holds the name
	 * shown.
	 */
	private List<CountedText> carTypes = new ArrayList<CountedText>();

	/**
	 * Flow type passed to every lookup, to the approver default store, and to CreateFlow through
	 * flowInfo.flowtype.
	 */
	private final int flowType = 1;
	/**
	 * Target file for the camera capture. It is set before the camera is launched and read back
	 * under request code 203.
	 */
	private String cameraPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_vehicle_apply);
		// Record loading runs before the views are bound because bindData reads flowInfo and
		// carTypes.
		loadFlowData();
		initViews();
		bindData();
	}

	private void loadFlowData() {
		flowInfo = (YqflowInfo) getIntent().getSerializableExtra("YqflowInfo");
		// The attachment directory is created up front, including when a plain file sits at that
		// path, because camera captures are written under it.
		File file = new File(Constent.FLOW_ATTACHMENT_PATH);
		if (!file.exists() || file.isFile()) {
			file.mkdirs();
		}
		if (flowInfo == null) {// 若为空，新建对象
			flowInfo = new YqflowInfo();
		}
		carTypes = dbSevice.loadFlowTypeNames(flowType);
		// A non-zero flow manager id from slot 0 overrides any stored executor. With 0 and no
		// stored executor, exeuser becomes "0", which validateForm rejects until one is chosen
		// under request code 204.
		int uid = mQihuaJni.GetFlowManager(flowType, 0);
		if (uid != 0 || TextUtils.isEmpty(flowInfo.exeuser)) {
			flowInfo.exeuser = "" + uid;// 执行者默认为申请人
		}
		// Taken after exeuser is settled, so the baseline already carries that default.
		tempFlowInfo = flowInfo.generateTempFlow();
	}

	private void initViews() {
		initTitleBar();

		deptText = (TextView) findViewById(R.id.user_dept_tv);

		vehicleTypeLayout = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_type);
		vehicleTypeText = (TextView) findViewById(R.id.tv_vehicle_type);

		startTimeLayout = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_time);
		endTimeLayout = (RelativeLayout) findViewById(R.id.rl__chapter_parent_endTime);
		driverLayout = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_person);

		startTimeText = (TextView) findViewById(R.id.start_time);
		endTimeText = (TextView) findViewById(R.id.tv_vehicle_endTime);
		driverText = (TextView) findViewById(R.id.tv_person);

		vehicleTypeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);

		startPlaceEdit = (ClearEditText) findViewById(R.id.edit_place_start);
		destinationEdit = (ClearEditText) findViewById(R.id.edit_bourn);
		passPlaceEdit = (ClearEditText) findViewById(R.id.edit_way_to_place);
		personCountEdit = (ClearEditText) findViewById(R.id.edit_person_count);

		reasonEdit = (EditText) findViewById(R.id.edit_content);

		attachmentLayout = (RelativeLayout) findViewById(R.id.apply_attachment_layout);
		fileLayout = (RelativeLayout) findViewById(R.id.rl_file);
		fileImage = (ImageView) findViewById(R.id.file_image);
		fileCloseImage = (ImageView) findViewById(R.id.imageView_close);
		fileNameText = (TextView) findViewById(R.id.tv_file_name);
		fileSizeText = (TextView) findViewById(R.id.tv_file_count);

		fileImage.setOnClickListener(this);
		fileCloseImage.setOnClickListener(this);

		photoPopImage = (ImageView) findViewById(R.id.photoPop);
		photoPopImage.setOnClickListener(this);

		approveInstructionsText = (TextView) findViewById(R.id.approve_instructions);
		approveInstructionsText.setOnClickListener(this);

		approverGrid = (MyGridView) findViewById(R.id.gridView_approve);
		approverAdapter = new ApproverListAdapter(this, approvers);
		approverGrid.setAdapter(approverAdapter);
		approverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a tap at the position equal to the approver count, one past the last
				// approver, opens the user picker; taps on existing approvers do nothing.
				if (position == approvers.size()) {// 添加审批人
					Intent intent = new Intent(AddVehicleApply.this, ChooseSingleUserActivity.class);
					startActivityForResult(intent, 101);
				}
			}
		});

		applicantHeadImage = (ImageView) findViewById(R.id.inform_imgHead);// 申请人信息
		applicantNameText = (TextView) findViewById(R.id.inform_imgName);

		agentLayout = (RelativeLayout) findViewById(R.id.inform_parent2);// 代办人信息
		agentHeadImage = (ImageView) findViewById(R.id.inform_imgHead2);
		agentNameText = (TextView) findViewById(R.id.inform_imgName2);

		fastSwitch = (SwitchButton) findViewById(R.id.sfjtBtn);
		fastSwitch.setOnClickListener(this);

		applicantHeadImage.setOnClickListener(this);
		agentHeadImage.setOnClickListener(this);
	}

	private void initTitleBar() {
		titleLeftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleRightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		titleRightLayout.setVisibility(View.VISIBLE);
		rightText = (TextView) findViewById(R.id.tvRight);
		rightText.setText("提交");
		rightText.setTextSize(16);
		titleText = (TextView) findViewById(R.id.title_layout_title);
		titleText.setText("新建车辆申请");

		titleLeftLayout.setOnClickListener(this);
		// Both title areas go through onClick: the left one to confirmExit and the right one to
		// submit.
		titleRightLayout.setOnClickListener(this);
	}

	private void bindData() {
		// Department of the logged-in user, not of the chosen executor.
		String dept = dbSevice.getDepartmentName(QIhuaAPP.getLoginUserId());// 申请人申请所在的部门

		deptText.setText(dept);

		refreshUserInfo();

		// An unknown or unset type code gives an empty name, which leaves the text view as laid
		// out.
		if (!TextUtils.isEmpty(getCarTypeName(flowInfo.useCarType)))
			vehicleTypeText.setText(getCarTypeName(flowInfo.useCarType));
		if (!TextUtils.isEmpty(flowInfo.startTime)) {
			String startTime = "";
			// Stored times are trimmed to minute precision, so "yyyy-MM-dd HH:mm:ss" shows only
			// its first 16 characters, "yyyy-MM-dd HH:mm". A stored value of 16 characters or
			// fewer shows as blank text.
			if (flowInfo.startTime.length() > 16) {
				startTime = flowInfo.startTime.substring(0, 16);
			}
			startTimeText.setText(startTime);// 列表过来的
		}

		if (!TextUtils.isEmpty(flowInfo.endTime)) {
			String endTime = "";
			if (flowInfo.endTime.length() > 16) {
				endTime = flowInfo.endTime.substring(0, 16);
			}
			endTimeText.setText(endTime);
		}

		if (!TextUtils.isEmpty(flowInfo.driverMan)) {
			// driverMan holds a user id as decimal text, written that way under request code 100.
			int stuNum = Integer.valueOf(flowInfo.driverMan);
			UserInfor driver = dbSevice.getUserById(stuNum);
			if (driver != null) {
				driverText.setText(driver.Name);
			}
		}
		startPlaceEdit.setText(flowInfo.fromPlace);
		destinationEdit.setText(flowInfo.toPlace);
		passPlaceEdit.setText(flowInfo.passPlace);
		// A blank field here turns back into 0 in collectForm.
		if (flowInfo.personCount != 0)// 0为默认不填
			personCountEdit.setText("" + flowInfo.personCount);

		reasonEdit.setText(flowInfo.reason);

		refreshAttachment();

		// An empty approver string falls back to the saved defaults inside showApprovers.
		showApprovers(flowInfo.approvalUsers);

		// collectForm writes the switch back as 1 when checked and 0 when not.
		if (flowInfo.isFast == 1) {
			fastSwitch.setChecked(true);
		}
	}

	private void refreshUserInfo() {
		// The header shows the slot-0 flow manager when that id is non-zero, and otherwise the
		// executor picked in this form. Slot 1, when it resolves to a user, fills the agent row;
		// otherwise that row keeps its layout visibility.
		int applicantid = mQihuaJni.GetFlowManager(flowType, 0);
		if (applicantid == 0 && !TextUtils.isEmpty(flowInfo.exeuser))
			applicantid = Integer.parseInt(flowInfo.exeuser);
		int agentid = mQihuaJni.GetFlowManager(flowType, 1);
		UserInfor applicant = dbSevice.getUserById(applicantid);
		UserInfor agent = dbSevice.getUserById(agentid);
		if (applicant != null) {
			applicantNameText.setText(applicant.Name);
			// The avatar URL is the image base from getImageUrl followed by the icon name; the
			// placeholder shows until Glide loads the image.
			Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(applicant.user_icon) + applicant.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(applicantHeadImage);
		}

		if (agent != null) {
			agentLayout.setVisibility(View.VISIBLE);
			agentNameText.setText(agent.Name + "(可代办)");
			Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(agent.user_icon) + agent.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(agentHeadImage);
		}
	}

	private void showApprovers(String ids) {
		if (TextUtils.isEmpty(ids)) {
			// Defaults are also written into tempFlowInfo, so the baseline holds the same ids as
			// the list shown.
			ids = ApplyUtils.getApprovalUsers(flowType);
			tempFlowInfo.approvalUsers = ids;
		}
		ArrayList<UserInfor> approvers = new ArrayList<UserInfor>();
		if (!TextUtils.isEmpty(ids)) {
			// ids are comma-separated user ids; for example "12,34" gives two lookups. Ids with no
			// matching user are dropped without notice.
			String[] arr = ids.split(",");
			for (String id : arr) {
				UserInfor user = dbSevice.getUserById(Integer.valueOf(id));
				if (user != null) {
					approvers.add(user);
				}
			}
		}
		// The list is refilled in place so the adapter's reference stays valid.
		this.approvers.clear();
		this.approvers.addAll(approvers);
		approverAdapter.notifyDataSetChanged();
	}

	private String getCarTypeName(int type) {
		// Linear search that returns the text of the first entry whose count equals the code, or
		// "" when none matches.
		for (CountedText ct : carTypes) {
			if (ct.count == type) {
				return ct.text;
			}
		}
		return "";
	}

	private void refreshAttachment() {
		// The attachment row shows only when the path is set and the file exists on disk;
		// otherwise the add-attachment area replaces it.
		if (!TextUtils.isEmpty(flowInfo.localDocFile) && new File(flowInfo.localDocFile).exists()) {
			attachmentLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			if (StringUtils.isphoto(flowInfo.localDocFile)) {
				Glide.with(QIhuaAPP.getInstance()).load("file://" + flowInfo.localDocFile).placeholder(R.drawable.item_photo_false).into(fileImage);
				fileNameText.setVisibility(View.GONE);
				fileSizeText.setVisibility(View.GONE);
			} else {
				File file = new File(flowInfo.localDocFile);
				Utility.setFujianIcon(fileImage, flowInfo.localDocFile);
				fileNameText.setVisibility(View.VISIBLE);
				fileSizeText.setVisibility(View.VISIBLE);
				fileNameText.setText(file.getName());
				fileSizeText.setText("" + Utility.formatThemeSize(file.length()));
			}
		} else {
			fileLayout.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id. The fast switch keeps its own checked state, which is
		// read only in collectForm.
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			confirmExit();
			break;
		case R.id.title_layout_rightRel:
			submit();
			break;
		case R.id.imageView_close:
			clearAttachment();
			break;
		case R.id.photoPop:
			showPhotoPopup(v);
			break;
		case R.id.file_image:
			openAttachment();
			break;
		case R.id.rl_vehicle_parent_type:
			showCarTypePopup();
			break;
		case R.id.approve_instructions:
			// Opens the flow description page for this flow type in the in-app web view.
			String url = dbSevice.getFlowDescUrl(flowType);
			startActivity(new Intent(this, WebViewActivity.class).putExtra("key_intowebviewpage", url).putExtra("key_webviewpagetitle", "审批说明").putExtra("titleType", "flow_instruction"));
			break;
		case R.id.inform_imgHead:
			chooseExecutor();
			break;
		case R.id.rl_vehicle_parent_time:// 出发时间
			// Both date fields use the same picker. The chosen text lands in the text view and
			// reaches flowInfo only through collectForm.
			showDatePicker(startTimeText, false);
			break;
		case R.id.rl__chapter_parent_endTime:// 结束时间
			showDatePicker(endTimeText, false);
			break;
		case R.id.rl_vehicle_parent_person:
			chooseDriver();
			break;

		}
	}

	private void chooseExecutor() {// 选择经办人
		// An executor can be picked only when slot 0 has no flow manager; otherwise tapping the
		// applicant avatar does nothing.
		int applicantid = mQihuaJni.GetFlowManager(flowType, 0);
		if (applicantid == 0) {
			Intent intent = new Intent(this, com.ixvivik.qihua.components.choose.ChooseSingleUserActivity.class);
			startActivityForResult(intent, 204);
		}
	}

	/**
	 * Handles the three entries that showPhotoPopup adds, in order: gallery, camera and local
	 * file, which launch requests 202, 203 and 201.
	 */
	private ListPopup.ClickItemListener attachSourceListener = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			switch (position) {
			case 0:// 相册
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 202);
				break;
			case 1:// 拍照
				// When the camera is unavailable, nothing happens.
				if (CameraUtil.isCameraEnable()) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The file name combines "attachment_" with the current milliseconds, so each
					// capture gets its own file under the attachment directory.
					cameraPath = Constent.FLOW_ATTACHMENT_PATH + "attachment_" + System.currentTimeMillis() + ".jpg";// 原图
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
					startActivityForResult(intent, 203);
				}
				break;
			case 2:// 选择本地文件
				Intent i = new Intent(AddVehicleApply.this, FileChooserManageActivity.class);
				i.putExtra("type", "attachment");
				startActivityForResult(i, 201);
				break;
			}
		}
	};

	private void openAttachment() {
		// Pictures open in the photo browser; other files open through Utility.OpenFile.
		if (StringUtils.isphoto(flowInfo.localDocFile)) {
			Intent intent = new Intent(this, browPhotoAcitivity.class);
			intent.putExtra("Url", "file://" + flowInfo.localDocFile);
			startActivity(intent);
		} else {
			Utility.OpenFile(flowInfo.localDocFile, this);
		}
	}

	private void clearAttachment() {
		// Only the path on the record is cleared; the file on disk is left in place.
		flowInfo.localDocFile = "";
		refreshAttachment();
	}

	private void showCarTypePopup() {
		ListPopup popup = new ListPopup(this);
		List<String> items = new ArrayList<String>();
		for (CountedText ct : carTypes) {
			items.add(ct.text);
		}
		popup.show(vehicleTypeLayout, items, carTypeListener);
	}

	/**
	 * Popup positions match carTypes because showCarTypePopup builds its item list from carTypes
	 * in the same order.
	 */
	private ListPopup.ClickItemListener carTypeListener = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			vehicleTypeText.setText(carTypes.get(position).text);// 用车类型
			flowInfo.useCarType = carTypes.get(position).count;
		}
	};

	private void submit() {
		// The form is copied into flowInfo before validation because validateForm reads the times,
		// places, reason and executor from flowInfo.
		collectForm(0);// 是否保存为草稿： 1：草稿标记 0： 发送标记
		// validateForm returns true when a check failed, so the confirm dialog appears only after
		// every check has passed.
		if (!validateForm()) {
			CommonAlertDialog dialog = new CommonAlertDialog();
			dialog.show("提示", "您确认要发送吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
				@Override
				public void onCallBack(boolean isOK) {
					if (isOK) {
						showLoadingDialog("发送中...");
						sendFlow();
					}
				}
			}, this);
		}
	}

	private void sendFlow() {
		// CreateFlow returns a handle that every following parameter call and SendFlow use; the
		// result is handled in HanderRecvMsg under sequence number 200701.
		int handle = mQihuaJni.CreateFlow(flowInfo.flowtype, flowInfo.reason, flowInfo.approvalUsers, flowInfo.exeuser, flowInfo.isFast, flowInfo.draftFlag);
		// Text parameters are set only when non-empty. Vehicle type and head count are always set,
		// as 0 when unset.
		if (!TextUtils.isEmpty(flowInfo.localDocFile))
			mQihuaJni.SetFlowParam(handle, 1, flowInfo.localDocFile);// 附件

		if (!TextUtils.isEmpty(flowInfo.driverMan)) {
			mQihuaJni.SetFlowParam(handle, 2, flowInfo.driverMan);// 驾驶员
		}
		if (!TextUtils.isEmpty(flowInfo.startTime)) {
			mQihuaJni.SetFlowParam(handle, 3, flowInfo.startTime);// 出发时间
		}
		if (!TextUtils.isEmpty(flowInfo.endTime)) {
			mQihuaJni.SetFlowParam(handle, 4, flowInfo.endTime);// 返回时间
		}
		if (!TextUtils.isEmpty(flowInfo.fromPlace)) {
			mQihuaJni.SetFlowParam(handle, 6, flowInfo.fromPlace);// 出发地
		}
		if (!TextUtils.isEmpty(flowInfo.toPlace)) {
			mQihuaJni.SetFlowParam(handle, 7, flowInfo.toPlace);// 目的地
		}
		if (!TextUtils.isEmpty(flowInfo.passPlace)) {
			mQihuaJni.SetFlowParam(handle, 8, flowInfo.passPlace);// 途经地
		}
		mQihuaJni.SetFlowIntParam(handle, 5, flowInfo.useCarType);// 用车类型
		mQihuaJni.SetFlowIntParam(handle, 9, flowInfo.personCount);// 人数
		mQihuaJni.SendFlow(handle);
	}

	private void collectForm(int draftFlag) {// 是否草稿 表示所有的数据全部载入flowInfo（最终数据集合）点击提交的时候的数据为FlowInfo
		flowInfo.flowtype = flowType;
		flowInfo.reason = reasonEdit.getText().toString();// 车辆事由
		flowInfo.approvalUsers = getApproverIds();
		flowInfo.isFast = fastSwitch.isChecked() ? 1 : 0;
		String startTime = startTimeText.getText().toString();
		if (!TextUtils.isEmpty(startTime)) {
			// The minute-precision text shown in the form gets ":00" appended so it matches the
			// "yyyy-MM-dd HH:mm:ss" pattern that validateForm parses; an empty field stays empty.
			startTime += ":00";
		}
		flowInfo.startTime = startTime;

		String endTime = endTimeText.getText().toString();
		if (!TextUtils.isEmpty(endTime)) {
			endTime += ":00";
		}
		flowInfo.endTime = endTime;

		flowInfo.fromPlace = startPlaceEdit.getText().toString();
		flowInfo.toPlace = destinationEdit.getText().toString();
		flowInfo.passPlace = passPlaceEdit.getText().toString();

		String count = personCountEdit.getText().toString();
		// A blank head count is stored as 0; any other text is parsed as an integer.
		flowInfo.personCount = !TextUtils.isEmpty(count) ? Integer.valueOf(count) : 0;

		flowInfo.draftFlag = draftFlag;

		// Approver ids are stored through ApplyUtils on every collect, drafts included, and
		// showApprovers reads them back as defaults when a record has none.
		ApplyUtils.saveApprovalUsers(flowType, flowInfo.approvalUsers);
	}

	/**
	 * Example: approvers with ids 12 and 34 build ",12,34", and substring(1) drops the leading
	 * comma to give "12,34". An empty list gives "".
	 */
	private String getApproverIds() {
		String ids = "";
		if (approvers != null && approvers.size() > 0) {
			for (int i = 0, size = approvers.size(); i < size; i++) {
				ids += "," + approvers.get(i).UserID;
			}
			ids = ids.substring(1);
		}
		return ids;
	}

	private boolean validateForm() {
		// Starts as true and is cleared only when every check passes. The first failing check
		// shows its toast, and the remaining checks are skipped.
		boolean hasError = true;
		if (!ConUtil.isConn(this)) {
			showToast("请检查网络");
		} else if (TextUtils.isEmpty(vehicleTypeText.getText())) {// 用车类型不能为空
			Toast.makeText(this, "请选择用车类型", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(flowInfo.startTime)) {// 时间不能为空
			showToast("请选择出发时间");
		} else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式化
			Date date1 = null;
			Date date2 = null;
			try {
				// If endTime is empty or unparseable, parse throws after date1 is set, which
				// leaves date2 null and skips the order check. An unparseable startTime leaves
				// date1 null and falls through to the past-time message.
				date1 = df.parse(flowInfo.startTime);// 出发时间
				date2 = df.parse(flowInfo.endTime);// 结束时间
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The start must be strictly later than the current time.
			if (date1 != null && date1.getTime() > System.currentTimeMillis()) {// 出发时间不小于当前时间
				if (date1 != null && date2 != null && date2.getTime() < date1.getTime()) {// 返回时间不能小于出发时间
					showToast("返回时间不能小于出发时间");
				} else if (TextUtils.isEmpty(flowInfo.fromPlace)) {
					showToast("请选择出发地");
				} else if (TextUtils.isEmpty(flowInfo.toPlace)) {
					showToast("请选择目的地");
				} else if (TextUtils.isEmpty(flowInfo.reason)) {
					showToast("请填写申请事由，至少2个字");
				} else if (flowInfo.reason.length() < 2) {
					// One-character reasons get the same message as empty ones.
					showToast("请填写申请事由，至少2个字");
				} else if (approvers.size() == 0) {
					showToast("审批人不能为空");
				} else if (TextUtils.isEmpty(flowInfo.exeuser) || flowInfo.exeuser.equals("0")) {
					showToast("请选择知会人");
				} else {
					hasError = false;
				}
			} else {
				showToast("出发时间不能小于当前时间");
			}
		}
		return hasError;
	}

	private void confirmExit() {
		// Draft flag 1 makes a save from here go out as a draft, and HanderRecvMsg then reports it
		// with the save texts.
		collectForm(1);
		if (flowInfo.isChanged(tempFlowInfo)) {// 草稿是否改变
			CommonAlertDialog dialog = new CommonAlertDialog();
			dialog.show("提示", "申请未提交，是否保存草稿？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
				@Override
				public void onCallBack(boolean isOK) {
					if (isOK) {
						showLoadingDialog("正在保存...");
						// Uses the same native send path as submit, carrying the draftFlag of 1
						// set by collectForm above.
						sendFlow();// 发送申请
					} else {
						// Declining discards the edits and closes the screen without sending.
						AddVehicleApply.this.finish();
					}
				}
			}, this);
		} else {
			AddVehicleApply.this.finish();
		}
	}

	private void chooseDriver() {
		Intent intent = new Intent(this, ChooseSingleUserActivity.class);
		startActivityForResult(intent, 100);
	}

	private void showDatePicker(final View a, boolean isNew) {// 时间选择
		String defaultDate = ((TextView) a).getText().toString();
		if (defaultDate == null) {
			defaultDate = "";
		}
		// isNew is false at every call site here.
		QihuaDatePickerDialog timePickerView = new QihuaDatePickerDialog(isNew);
		timePickerView.showPickerView(AddVehicleApply.this, defaultDate, new QihuaDatePickerDialog.DatePickerCallBack() {

			@Override
			public void onCallBack(boolean isOK, String date) {
				if (isOK) {
					((TextView) a).setText(date);
				}
			}

			@Override
			public void clearCallBack() {
				((TextView) a).setText("");
			}
		});
	}

	private void showPhotoPopup(View view) {
		((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		ListPopup popup = new ListPopup(this);
		List<String> items = new ArrayList<String>();

		items.add("相册");
		items.add("拍照");
		items.add("本地文件");

		popup.show(findViewById(R.id.photoPop), items, attachSourceListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only missing data stops this branch; resultCode is not checked.
		if (requestCode == 202) {// 选择附件
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			String fileurl = uri.toString();
			if (fileurl.startsWith("file:///")) {
				flowInfo.localDocFile = fileurl.substring("file://".length());
			} else {
				flowInfo.localDocFile = Utility.getRealPathFromUri(QIhuaAPP.getInstance(), uri);
			}
			refreshAttachment();
		}
		if (requestCode == 203 && resultCode == RESULT_OK) {// 拍照
			// The capture is taken only when the camera reports success. refreshAttachment hides
			// the file row if the capture was not written.
			flowInfo.localDocFile = cameraPath;
			refreshAttachment();
		}

		// Accepts RESULT_OK with a data URI, or result 10010 carrying a Document in the "file"
		// extra.
		if (requestCode == 201 && (resultCode == RESULT_OK || resultCode == 10010)) {// 本地文件
			String fname = "";
			try {
				if (resultCode == 10010) { // 相机
					if (data != null) {
						Document file = (Document) data.getSerializableExtra("file");
						fname = file.filePath;
					}

				} else
					// 文件
					fname = Uri.decode(data.getData().toString().substring(7));
			} catch (Exception e) {
			}
			flowInfo.localDocFile = fname;
			// A missing or empty file has length 0, so it is rejected and the path is cleared
			// before the row would refresh.
			if (new File(flowInfo.localDocFile).length() == 0) {
				Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
				flowInfo.localDocFile = "";
				return;
			}
			refreshAttachment();
		}
		if (requestCode == 100 && data != null && data.getSerializableExtra("user") != null) {// 驾驶员
			UserInfor result = (UserInfor) data.getSerializableExtra("user");
			driverText.setText(result.Name);
			// The driver is stored as the user id in text form, which bindData later parses back.
			flowInfo.driverMan = "" + result.UserID;
		}
		if (requestCode == 101 && data != null && data.getSerializableExtra("user") != null) {// 审批人
			UserInfor result = (UserInfor) data.getSerializableExtra("user");
			// Rejects the logged-in user and any id already in the list, so each approver appears
			// once.
			if (result.UserID == mQihuaJni.GetUserID()) {
				showToast("审批人不能选择自己");
				return;
			}
			for (UserInfor user : approvers) {
				if (user.UserID == result.UserID) {
					showToast("审批人已在列表中");
					return;
				}
			}
			// Added directly to the shared list; flowInfo.approvalUsers is rebuilt from this list
			// only in collectForm.
			approvers.add(result);
			approverAdapter.notifyDataSetChanged();
		}

		if (requestCode == 204 && data != null && data.getSerializableExtra("user") != null) {// 知会人
			UserInfor result = (UserInfor) data.getSerializableExtra("user");
			// refreshUserInfo shows this choice only while the slot-0 manager lookup returns 0.
			flowInfo.exeuser = "" + result.UserID;
			refreshUserInfo();// 刷新页面
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and sent to confirmExit, so leaving by the back key always passes
			// through the draft check.
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void HanderRecvMsg(int aseqno, int aerrcode, int atype, String atitle, String atext, String aexeuser) {// 消息处理函数
		super.HanderRecvMsg(aseqno, aerrcode, atype, atitle, atext, aexeuser);
		switch (aseqno) {
		case 200701:// 发送申请的结果
			dismissDialog();
			// Error code 0 means success. On failure the dialog is dismissed and the form stays
			// open so it can be tried again.
			if (aerrcode == 0) {
				// 删除本地草稿
				if (flowInfo != null && flowInfo.servID == 0) {
					dbSevice.softDeleteYqflowInfo(flowInfo.ID);
				}
				if (flowInfo.draftFlag == 1) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					if (!TextUtils.isEmpty(atitle))
						mQihuaJni.SetSeeInfo(10, Integer.valueOf(atitle));
					Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
				}
				// Removes the type chooser from the screen stack, opens the application list and
				// closes this form.
				ScreenManager.getScreenManager().popActivity(ChooseApplyTypeActivity.class);
				startActivity(new Intent(this, MyApplyActivity.class));
				this.finish();
			} else {
				if (flowInfo.draftFlag == 1) {
					Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		}
	}
}
