/*
 * Shows or hides a nend banner ad over the current Unity activity. Two static fields hold the
 * banner's state between calls. The first ShowNendAdv call adds a full-screen RelativeLayout that
 * places its children at the bottom centre. The ad is created once, only when a non-zero spot id
 * is read from meta-data, and later calls only toggle its visibility. Destroy empties the layout
 * and drops the ad, so the next show builds a fresh ad inside the same layout.
 */
package com.melvodor.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import net.nend.android.NendAdView;

public class NendAdvUtil {

    /**
     * Both fields are read and written only inside Runnables posted to the UI thread.
     */
    private static RelativeLayout  layout;
    private static NendAdView nendAdView;

    public static void ShowNendAdv(final boolean isShow) 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                Activity act = UnityPlayer.currentActivity;
                // These defaults survive when reading meta-data fails. A SpotID of 0 then means no
                // ad is created below.
                String API_KEY = "";
                int SpotID = 0;
                
                try {
                    ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;
                    API_KEY = bundle.getString("nend_api_key");
                    // Bundle.getInt returns 0 when the key is absent or not stored as an integer.
                    SpotID = bundle.getInt("nend_spot_id");
                  } catch(PackageManager.NameNotFoundException e) {
                    Log.e("Unity", "Failed to load meta-data, NameNotFound: " + e.getMessage());
                  } catch (NullPointerException e) {
                    Log.e("Unity", "Failed to load meta-data, NullPointer: " + e.getMessage());
                  }
                
                if (layout == null) {
                    layout = new RelativeLayout(UnityPlayer.currentActivity);
                    UnityPlayer.currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                }
                // With SpotID 0 the ad is never built, nendAdView stays null, and the visibility
                // step below is skipped.
                if (SpotID != 0 && nendAdView == null) 
                {
                    nendAdView = new NendAdView(UnityPlayer.currentActivity.getApplicationContext(),SpotID, API_KEY);
                    layout.addView(nendAdView);
                    nendAdView.loadAd();
                }
                // 広告の表示・非表示を切り替えます。
                if (nendAdView != null) {
                    nendAdView.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
    } 
    
    public static void Destroy() 
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                if (nendAdView != null) 
                {
                    // The layout itself stays attached to the activity. Clearing nendAdView lets
                    // the next ShowNendAdv create and load a new ad.
                    layout.removeAllViews();
                    nendAdView = null;
                }
            }
        });
    }
}
