package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.jni.LobiJni;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

import java.util.UUID;

/**
 * Posts score to the ranking rankingId. A new nonce comes first (NonceCallback), then the account
 * flow; the post carries a new play result id, the time and the native hash over them.
 */
final class SendRankingTask extends AccountRequest {
    SendRankingTask(final Callback callback, final long score, final String rankingId) {
        super(API.REQUEST_METHOD_POST, "1/ranking/score", callback);
        params.put("ranking_id", rankingId);
        params.put("score", String.valueOf(score));
    }

    @Override
    public void run() {
        if (!API.hasAccount(callback)) {
            return;
        }

        // The nonce comes first. NonceCallback then runs the token check.
        API.getNonce(new NonceCallback(this));
    }

    @Override
    void send() {
        // Whole seconds. Example: 12345678 ms gives "12345".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // A new id on every send, so each resend counts as a new play result.
        params.put("play_result_id", UUID.randomUUID().toString());
        // The hash reads the values just put, plus score, nonce and token. All of them must be set
        // before this line.
        params.put("hash", LobiJni.generatePostScoreHash(
                Configuration.currentConfiguration().getCliendId(), params.get("play_result_id"), params.get("timestamp"),
                params.get("score"), params.get("nonce"), params.get("token")));
        super.send();
    }
}
