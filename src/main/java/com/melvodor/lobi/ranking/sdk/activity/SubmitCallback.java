/*
 * Handles the result of a name-change ProfileTask. On failure it posts a localized update-failed
 * toast through ShowMessageToast. On success it posts a task that loads the NameChangeListener's
 * url into the activity's WebView.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import com.melvodor.lobi.ranking.sdk.net.API;

import java.util.Locale;

import org.json.JSONObject;

final class SubmitCallback implements API.Callback {
    final NameChangeListener submit;

    SubmitCallback(NameChangeListener submit) {
        this.submit = submit;
    }

    @Override
    public final void onResult(int code, JSONObject result) {
        if (code != API.Callback.SUCCESS) {
            final String message = Locale.JAPAN.equals(Locale.getDefault()) ?
                "失敗しました" : "update failed";
            submit.activity.runOnUiThread(new ShowMessageToast(this, message));
        }
        else {
            // WebView calls have to happen on the UI thread, so the reload is posted through
            // runOnUiThread rather than run on the thread delivering the result.
            submit.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submit.activity.mWebView.loadUrl(submit.url);
                }
            });
        }
    }

}
