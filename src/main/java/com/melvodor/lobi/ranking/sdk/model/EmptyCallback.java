/*
 * Callback that discards both status and body, for requests whose result is not read.
 */
package com.melvodor.lobi.ranking.sdk.model;

import com.melvodor.lobi.ranking.sdk.net.API;

import org.json.JSONObject;

final class EmptyCallback implements API.Callback {
	@Override
	public final void onResult(int statusCode, JSONObject object) {
		// do nothing
	}
}
