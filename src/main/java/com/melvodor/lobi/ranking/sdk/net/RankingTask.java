package com.melvodor.lobi.ranking.sdk.net;

import com.melvodor.lobi.ranking.sdk.model.Ranking;
import com.melvodor.lobi.ranking.sdk.net.API.Callback;

/**
 * Asks for limit entries of the ranking rankingId over range, from offset counted from origin.
 */
final class RankingTask extends AccountRequest {
    RankingTask(final Callback callback, final Ranking.Range range, final Ranking.CursorOrigin origin,
            final int offset, final int limit, final String rankingId) {
        super(API.REQUEST_METHOD_GET, "1/ranking", callback);
        params.put("ranking_id", rankingId);
        // Enum values are sent as their getValue strings.
        params.put("type", range.getValue());
        params.put("origin", origin.getValue());
        // Example: offset 20 and limit 10 are sent as "20" and "10", in the URL query.
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
    }
}
