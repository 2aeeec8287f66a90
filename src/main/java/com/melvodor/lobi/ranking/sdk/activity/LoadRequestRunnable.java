/*
 * Runs on the UI thread and reloads the ranking page through the activity reached by the
 * callback's client.
 */
package com.melvodor.lobi.ranking.sdk.activity;

final class LoadRequestRunnable implements Runnable {
	final SignupResultCallback callback;
	
	LoadRequestRunnable(SignupResultCallback signupResultCallback) {
		super();
		callback = signupResultCallback;
	}

	@Override
	public final void run() {
		callback.client.rankingActivity.loadRequest();
	}
}
