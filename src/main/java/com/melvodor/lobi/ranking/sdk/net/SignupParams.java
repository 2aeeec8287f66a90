package com.melvodor.lobi.ranking.sdk.net;

import java.util.HashMap;

/**
 * Signup request body: the account name asked for.
 */
final class SignupParams extends HashMap<String, String> {
    final SignupTask task;

    SignupParams(final SignupTask task) {
        super();
        this.task = task;
        // The value is taken from the task as given.
        put("name", task.baseName);
    }
}
