package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import org.json.JSONObject;

/**
 * Takes the nonce for a score post, then goes on with the token check. A failed nonce request goes
 * straight to the caller.
 */
final class NonceCallback implements Callback {
    final SendRankingTask task;

    NonceCallback(final SendRankingTask task) {
        this.task = task;
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        if (result != SUCCESS) {
            task.callback.onResult(result, body);
            return;
        }

        // optString gives "" when there is no nonce, and the hash then covers "".
        task.params.put("nonce", body.optString("nonce"));
        // Continues with the same token flow that AccountRequest.run uses.
        API.refreshTokenIfNecessary(new TokenCheck(task));
    }
}
