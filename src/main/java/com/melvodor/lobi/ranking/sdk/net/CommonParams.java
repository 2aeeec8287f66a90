package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.model.InstallId;

import java.util.HashMap;

/**
 * Params of every request: the app's client id, the platform, the SDK version and the install id
 * as encryptInstallId gives it.
 */
final class CommonParams extends HashMap<String, String> {

    CommonParams() {
        super();
        // Null until setCliendId runs.
        put("client_id", Configuration.currentConfiguration().getCliendId());
        put("platform", "android");
        put("sdk_version", InstallId.getSdkVersion());
        // The first call here loads InstallId, which needs the store to be open.
        put("install_id", API.encryptInstallId(InstallId.getInstance().getInstallId()));
    }
}
