/*
 * Shows an alert on the held activity with a connection-error message, localized when the default
 * locale equals Locale.JAPAN. The alert's single button is wired to ConnectionErrorClickListener,
 * which closes it and finishes the activity. It builds UI, so it has to run on the UI thread.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Locale;

final class ErrorRunnable implements Runnable {
    final Activity activity;

    ErrorRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final String message = Locale.JAPAN.equals(Locale.getDefault()) ?
            "接続に失敗しました" : "Connection error";

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // Because the alert cannot be cancelled, back presses and outside taps do not close it,
        // and the button is the only way out.
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.ok, new ConnectionErrorClickListener(this));
        builder.show();
    }
}
