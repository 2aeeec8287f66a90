/*
 * Robolectric tests for the game's host activity. Back opens a quit dialog whose "No" keeps the
 * game and whose "Yes" finishes it. The Menu key offers a "capture" item that reports to
 * GrabController. updateWebView keeps one WebView in the content view, loading and showing it only
 * when asked.
 */
package com.melvodor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melvodor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly set up
     * activity.
     */
    private final ExtendedUnityPlayerActivity activity = Robolectric.setupActivity(ExtendedUnityPlayerActivity.class);

    /**
     * Sends a Back key-down and returns the newest dialog, so a second call in one test gives the
     * second dialog.
     */
    private AlertDialog back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backAsksBeforeQuitting() {
        AlertDialog dialog = back();
        assertEquals("Quit Quit the game?", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Running the main looper's pending work applies the click's effects before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());

        dialog = back();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuCaptureTellsGrabController() throws Exception {
        // true means the key was handled; the options menu then holds an item with id Menu.FIRST.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals("capture", shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST).getTitle().toString());
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals("true", Host.unity("GrabController.onCapClick"));
    }

    @Test
    public void updateWebViewKeepsOneWebViewOverTheGame() {
        // Arguments after the two flags are the left, top, right and bottom margins, in that
        // order, as the assertion on "1 2 3 4" shows.
        activity.updateWebView("https://news.example/a", true, true, 10, 20, 30, 40);
        // With both flags false, the call neither loads its url nor leaves the view shown, yet it
        // still applies the new margins.
        activity.updateWebView("https://news.example/b", false, false, 1, 2, 3, 4);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        WebView web = (WebView) content.getChildAt(0);
        assertEquals("https://news.example/a", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals("1 2 3 4", margins.leftMargin + " " + margins.topMargin + " " + margins.rightMargin + " " + margins.bottomMargin);

        // The same WebView object is reused: it loads "c", shows again and takes bottom margin 50.
        activity.updateWebView("https://news.example/c", true, true, 0, 0, 0, 50);
        assertEquals("https://news.example/c", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(50, ((FrameLayout.LayoutParams) web.getLayoutParams()).bottomMargin);
    }
}
