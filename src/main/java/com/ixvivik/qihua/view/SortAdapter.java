/*
 * Binds a list of SortModel contacts to list rows and maps rows to alphabet sections for a
 * fast-scroll index. getView inflates a row or reuses one through its ViewHolder, gives the avatar
 * a random colour and the name's first character, and shows the letter header only on the first
 * row of each letter. That first row is found through getSectionForPosition and
 * getPositionForSection. The call icon either dials the only number directly or opens a DialogList
 * of all the numbers. The list passed in is held rather than copied, and updateListView rewrites
 * it in place.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.utils.MLog;

import java.util.List;
import java.util.Random;

public class SortAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * This is the same list object the constructor's caller passed in; updateListView clears and
	 * refills this object.
	 */
	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	//更新数据
	public void updateListView(List<SortModel> list) {
		// Clears and refills the held list instead of replacing the reference, then notifies the
		// ListView so it rebinds every row.
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SortModel mcontent = list.get(position);
		ViewHolder viewHolder = null;

		// Only newly inflated rows look up their child views; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			//实例化一个布局文件
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			viewHolder.contact_image =(ImageView) convertView. findViewById(R.id.contact_image);
			viewHolder.contact_imagetext=(TextView) convertView .findViewById(R.id.contact_imagetext);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.callImage=(ImageView)convertView.findViewById(R.id.tel_item_call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

			// Only the last of getCount() draws is kept, so pText is 0–9. Modulo 6 maps 6–9 to
			// cases 0–3, which makes blue, green, light blue and orange twice as likely as yellow
			// and pink. The colour is drawn again on every bind, so a row can change colour when
			// it scrolls back into view.
			Random random = new Random();
			int pText = 0;
			for (int i = 0; i < getCount(); i++) {
				pText = random.nextInt(10);
			}
			switch (pText % 6) {
				case 0:
					viewHolder.contact_image.setBackgroundResource(R.drawable.color_blue);
					break;
				case 1:
					viewHolder.contact_image.setBackgroundResource(R.drawable.color_green);
					break;
				case 2:
					viewHolder.contact_image.setBackgroundResource(R.drawable.color_light_blue);
					break;
				case 3:
					viewHolder.contact_image.setBackgroundResource(R.drawable.color_orange);
					break;
				case 4:
					viewHolder.contact_image.setBackgroundResource(R.drawable.color_yellow);
					break;
				case 5:
					viewHolder.contact_image.setBackgroundResource(R.drawable.color_pink);
					break;
			}

		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			// A row shows its letter header only when it is the first index with that letter. For
			// rows A, A, B, section 'B' first occurs at index 2, so only rows 0 and 2 show
			// headers.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mcontent.sortLetters);
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).name);
		// Expects each contact to have at least one number and a non-empty name; the subtitle is
		// always the first number.
		viewHolder.title_name.setText(this.list.get(position).numberList.get(0).number);
		viewHolder.contact_imagetext.setText(this.list.get(position).name.toString().substring(0,1));

		viewHolder.callImage.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
            @Override
			public void onClick(View v) {
				// With one number, the call is recorded through the native WriteCall on a separate
				// thread, off the UI thread, while ACTION_CALL starts dialling right away. With
				// zero numbers the click does nothing.
				if(list.get(position).numberList.size()==1) {
					final String callname=list.get(position).name;
					Thread thread = new Thread(){
						@Override
						public void run() {
							super.run();
							QIhuaAPP.getInstance().getQihuaJni().WriteCall(list.get(position).numberList.get(0).number,
									callname,list.get(position).numberList.get(0).number);
						}
					};
					thread.start();
					Uri uri = Uri.parse("tel:" + list.get(position).numberList.get(0).number);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					mContext.startActivity(intent);
				}else if (list.get(position).numberList.size()>1){
					int i=0;
					// The dialog array holds the name at index 0 and the numbers at 1..n, so two
					// numbers give an array of length 3.
					String[] s=new String[list.get(position).numberList.size()+1];
					s[0]=list.get(position).name;
					for (PhoneNumber msg:list.get(position).numberList){
						s[i+1]=msg.number;
						i++;
					}
					new DialogList(mContext, true, null,
							s,
							new DialogOnitem() {

								@Override
								public void onItemClickListener(int position2) {
									// The clicked index position2 is used directly as an index
									// into numberList.
									Uri uri = Uri.parse("tel:" + list.get(position).numberList.get(position2).number);
									Intent intent = new Intent(Intent.ACTION_CALL, uri);
									mContext.startActivity(intent);
								}
							}).create();
				}
			}
		});
		return convertView;
	}



	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	final static class ViewHolder {
		ImageView contact_image;
		TextView contact_imagetext;
		TextView tvLetter;//首字母标签;
		TextView tvTitle;//联系人
		TextView title_name;//手机号
		ImageView callImage;//电话图标
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		MLog.i("sss", "postion21=="+list.get(position).sortLetters.charAt(0));
		MLog.i("sss", "postion=="+position);
		// Returns the first char of sortLetters as its char code, so 'B' gives 66; the two MLog
		// lines only log it.
		return list.get(position).sortLetters.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first row whose upper-cased first letter equals the
		// section code, or -1 if there is none. The cost of this scan grows with list size for
		// every bound row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
