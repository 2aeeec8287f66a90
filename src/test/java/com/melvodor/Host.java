package com.melvodor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;
import com.melvodor.lobi.ranking.server.RankingServer;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;

/** What the tests share: the stand-in ranking server, the stored account, waiting for work done on other threads. */
public final class Host {
    /**
     * Static, so the server is started once and every test class in the run shares it.
     */
    private static RankingServer server;

    /** The stand-in ranking server, started once, with Configuration pointed at it. */
    public static RankingServer server() throws Exception {
        if (server == null) {
            server = RankingServer.start();
        }
        // Set on every call, since a test may point Configuration at another URL; the next test's
        // setup puts it back.
        Configuration.currentConfiguration().setServerUrl(server.url());
        return server;
    }

    /**
     * Clears each field of the stored account, so Account.load() returns null until the next
     * sign-up.
     */
    public static void forgetAccount() {
        for (String key : new String[] { "uid", "token", "name", "description", "lastRefreshedDate" }) {
            KeyValueStore.removeValue("kKLRDBAccountKey1", key);
        }
    }

    /** Waits, running the main looper, until condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s, polling every 10 ms. The main looper is idled before each check so
        // that work posted back to the main thread runs.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the Unity message to target ("GameObject.method") and returns its text. */
    public static String unity(final String target) throws Exception {
        // A one-element array lets the lambda hand the text out, because a captured local must be
        // effectively final.
        final String[] message = new String[1];
        until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith(target + ": ")) {
                    // The + 2 skips the ": " after the target. For example, "Game.OnSignup: {...}"
                    // yields "{...}".
                    message[0] = item.msg.substring(target.length() + 2);
                    return true;
                }
            }
            return false;
        });
        return message[0];
    }
}
