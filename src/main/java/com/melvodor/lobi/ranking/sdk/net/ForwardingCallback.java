/*
 * Relays each status code and JSON result unchanged to the callback of the parent context's
 * request.
 */
package com.melvodor.lobi.ranking.sdk.net;

import org.json.JSONObject;

final class ForwardingCallback extends API.AbstractCallback {
    final RequestContext parent;

    ForwardingCallback(final RequestContext parent) {
        super();

        this.parent = parent;
    }

    @Override
    public final void onResult(final int statusCode, final JSONObject result) {
        parent.request.callback.onResult(statusCode, result);
    }
}
