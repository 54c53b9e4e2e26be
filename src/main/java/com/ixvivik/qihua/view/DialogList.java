/*
 * A Dialog subclass whose create() builds and shows a separate MyDialog-styled dialog. That dialog
 * shows a title from param[0] and one clickable row for each remaining entry. Tapping a row
 * reports its zero-based index to DialogOnitem and dismisses the shown dialog. The DialogList
 * object only holds the parameters, so the list appears only when create() is called.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

@SuppressLint("Override")
public class DialogList extends Dialog implements View.OnClickListener {

	private Context context;
	/**
	 * The dialog actually shown and dismissed; the DialogList window itself gets no content.
	 */
	private Dialog customDialog;

	private DialogOnitem OnItemClickListener;
	
	/**
	 * Index 0 is the title and the rest are row labels. A null or empty array makes create() throw
	 * the wrapped IllegalStateException.
	 */
	private String[] content;



	/**
	 * @param context activity
	 * @param cancelable 是否可取消
	 * @param cancelListener 监听对象
	 * @param param 参数 param[0]为标题，其余为列表项
	 * @param onItemClickListener listener对象
	 */
	public DialogList(Context context, boolean cancelable,
					  OnCancelListener cancelListener,String[] param,DialogOnitem onItemClickListener) {
		// The cancelable flag and cancel listener apply to the outer DialogList, not to the shown
		// dialog.
		super(context, cancelable, cancelListener);
		this.context = context;
		this.OnItemClickListener = onItemClickListener;
		this.content=param;
	}

	@Override
	public void create() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//加载dialog的布局文件
		View layout = inflater.inflate(R.layout.dialog_list,
				null);
		//获取手机屏幕宽度
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = context.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		// The dialog is 88% of the screen width, so a 1080 px screen gives 950 px.
		width = (int) (width * 0.88);

		//创建一个dialog框
		customDialog = new Dialog(context, R.style.MyDialog);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT);
		//使用布局
		customDialog.setContentView(layout, layoutParams);
		// Tapping outside the list closes the shown dialog.
		customDialog.setCanceledOnTouchOutside(true);
		// 获取对应的窗体
		Window window = customDialog.getWindow();

		// 获取窗体的属性并重新设置
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);

		// Rows are added to the layout's parentView container, after the title.
		LinearLayout parentView = (LinearLayout) window.findViewById(R.id.parentView);

        try {
            TextView titlTextView = (TextView) window.findViewById(R.id.title_textview);
            titlTextView.setText(content[0]);
            
            // A null or empty title hides both the title and the line under it.
            if(content[0]==null || content[0].equals("")){
            	window.findViewById(R.id.dialog_line).setVisibility(View.GONE);
            	titlTextView.setVisibility(View.GONE);
            }
            
            // Rows start at entry 1. For example, {"Title","Copy","Delete"} gives two rows, and
            // only the last one has its divider hidden.
            for(int i =1;i<content.length;i++){
                View inflate = inflater.inflate(R.layout.dialog_list_item, null);
                ((TextView)inflate.findViewById(R.id.tv_title)).setText(content[i]);
                parentView.addView(inflate);
                if (i == content.length-1) {
                    inflate.findViewById(R.id.view_divder_line).setVisibility(View.GONE);
                }
                // The row index, one less than its position in the array, is what the listener
                // receives.
                inflate.setTag(i-1);
                inflate.setOnClickListener(this);
            }
        }catch (Exception e){
            // Any failure while filling the dialog, such as a missing view or an empty array, is
            // rethrown as IllegalStateException, and the dialog is not shown.
            throw new IllegalStateException("Failed to build dialog list items", e);
        }
        customDialog.show();

	}

	@Override
	public void onClick(View v) {
		// 100 marks an untagged view, which only dismisses the dialog without calling the
		// listener.
		int tag = 100;
		if(v.getTag()!=null){
			tag=(int)v.getTag();
		}
		if(tag==100){
			customDialog.dismiss();
			return;
		}
		// With no listener set, a tap on a row still dismisses the dialog.
		if (OnItemClickListener != null){
			OnItemClickListener.onItemClickListener((int)v.getTag());
		}
		customDialog.dismiss();
	}

}
