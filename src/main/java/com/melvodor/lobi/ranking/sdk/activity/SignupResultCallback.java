/*
 * Follows a new signup: on success it posts LoadRequestRunnable to the UI thread to reload the
 * page, and on failure it shows the error alert.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import com.melvodor.lobi.ranking.sdk.net.API;

import org.json.JSONObject;

final class SignupResultCallback implements API.Callback {
	final RankingWebViewClient client;
	
	SignupResultCallback(RankingWebViewClient webViewClient) {
		super();
		client = webViewClient;
	}

	@Override
	public final void onResult(int code, JSONObject json) {
		if (code != API.Callback.SUCCESS) {
			RankingActivity.showErrorAlert(client.rankingActivity);
			return;
		}
		
		client.rankingActivity.runOnUiThread(new LoadRequestRunnable(this));
	}
}
