/*
 * Writes the map's entries in insertion order as a query string. Each key and each value is
 * encoded with URLEncoder in UTF-8, so a space becomes + and & becomes %26.
 */
package com.Belnofen.WoodenLetter.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order they were put, written as k1=v1&k2=v2 with the values URL-encoded.
 */
public class QueryParams extends LinkedHashMap<String, String> {

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : entrySet()) {
                // The & goes before every entry but the first, so an empty map gives an empty
                // string.
                if (builder.length() > 0)
                    builder.append('&');
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this line is not expected to run.
            throw new AssertionError(e);
        }
        return builder.toString();
    }
}
