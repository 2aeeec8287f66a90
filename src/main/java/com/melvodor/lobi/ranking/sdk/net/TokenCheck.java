package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import org.json.JSONObject;

/**
 * Runs after the token check. A failed refresh goes straight to the caller; otherwise the request
 * is sent with the token stored now, which a refresh may just have replaced.
 */
class TokenCheck implements Callback {
    final ServerRequest request;

    TokenCheck(final ServerRequest request) {
        this.request = request;
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        if (result != SUCCESS) {
            request.callback.onResult(result, body);
            return;
        }

        // Reads the store again instead of a token held earlier. This replaces any "token" already
        // in params.
        request.params.put("token", Account.load().token);
        request.send();
    }
}
