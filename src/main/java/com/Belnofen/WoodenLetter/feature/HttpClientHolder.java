/*
 * Holds one shared OkHttp client with 15-second connect, read and write timeouts, created when the
 * class is first used. Sharing it lets requests reuse its connection pool and threads.
 */
package com.Belnofen.WoodenLetter.feature;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder
{
    private static OkHttpClient client = buildClient();

    public static OkHttpClient getClient()
    {
        return client;
    }

    private static OkHttpClient buildClient()
    {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
