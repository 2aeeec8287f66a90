/*
 * Fills a string parameter map at construction with the account's token, the request type's value,
 * and "uid" only when the request's uid is non-null.
 */
package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Account;

import java.util.HashMap;

final class RequestParams extends HashMap<String, String> {
    final RequestContext parent;
    final Account credentials;

    RequestParams(final RequestContext parent, final Account credentials) {
        super();

        this.parent = parent;
        this.credentials = credentials;

        put("token", credentials.token);
        put("type", parent.request.type.getValue());

        if (parent.request.uid != null) {
            put("uid", parent.request.uid);
        }
    }
}
