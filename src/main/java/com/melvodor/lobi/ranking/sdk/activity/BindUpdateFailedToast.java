/*
 * Shows a short toast with the given message on the activity held by a BindRunnable, which posts
 * it when a bind response lacks a token.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.widget.Toast;

final class BindUpdateFailedToast implements Runnable {
    final BindRunnable callback;
    final String message;

    BindUpdateFailedToast(BindRunnable callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(callback.activity, message, Toast.LENGTH_SHORT).show();
    }
}
