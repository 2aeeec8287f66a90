/*
 * Entry point for a profile name change. When no account is stored it returns after hasAccount has
 * reported the error; otherwise it refreshes the token if due and continues in ProfileCallback.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

public final class ProfileTask implements Runnable {
    final Callback callback;
    final String name;

    public ProfileTask(final Callback callback, final String name) {
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void run() {
        if (!API.hasAccount(callback)) {
            return;
        }

        API.refreshTokenIfNecessary(new ProfileCallback(this));
    }
}
