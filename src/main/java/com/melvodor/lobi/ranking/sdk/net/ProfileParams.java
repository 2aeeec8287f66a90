/*
 * Request parameters for the profile update: the account's token under "token" and the name held
 * by the parent callback's ProfileTask under "name".
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Account;

import java.util.HashMap;

final class ProfileParams extends HashMap<String, String> {
    final ProfileCallback parent;
    final Account account;

    ProfileParams(final ProfileCallback parent, final Account account) {
        super();
        this.parent = parent;
        this.account = account;
        put("token", account.token);
        put("name", parent.task.name);
    }
}
