package com.melvodor.lobi.ranking.sdk.net;

import java.util.ArrayList;

/**
 * The error list of a request made with no stored account.
 */
final class NotLoggedInErrors extends ArrayList<String> {
    NotLoggedInErrors() {
        super();
        // Each instance is a new mutable list holding this single entry.
        add("not logged in");
    }
}
