/*
 * Builds the GET request to the server's ping path, answered through the caller's callback.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * Pings the server.
 */
final class PingTask extends ServerRequest {
    PingTask(final Callback callback) {
        super(API.REQUEST_METHOD_GET, "1/ping", callback);
    }
}
