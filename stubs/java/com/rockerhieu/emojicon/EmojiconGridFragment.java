/*
 * Builds a 7-column grid of the same fixed 80 emoji every time and reads no fragment arguments,
 * whereas the library's grid fragment shows the emoji array it is given when it is created.
 */
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the emoji keyboard library (com.rockerhieu.emojicon, not served): a grid of emoji (the Unicode "emoticons" block, U+1F600..U+1F64F); a tap is handed to the
 * hosting activity's OnEmojiconClickedListener.
 */
public class EmojiconGridFragment extends Fragment {

	private static final int FIRST = 0x1F600;
	private static final int LAST = 0x1F64F;

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createGrid(getActivity());
	}

	/** The grid view; taps go to the activity when it is an OnEmojiconClickedListener. */
	static GridView createGrid(final Activity activity) {
		final List<Emojicon> emojicons = new ArrayList<Emojicon>();
		final List<String> texts = new ArrayList<String>();
		for (int codePoint = FIRST; codePoint <= LAST; codePoint++) {
			Emojicon emojicon = Emojicon.fromCodePoint(codePoint);
			emojicons.add(emojicon);
			texts.add(emojicon.getEmoji());
		}
		GridView grid = new GridView(activity);
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(24);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (activity instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) activity).onEmojiconClicked(emojicons.get(position));
				}
			}
		});
		return grid;
	}
}
