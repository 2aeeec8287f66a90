package com.melvodor.lobi.ranking.sdk.net;

import java.util.Collections;

/**
 * Runs after ImageUploadTask's token check and uploads its file as the profile icon.
 */
final class ImageUploadCallback extends TokenCheck {
    ImageUploadCallback(final ImageUploadTask task) {
        // The token lands in this new request, whose other params are only the common ones.
        super(new ServerRequest(API.REQUEST_METHOD_POST, "1/me/profile/icon", task.callback));
        request.files = Collections.singletonMap("icon", task.file);
    }
}
