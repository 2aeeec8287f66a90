package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * A request for the stored account, in ProfileTask's flow: the account check, the token refresh
 * when due, then the request with the account's token (TokenCheck).
 */
class AccountRequest extends ServerRequest {

    AccountRequest(final int method, final String path, final Callback callback) {
        super(method, path, callback);
    }

    @Override
    public void run() {
        // With no stored account the request stops here, and nothing is sent.
        if (!API.hasAccount(callback)) {
            return;
        }

        // TokenCheck adds the token and calls send once the refresh check succeeds.
        API.refreshTokenIfNecessary(new TokenCheck(this));
    }
}
