/*
 * Dialog button listener for RankingActivity whose click does nothing, leaving any closing to the
 * dialog itself.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final RankingActivity activity;

    CancelListener(RankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
