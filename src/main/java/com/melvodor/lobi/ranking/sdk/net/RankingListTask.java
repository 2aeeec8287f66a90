package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Ranking;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * Asks for the ranking boards over type, for the user uid. Follows ProfileTask's flow through
 * RequestContext.
 */
final class RankingListTask implements Runnable {
    final Callback callback;
    final Ranking.Range type;
    final String uid;

    RankingListTask(final Callback callback, final Ranking.Range type, final String uid) {
        this.callback = callback;
        this.type = type;
        this.uid = uid;
    }

    @Override
    public void run() {
        if (!API.hasAccount(callback)) {
            return;
        }

        // This task is not a ServerRequest, so RequestContext builds and sends the list request
        // itself.
        API.refreshTokenIfNecessary(new RequestContext(this));
    }
}
