/*
 * Checks that NakamapSDKApplication, used as the Robolectric application, sets up Nakamap with the
 * package name, client id "template-client" and base name "Player", as the first "Nakamap" log
 * shows.
 */
package com.melvodor.template;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = NakamapSDKApplication.class)
public class NakamapSDKApplicationTest {
    @Test
    public void setsTheNakamapSdkUpFromTheManifest() {
        assertEquals("setup com.melvodor.template template-client Player", ShadowLog.getLogsForTag("Nakamap").get(0).msg);
    }
}
