package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * Reports that the app of the ad adId has been installed.
 */
public final class FinishInstallTask extends ServerRequest {
    public FinishInstallTask(final Callback callback, final String adId) {
        super(API.REQUEST_METHOD_POST, "1/ad/install", callback);
        // Sent as a POST, so ad_id goes in the body.
        params.put("ad_id", adId);
    }
}
