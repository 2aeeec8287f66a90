/*
 * Checks that GoogleAnalyticsJava's view, screen and event hits reach the tracker. The hits are
 * read back in order from Robolectric's "Analytics" log tag, each one starting with the tracking
 * id.
 */
package com.melvodor.google_analytics_android;

import static org.junit.Assert.assertEquals;

import com.melvodor.template.ExtendedUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsJavaTest {
    @Test
    public void hitsReachTheTracker() {
        Robolectric.setupActivity(ExtendedUnityPlayerActivity.class);
        GoogleAnalyticsJava analytics = GoogleAnalyticsJava.instance();
        // init must come before any send, since every hit below is expected to carry its tracking
        // id "UA-1".
        analytics.init("UA-1", "Title");
        analytics.sendView();
        analytics.sendViewScreen("Stage 2");
        analytics.sendEvent("play", "clear", "stage2", "42");
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.add(item.msg);
        }
        // sendView uses the title given to init, the screen view uses its own name, and the
        // event's four parts are joined with slashes.
        assertEquals("[UA-1 view Title, UA-1 view Stage 2, UA-1 event play/clear/stage2/42]", hits.toString());
        // getValue reads back a tracker field; trackingId holds the id that was passed to init.
        assertEquals("UA-1", analytics.getValue("trackingId"));
    }
}
