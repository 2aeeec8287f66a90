package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * Asks the server for a new nonce; the answer carries it as "nonce".
 */
final class NonceTask extends ServerRequest {
    NonceTask(final Callback callback) {
        // A GET, so the common params go in the URL query.
        super(API.REQUEST_METHOD_GET, "1/nonce", callback);
    }
}
