/*
 * Shows a modal dialog where the user types a reason for rejecting, then reports the outcome
 * through RejectListener. showDialog builds an AlertDialog, swaps its window content for the
 * dialog_reject layout, wires a live character counter and two buttons, and stores the listener so
 * both button handlers can reach it. Cancel reports (false, null). Publish reports (true, text)
 * only when the text is non-empty; otherwise the dialog stays open. Each call inflates a fresh
 * layout and replaces contentInput and listener.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

public class RejectDialog {
    public RejectDialog(){

    }
    /**
     * Reassigned by every showDialog call, so it refers to the input of the most recently shown
     * dialog.
     */
    public EditText contentInput;
    private RejectListener listener;
    public void showDialog(final Context context,RejectListener listener){
        this.listener=listener;
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Not cancelable, so back or an outside tap won't close it. Only the two buttons dismiss
        // it, and each fires the listener at most once.
        dialog.setCancelable(false);
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_reject, null, true);

        Window window=dialog.getWindow();

        // -2 is WRAP_CONTENT for both width and height, so the window sizes itself to the inflated
        // layout.
        window.setLayout(-2, -2);

        // lets the soft keyboard show for the EditText inside the dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Called after show() so the inflated layout replaces the content AlertDialog sets up when
        // it is shown.
        window.setContentView(dialogView);

        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView publish = (TextView) dialogView.findViewById(R.id.publish);
        final TextView countView = (TextView) dialogView.findViewById(R.id.text_count);
        contentInput = (EditText) dialogView.findViewById(R.id.content);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Reads the whole current text instead of using the change counts, so pasted or
                // deleted runs also update the counter. For example, 12 characters shows "12/200".
                int num = contentInput.getText().toString().length();
                countView.setText(num+"/200");
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before dismissing, using the input's window token while the
                // view is still attached.
                imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                dialog.dismiss();
                if(RejectDialog.this.listener!=null){
                    RejectDialog.this.listener.onResult(false,null);
                }
            }
        });
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content=contentInput.getText().toString();
                // Empty text shows a toast and returns without dismissing, so the listener is not
                // called and the user can keep typing.
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(context,"请填写拒绝理由",Toast.LENGTH_LONG).show();
                }else {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                    dialog.dismiss();
                    if(RejectDialog.this.listener!=null){
                        RejectDialog.this.listener.onResult(true,contentInput.getText().toString());
                    }
                    contentInput.setText(content);
                }
            }
        });
    }

    public interface RejectListener{
        void onResult(boolean result,String reason);
    }
}
