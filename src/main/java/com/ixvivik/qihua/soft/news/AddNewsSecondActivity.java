/*
 * Second step of composing a news item: it takes the draft passed in the "sendnews" extra and the
 * channel list from the local database, then shows the chosen channel, the reply and like toggles
 * and the pin duration. Every switch and popup choice writes straight into that one shared draft,
 * so the object sent is exactly what the screen shows. Pressing send requires a channel, asks for
 * confirmation and hands the draft to NewsSender. The native reply of type 200021 then closes the
 * flow, opening IssuedActivity on success.
 */
package com.ixvivik.qihua.soft.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AddNewsSecondActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Kept for building popups and the confirm dialog, which need this activity as their context.
	 */
	private Context context;
	RelativeLayout backLayout;
	RelativeLayout rightLayout;
	TextView rightText;
	TextView titleView;
	RelativeLayout topLayout;
	TextView channelText;
	RelativeLayout channelLayout;
	SwitchButton topSwitch;
	SwitchButton replySwitch;
	SwitchButton likeSwitch;
	private TextView topTimeText;
	/**
	 * Loaded once in onCreate; popup positions index straight into this list, so its order must
	 * match the name list built in onClick.
	 */
	private ArrayList<Companynewsbar> channels;
	/**
	 * The draft being edited and later sent; the toggle and popup listeners mutate its fields in
	 * place.
	 */
	private NewsVo news;
	private NewsSender sender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sencond_add_news);
		context = this;
		Intent intent = getIntent();

		// Both channels and news must be loaded before initViews, which reads them.
		channels = dbSevice.getNewsBars();
		news = (NewsVo) (intent.getSerializableExtra("sendnews"));

		sender = new NewsSender(this,mQihuaJni);
		initViews();

	}

	private void initViews() {

		channelText = (TextView) findViewById(R.id.alltv);
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		rightText = (TextView) findViewById(R.id.tvRight);
		rightLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_layout_title);
		titleView.setText("确认");
		
		// Picks the first channel whose NewsBarID equals the draft's Type; with no match the label
		// keeps its layout text, which the send check later inspects.
		if(channels != null && channels.size() > 0){
			for(Companynewsbar bar : channels){
				if(bar.NewsBarID == news.Type){
					channelText.setText(bar.NewsBarName);
					break;
				}
			}
		}
		
		rightText.setText("发送");
		rightText.setTextSize(16);
		channelLayout = (RelativeLayout) findViewById(R.id.set_fsgw);
		topLayout = (RelativeLayout) findViewById(R.id.set_zd);
		replySwitch = (SwitchButton) findViewById(R.id.set_layout_yxhfBtn);
		likeSwitch = (SwitchButton) findViewById(R.id.set_layout_yxdzBtn);
		topSwitch = (SwitchButton) findViewById(R.id.set_layout_szzdBtn);

		// Only a value of 1 counts as on; any other value leaves the switch off.
		if(news.isHuifu == 1){
			replySwitch.setChecked(true);
		}else{
			replySwitch.setChecked(false);			
		}
		if(news.isZan == 1){
			likeSwitch.setChecked(true);
		}else{
			likeSwitch.setChecked(false);			
		}
		topTimeText = (TextView) findViewById(R.id.zd_time);

		
		if(news != null){
			for(Companynewsbar bar : channels){
				if(bar.NewsBarID == news.Type){
					channelText.setText(bar.NewsBarName);
					break;
				}
			}
			
			// toptime holds a day count as text; empty or non-numeric text becomes 0, which
			// matches no case below, so the pin switch and label stay untouched.
			int day = 0;
			try{
				day = Integer.parseInt(news.toptime);
			}catch(NumberFormatException e){
				day = 0;
				e.printStackTrace();
			}
			
			// Example: toptime "7" parses to 7, shows "一周" and turns the pin switch on; a value
			// such as 2 is not listed and shows nothing.
			switch (day) {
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
			default:
				break;
			}
		}
		

		
		// Listeners are attached only after the initial setChecked calls, so restoring saved state
		// does not run onCheckedChanged or pop up the pin-duration list.
		rightLayout.setOnClickListener(this);
		channelLayout.setOnClickListener(this);
		topSwitch.setOnCheckedChangeListener(this);
		replySwitch.setOnCheckedChangeListener(this);
		likeSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.set_fsgw:
			ListPopup popup = new ListPopup(context);
			List<String> nameList = new ArrayList<String>();
			// Names are added in channel order so the popup position maps back to the same
			// Companynewsbar in channelClickListener.
			for (int i = 0; i < channels.size(); i++) {
				Companynewsbar bar = channels.get(i);
				nameList.add(bar.NewsBarName);
			}
			popup.show(findViewById(R.id.set_fsgw), nameList,
					channelClickListener);
			break;
		case R.id.title_layout_rightRel:
			// A blank channel label stops the send before any confirmation is shown.
			String chosenChannel = channelText.getText().toString().trim();
			if(chosenChannel.equals("") || chosenChannel.length() <= 0)
			{
				showToast("请选择发送频道");
				return;
			}
			
			showSendConfirm();

			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.set_layout_yxhfBtn:
			if(isChecked){
				news.isHuifu = 1;
			}
			else{				
				news.isHuifu = 0;
			}
			break;
		case R.id.set_layout_yxdzBtn:
			if(isChecked){
				news.isZan = 1;
			
			}
			else{
				news.isZan = 0;
			}
			break;
		case R.id.set_layout_szzdBtn:
			// Turning pinning on asks for a duration; the six labels are in the same order as the
			// positions handled in topTimeClickListener.
			if(isChecked){
				ListPopup popup = new ListPopup(context);
				List<String> topTimeList = new ArrayList<String>();
				topTimeList.add("1天");
				topTimeList.add("3天");
				topTimeList.add("5天");
				topTimeList.add("一周");
				topTimeList.add("两周");
				topTimeList.add("一个月");
				popup.show(findViewById(R.id.set_layout_szzdBtn), topTimeList,
						topTimeClickListener);
			}
			else{
				// Turning pinning off clears both the label and the stored duration, so an empty
				// toptime means not pinned.
				topTimeText.setText("");
				news.toptime = "";
			}
			
			break;
		}
	}

	private ListPopup.ClickItemListener channelClickListener = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			channelText.setText(channels.get(position).NewsBarName);
			// Stores the channel's NewsBarID as the draft's Type, the same field initViews matched
			// against.
			news.Type = channels.get(position).NewsBarID;
		}
	};
	private ListPopup.ClickItemListener topTimeClickListener = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			// Position maps to a day count stored as text; for example position 4 stores "14" and
			// shows "两周".
			switch (position) {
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
			default:
				break;
			}
		}
	};

	public void showSendConfirm() {
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		// The dialog is shown before its window content is replaced, so the custom layout and its
		// two buttons are looked up in the window afterwards.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.qihua_alertdialog_lauyout);
		TextView okTxt = (TextView) window.findViewById(R.id.alertDialog_ok);

		TextView cancleTxt = (TextView) window
				.findViewById(R.id.alertDialog_cancel);
		cancleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		okTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog appears only when send reports true; the confirm dialog
				// closes either way, and the loading dialog is dismissed later in HanderRecvMsg.
				if(sender.send(news)){
					showLoadingDialog("发送中，请稍后");
				}

				alertDialog.dismiss();
			}
		});
	}

	@Override
	public void HanderRecvMsg(int msgType, int result, int ID, String SenderID,
			String RName, String ResultString) {
		super.HanderRecvMsg(msgType, result, ID, SenderID, RName, ResultString);
		// For type 200021, result 0 deletes the local copy of the draft unless its ID is 10086,
		// then opens IssuedActivity and closes this screen; any other result only dismisses the
		// loading dialog and shows a failure toast.
		switch (msgType) {
		case 200021:
			if (result == 0) {
				if(news.ID != 10086){
					dbSevice.deleteNews(news.ID);
				}
				showToast("发送成功");
				dismissDialog();
				startActivity(new Intent(this, IssuedActivity.class));
				finish();
			}else{
				dismissDialog();
				showToast("发送失败");
			}
			break;
		}
	}
}
