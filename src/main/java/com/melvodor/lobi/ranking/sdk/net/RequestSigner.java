package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Configuration;

import java.util.Map;

public final class RequestSigner {

    /**
     * Adds what the ranking page needs beside its own params: the client id and the ad platform.
     */
    public static void sign(Map<String, String> params) {
        params.put("client_id", Configuration.currentConfiguration().getCliendId());
        addAdPlatform(params);
    }

    /**
     * Adds both ad platform params only when both configured values are non-empty. Otherwise
     * params is left unchanged.
     */
    public static void addAdPlatform(Map<String, String> params) {
        Configuration config = Configuration.currentConfiguration();
        if (config.getAdPlatform() != null && config.getAdPlatform().length() > 0) {
            if (config.getAdPlatformId() != null && config.getAdPlatformId().length() > 0) {
                params.put("ad_platform", config.getAdPlatform());
                params.put("ad_platform_id", config.getAdPlatformId());
            }
        }
    }
}
