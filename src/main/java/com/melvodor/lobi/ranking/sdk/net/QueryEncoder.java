package com.melvodor.lobi.ranking.sdk.net;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL query and form body encoding.
 */
public final class QueryEncoder {

    /**
     * Example: {"a" : "x y", "b" : "1"} gives "a=x+y&b=1", in the map's order.
     */
    public static String encode(final Map<String, String> params) {
        final StringBuilder query = new StringBuilder();
        try {
            // A null key or value makes URLEncoder throw NullPointerException.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() != 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                query.append('=');
                query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (final UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * The URI's query parameters, decoded; the first value wins for a repeated name.
     */
    public static Map<String, String> parseQuery(final Uri uri) {
        final Map<String, String> params = new HashMap<String, String>();
        // Works only on hierarchical URIs. Opaque ones throw UnsupportedOperationException.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
