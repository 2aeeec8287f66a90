/*
 * Checks that starting the app sets up the ranking SDK with the application context and the
 * configured client id, account base name and ad platform id, and that it keeps a 36-character
 * install id. It also checks that setting up ExtendedUnityPlayerActivity makes that activity
 * UnityPlayer.currentActivity.
 */
package com.melvodor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melvodor.lobi.ranking.sdk.NakamapRanking;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.model.InstallId;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAsTheManifestJoinsIt() {
        assertSame(RuntimeEnvironment.getApplication(), NakamapRanking.sharedInstance().getContext());
        Configuration config = Configuration.currentConfiguration();
        assertEquals("template-client", config.getCliendId());
        assertEquals("Player", config.getAccountBaseName());
        assertEquals("template-ad", config.getAdPlatformId());
        // the store is open: the install id is kept in it
        assertEquals(36, InstallId.getInstance().getInstallId().length());

        // This runs only after the SDK checks, so those checks pass with no activity running.
        ExtendedUnityPlayerActivity activity = Robolectric.setupActivity(ExtendedUnityPlayerActivity.class);
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
