package com.Belnofen.WoodenLetter.feature;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

public class HttpClientHolder
{
    private static x client = buildClient();

    public static x getClient()
    {
        return client;
    }

    private static x buildClient()
    {
        return new x.a_2()
                .a(15, TimeUnit.SECONDS)
                .b(15, TimeUnit.SECONDS)
                .c(15, TimeUnit.SECONDS)
                .a();
    }
}
