/*
 * Parameters for a refresh-token grant: grant_type is refresh_token, and the refresh_token value
 * is the stored account's token, read when the map is built.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Account;

import java.util.HashMap;

final class RefreshTokenParams extends HashMap<String, String> {
    final RefreshTokenTask task;
    final Account account;

    RefreshTokenParams(final RefreshTokenTask task, final Account account) {
        this.task = task;
        this.account = account;
        put("refresh_token", account.token);
        put("grant_type", "refresh_token");
    }
}
