/*
 * Second step of a profile update. It receives the token-refresh result and, on success, posts the
 * common params, the stored token and the task's name to the 1/me/profile endpoint, with
 * ProfileResultCallback relaying the answer. A refresh failure goes straight to the task's
 * callback with the same result and body.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import java.util.Map;

import org.json.JSONObject;

final class ProfileCallback implements Callback {

    final ProfileTask task;

    ProfileCallback(final ProfileTask task) {
        this.task = task;
    }

    @Override
    public void onResult(final int result, final JSONObject body) {
        if (result != SUCCESS) {
            final Callback callback = task.callback;
            callback.onResult(result, body);
            return;
        }

        final Account acc = Account.load();
        final Map<String, String> params = API.commonParams();
        // putAll lets the profile keys overwrite any common parameter with the same name.
        params.putAll(new ProfileParams(this, acc));

        API.sendRequest(API.REQUEST_METHOD_POST,
                String.format("%s/%s", Configuration.currentConfiguration().getServerUrl(), "1/me/profile"),
                params, new ProfileResultCallback(this));
    }
}
