/*
 * Shows why a news item was rejected. The item comes from the "news" extra, and its RejectReason
 * is split on a separator into parts. Each non-empty part becomes its own bulleted line. The back
 * button closes the screen.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.NewsVo;

public class BeRejectedReasonActivity extends BaseActivity  implements View.OnClickListener{

	private RelativeLayout backLayout;
	private TextView reasonText;
	private NewsVo news;
	/**
	 * Passed to String.split, so it is read as a regular expression; "&" has no special meaning
	 * there.
	 */
	private String reasonSeparator = "&";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_be_reason);
		initViews();
	}
	
	private void initViews(){
		backLayout = (RelativeLayout) findViewById(R.id.title_btnBack);
		reasonText = (TextView) findViewById(R.id.tv_reason_content);
		Intent intent = getIntent();
		news = (NewsVo) intent.getSerializableExtra("news");

		backLayout.setOnClickListener(this);
		reasonText.setOnClickListener(this);
		
		showReasons();
	}
	
	private void showReasons(){
		
		// Empty parts are skipped; for example "a&&b" splits into "a", "" and "b" and shows two
		// bulleted lines.
		String[] reasons = news.RejectReason.split(reasonSeparator);
		
		String finalReason = "";
		for(int i=0; i<reasons.length; i++){
			
			if(!TextUtils.isEmpty(reasons[i])){
				finalReason += "■  "+reasons[i]+"\n";

			}
		}
		reasonText.setText(finalReason);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btnBack:
			finish();
			break;
		}
	}

}
