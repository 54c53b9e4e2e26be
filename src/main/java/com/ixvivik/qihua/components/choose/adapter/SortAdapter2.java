/*
 * Shows phone contacts in sort-letter order, with a letter header over the first contact of each
 * letter and a checkbox for each contact. Tick state is read from and written to the
 * SelectionCache, keyed by each contact's first phone number. The SectionIndexer methods turn a
 * position into the character code of its sort letter and back, and getView uses them to decide
 * where headers go. A tick is refused when the listener reports that one more person would pass
 * the limit. Otherwise the cache is updated and the listener is told.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.select.SelectionCache;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SortAdapter2 extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<SortModel> models = null;
	private OnChooseListener listener;
	/**
	 * Holds the chosen numbers and knows which of them may be unticked.
	 */
	private SelectionCache chooser;


    public SortAdapter2(Context context, List<SortModel> models, OnChooseListener listener, SelectionCache chooser) {
        this.context = context;
        this.models = models;
		this.listener = listener;
		this.chooser = chooser;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SortViewHolder viewHolder = null;
        final SortModel model = models.get( position );
        if (convertView == null) {
            viewHolder = new SortViewHolder();
            convertView = LayoutInflater.from( context ).inflate( R.layout.item1, null );
            viewHolder.title = (TextView) convertView.findViewById( R.id.title );
            viewHolder.personName = (TextView) convertView.findViewById( R.id.person_name );
            viewHolder.catalog = (TextView) convertView.findViewById( R.id.catalog );
            viewHolder.callIcon = (ImageView) convertView.findViewById(R.id.tel_item_call);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contacts_allCheck);
            convertView.setTag( viewHolder );
        } else {
            viewHolder = (SortViewHolder) convertView.getTag();
        }

        // The title background is picked at random on each bind: the loop draws getCount() values
        // and keeps the last, and number % 6 picks one of six drawables. A row's colour can
        // therefore change when it is redrawn.
        Random rand = new Random();
        int number = 0;
        for (int i = 0; i < getCount(); i++) {
            number = rand.nextInt( 10 );
        }
        
        switch ((number)%6) {
            case 0:
                viewHolder.title.setBackgroundResource( R.drawable.color_blue );
                break;
            case 1:
                viewHolder.title.setBackgroundResource( R.drawable.color_green );
                break;
            case 2:
                viewHolder.title.setBackgroundResource( R.drawable.color_light_blue );
                break;
            case 3:
                viewHolder.title.setBackgroundResource( R.drawable.color_orange );
                break;
            case 4:
                viewHolder.title.setBackgroundResource( R.drawable.color_yellow );
                break;
            case 5:
                viewHolder.title.setBackgroundResource( R.drawable.color_pink );
                break;

            default:
                break;
        }
        // The header shows only on the first row of its section. For rows B, C, C, the second C
        // row has section 'C', but getPositionForSection returns 1 for 'C', so that row's header
        // is hidden.
        int section = getSectionForPosition( position );
        if (position == getPositionForSection( section )) {
            viewHolder.catalog.setVisibility( View.VISIBLE );
            viewHolder.catalog.setText( model.sortLetters );
        } else {
            viewHolder.catalog.setVisibility( View.GONE );
        }
        // The name must have at least one character, or substring throws.
        viewHolder.title.setText( models.get( position ).name.substring( 0, 1 ) );
        viewHolder.personName.setText( models.get( position ).name );

        // A contact is identified by the first entry of numberList only, so that list must not be
        // empty.
        PhoneNumber number1 = models.get(position).numberList.get(0);

        viewHolder.checkBox.setChecked(chooser.containsUser(number1.number));

		// Numbers the cache marks as not removable get a disabled box with the grey drawable, so
		// they cannot be unticked here.
		if(chooser.isRemovable(number1.number)){
			viewHolder.checkBox.setEnabled(true);
			viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);

		}
		else{
			viewHolder.checkBox.setEnabled(false);
			viewHolder.checkBox.setButtonDrawable(R.drawable.xzlxr_xz_disable);
		}

		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;

				PhoneNumber number = models.get(position).numberList.get(0);
				// Only ticks are limited, and each counts as one. A refused tick turns the box off
				// again and leaves the cache unchanged.
				if(cb.isChecked() && listener.hasChooseLimit() && listener.isOverLimit(1)) {
					Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
					cb.setChecked(false);
				}else {
					// The cache is updated first, then the listener gets the single number with
					// type CONTACT, and then the selected text is refreshed.
					chooser.updateUser(number.number, cb.isChecked());

					ArrayList<String> list = new ArrayList<>();
					list.add(number.number);
					listener.onChooseChanged(list, cb.isChecked(), OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_CONTACT);
					listener.updateSelectedText();
				}
			}
		});


        return convertView;
    }
    
    @Override
    public int getSectionForPosition(int position) {
        // The section is the character code of the first sort letter: "A" gives 65. No case change
        // is applied here.
        return models.get( position ).sortLetters.charAt( 0 );
	}
	
	@Override
	public int getPositionForSection(int section) {
        // Linear scan for the first row whose upper-cased first sort letter equals the section, or
        // -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
        	String sortStr = models.get(i).sortLetters;
        	char firstChar = sortStr.toUpperCase().charAt( 0 );
        	if (firstChar == section) {
    			return i;
    		}
    	}
    	
    	return -1;
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}
	
	final static class SortViewHolder{
    	TextView personName;
    	TextView catalog;
    	TextView title;
    	ImageView callIcon;
    	CheckBox checkBox;
    }
}
