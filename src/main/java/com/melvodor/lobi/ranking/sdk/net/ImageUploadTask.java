/*
 * Starts an image upload. When no token is stored it stops after hasAccount has reported the
 * error; otherwise it refreshes the token if due and continues in ImageUploadCallback.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import java.io.File;

public final class ImageUploadTask implements Runnable {
    final Callback callback;
    final File file;

    public ImageUploadTask(final Callback callback, final File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        if (!API.hasAccount(callback)) {
            return;
        }

        API.refreshTokenIfNecessary(new ImageUploadCallback(this));
    }
}
