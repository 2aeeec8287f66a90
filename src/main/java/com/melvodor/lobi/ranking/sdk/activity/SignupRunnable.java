/*
 * Runnable that calls the held activity's loadRequest when run, holding the activity directly
 * rather than through a callback.
 */
package com.melvodor.lobi.ranking.sdk.activity;

final class SignupRunnable implements Runnable {
    final RankingActivity activity;

    SignupRunnable(RankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadRequest();
    }
}
