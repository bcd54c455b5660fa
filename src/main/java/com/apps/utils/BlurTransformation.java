/*
 * Blurs each image Picasso loads with a fixed radius of 25, returning a new bitmap and freeing the
 * original.
 */
package com.apps.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the loaded image with BlurUtil.
 */
public class BlurTransformation implements Transformation {

    private static final int RADIUS = 25;
    private final Context context;

    public BlurTransformation(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // BlurUtil needs ARGB_8888 pixels and writes into the bitmap it gets, so it works on a copy.
        Bitmap blurred = BlurUtil.blurBitmap(context, source.copy(Bitmap.Config.ARGB_8888, true), RADIUS);
        // Picasso expects the source to be recycled when transform returns a different bitmap; the
        // copy already holds the pixels, so the source is not needed any more.
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "blur" + RADIUS;
    }
}
