/*
 * Sends the ranking-list GET once RankingListTask's token check has succeeded. The account is
 * loaded only after the check, so a token that a refresh has just replaced is the one that goes
 * into the request's params.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runs after RankingListTask's token check and sends the list request. A failed refresh goes
 * straight to the caller.
 */
final class RequestContext implements Callback {
    final RankingListTask request;

    RequestContext(final RankingListTask request) {
        this.request = request;
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        if (result != SUCCESS) {
            request.callback.onResult(result, body);
            return;
        }

        // The list's own params are laid over the common ones, so they win on a duplicate key.
        final Map<String, String> params = API.commonParams();
        params.putAll(new RequestParams(this, Account.load()));

        // The params are encoded into the URL's query because a GET carries them only there.
        API.sendRequest(API.REQUEST_METHOD_GET,
                String.format("%s/%s?%s", Configuration.currentConfiguration().getServerUrl(),
                        "1/rankings", QueryEncoder.encode(params)),
                params, new ForwardingCallback(this));
    }
}
