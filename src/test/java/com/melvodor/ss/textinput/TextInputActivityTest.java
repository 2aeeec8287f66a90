/*
 * Robolectric tests for the text-entry screen that TextInputActivity.StartTextInputActivity asks
 * for. Each test starts the Unity activity, makes one StartTextInputActivity call, builds
 * TextInputActivity from the intent recorded on that activity, and then checks the views or the
 * text reported to SSManager. screen() takes the next started intent, so it must follow exactly
 * one StartTextInputActivity call.
 */
package com.melvodor.ss.textinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.melvodor.Host;
import com.melvodor.template.ExtendedUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputActivityTest {
    private ExtendedUnityPlayerActivity unity;

    @Before
    public void startUnity() {
        unity = Robolectric.setupActivity(ExtendedUnityPlayerActivity.class);
    }

    /** Opens the screen that the last StartTextInputActivity asked for. */
    private TextInputActivity screen() {
        // getNextStartedActivity consumes the intent; setup() runs create, start and resume before
        // the activity is returned.
        return Robolectric.buildActivity(TextInputActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
    }

    private int visibility(TextInputActivity screen, String id) {
        return screen.findViewById(UnityHelper.getIdentifier(id, "id")).getVisibility();
    }

    @Test
    public void showsTheMessageTheChosenLabelAndTheCallersWords() {
        // Max length 8 and flag true: the Facebook label shows, while the Twitter label and the
        // image view are gone.
        TextInputActivity.StartTextInputActivity("Share", "Hello", 8, "Back out", "Post", true);
        TextInputActivity screen = screen();
        assertEquals("Hello", screen.edt.getText().toString());
        // Setting ten characters keeps the first eight, so the length limit is applied to edt.
        screen.edt.setText("0123456789");
        assertEquals("01234567", screen.edt.getText().toString());
        assertEquals(View.VISIBLE, visibility(screen, "labelFacebook"));
        assertEquals(View.GONE, visibility(screen, "labelTwitter"));
        assertEquals(View.GONE, visibility(screen, "imageSendId"));
        assertEquals("Back out", ((Button) screen.findViewById(UnityHelper.getIdentifier("btnCancel", "id"))).getText().toString());
        assertEquals("Post", ((Button) screen.findViewById(UnityHelper.getIdentifier("btnOK", "id"))).getText().toString());
    }

    @Test
    public void theImageFormShowsTheImage() {
        // The overload with image bytes shows the image view, and flag false shows the Twitter
        // label instead of Facebook.
        TextInputActivity.StartTextInputActivity("Share", "Hi", 140, "Cancel", "OK", false, new byte[] { 1, 2, 3 });
        TextInputActivity screen = screen();
        assertEquals(View.VISIBLE, visibility(screen, "imageSendId"));
        assertEquals(View.GONE, visibility(screen, "labelFacebook"));
        assertEquals(View.VISIBLE, visibility(screen, "labelTwitter"));
    }

    @Test
    public void okCancelAndBackReportTheTextAndClose() throws Exception {
        // Round 0 clicks OK, round 1 clicks Cancel, round 2 presses Back, which reports like
        // Cancel.
        String[] expected = { "OnTextInputOKClick", "OnTextInputCancelClick", "OnTextInputCancelClick" };
        for (int i = 0; i < 3; i++) {
            TextInputActivity.StartTextInputActivity("Share", "Text " + i, 140, "Cancel", "OK", true);
            TextInputActivity screen = screen();
            if (i == 2) {
                screen.onBackPressed();
            } else {
                screen.findViewById(UnityHelper.getIdentifier(i == 0 ? "btnOK" : "btnCancel", "id")).performClick();
            }
            assertEquals("Text " + i, Host.unity("SSManager." + expected[i]));
            assertTrue(screen.isFinishing());
            // Clearing the log between rounds keeps one round's entries out of the next, where the
            // same method name recurs.
            org.robolectric.shadows.ShadowLog.reset();
        }
    }
}
