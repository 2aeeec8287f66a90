/*
 * Shows a short toast with the given message on the activity held by a BindRunnable, which posts
 * it to the UI thread when a bind request fails.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.widget.Toast;

final class BindFailedToast implements Runnable {
    final BindRunnable callback;
    final String message;

    BindFailedToast(BindRunnable callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(callback.activity, message, Toast.LENGTH_SHORT).show();
    }
}
