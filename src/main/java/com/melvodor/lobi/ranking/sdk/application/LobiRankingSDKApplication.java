/*
 * Application subclass that sets up SDK state when the process starts. It initializes LobiBridge,
 * hands itself to the shared NakamapRanking instance, and reads manifest meta-data to set the
 * client id and account base name on the current Configuration, plus the ad platform when one is
 * given. A missing client_id or account_base_name ends startup with a RuntimeException, while a
 * failed package lookup is only printed.
 */
package com.melvodor.lobi.ranking.sdk.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvodor.lobi.ranking.sdk.NakamapRanking;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.unity.LobiBridge;

public class LobiRankingSDKApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // LobiBridge is initialized before any meta-data is read, so it has already run even if
        // the check below throws.
        LobiBridge.init(this);
        
        {
            final PackageManager pm = this.getPackageManager();
            try {
                final String packageName = this.getPackageName();
                final int flags = PackageManager.GET_META_DATA;
                final ApplicationInfo info = pm.getApplicationInfo(packageName, flags);

                final NakamapRanking instance = NakamapRanking.sharedInstance();
                instance.setContext(this);

                // A manifest with no meta-data gives a null metaData; substituting an empty Bundle
                // makes both lookups return null, so the check below reports the problem.
                final Bundle metadata = info.metaData != null ? info.metaData : new Bundle();
                String client_id = metadata.getString("client_id");
                String account_base_name = metadata.getString("account_base_name");

                // Both keys are required, and the exception is thrown from onCreate, so the
                // process fails at startup instead of running without a client id.
                if (client_id == null || account_base_name == null) {
                    throw new RuntimeException(
                        "you shoud define\n"+
                        "<meta-data android:value=\"foo\" android:name=\"client_id\" />\n"+
                        "<meta-data android:value=\"bar\" android:name=\"account_base_name\" />\n"+
                        " in AndroidManifest.xml");
                }

                Configuration.currentConfiguration().setCliendId(client_id);
                Configuration.currentConfiguration().setAccountBaseName(account_base_name);

            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package cannot be found, the stack trace is printed and the
                // client id and account base name stay unset.
                e.printStackTrace();
            }
        }
        
        {
            // The package info is fetched a second time here for the optional ad settings,
            // independent of the first block.
            final PackageManager pm = this.getPackageManager();
            try {
                final String packageName = this.getPackageName();
                final int flags = PackageManager.GET_META_DATA;
                final ApplicationInfo info = pm.getApplicationInfo(packageName, flags);

                final Bundle metadata = info.metaData;
                String platform = metadata.getString("ad_platform");
                String platformId = metadata.getString("ad_platform_id");
                // The ad platform is set only when both ad_platform and ad_platform_id are
                // non-empty; TextUtils.isEmpty treats null and the empty string alike.
                if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(platformId)) {
                    Configuration.currentConfiguration().setAdPlatform(platform, platformId);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
}
