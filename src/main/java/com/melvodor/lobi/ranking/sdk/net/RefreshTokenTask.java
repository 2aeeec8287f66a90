/*
 * Posts a refresh-token request to the configured server's oauth/access_token endpoint, using the
 * common parameters plus RefreshTokenParams for the stored account. RefreshTokenCallback saves any
 * new token and then calls the callback given here.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import java.util.Map;

final class RefreshTokenTask implements Runnable {

    final Callback callback;

    RefreshTokenTask(final Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final Account acc = Account.load();
        final Map<String, String> params = API.commonParams();
        // putAll lets the refresh keys overwrite any common parameter with the same name.
        params.putAll(new RefreshTokenParams(this, acc));

        API.sendRequest(
                API.REQUEST_METHOD_POST,
                String.format("%s/%s", Configuration.currentConfiguration().getServerUrl(), "oauth/access_token"),
                params,
                new RefreshTokenCallback(this));
    }

}
