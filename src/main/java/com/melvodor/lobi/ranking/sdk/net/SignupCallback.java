package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

import org.json.JSONObject;

/**
 * Stores the new account under the keys Account.load reads, refreshed now, then passes the result
 * on to the signup's caller.
 */
final class SignupCallback extends API.AbstractCallback {
    final SignupTask task;

    SignupCallback(final SignupTask task) {
        this.task = task;
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        if (result == SUCCESS) {
            for (String key : new String[] { "uid", "token", "name", "description" }) {
                // Keys missing from the answer are stored as "".
                KeyValueStore.putValue("kKLRDBAccountKey1", key, body.optString(key));
            }
            // Milliseconds as a decimal string. isRefreshDue adds one day to this value.
            KeyValueStore.putValue("kKLRDBAccountKey1", "lastRefreshedDate",
                    String.valueOf(System.currentTimeMillis()));
        }
        // Called on failure too. On success it runs only after the store is written.
        task.callback.onResult(result, body);
    }
}
