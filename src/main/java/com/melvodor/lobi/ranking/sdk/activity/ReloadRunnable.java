/*
 * SignupCallback posts this after a successful signup to run the activity's loadRequest again on
 * the UI thread.
 */
package com.melvodor.lobi.ranking.sdk.activity;

final class ReloadRunnable implements Runnable {
    final SignupCallback callback;

    ReloadRunnable(SignupCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.loadRequest();
    }
}
