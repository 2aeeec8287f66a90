package com.melvodor.lobi.ranking.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvodor.lobi.ranking.sdk.model.RankingItem;
import com.melvodor.lobi.ranking.sdk.net.API;
import com.melvodor.lobi.ranking.sdk.net.FinishInstallTask;
import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

import java.util.Collection;

public final class PackageAddedReceiver extends BroadcastReceiver {
    /**
     * Reports one finished install on API.sExecutor, off the caller's thread. The ad id is sent as
     * its decimal string, so 3 becomes "3".
     */
    public static void finishInstallation(final int adId) {
        final InstallCallback callback = new InstallCallback();

        API.sExecutor.execute(new FinishInstallTask(callback, String.valueOf(adId)));
    }

    // strips the "package:" scheme prefix from the data URI
    private static String getPackageName(final String url) {
        // Example: "package:com.example.game" gives "com.example.game".
        return url.substring("package:".length());
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        // Only fresh installs count. An update of an app that is already installed arrives with
        // EXTRA_REPLACING true and is ignored.
        if (!replacing && Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            final String dataString = intent.getData().toString();

            if (dataString != null) {
                final String packageName = getPackageName(dataString);
                // Every waiting item stored for this package is reported, each in its own task, and
                // waits no more.
                final Collection<RankingItem> apps = KeyValueStore.getWaitingApps(packageName);
                for (final RankingItem app : apps) {
                    finishInstallation(app.adId);
                    KeyValueStore.removeWaitingApp(app.adId);
                }
            }
        }
    }
}
