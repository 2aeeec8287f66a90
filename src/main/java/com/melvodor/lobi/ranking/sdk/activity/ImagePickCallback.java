/*
 * Handles the result of an image request for RankingActivity. On success it posts
 * LoadPendingUrlRunnable, which loads the stored mRequestGalleryJsArgs URL. On failure it posts an
 * update-failed toast and clears that pending URL, so it is never loaded.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import com.melvodor.lobi.ranking.sdk.net.API;

import org.json.JSONObject;

final class ImagePickCallback implements API.Callback {
    final RankingActivity activity;

    ImagePickCallback(RankingActivity activity) {
        this.activity = activity;
        
    }

    @Override
    public final void onResult(int code, JSONObject result) {
        if (code != API.Callback.SUCCESS) {
            activity.runOnUiThread(new ShowUpdateFailedToast(this));
            activity.mRequestGalleryJsArgs = null;
        }
        else {
            activity.runOnUiThread(new LoadPendingUrlRunnable(this));
        }
    }

}
