/*
 * Shows a short update-failed toast on the activity of an ImagePickCallback when its request
 * fails. The message is localized when the default locale equals Locale.JAPAN, checked at the
 * moment it runs.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.widget.Toast;

import java.util.Locale;

final class ShowUpdateFailedToast implements Runnable {
    final ImagePickCallback callback;

    ShowUpdateFailedToast(ImagePickCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        final String message = Locale.JAPAN.equals(Locale.getDefault()) ?
            "失敗しました" : "update failed";
        Toast.makeText(callback.activity, message, Toast.LENGTH_SHORT).show();
    }
}
