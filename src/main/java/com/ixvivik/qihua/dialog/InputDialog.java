/*
 * Shows a dialog with a title, a text field and optional cancel and ok buttons. The field is
 * prefilled with content, with the cursor placed at its end. Each button hides the soft keyboard,
 * dismisses the dialog and calls the callback with false or true. The caller reads the typed text
 * through the public editText field inside that callback. After the ok callback returns, the field
 * is emptied.
 */
package com.ixvivik.qihua.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class InputDialog {
    public EditText editText;
    public void show(String title, String content, String cancelStr, String okStr, String editeHint, InputResultCallback onResultListener, final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The back key and outside taps do not close it, so only the two buttons end the dialog.
        // If both labels are empty, both buttons are hidden.
        dialog.setCancelable(false);
        dialog.show();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.chatgroup_dialog_item, null, true);
        Window window = dialog.getWindow();
        window.setLayout(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText in this
        // window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layout);
        Button okButton = (Button) layout.findViewById(R.id.chatgroup_dialog_item_sureBtn);
        TextView titleTv = (TextView) layout.findViewById(R.id.title);
        editText = (EditText) layout.findViewById(R.id.chatgroup_dialog_item_edit);
        // Each show call overwrites editText. The click handlers set it back to this dialog's own
        // field before the callback runs, so the callback reads the right text.
        final EditText input = editText;
        // A null hint leaves the field without a hint.
        editText.setHint(editeHint);
        Button cancleButton = (Button) layout.findViewById(R.id.chatgroup_dialog_item_cancleBtn);
        ImageView lineView = (ImageView) layout.findViewById(R.id.alert_line);
        if (null != title && !"".equals(title) && title.length() != 0) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        if (null != cancelStr && !"".equals(cancelStr) && cancelStr.length() != 0) {
            cancleButton.setText(cancelStr);
        } else {
            cancleButton.setVisibility(View.GONE);
        }
        if (null != okStr && !"".equals(okStr) && okStr.length() != 0) {
            okButton.setText(okStr);
        } else {
            okButton.setVisibility(View.GONE);
        }
        if ((null == cancelStr || "".equals(cancelStr) || cancelStr.length() == 0)
                || (null == okStr || "".equals(okStr) || okStr.length() == 0)) {
            lineView.setVisibility(View.GONE);
        }
        // Null or empty content leaves the field blank. Otherwise the cursor goes to the end; for
        // example, "abc" puts it at 3.
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            editText.setSelection(content.length());
        }
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the field's window token before the dialog is
                // dismissed.
                im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
                editText = input;
                if (onResultListener != null) {
                    onResultListener.onResult(false);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
                editText = input;
                if (onResultListener != null) {
                    onResultListener.onResult(true);
                }
                // The text is cleared only after the callback returns, so the callback must read
                // it during onResult.
                input.setText("");
            }

        });
    }

    public interface InputResultCallback {
        void onResult(boolean isOk);
    }
}
