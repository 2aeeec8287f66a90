/*
 * Handles the oauth/access_token answer. When the body carries an access_token, it saves the token
 * and the current time in milliseconds under the account key in KeyValueStore. It then passes the
 * result and body on to the task's callback, whether or not a token was found.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

import org.json.JSONObject;

final class RefreshTokenCallback extends API.AbstractCallback {

    final RefreshTokenTask task;

    RefreshTokenCallback(RefreshTokenTask task) {
        this.task = task;
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        // A null body, such as after a network error, or a body without access_token leaves the
        // stored values unchanged.
        final String token = body != null ? body.optString("access_token", null) : null;
        if (token != null) {
            KeyValueStore.putValue(
                    "kKLRDBAccountKey1", "token", token);
            KeyValueStore.putValue(
                    "kKLRDBAccountKey1", "lastRefreshedDate",
                    String.valueOf(System.currentTimeMillis()));
        }
        task.callback.onResult(result, body);
    }
}
