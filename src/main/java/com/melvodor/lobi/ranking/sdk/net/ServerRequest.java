package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request to the ranking server, sent on the running thread with the common params and its own.
 * The answer goes unchanged to the caller's callback. sendRequest sends no params for a GET, so a
 * GET carries them in the URL's query.
 */
class ServerRequest extends API.AbstractCallback implements Runnable {
    final int method;
    final String path;
    final Callback callback;
    /**
     * Filled by constructors and by the token flow, before send runs.
     */
    final Map<String, String> params = new HashMap<String, String>();
    /**
     * Null means no files. ImageUploadCallback sets one.
     */
    Map<String, File> files = null;

    ServerRequest(final int method, final String path, final Callback callback) {
        this.method = method;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        send();
    }

    void send() {
        final Map<String, String> all = API.commonParams();
        // Layered over the common params, so the request's values win on duplicate keys.
        all.putAll(params);
        String url = String.format("%s/%s", Configuration.currentConfiguration().getServerUrl(), path);
        if (method == API.REQUEST_METHOD_GET) {
            // The query holds all params in HashMap order, with no fixed sequence.
            url += "?" + QueryEncoder.encode(all);
        }
        // This request is the callback, and its onResult passes the answer on.
        API.sendRequest(method, url, all, files, this);
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        callback.onResult(result, body);
    }
}
