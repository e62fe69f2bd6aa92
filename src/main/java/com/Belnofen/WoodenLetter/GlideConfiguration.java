package com.Belnofen.WoodenLetter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Prefer 32-bit ARGB_8888 decoding, which keeps an alpha channel and full color precision.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

    }
}
