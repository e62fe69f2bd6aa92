package com.Belnofen.WoodenLetter.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtils {

    /**
     * Builds the intent that a server entry describes as {"action": ..., "data": uri}.
     */
    public static Intent fromJson(JSONObject json) throws JSONException {
        return new Intent(json.getString("action"), Uri.parse(json.getString("data")));
    }

    /**
     * True when some installed activity handles the intent.
     */
    public static boolean isAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
