/*
 * Builds and shows an alert from a custom layout. The title, content and both buttons each appear
 * only when their string is non-null and non-empty. The divider shows only when both buttons do.
 * Either button dismisses the dialog and passes false for cancel or true for ok to the callback.
 * show returns this.
 */
package com.ixvivik.qihua.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class CommonAlertDialog {

    private AlertDialog dialog;

    public CommonAlertDialog() {
    }

    public CommonAlertDialog show(String title, String content, String cancelStr, String okStr, ResultCallback onResultListener, final Context context) {
        dialog = new AlertDialog.Builder(context).create();
        final AlertDialog shownDialog = dialog;
        // The content is set after show() because AlertDialog installs its own layout the first
        // time it is shown, which would replace content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.qihua_alertdialog_lauyout);
        TextView ok = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView titleTv = (TextView) window.findViewById(R.id.alertDialog_title);
        TextView contentTv = (TextView) window.findViewById(R.id.alertDialog_content);
        TextView cancleTv = (TextView) window.findViewById(R.id.alertDialog_cancel);
        View lineView = window.findViewById(R.id.alert_line);
        // Long content scrolls inside a box at most 60 percent of the screen height. For example,
        // a 2000 px screen gives a 1200 px cap.
        contentTv.setMaxHeight((int) (getScreenHeight(context) * 0.6));
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The three tests together mean non-null and non-empty; the same pattern is used for each
        // string below.
        if (null != title && !"".equals(title)&& title.length()!=0) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        if (null != content&&!"".equals(content)&& content.length()!=0) {
            contentTv.setText(content);
        } else {
            contentTv.setVisibility(View.GONE);
        }

        if (null != cancelStr&&!"".equals(cancelStr)&& cancelStr.length()!=0) {
            cancleTv.setText(cancelStr);
        } else {
            cancleTv.setVisibility(View.GONE);
        }

        if (null != okStr && !"".equals(okStr)&& okStr.length()!=0) {
            ok.setText(okStr);
        } else {
            ok.setVisibility(View.GONE);
        }

        // The divider is hidden as soon as either button is hidden.
        if ((null == cancelStr || "".equals(cancelStr)|| cancelStr.length()==0 )
                || (null == okStr || "".equals(okStr) || okStr.length()==0)) {
            lineView.setVisibility(View.GONE);
        }

        cancleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the captured shownDialog rather than the field, which a later show call on
                // the same object may have replaced.
                shownDialog.dismiss();
                if (onResultListener != null) {
                    onResultListener.onCallBack(false);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shownDialog.dismiss();
                if (onResultListener != null) {
                    onResultListener.onCallBack(true);
                }
            }
        });
        return this;
    }

    public interface ResultCallback {
        void onCallBack(boolean isOk);
    }


    /**
     * 得到屏幕高度
     */
    private int getScreenHeight(Context context){

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Returns 0 when no metrics are available.
        return dm == null ? 0 : dm.heightPixels;
    }
}
