/*
 * Checks the nend banner through Util's static calls on a running activity. Showing adds a
 * bottom-centred RelativeLayout holding a NendAdView that loads. Hiding sets the view to GONE, and
 * destroying removes it. Showing again makes a new view.
 */
package com.melvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melvodor.template.ExtendedUnityPlayerActivity;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void theBannerShowsHidesAndIsRemoved() {
        ExtendedUnityPlayerActivity activity = Robolectric.setupActivity(ExtendedUnityPlayerActivity.class);
        Util.ShowNendAdv(true);
        RelativeLayout layout = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, layout.getGravity());
        NendAdView ad = (NendAdView) layout.getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("load spot 3172 key template-nend-key", ShadowLog.getLogsForTag("Ads").get(0).msg);

        Util.ShowNendAdv(false);
        assertEquals(View.GONE, ad.getVisibility());
        Util.DestroyNendAdv();
        assertEquals(0, layout.getChildCount());
        Util.ShowNendAdv(true);
        assertNotSame(ad, layout.getChildAt(0));
        // Two loads in all: hiding loads nothing, while showing again after destroy loads once
        // more.
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    }
}
