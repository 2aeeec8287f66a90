/*
 * Final step of a profile update. It passes the result and body from sendRequest unchanged to the
 * ProfileTask's callback; because it is an AbstractCallback, a 401 also starts a new signup first.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.AbstractCallback;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import org.json.JSONObject;

final class ProfileResultCallback extends AbstractCallback {
    final ProfileCallback parent;

    ProfileResultCallback(final ProfileCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        final Callback callback = parent.task.callback;
        callback.onResult(result, body);
    }
}
