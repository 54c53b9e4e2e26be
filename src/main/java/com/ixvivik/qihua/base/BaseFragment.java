/*
 * Fragment counterpart of BaseActivity. onCreate registers the fragment as a QihuaJni callback and
 * fetches the shared database helper, and onDetach unregisters it. It carries the same single
 * loading dialog, a Handler forwarding to handleMessage and a toast helper; the dialog and toast
 * need the fragment to be attached to an activity.
 */
package com.ixvivik.qihua.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;

public class BaseFragment extends Fragment implements CommonCallBack {
	public QihuaJni mQihuaJni;
	public ApprovalDao mdbSevice;
	/**
	 * loadingDialog and loading are set together in showLoadingDialog and cleared together in
	 * dismissDialog.
	 */
	private Dialog loadingDialog ;
	private AnimationDrawable loading =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
		mQihuaJni.addCallback(this);
		mdbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void HanderRecvMsg(int iEvents, int arg1, int arg2, String str1,String str2, String str3) {
		
	}
	protected void handleMessage(Message msg)
	{
		
	}
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread constructing
	 * the fragment; messages go to the overridable handleMessage.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			BaseFragment.this.handleMessage(msg);
		}
	};
	@Override
	public void onDetach() {
		// Matches the addCallback in onCreate, so events keep arriving until the fragment leaves
		// its activity.
		mQihuaJni.removeCallBack(this);
		super.onDetach();
	}
	public void showToast(String str) {
		// Does nothing when the fragment is not attached to an activity.
		if (getActivity() != null)
			Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	public void showLoadingDialog() {
		showLoadingDialog("");
	}
	/**
	 * @param message
	 *            弹框显示的文字
	 */
	public void showLoadingDialog(String message) {
		// Needs an attached activity for the dialog context and the screen width; otherwise
		// nothing is shown. As in BaseActivity, the layout is set after the first show, and each
		// side is two thirds of the screen width.
		if (getActivity() != null) {
			dismissDialog();
			loadingDialog = new AlertDialog.Builder(getActivity()).create();
			loadingDialog.show();
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog_view, null);
			ImageView loading_mark_iv = (ImageView) layout.findViewById(R.id.loading_mark_iv);
			TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
			if(TextUtils.isEmpty(message))
			textView1.setVisibility(View.GONE);
			textView1.setText(message);
			loading=(AnimationDrawable) loading_mark_iv.getDrawable();
			loadingDialog.setContentView(layout);
			Window window = loadingDialog.getWindow();
			loadingDialog.setCanceledOnTouchOutside(false);

			window.setGravity(Gravity.CENTER);// 设置显示在中间
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			p.height = (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3); // 高度设置为屏幕宽度的2/3
			p.width = (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3); // 宽度设置为屏幕宽度的2/3
			window.setAttributes(p);
			loading.start();
			loadingDialog.show();
		}
	}

	/**
	 * dismiss Dialog
	 */
	public void dismissDialog() {
		// Does nothing without a dialog. Exceptions from stop or dismiss are swallowed, and the
		// fields then keep their values.
		if (loadingDialog != null) {
			try {
				loading.stop();
				loadingDialog.dismiss();
				loadingDialog = null;
				loading=null;
			} catch (Exception e) {
				
			}
		}
	}
	/**
	 * Returns true if any of Mobile, Phone1, Phone2 or Phone3 is non-empty and its matching
	 * PhoneVisible check (arguments 0, 2, 3, 4) is nonzero. All four checks run even after a
	 * match.
	 */
	public boolean phoneVisible(UserInfor user){
		boolean phoneVisble = false;//是否展现电话号码
		int mobileflag = mQihuaJni.PhoneVisible(user.UserID, 0);
		if (!TextUtils.isEmpty(user.Mobile) && mobileflag != 0){
			phoneVisble = true;
		}
		int phone1flag = mQihuaJni.PhoneVisible(user.UserID, 2);
		if (!TextUtils.isEmpty(user.Phone1) && phone1flag != 0){
			phoneVisble = true;
		}
		int phone2flag = mQihuaJni.PhoneVisible(user.UserID, 3);
		if (!TextUtils.isEmpty(user.Phone2) && phone2flag != 0){
			phoneVisble = true;
		}
		int phone3flag = mQihuaJni.PhoneVisible(user.UserID, 4);
		if (!TextUtils.isEmpty(user.Phone3) && phone3flag != 0){
			phoneVisble = true;
		}
		return phoneVisble;
	}

}
