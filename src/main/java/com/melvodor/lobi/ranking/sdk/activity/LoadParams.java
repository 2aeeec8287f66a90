/*
 * Builds the request parameter map for RankingActivity's page load. The map holds fixed version
 * and platform values, the session token, the default language, the install id, the host app
 * version and the bind state. It also holds path and ranking_type, chosen from the launching
 * intent's extras. Every entry is put in the constructor, so the map is complete once it is
 * constructed.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.content.Intent;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.model.InstallId;

import java.util.HashMap;
import java.util.Locale;

final class LoadParams extends HashMap<String, String> {
    final RankingActivity activity;
    final Account session;
    final InstallId device;

    LoadParams(RankingActivity activity, Account session, InstallId device) {
        this.activity = activity;
        this.session = session;
        this.device = device;
        this.put("version", "2");
        this.put("platform", "android");
        // session must be non-null; otherwise the constructor throws here, before any of the later
        // entries are added.
        this.put("token", session.token);
        this.put("lang", Locale.getDefault().getLanguage());
        this.put("install_id", device.getInstallId());
        this.put("host_version", Configuration.getHostApplicationVersion());
        this.put("bound", InstallId.isBound() ? "true" : "false");

        final Intent intent = this.activity.getIntent();

        // Only PAGE_AD_RECOMMEND adds a path entry; any other page value, including the default
        // PAGE_RANKING_LIST, leaves path unset.
        switch (intent.getIntExtra(RankingActivity.EXTRA_PAGE, RankingActivity.PAGE_RANKING_LIST)) {
        case RankingActivity.PAGE_AD_RECOMMEND:
            this.put("path", "/recommends");
            break;
        }

        // A missing EXTRA_TYPE falls back to TYPE_ALL and yields ranking_type=all, while an
        // unknown value matches no case and leaves ranking_type unset.
        switch (intent.getIntExtra(RankingActivity.EXTRA_TYPE, RankingActivity.TYPE_ALL)) {
        case RankingActivity.TYPE_TODAY:
            this.put("ranking_type", "today");
            break;
        case RankingActivity.TYPE_WEEK:
            this.put("ranking_type", "week");
            break;
        case RankingActivity.TYPE_LAST_WEEK:
            this.put("ranking_type", "last_week");
            break;
        case RankingActivity.TYPE_ALL:
            this.put("ranking_type", "all");
            break;
        }
    }
}
