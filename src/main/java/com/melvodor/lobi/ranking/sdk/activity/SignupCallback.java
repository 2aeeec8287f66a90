/*
 * Handles a signup result. On failure it calls RankingActivity.showErrorAlert; on success it posts
 * ReloadRunnable to the UI thread so the page loads again. The response body is ignored.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import com.melvodor.lobi.ranking.sdk.net.API;

import org.json.JSONObject;

final class SignupCallback implements API.Callback {
    final RankingActivity activity;

    SignupCallback(RankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final int errno, final JSONObject data) {
        if (errno != API.Callback.SUCCESS) {
            RankingActivity.showErrorAlert(activity);
        } else {
            activity.runOnUiThread(new ReloadRunnable(this));
        }
    }
}
