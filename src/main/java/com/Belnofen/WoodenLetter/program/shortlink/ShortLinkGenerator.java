package com.Belnofen.WoodenLetter.program.shortlink;

import android.app.Activity;

import com.Belnofen.WoodenLetter.util.HttpRequester;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

public class ShortLinkGenerator {
    private String longUrl;
    private Activity context;

    public ShortLinkGenerator(Activity activity) {
        this.context = activity;
    }

    public ShortLinkGenerator setLongUrl(String url) {
        this.longUrl = url;
        return this;
    }

    /**
     * Blocking call; ShortLinkActivity runs it from doInBackground. Returns the first array
     * element's "url_short", or null when the request fails or on any IOException or JSONException.
     */
    public String fetchShortUrl() {
        ResponseBody response = new HttpRequester(context)
                .setApiPath("link")
                .addParam("long", longUrl)
                .executeSync();
        if (response == null)
            return null;
        String shortUrl = null;
        try {
            String result = response.string();
            JSONArray array = new JSONArray(result);
            shortUrl = array.getJSONObject(0).getString("url_short");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return shortUrl;
    }
}
