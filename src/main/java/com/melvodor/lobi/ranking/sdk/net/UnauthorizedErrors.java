package com.melvodor.lobi.ranking.sdk.net;

import java.util.ArrayList;

/**
 * The error list of a request that the server refused for its token.
 */
final class UnauthorizedErrors extends ArrayList<String> {
    UnauthorizedErrors() {
        super();
        // Each instance is a new mutable list holding this single entry.
        add("unauthorized");
    }
}
