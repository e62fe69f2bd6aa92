/*
 * Converts between JSON text and plain Java maps and lists with org.json, printing parse errors
 * instead of throwing them.
 */
package com.Belnofen.WoodenLetter.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Reads top-level keys only and stores each value as its String.valueOf text, so a nested
     * object becomes JSON text that ValueMap.getJson can parse again; null or malformed input
     * returns null.
     */
    public static ValueMap<String, String> jsonToMap(String json) {
        if (json == null)
            return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            ValueMap<String, String> map = new ValueMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, String.valueOf(jsonObject.get(key)));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies list items by index into a new array; on JSONException the partly filled array is
     * returned.
     */
    public static JSONArray toJsonArray(List list) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                array.put(i, list.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Malformed input is printed and yields an empty list; elements keep their org.json types,
     * such as JSONObject.
     */
    public static List jsonToList(String json) {
        List val = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object data = array.get(i);
                val.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }
}
