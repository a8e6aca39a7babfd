/*
 * Adds SVG support to Glide. Image streams are decoded into SVG objects by SvgDecoder, and those
 * objects are transcoded into PictureDrawable by SvgDrawableTranscoder, so a PictureDrawable
 * request for stream data takes that two-step path. applyOptions is left empty, so Glide's default
 * options apply.
 */
package com.melsatra.jcp.Helpers;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/**
 * Lets Glide load SVG files as PictureDrawable. Declared in the manifest as a meta-data with the
 * value "GlideModule", which Glide reads when no generated module exists.
 */
@SuppressWarnings("deprecation")
public class SvgModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // register adds the SVG-to-PictureDrawable transcoder; append puts the stream decoder
        // after any decoders already registered for InputStream, so those are tried first.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }
}
