/*
 * Drops every status and response. The abstract callback passed in is kept in delegate, and
 * onResult does nothing with it.
 */
package com.melvodor.lobi.ranking.sdk.net;

import org.json.JSONObject;

final class NoopCallback implements API.Callback {
    final API.AbstractCallback delegate;

    NoopCallback(final API.AbstractCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onResult(final int status, final JSONObject response) {
        // NOP
    }
}
