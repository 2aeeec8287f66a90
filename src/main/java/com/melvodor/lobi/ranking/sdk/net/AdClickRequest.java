package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * Reports a click on the ad adId.
 */
public final class AdClickRequest extends ServerRequest {
    public AdClickRequest(final Callback callback, final String adId) {
        super(API.REQUEST_METHOD_POST, "1/ad/click", callback);
        // Sent as a POST, so ad_id goes in the body, not the URL.
        params.put("ad_id", adId);
    }
}
