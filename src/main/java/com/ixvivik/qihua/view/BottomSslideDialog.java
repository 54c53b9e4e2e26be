/*
 * Builds a bottom-anchored option sheet from a string array in which element 0 is the title and
 * each later element is a tappable row. create() fills and shows a separate styled Dialog held in
 * customDialog, rather than this Dialog itself, and onClick closes that inner dialog. Row taps
 * pass a zero-based row index to DialogOnitem, and the cancel view only closes the sheet.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

@SuppressLint("Override")
public class BottomSslideDialog extends Dialog implements View.OnClickListener{
	private Context context;
	/**
	 * Must hold at least one element; element 0 is the title and an empty title hides the title
	 * and its divider.
	 */
	private String[] content;
	private Dialog customDialog;
	private DialogOnitem OnItemClickListener;
	public BottomSslideDialog(Context context, boolean cancelable,
							  DialogInterface.OnCancelListener cancelListener,
							  String[] content,DialogOnitem OnItemClickListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		this.OnItemClickListener =OnItemClickListener;
		this.content= content;
	}
	
	@Override
	public void create() {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.bottom_dialog, null);
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		customDialog = new Dialog(context,R.style.Dialog);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		customDialog.setContentView(view,params);
		customDialog.setCanceledOnTouchOutside(true);
		Window window = customDialog.getWindow();
		WindowManager.LayoutParams lpWindowManager = window.getAttributes();
		lpWindowManager.alpha = 0.85f;
		window.setAttributes(lpWindowManager);
		window.setGravity(Gravity.BOTTOM);	
		window.setWindowAnimations(R.style.mystyle); 
		
		LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.parentView);
		
		window.findViewById(R.id.cancel_textview).setOnClickListener(this);
		
		try {
			
			TextView dialogText;
			View dialog_item;
			TextView dialog_title=(TextView) window.findViewById(R.id.title_textview);
			dialog_title.setTextColor(Color.parseColor("#c2c0c0"));
			dialog_title.setText(content[0]);
			if(content[0].equals(""))
			{
				window.findViewById(R.id.dialog_line).setVisibility(View.GONE);
				dialog_title.setVisibility(View.GONE);
			}
			int len=content.length;
			for(int i=1;i<len;i++){
				dialog_item = layoutInflater.inflate(R.layout.dialog_text_item, null);
				dialogText = (TextView) dialog_item.findViewById(R.id.dialog_textview);
				dialogText.setText(content[i]);
				linearLayout.addView(dialog_item);
				// Every row except the last gets the separated background, and the last row's
				// divider is hidden.
				if(i!=len-1)
					dialogText.setBackgroundResource(R.drawable.alertdialog_okbt_circle_bg_n);
				if(i==len-1)
					dialog_item.findViewById(R.id.dialog_line).setVisibility(View.GONE);
				// The tag is the row index minus one; for {"", "A", "B"} the title is hidden, row
				// A gets tag 0 and row B gets tag 1.
				dialog_item.setTag(i-1);
				dialog_item.setOnClickListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		customDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The cancel view has no tag, so it reads as 100 and only dismisses the sheet; a tagged
		// row calls the listener with its index and then dismisses.
		int tag = v.getTag()==null?100:(Integer)v.getTag();
		if(tag==100)
		{
			customDialog.dismiss();
		}else{
			if(OnItemClickListener!=null)
				OnItemClickListener.onItemClickListener((Integer)v.getTag());
			customDialog.dismiss();
		}
	}

	
	
}
