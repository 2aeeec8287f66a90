/*
 * Button handler for the connection-error dialog that ErrorRunnable builds: it dismisses the
 * dialog and then finishes the activity ErrorRunnable holds.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.content.DialogInterface;

final class ConnectionErrorClickListener implements DialogInterface.OnClickListener {
    final ErrorRunnable dialog;

    ConnectionErrorClickListener(ErrorRunnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        dialog.activity.finish();
    }
}
