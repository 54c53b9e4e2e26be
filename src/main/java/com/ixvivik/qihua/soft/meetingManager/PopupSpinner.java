/*
 * Shows a drop-down list of id/name pairs under an anchor view and, when a row is tapped, writes
 * that row's name into a target text view, stores its id and passes the row position to an
 * optional listener. The popup window and its adapter are built on the first show() and reused on
 * later calls until dismiss() drops them. A later show() after that builds them again. Lists with
 * fewer than two items never open the popup.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.IdNamePair;

import java.util.ArrayList;
import java.util.List;

public class PopupSpinner {
    
    private Context context;
    private PopupWindow popup;
    private PopItemAdapter adapter;
    private OnItemSelectedListener listener;
    /**
     * Starts at 0 and changes only through a row click or setSelectedId; show() never reads it, so
     * it does not mark any row.
     */
    private int selectedId = 0;
    private TextView targetView;
    public static boolean visible = false;
    public PopupSpinner(Context context){
        this.context = context;
    }
    
    public void setOnPopItemSelectedListener(OnItemSelectedListener listener){
        this.listener = listener;
    }
    
    /**
     * Does nothing unless items holds at least two entries. A null, empty or single-item list
     * leaves both the window and targetView untouched.
     */
    public void show(View parent, final TextView textView, final List<IdNamePair> items){
        if(items != null && items.size() > 1){
            // Replaced on every call because the click handler is registered only once and reads
            // this field, so a pick lands in the text view passed most recently.
            targetView = textView;
            // The existing window is reused and only its items are swapped. Width and height set
            // on the first call stay as they were; the click handler reads the current items.
            if(popup != null){
                adapter.setItems(items);
                popup.showAsDropDown(parent, 0, 2);
            }else{
                popup = new PopupWindow();
                View view = LayoutInflater.from(context).inflate(R.layout.qihua_spinner_popup, null);
                ListView spinnerList = (ListView) view.findViewById(R.id.spinner_list);
                adapter = new PopItemAdapter(items);
                spinnerList.setAdapter(adapter);
                spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Only hides the window and keeps it for reuse. By contrast, dismiss()
                        // below also clears the reference.
                        popup.dismiss();
                        // The position indexes the adapter's current list, which setItems may have
                        // swapped since the handler was created.
                        IdNamePair picked = (IdNamePair) adapter.getItem(position);
                        targetView.setText(picked.name);
                        selectedId = picked.id;
                        if(listener != null){
                            // The listener gets the row position, not the id; callers that need
                            // the id read getSelectedId(), which was already updated above.
                            listener.onItemSelected(position);
                        }
                    }
                });
                popup.setContentView(view);
                popup.setAnimationStyle(android.R.style.Animation_Dialog);
                popup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
                // Width follows the anchor's width at the time the window is built. Reused windows
                // keep this width even if the anchor is resized.
                popup.setWidth(parent.getWidth());
                // With more than four items, the height is set to the anchor's width in pixels.
                // For example, a 300px-wide anchor gives a 300px-tall list that scrolls. With two
                // to four items, the list wraps its content.
                if(items.size() > 4){
                    popup.setHeight(parent.getWidth());
                }else{
                    popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                popup.setFocusable(true);
                popup.setTouchable(true);
                popup.setOutsideTouchable(true);
                // Drops the list 2 pixels below the anchor, flush with its left edge.
                popup.showAsDropDown(parent, 0, 2);   
            }
        }
    }
    
    public int getSelectedId(){
        return selectedId;
    }
    
    /**
     * Stores the id only. It changes neither the target text view nor the list.
     */
    public void setSelectedId(int id){
        this.selectedId = id;
    }
    
    /**
     * Clearing the reference makes the next show() inflate a new window and size it from the
     * anchor it is given then.
     */
    public void dismiss(){
        if(popup != null){
            popup.dismiss();
            popup = null;
        }
    }
    
    interface OnItemSelectedListener{
        void onItemSelected(int position);
    }
    
    /**
     * Holds the caller's list reference directly rather than a copy. setItems swaps that reference
     * and notifies the list view to redraw.
     */
    class PopItemAdapter extends BaseAdapter{
        
        private List<IdNamePair> items = new ArrayList<IdNamePair>();
        
        public PopItemAdapter(List<IdNamePair> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View v, ViewGroup arg2) {
            ItemHolder holder = null;
            if(v == null){
                holder = new ItemHolder();
                v = LayoutInflater.from(context).inflate(R.layout.qihua_spinner_pop_item, null);
                holder.label = (TextView) v.findViewById(R.id.spinner_pop_item_text);
                v.setTag(holder);
                
            }else{
                holder = (ItemHolder) v.getTag();
            }
            
            holder.label.setText(items.get(index).name);
            
            return v;
        }
        
        public void setItems(List<IdNamePair> items){
            this.items = items;
            notifyDataSetChanged();
        }
        
        class ItemHolder{
            TextView label;
        }
    }
}
