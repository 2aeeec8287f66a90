/*
 * Runs a free signup. It posts the common parameters plus SignupParams built from this task to the
 * server's 2/signup/free endpoint, and the answer goes to SignupCallback, which holds this task
 * and so its callback.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import java.util.Map;

final class SignupTask implements Runnable {
    final String baseName;
    final Callback callback;

    SignupTask(final String baseName, final Callback callback) {
        this.baseName = baseName;
        this.callback = callback;
    }

    @Override
    public void run() {
        final Map<String, String> params = API.commonParams();
        // putAll lets the signup keys overwrite any common parameter with the same name.
        params.putAll(new SignupParams(this));

        API.sendRequest(
                API.REQUEST_METHOD_POST,
                String.format("%s/%s", Configuration.currentConfiguration().getServerUrl(), "2/signup/free"),
                params,
                new SignupCallback(this));
    }
}
