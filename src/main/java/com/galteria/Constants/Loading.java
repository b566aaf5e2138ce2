/*
 * Builds a loading dialog from the dialog_loading layout, shows the text 请稍后... and sets the
 * window alpha to 0.9. getInstance creates the single Loading object lazily, but on every call it
 * rebuilds the shared static dialog, which the back key can cancel and outside touches cannot.
 * dialogCancelable also replaces that static field without setting cancel flags, while getLoding
 * only returns a new local dialog.
 */
package com.galteria.Constants;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.galteria.galteria2.R;

/**
 * Loading
 * loading控件
 */

public class Loading {
    private static Loading instence = null;

    public static Dialog dialog;

    private Loading() {

    }

    public static synchronized Loading getInstance(Context context) {
        if (instence == null) {
            synchronized (Loading.class) {
                if (instence == null) {
                    instence = new Loading();
                }
            }
        }
        // Runs on each call even after the instance exists, so the static dialog always belongs to
        // the latest context and any earlier one is replaced, not dismissed.
        dialog = getLoding(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return instence;
    }

    //条状loading
    public static Dialog getLoding(Context context) {
        Dialog   dialog  = new Dialog(context, R.style.loadingDialogStyle);
        dialog.setContentView(R.layout.dialog_loading);
        TextView textView = (TextView) dialog.findViewById(R.id.tv);
        textView.setText("请稍后...");

        WindowManager.LayoutParams winlp = dialog.getWindow().getAttributes();
        winlp.alpha = 0.9f;
        dialog.getWindow().setAttributes(winlp);

        return dialog;
    }

    public static Dialog dialogCancelable(Context context) {
        dialog = new Dialog(context, R.style.loadingDialogStyle);
        dialog.setContentView(R.layout.dialog_loading);
        TextView textView = (TextView) dialog.findViewById(R.id.tv);
        textView.setText("请稍后...");

        WindowManager.LayoutParams winlp = dialog.getWindow().getAttributes();
        winlp.alpha = 0.9f;
        dialog.getWindow().setAttributes(winlp);
        return dialog;
    }
}
