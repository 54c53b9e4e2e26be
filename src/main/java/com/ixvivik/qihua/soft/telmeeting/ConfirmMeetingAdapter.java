/*
 * Binds the rows of a meeting-confirmation list whose data and selection state live in the owning
 * activity: members supplies the rows, selectedAccounts holds the chosen accounts, and
 * selectAllCheck mirrors whether every member is chosen. Each row shows a member's avatar, name,
 * department, position and one radio button per visible phone number. Tapping a row toggles its
 * account through toggleSelection, and tapping a phone radio records the choice per row position
 * in checkedRadioIds and selects the row. buildConfUsers reads the same selection and phone
 * choices to build the string it gets back from the native NewConfUser call.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfirmMeetingAdapter extends BaseAdapter {
	/**
	 * Owning activity; the adapter reads and changes its members, selectedAccounts, selectAllCheck
	 * and dbSevice directly rather than keeping its own copies.
	 */
	private ConfirmationMeetingInforAcitvity activity;
	/**
	 * Compared with each member's UserID in getView to decide whether the host label is shown.
	 */
	private int hostUserId; //主持人id
	private DisplayImageOptions displayOptions;//imageLoader显示图片的选项
	private HashMap<Integer, String> idStrings = new HashMap<Integer, String>();
	/**
	 * Maps a row position to the id of the phone radio chosen for it; filled by radio taps, by
	 * bindPhoneOptions defaults and by buildConfUsers defaults. Keys are positions, not accounts,
	 * so an entry stays with its position if members is reordered.
	 */
	private Map<Integer, Integer> checkedRadioIds = new HashMap<Integer, Integer>();
	private ImageLoader imageLoader;
	/**
	 * Used by toggleSelection to keep the user from selecting their own row.
	 */
	private UserInfor currentUser;
	/**
	 * The list argument is not stored; row data comes from activity.members. displayOptions shows
	 * the default icon while loading, for an empty URI and on failure, and caches in memory and on
	 * disk.
	 */
	public ConfirmMeetingAdapter(ConfirmationMeetingInforAcitvity activity,
			int hostUserId, ArrayList<String> list , UserInfor currentUser) {
		super();
		imageLoader = ImageLoader.getInstance();
		this.activity = activity;
		this.currentUser = currentUser;
		this.hostUserId = hostUserId;
		this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon).showImageForEmptyUri(R.drawable.moren_icon)
				.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	@Override
	public int getCount() {
		// The row count follows activity.members, so any change to that list must be followed by
		// notifyDataSetChanged.
		return activity.members.size();
	}
	@Override
	public Object getItem(int position) {
		return activity.members.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConfirmViewHolder holder = null;
		// Inflates the row and finds its views once; recycled rows reuse the holder stored in the
		// view's tag.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_confirm_item, null);
			holder = new ConfirmViewHolder();
			holder.rootLayout=(RelativeLayout) convertView.findViewById(R.id.meeting_confirm_item_rootRel);
			holder.headImage = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.nameText = (TextView) convertView.findViewById(R.id.txtHead);
			holder.departmentText=(TextView) convertView.findViewById(R.id.txtPostion);
			holder.positionText = (TextView) convertView.findViewById(R.id.txtPost);//职务
			holder.hostMarkText = (TextView) convertView.findViewById(R.id.txt_compere);//主持人标记
			holder.selectImage = (ImageView)convertView.findViewById(R.id.img_select);
			holder.phoneGroup = (RadioGroup) convertView.findViewById(R.id.radio_group);
			holder.mobileRadio = (RadioButton) convertView.findViewById(R.id.radio_btn_mobile);
			holder.phone2Radio = (RadioButton) convertView.findViewById(R.id.radio_btn_phone2);
			holder.phone3Radio = (RadioButton) convertView.findViewById(R.id.radio_btn_phone3);
			holder.phone4Radio = (RadioButton) convertView.findViewById(R.id.radio_btn_phone4);
			holder.mobileText = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.phone2Text = (TextView) convertView.findViewById(R.id.tv_phone2);
			holder.phone3Text = (TextView) convertView.findViewById(R.id.tv_phone3);
			holder.phone4Text = (TextView) convertView.findViewById(R.id.tv_phone4);
		
			convertView.setTag(holder);
		}else{
			holder = (ConfirmViewHolder)convertView.getTag();
		}
         // Rows are recycled, so every phone radio and number is hidden first; bindPhoneOptions
         // shows again only those that apply, and non-company rows keep them all hidden.
         holder.mobileRadio.setVisibility(View.GONE);
         holder.phone2Radio.setVisibility(View.GONE);
         holder.phone3Radio.setVisibility(View.GONE);
         holder.phone4Radio.setVisibility(View.GONE);
         holder.mobileText.setVisibility(View.GONE);
         holder.phone2Text.setVisibility(View.GONE);
         holder.phone3Text.setVisibility(View.GONE);
         holder.phone4Text.setVisibility(View.GONE);
          
		UserInfor userInfor = activity.members.get(position).userInfor;
		// Cleared for the same reason, since the non-company branch sets the department text but
		// never the host label.
		holder.hostMarkText.setText("");
		holder.departmentText.setText("");
		// Members with isincompany 0 are resolved to a UserInfor from dbSevice and get the full
		// row with phones; any other value shows the app icon, the stored name and the Account in
		// the department field.
		if(activity.members.get(position).isincompany==0){
			if(userInfor==null){
				// The looked-up user is cached on the member so later binds and buildConfUsers
				// skip the database.
				userInfor=activity.dbSevice.getUserByAccount(activity.members.get(position).Account);
				activity.members.get(position).userInfor=userInfor;
			}
	        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(userInfor.user_icon)+userInfor.user_icon).placeholder(R.drawable.pic_default_round)
	         .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(holder.headImage);
			if(userInfor.UserID == hostUserId){
				holder.nameText.setText(userInfor.Name);
				holder.hostMarkText.setText("主持人");
			}else{
				holder.nameText.setText(userInfor.Name);
				holder.hostMarkText.setText("");
			}
			holder.departmentText.setText(activity.dbSevice.getDepartmentFullName(userInfor.UserID));
			// Positions longer than nine characters are cut: a 12-character position shows its
			// first 9 characters followed by "...".
			if(userInfor!=null&&userInfor.Position.length()>9){
				holder.positionText.setText(userInfor.Position.substring(0, 9)+"...");
			}else{
				holder.positionText.setText(userInfor.Position);
			}
			 bindPhoneOptions(holder, userInfor, position);
			 
			 // A new listener per bind captures the current position and holder, so a recycled
			 // view reports the row it now shows.
			 holder.mobileRadio.setOnClickListener(new CheckClickListener(position, holder));
             holder.phone2Radio.setOnClickListener(new CheckClickListener(position, holder));
             holder.phone3Radio.setOnClickListener(new CheckClickListener(position, holder));
             holder.phone4Radio.setOnClickListener(new CheckClickListener(position, holder));
		}else{
			holder.headImage.setImageResource(R.drawable.qihua_app_icon);
			holder.nameText.setText(activity.members.get(position).name);
		    holder.departmentText.setText(activity.members.get(position).Account);
		}
		
		final ConfirmViewHolder clickHolder=holder;
		holder.selectImage.setTag(position);
		// The selected look comes from selectedAccounts; the next check then forces the unselected
		// look for a user whose phone the activity reports as not visible, even if the account is
		// in the set.
		if(activity.selectedAccounts.contains(activity.members.get(position).Account)){
			holder.selectImage.setBackgroundResource(R.drawable.xzlxr_xz_hl);
		}else{
			holder.selectImage.setBackgroundResource(R.drawable.xzlxr_xz_nor);
		}
		if((userInfor!=null)&&!activity.isPhoneVisible(userInfor)){
			holder.selectImage.setBackgroundResource(R.drawable.xzlxr_xz_nor);
		}
		// A tap anywhere on the row toggles selection; clickHolder is a final copy so the listener
		// can reach this holder.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSelection(position,clickHolder);
			}
		});
		return convertView;
	}
	/**
	 * Toggles the account at position in activity.selectedAccounts, refusing the current user's
	 * own row, company members whose phone is not visible (with a toast), and any add once eight
	 * accounts are chosen. It then syncs selectAllCheck and calls notifyDataSetChanged so getView
	 * and bindPhoneOptions redraw the radios: a newly selected row gets its saved or default phone
	 * checked, and an unselected one is cleared.
	 */
	private void toggleSelection(final int position, final ConfirmViewHolder holder) {
		//是自己，不勾选
		if(activity.members.get(position).Account.equals(currentUser.Account)){
			if (this != null) {
				notifyDataSetChanged();
			}
			return;
		}
				//不可见电话
				UserInfor userInfor = null;
				if(activity.members.get(position).isincompany==0){
					// Looked up fresh from the database here rather than taken from the cached
					// member.userInfor.
					userInfor = activity.dbSevice.getUserByAccount(activity.members.get(position).Account);
					if(userInfor!=null&&!activity.isPhoneVisible(userInfor)){
						activity.showToast("电话号码不可见");
						return;
					}
				}
				
				if((userInfor!=null)&&!activity.isPhoneVisible(userInfor)){
					holder.selectImage.setBackgroundResource(R.drawable.xzlxr_xz_nor);
				}
				if(activity.selectedAccounts.contains(activity.members.get(position).Account)){
					activity.selectedAccounts.remove(activity.members.get(position).Account);
					holder.selectImage.setBackgroundResource(R.drawable.xzlxr_xz_nor);
				}else{	
				//超过8人
				if(activity.selectedAccounts.size()>=8){
					// With eight accounts already chosen, the ninth add is refused with this toast
					// and the method returns before refreshing the list.
					ConUtil.showToast(activity, "您选择的人数已超过最大人数");
					return;
				}else{
					activity.selectedAccounts.add(activity.members.get(position).Account);
					holder.selectImage.setBackgroundResource(R.drawable.xzlxr_xz_hl);
				}
				}
				// selectAllCheck is checked only when the number of chosen accounts equals the
				// member count, for example 5 of 5.
				if(activity.selectedAccounts.size()==activity.members.size()){
					activity.selectAllCheck.setChecked(true);
				}else{
					activity.selectAllCheck.setChecked(false);
				}
				MLog.i("aaa", "MapSelecet=="+activity.selectedAccounts.size());
			if (this != null) {
				notifyDataSetChanged();
			}
		}
	
	/**
	 * Caches a row's child views so getView avoids findViewById on recycled rows.
	 */
	public class ConfirmViewHolder{
		public RelativeLayout rootLayout;
		public ImageView headImage;
		public ImageView selectImage;
		public TextView nameText;
		public TextView departmentText;
		public TextView hostMarkText;
		public TextView positionText;
		public RadioGroup phoneGroup;
		public RadioButton mobileRadio;
		public RadioButton phone2Radio;
		public RadioButton phone3Radio;
		public RadioButton phone4Radio;
		public TextView mobileText;
		public TextView phone2Text;
		public TextView phone3Text;
		public TextView phone4Text;
		
	}
	/**
	 * Handles a tap on one phone radio: it saves the tapped radio's id for the row, then, if the
	 * group reports a checked button, adds the row's account when fewer than eight are chosen.
	 * Unlike toggleSelection it shows no toast at the limit, never removes an account and does not
	 * call notifyDataSetChanged.
	 */
	class CheckClickListener implements View.OnClickListener{
        int rowPosition;
        ConfirmViewHolder holder;
		public CheckClickListener(int rowPosition, ConfirmViewHolder holder) {
			super();
			this.rowPosition = rowPosition;
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			 // Saved before the group is checked, so the phone choice is kept even when the row
			 // ends up not selected.
			 checkedRadioIds.put(rowPosition, v.getId());
			 if(holder.phoneGroup.getCheckedRadioButtonId()==-1){
				return;
			}
			 if(!activity.selectedAccounts.contains(activity.members.get(rowPosition).Account)){
				//超过8人
					if(activity.selectedAccounts.size()>=8){
						// With eight accounts chosen, the tap only records the phone choice.
						return;
					}else{
						activity.selectedAccounts.add(activity.members.get(rowPosition).Account);
						holder.selectImage.setBackgroundResource(R.drawable.xzlxr_xz_hl);
					}
			 }
				// Kept in step with toggleSelection so the select-all box reflects additions made
				// through a radio tap.
				if(activity.selectedAccounts.size()==activity.members.size()){
					activity.selectAllCheck.setChecked(true);
				}else{
					activity.selectAllCheck.setChecked(false);
				}
		}
	}
	 /**
	  * Shows one radio and number for each phone field that is non-empty and for which the native
	  * PhoneVisible check returns 1, then checks a radio only when the row is selected. Fields and
	  * radios are offset: Mobile goes to mobileRadio, Phone1 to phone2Radio, Phone2 to phone3Radio
	  * and Phone3 to phone4Radio.
	  */
	 private void bindPhoneOptions(ConfirmViewHolder holder,UserInfor entry,int position) {
	        boolean showMobile = false;
	        boolean showPhoneOffice = false;
	        boolean showPhoneHome = false;
	        boolean showMobile2 = false;
	        // Each field is tested with its own index passed to PhoneVisible together with the
	        // UserID; an empty number is never shown, whatever the native answer.
	        if (!TextUtils.isEmpty(entry.Mobile)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(entry.UserID,0)==1)) { //没有手机号码，不显示
	        	showMobile = true;
	        }
	        if (!TextUtils.isEmpty(entry.Phone1)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(entry.UserID,2)==1)) {
	        	showPhoneOffice = true;
	        }
	        if (!TextUtils.isEmpty(entry.Phone2)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(entry.UserID,3)==1)) {
	        	showPhoneHome = true;
	        }
	        if (!TextUtils.isEmpty(entry.Phone3)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(entry.UserID,4)==1)) {
	        	showMobile2 = true;
	        }
	        if (showMobile) {
	        	holder.mobileRadio.setVisibility(View.VISIBLE); //显示手机号码
	        	holder.mobileText.setVisibility(View.VISIBLE);
	        	holder.mobileText.setText(entry.Mobile);
			}else{
				holder.mobileRadio.setVisibility(View.GONE);
				holder.mobileText.setVisibility(View.GONE);
			}
	        // The office number row appears whenever the office number is present and visible.
	        if (showPhoneOffice) {
	        	holder.phone2Radio.setVisibility(View.VISIBLE);
	        	holder.phone2Text.setVisibility(View.VISIBLE);
	        	holder.phone2Text.setText(entry.Phone1);
			}else{
				holder.phone2Radio.setVisibility(View.GONE);
				holder.phone2Text.setVisibility(View.GONE);
			}
	        if (showPhoneHome) {
	        	holder.phone3Radio.setVisibility(View.VISIBLE);
	        	holder.phone3Text.setVisibility(View.VISIBLE);
	        	holder.phone3Text.setText(entry.Phone2);
			}else{
				holder.phone3Radio.setVisibility(View.GONE);
				holder.phone3Text.setVisibility(View.GONE);
			}
	        if (showMobile2) {
	        	holder.phone4Radio.setVisibility(View.VISIBLE);
	        	holder.phone4Text.setVisibility(View.VISIBLE);
	        	holder.phone4Text.setText(entry.Phone3);
			}else{
				holder.phone4Radio.setVisibility(View.GONE);
				holder.phone4Text.setVisibility(View.GONE);
			}
	        
	        // A saved choice for this row position wins. Otherwise the first visible of mobile,
	        // office (phone2), home (phone3) and phone4 is checked and saved, so buildConfUsers
	        // dials the number the row shows. Unselected rows only clear the check and keep their
	        // saved entry, so reselecting them restores it.
	        if(activity.selectedAccounts.contains(activity.members.get(position).Account)){
	        	// When no phone is visible none of the branches match, so no radio is checked by
	        	// this code and no entry is saved for the row.
	        	if(checkedRadioIds.get(position)!=null){
	        		holder.phoneGroup.check(checkedRadioIds.get(position));
	            }else if(showMobile){
	            	holder.phoneGroup.check(R.id.radio_btn_mobile);
	            	checkedRadioIds.put(position, R.id.radio_btn_mobile);
	            }else if(showPhoneOffice){
	            	holder.phoneGroup.check(R.id.radio_btn_phone2);
	            	checkedRadioIds.put(position, R.id.radio_btn_phone2);
	            }else if(showPhoneHome){
	            	holder.phoneGroup.check(R.id.radio_btn_phone3);
	            	checkedRadioIds.put(position, R.id.radio_btn_phone3);
	            }else if(showMobile2){
	            	holder.phoneGroup.check(R.id.radio_btn_phone4);
	            	checkedRadioIds.put(position, R.id.radio_btn_phone4);
	            }
	        }else{
	        	 holder.phoneGroup.clearCheck();
	        }
	        
	    }
		 /**
		  * Walks members in list order and, for each selected account, calls the native
		  * NewConfUser with the string built so far, the account and a phone, keeping its return
		  * as the new string; with nothing selected the empty string is returned. Company members
		  * get the phone from their saved radio choice, or from the same default order
		  * bindPhoneOptions uses when none is saved, and their selectedType is set to 1 to 4.
		  */
		 public String buildConfUsers(){
			int size = activity.members.size();
			String str = "";
			for (int i = 0; i < size; i++) {
				SelectMeetingPerson mPerson = activity.members.get(i);
				if(activity.selectedAccounts.contains(mPerson.Account)){
					if(mPerson.isincompany==0){
						if(mPerson.userInfor==null){
							mPerson.userInfor = activity.dbSevice.getUserByAccount(mPerson.Account);
						}
						boolean showMobile = false;
				        boolean showPhoneOffice = false;
				        boolean showPhoneHome = false;
				        boolean showMobile2 = false;
				        String phone = "";
						//没有保存mPerson的选色情况，则保存默认选中
						if(checkedRadioIds.get(i)==null){
							if (!TextUtils.isEmpty(mPerson.userInfor.Mobile)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(mPerson.userInfor.UserID,0)==1)) { //没有手机号码，不显示
					        	showMobile = true;
					        }
					        if (!TextUtils.isEmpty(mPerson.userInfor.Phone1)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(mPerson.userInfor.UserID,2)==1)) {
					        	showPhoneOffice = true;
					        }
					        if (!TextUtils.isEmpty(mPerson.userInfor.Phone2)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(mPerson.userInfor.UserID,3)==1)) {
					        	showPhoneHome = true;
					        }
					        if (!TextUtils.isEmpty(mPerson.userInfor.Phone3)&&(QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(mPerson.userInfor.UserID,4)==1)) {
					        	showMobile2 = true;
					        }
							// The default is saved into checkedRadioIds, so a later bind of this
							// row checks the same radio. Example: Mobile empty and Phone1 visible
							// saves radio_btn_phone2, which the switch turns into Phone1 with
							// selectedType 2.
							if(showMobile){
								checkedRadioIds.put(i, R.id.radio_btn_mobile);
							}else if(showPhoneOffice){
								checkedRadioIds.put(i, R.id.radio_btn_phone2);
							}else if(showPhoneHome){
								checkedRadioIds.put(i, R.id.radio_btn_phone3);
							}else if(showMobile2){
								checkedRadioIds.put(i, R.id.radio_btn_phone4);
							}
						}
						// A missing choice is mapped to -1 so a null Integer is never unboxed; it
						// falls to default, leaving phone empty and selectedType as it was.
						switch (checkedRadioIds.get(i) == null ? -1 : checkedRadioIds.get(i)) {
						case R.id.radio_btn_mobile:
							phone = mPerson.userInfor.Mobile;
							mPerson.selectedType = 1;
							break;
						case R.id.radio_btn_phone2:
							phone = mPerson.userInfor.Phone1;
							mPerson.selectedType = 2;
							break;
						case R.id.radio_btn_phone3:
							phone = mPerson.userInfor.Phone2;
							mPerson.selectedType = 3;
							break;
                        case R.id.radio_btn_phone4:
                        	mPerson.selectedType = 4;
							phone = mPerson.userInfor.Phone3;
							break;
						default:
							break;
						}
						str = QIhuaAPP.getInstance().getQihuaJni().NewConfUser(str,mPerson.userInfor.Account,phone);
						
					}else{
						// Members outside the company pass their Account in both the account and
						// the phone argument.
						str = QIhuaAPP.getInstance().getQihuaJni().NewConfUser(str,mPerson.Account, mPerson.Account);
					}
					
				}
			}
			return str;
		}
	 
}
