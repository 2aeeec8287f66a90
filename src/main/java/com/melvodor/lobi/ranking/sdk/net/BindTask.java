package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * Asks for a bind token for the stored account; the answer carries it as "bind_token".
 */
public final class BindTask extends AccountRequest {
    public BindTask(final Callback callback) {
        // POST through AccountRequest, so the token is added before sending.
        super(API.REQUEST_METHOD_POST, "1/me/bind", callback);
    }
}
