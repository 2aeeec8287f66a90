/*
 * Receives the result of an install report from PackageAddedReceiver and ignores both the status
 * and the body.
 */
package com.melvodor.lobi.ranking.sdk.receiver;

import com.melvodor.lobi.ranking.sdk.net.API;

import org.json.JSONObject;

final class InstallCallback implements API.Callback {
    @Override
    public final void onResult(final int status, final JSONObject result) {
        // NOP
    }
}
