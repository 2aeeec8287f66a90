/*
 * Routes the outcome of a ranking fetch back to Unity. Any status other than SUCCESS becomes an
 * error message built from the response's "error" array, and success wraps the whole response as
 * the result. Either message is tagged with requestId and sent to methodName on gameObject.
 */
package com.melvodor.lobi.ranking.sdk.unity;

import com.melvodor.lobi.ranking.sdk.net.API;

import org.json.JSONObject;

final class GetRankingCallback implements API.Callback {
    final String requestId;
    final String gameObject;
    final String methodName;

    GetRankingCallback(final String requestId, final String gameObject, final String methodName) {
        this.requestId = requestId;
        this.gameObject = gameObject;
        this.methodName = methodName;
    }

    @Override
    public final void onResult(final int statusCode, final JSONObject result) {
        String message = null;

        if (statusCode != API.Callback.SUCCESS) { // failed
            message = LobiBridge.errorMessage(requestId, statusCode, result);
        } else { // success
            message = LobiBridge.resultMessage(requestId, statusCode, result);
        }

        LobiBridge.unitySendMessage(gameObject, methodName, message);
    }
}
