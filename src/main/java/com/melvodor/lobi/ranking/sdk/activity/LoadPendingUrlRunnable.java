/*
 * Runs on the UI thread after a successful image request. It loads the pending
 * mRequestGalleryJsArgs URL into the activity's WebView once, then clears the URL so the load is
 * not repeated.
 */
package com.melvodor.lobi.ranking.sdk.activity;

final class LoadPendingUrlRunnable implements Runnable {
    final ImagePickCallback callback;

    LoadPendingUrlRunnable(ImagePickCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback.activity.mRequestGalleryJsArgs != null) {
            callback.activity.mWebView.loadUrl(callback.activity.mRequestGalleryJsArgs);
            callback.activity.mRequestGalleryJsArgs = null;
        }
    }
}
