package com.ixvivik.qihua.soft.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.MyApproval.MyApprovalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 办事申请入口：我的申请、我的审批、抄送给我的、新建申请。
 */
public class ApplyForOffice extends BaseActivity implements View.OnClickListener{
	//左上角控件
	private RelativeLayout leftLayout;
	private TextView titleText;

	//申请、审批、通知
	private RelativeLayout applyLayout,approveLayout,informLayout;
	//我的申请的未读数量
	private TextView applyUnreadText;
	//需要我审批的未读数量
	private TextView approveUnreadText;
	//我的申请的详情
	private TextView applyContentText;
	//需要我审批的详情
	private TextView approveContentText;
	//抄送给我的详情
	private TextView informContentText;
	//抄送给我的未读数量
	private TextView informUnreadText;

	//新建申请按钮
	private ImageView newApplyImage;

	//未读数量布局
	private LinearLayout applyUnreadLayout;
	private LinearLayout approveUnreadLayout;
	private LinearLayout informUnreadLayout;

	/**
	 * Builds the view once; the counts are filled in onResume, not here.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfor_office);
		initViews();
	}

	private void initViews() {
		//左上角
		leftLayout = findViewById(R.id.title_layout_leftRel);
		titleText = findViewById(R.id.title_layout_title);
		titleText.setText("办事申请");

		//申请、审批、通知
		applyLayout = findViewById(R.id.rMyApply);
		approveLayout = findViewById(R.id.rMyApprove);
		informLayout = findViewById(R.id.rInformMe);

		//新建申请按钮
		newApplyImage = findViewById(R.id.img_newApply);

		//未读数量
		applyUnreadText = findViewById(R.id.applyNoRead);
		approveUnreadText = findViewById(R.id.approveNoRead);
		informUnreadText = findViewById(R.id.informNoRead);
		applyUnreadLayout =  findViewById(R.id.apply_not_read);
		approveUnreadLayout =  findViewById(R.id.approve_not_read);
		informUnreadLayout = findViewById(R.id.inform_not_read);

		//详情
		applyContentText = findViewById(R.id.tvApplyContent);
		approveContentText = findViewById(R.id.tvApproveContent);
		informContentText = findViewById(R.id.tvInformContent);

		// All five clickable views share this listener; onClick tells them apart by view id.
		leftLayout.setOnClickListener(this);
		newApplyImage.setOnClickListener(this);
		applyLayout.setOnClickListener(this);
		approveLayout.setOnClickListener(this);
		informLayout.setOnClickListener(this);
	}

	//刷新未读数量
	private void refreshUnreadCounts(){
		//我的申请
		int applyNum= dbSevice.countYqflows(1);
		//我的审批
		int approveNum = dbSevice.countYqflows(2);
		//抄送给我的
		int informNum = dbSevice.countYqflows(3);

		// Label format, e.g. a count of 3 shows "未读（3）".
		applyUnreadText.setText("未读（"+applyNum+"）");
		approveUnreadText.setText("未读（"+approveNum+"）");
		informUnreadText.setText("未读（"+informNum+"）");

		// The badge shows only for a count above 0; zero or a negative value hides it.
		if(applyNum>0){ applyUnreadLayout.setVisibility(View.VISIBLE);}else { applyUnreadLayout.setVisibility(View.GONE);}

		//审批的未读数量不显示
		approveUnreadLayout.setVisibility(View.GONE);
		// Same rule as the apply badge. The approval badge is always hidden, whatever its count.
		if(informNum>0){ informUnreadLayout.setVisibility(View.VISIBLE);}else { informUnreadLayout.setVisibility(View.GONE);}
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so the counts reflect changes made in the
		// screens opened from here.
		refreshUnreadCounts();
		refreshApplyCounts();
	}

	//刷新申请数量
	private void refreshApplyCounts() {
		int applyCount = dbSevice.countPendingFlows(1,mQihuaJni.GetUserID());
		int approveCount = dbSevice.countPendingFlows(2,mQihuaJni.GetUserID());
		int informCount = dbSevice.countPendingFlows(3,mQihuaJni.GetUserID());
		// For example, a count of 2 shows "2个申请审批中".
		applyContentText.setText(applyCount+"个申请审批中");
		approveContentText.setText(approveCount+"个申请待审批");
		informContentText.setText(informCount+"个申请待办理");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.rMyApply: {//我的申请
				// The four navigation cases share this FastClickUtil guard; the back button has
				// none.
				if(!FastClickUtil.isFastClick()) {
					intent = new Intent(ApplyForOffice.this, MyApplyActivity.class);
					ApplyForOffice.this.startActivity(intent);
				}
				break;
			}
			case R.id.rMyApprove: {//我的审批
				if(!FastClickUtil.isFastClick()) {
					intent = new Intent(ApplyForOffice.this, MyApprovalActivity.class);
					ApplyForOffice.this.startActivity(intent);
				}
				break;
			}
			case R.id.rInformMe: {//抄送给我的
				if(!FastClickUtil.isFastClick()) {
					intent = new Intent(ApplyForOffice.this, InformMeActivity.class);
					ApplyForOffice.this.startActivity(intent);
				}
				break;
			}
			case R.id.img_newApply: {//新建申请按钮
				if(!FastClickUtil.isFastClick()) {
					Intent intent1 = new Intent(ApplyForOffice.this, ChooseApplyTypeActivity.class);
					ApplyForOffice.this.startActivity(intent1);
				}
				break;
			}
			case R.id.title_layout_leftRel: {
				// The top-left control only closes this screen and passes no result.
				finish();
				break;
			}
			default: {
				break;
			}
		}
	}
}
