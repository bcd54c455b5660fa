/*
 * Wraps ProgressDialog so a screen can show a loader the user cannot cancel, then end it with a
 * final word that stays visible for 600 ms before the dialog closes itself.
 */
package com.apps.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * The progress dialog shown while a list loads. showSuccess and showError show their word in
 * place of the message and close the dialog shortly after.
 */
public class LoadingDialog extends ProgressDialog {

    private static final long CLOSE_DELAY = 600;
    /**
     * A Handler built with no argument uses the looper of the thread that constructs it, so the
     * dialog must be created on the main thread for the delayed dismiss to run there.
     */
    private final Handler handler = new Handler();

    private LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public static LoadingDialog newInstance(Context context) {
        return new LoadingDialog(context);
    }

    /** Takes a ProgressDialog style, 0 being the spinner. */
    public void setStyle(int style) {
        setProgressStyle(style);
    }

    public void showSuccess(String word) {
        close(word);
    }

    public void showError(String word) {
        close(word);
    }

    private void close(String word) {
        setMessage(word);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismiss when the dialog was already closed during the delay.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, CLOSE_DELAY);
    }
}
