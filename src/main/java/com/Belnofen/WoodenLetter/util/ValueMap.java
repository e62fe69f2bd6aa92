/*
 * HashMap whose getters convert values through String.valueOf, so a missing key reads as "null",
 * which getInt rejects.
 */
package com.Belnofen.WoodenLetter.util;

import java.util.HashMap;

public class ValueMap<K, V> extends HashMap<K, V> {

    public String getString(K key) {
        return String.valueOf(get(key));
    }

    public int getInt(K key) {
        return Integer.parseInt(getString(key));
    }

    public ValueMap getJson(K key) {
        return JsonUtils.jsonToMap(getString(key));
    }
}
