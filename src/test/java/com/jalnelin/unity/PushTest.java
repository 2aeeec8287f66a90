/*
 * Drives GCMController and the push broadcast receiver under Robolectric. It checks what reaches
 * Unity through the "Unity" log tag, what is stored in the default shared preferences, and what
 * the notification, media player and vibrator shadows record. Before each test the Unity activity
 * is set up and the receiver that the manifest registers for the push intent is looked up. push
 * builds that intent, receive delivers it and drains the main looper, and Host.unity or Host.until
 * wait for results that arrive later.
 */
package com.jalnelin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.melvodor.Host;
import com.melvodor.template.ExtendedUnityPlayerActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application, from which every shadow and preference in these tests is read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own controller.
     */
    private final GCMController controller = new GCMController();
    /**
     * The registered receiver instance is kept so that its private mediaPlayer field can be read
     * after a push.
     */
    private BroadcastReceiver receiver;

    @Before
    public void startUnity() {
        Robolectric.setupActivity(ExtendedUnityPlayerActivity.class);
        // The lookup uses push's intent, so its action and package category must match the
        // manifest's registration; get(0) throws if nothing matches.
        receiver = shadowOf(app).getReceiversForIntent(push("x")).get(0);
    }

    /**
     * The intent the push service sends: the receive action, the app's package as its category and
     * the text under "message".
     */
    private Intent push(String message) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message);
    }

    /** Delivers the push service's broadcast, as an ordered broadcast like the service's own. */
    private void receive(Intent intent) throws Exception {
        app.sendOrderedBroadcast(intent, null);
        // Sending only queues the broadcast, so idling the main looper runs the receiver before
        // the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every register-success message logged so far. Host.unity returns as soon as one such
     * message exists, so it cannot tell one registration from several.
     */
    private int registrations() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            count += item.msg.startsWith("GCMEventListener.onRegisterSucceed: ") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initRegistersOnlyWithoutAValidStoredId() throws Exception {
        // With no stored id, Init registers and reports the new id to Unity. The same id is stored
        // and expires seven days later.
        controller.Init("1234", "Game news", "com.melvodor.template.ExtendedUnityPlayerActivity");
        assertEquals("1234:com.melvodor.template", Host.unity("GCMEventListener.onRegisterSucceed"));
        assertEquals("1234:com.melvodor.template", GCMUtils.getRegistrationId());
        long expiry = PreferenceManager.getDefaultSharedPreferences(app).getLong("expiredTimeMilliSeconds", 0);
        // 7 * 86400000 ms is seven days; the 60000 ms slack covers the time between Init storing
        // the expiry and this check.
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - 7 * 86400000L) < 60000);

        // A second Init while the stored id is still valid must not register again. The sleep and
        // the looper idle give any late registration time to log before the count is checked at
        // one.
        controller.Init("1234", "Game news", "com.melvodor.template.ExtendedUnityPlayerActivity");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, registrations());

        // Setting the stored app version code to 0 makes the stored id invalid, so the next Init
        // registers a second time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("appVersionCode", 0).commit();
        controller.Init("1234", "Game news", "com.melvodor.template.ExtendedUnityPlayerActivity");
        Host.until(() -> registrations() == 2);

        // An expiry of 1 ms after the epoch lies long in the past, so the stored id counts as
        // expired and a third registration follows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("expiredTimeMilliSeconds", 1).commit();
        controller.Init("1234", "Game news", "com.melvodor.template.ExtendedUnityPlayerActivity");
        Host.until(() -> registrations() == 3);
    }

    @Test
    public void anEmptySenderIdEndsInRegisterError() throws Exception {
        // An empty sender id makes registration fail with INVALID_SENDER, and no id is stored, so
        // the getter returns an empty string.
        controller.Init("", "Game news", "com.melvodor.template.ExtendedUnityPlayerActivity");
        assertEquals("INVALID_SENDER", Host.unity("GCMEventListener.onRegisterError"));
        assertEquals("", GCMUtils.getRegistrationId());
    }

    @Test
    public void settingsAreStoredAndOnByDefault() {
        // All three switches read true before any setter has run.
        assertTrue(controller.GetPushNotificationSetting() && controller.GetSoundSetting() && controller.GetVibrationSetting());
        controller.SetPushNotificationSetting(false);
        controller.SetSoundSetting(false);
        controller.SetVibrationSetting(false);
        controller.SetSoundFileNameSetting("push.wav");
        assertFalse(controller.GetPushNotificationSetting() || controller.GetSoundSetting() || controller.GetVibrationSetting());
        // The sound file name is read back through GCMUtils with the application context, which
        // shows it was stored and not only held by the controller.
        assertEquals("push.wav", GCMUtils.getSoundFileNameSettingByContext(app));
    }

    @Test
    public void aMessageNotifiesPlaysAndVibrates() throws Exception {
        // Robolectric's media player needs media info for each data source; this gives every
        // source a 200 ms duration and no preparation delay, so the player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        controller.Init("1234", "Game news", "com.melvodor.template.ExtendedUnityPlayerActivity");
        controller.SetSoundFileNameSetting("push.wav");
        receive(push("New stage!"));
        // The receiver reports each handled message to Unity with this fixed text.
        assertEquals("message has been sent succeefully", Host.unity("GCMEventListener.onMessageSucceed"));

        // Notification id 0 is the one checked: its title is the one passed to Init and its text
        // is the push message.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Game news", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New stage!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent must start the activity class that was named in Init.
        notification.contentIntent.send();
        assertEquals(ExtendedUnityPlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // mediaPlayer is private in the receiver, so reflection reads it from the registered
        // instance.
        Field player = GCMBroadcastReceiver.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(receiver)).getState());
        // The vibrator shadow records the duration of the last vibrate call, here 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void withoutATitleTheAppNameShows() throws Exception {
        // When Init gets an empty title, the notification shows the app's label, "Template",
        // instead.
        controller.Init("1234", "", "com.melvodor.template.ExtendedUnityPlayerActivity");
        receive(push("Hi"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Template", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void withPushOffNothingShowsSoundsOrVibrates() throws Exception {
        // With push off, no notification is posted, no media player is created and nothing
        // vibrates, yet Unity still gets the success report.
        controller.SetPushNotificationSetting(false);
        controller.SetSoundFileNameSetting("push.wav");
        receive(push("Quiet"));
        assertEquals("message has been sent succeefully", Host.unity("GCMEventListener.onMessageSucceed"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        Field player = GCMBroadcastReceiver.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertNull(player.get(receiver));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void deletedAndSendErrorReachUnity() throws Exception {
        // message_type picks the Unity callback: deleted_messages and send_error each reach their
        // own method with their own text.
        receive(push("x").putExtra("message_type", "deleted_messages"));
        assertEquals("message has been deleted", Host.unity("GCMEventListener.onMessageDelete"));
        receive(push("x").putExtra("message_type", "send_error"));
        assertEquals("message has been sent error", Host.unity("GCMEventListener.onMessageSendError"));
    }
}
