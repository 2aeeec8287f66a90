package com.melvodor.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalnelin.unity.GCMController;
import com.melvodor.google_analytics_android.GoogleAnalyticsJava;
import com.melvodor.lobi.ranking.sdk.activity.RankingActivity;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.unity.LobiBridge;
import com.melvodor.lobi.ranking.server.RankingServer;
import com.melvodor.ss.textinput.TextInputActivity;
import com.melvodor.util.Util;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity side: the app starts as the manifest joins it, then the game's calls go to the
 * plug-ins, against the stand-in ranking server. It prints each Unity message (and each hit of the
 * analytics and ad stand-ins) and each started activity as it comes, and asserts nothing.
 * Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Printed counts the log lines already shown, so each prints once across all pump calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private int printed = 0;

    /** Runs the main looper and prints what came, until count Unity messages have come or 5 seconds pass. */
    private void pump(int count) throws InterruptedException {
        // A timeout just ends the wait without failing. The 20 ms sleeps let the HTTP calls to the
        // server run.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
                System.out.println("started: " + started);
                // An intent with no component gets the name "", so it is treated as neither
                // activity.
                String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
                if (name.equals(RankingActivity.class.getName())) {
                    // Built so its lifecycle runs and it can make its own calls.
                    Robolectric.buildActivity(RankingActivity.class, started).setup();
                } else if (name.equals(TextInputActivity.class.getName())) {
                    // the player types nothing more and presses OK
                    Robolectric.buildActivity(TextInputActivity.class, started).setup().get().onOKClick(null);
                }
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; printed < logs.size(); printed++) {
                ShadowLog.LogItem item = logs.get(printed);
                if (item.tag.equals("Unity") || item.tag.equals("Analytics") || item.tag.equals("Ads")) {
                    System.out.println(item.tag + ": " + item.msg);
                }
            }
            // Count is the running total of "Unity" messages since the test began. pump(3) after
            // openRanking expects none new and returns after one round.
            if (ShadowLog.getLogsForTag("Unity").size() >= count) {
                return;
            }
        }
    }

    @Test
    public void play() throws Exception {
        RankingServer server = RankingServer.start();
        // Must come before the bridge calls so that they reach the local server.
        Configuration.currentConfiguration().setServerUrl(server.url());
        System.out.println("ranking server: " + server.url());

        // Comes before the plug-in calls, since onCreate sets UnityPlayer.currentActivity.
        Robolectric.setupActivity(ExtendedUnityPlayerActivity.class);
        System.out.println("started: ExtendedUnityPlayerActivity, UnityPlayer.currentActivity");

        LobiBridge.signupWithBaseName("RankingManager", "OnSignup", "1", "Player");
        pump(1);
        LobiBridge.sendRanking("RankingManager", "OnSendRanking", "2", "stage1", 1200);
        pump(2);
        LobiBridge.getRankingList("RankingManager", "OnGetRankingList", "3", 2);
        pump(3);
        LobiBridge.openRanking();
        pump(3);

        new GCMController().Init("1234", "Game news", ExtendedUnityPlayerActivity.class.getName());
        pump(4);

        GoogleAnalyticsJava.instance().init("UA-0000-1", "Title");
        GoogleAnalyticsJava.instance().sendView();
        Util.ShowNendAdv(true);
        TextInputActivity.StartTextInputActivity("Share", "I cleared stage 1!", 140, "Cancel", "OK", false);
        pump(5);
        for (RankingServer.Received request : server.received) {
            System.out.println("server received: " + request.path + " " + request.params.keySet());
        }
        server.stop();
    }
}
