/*
 * Builds a message dialog with positive and negative buttons and shows it at once, so the returned
 * dialog is already on screen and the caller can dismiss it directly.
 */
package com.minono.location.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * 显示确认对话框，两个按钮都回调 listener，由 which 区分 BUTTON_POSITIVE / BUTTON_NEGATIVE
     */
    public static AlertDialog createConfirmDialog(Context context, String message, String positiveText,
                                                  String negativeText, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .show();
    }
}
