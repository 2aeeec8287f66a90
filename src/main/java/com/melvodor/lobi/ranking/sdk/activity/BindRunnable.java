/*
 * Handles the result of a bind request for RankingActivity. On failure, or when the response has
 * no bind_token, it posts a localized toast to the UI thread. Otherwise it builds a nakamap-sso
 * bind URI from the token and the configured client id, opens that URI with a VIEW intent in a new
 * task, and finishes the activity.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.content.Intent;
import android.net.Uri;

import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API;

import java.util.Locale;

import org.json.JSONObject;

final class BindRunnable implements API.Callback {
    final RankingActivity activity;

    BindRunnable(RankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int errno, JSONObject result) {
        // The toast is posted through runOnUiThread, so it shows on the UI thread whichever thread
        // delivers the result.
        if (errno != API.Callback.SUCCESS) {
            final String message = Locale.JAPAN.equals(Locale.getDefault()) ?
                "失敗しました" : "bind failed";
            activity.runOnUiThread(new BindFailedToast(this, message));
        }
        else {
            // With a null fallback, optString returns null when the key is absent, and that
            // selects the update-failed branch.
            final String token = result.optString("bind_token", null);

            if (token == null) {
                final String message = Locale.JAPAN.equals(Locale.getDefault()) ?
                    "失敗しました" : "update failed";
                activity.runOnUiThread(new BindUpdateFailedToast(this, message));
            }
            else {
                final String redirect = String.format(
                        "nakamap-sso://bind?bind_token=%s&client_id=%s",
                        token, Configuration.currentConfiguration().getCliendId());
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(redirect));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                // The activity finishes once the intent has been started, so it does not stay
                // behind the opened URI.
                activity.finish();
            }
        }
    }
}
