/*
 * Shows a short toast with the given message on the activity reached through SubmitCallback's
 * NameChangeListener; SubmitCallback posts it when a name update fails.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.widget.Toast;

final class ShowMessageToast implements Runnable {
    final SubmitCallback callback;
    final String message;

    ShowMessageToast(SubmitCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(callback.submit.activity, message, Toast.LENGTH_SHORT).show();
    }
}
