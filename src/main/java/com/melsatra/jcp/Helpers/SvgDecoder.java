/*
 * Glide decoder that parses an SVG document from an InputStream with AndroidSVG and wraps it in a
 * SimpleResource for later transcoding. It also declares two integer options stored with
 * disk-cached loads. Their values are hashed into the cache key, so differing values give separate
 * cache entries.
 */
package com.melsatra.jcp.Helpers;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    public static final Integer DEFAULT_COLOR = -1;
    public static final Option<Integer> FIND_COLOR = Option.disk("com.melsatra.jcp.Helpers.SvgDecoder.FindColor", DEFAULT_COLOR, new Option.CacheKeyUpdater<Integer>() {
        // One 8-byte buffer is shared by every key computation, so writes are synchronized. The
        // position is reset so putInt fills the first four bytes, and the whole array, trailing
        // bytes included, is fed to the digest.
        private final ByteBuffer buffer = ByteBuffer.allocate(8);

        @Override
        public void update(byte[] keyBytes, Integer value, MessageDigest messageDigest) {
            messageDigest.update(keyBytes);
            synchronized (buffer) {
                buffer.position(0);
                messageDigest.update(buffer.putInt(value).array());
            }
        }
    });

    public static final Option<Integer> REPLACE_COLOR = Option.disk("com.melsatra.jcp.Helpers.SvgDecoder.ReplaceColor", DEFAULT_COLOR, new Option.CacheKeyUpdater<Integer>() {
        private final ByteBuffer buffer = ByteBuffer.allocate(8);

        @Override
        public void update(byte[] keyBytes, Integer value, MessageDigest messageDigest) {
            messageDigest.update(keyBytes);
            synchronized (buffer) {
                buffer.position(0);
                messageDigest.update(buffer.putInt(value).array());
            }
        }
    });

    @Override
    public Resource<SVG> decode(InputStream stream, int width, int height, Options options) throws IOException {
        try {
            // width, height and options are not used here.
            SVG svg = SVG.getFromInputStream(stream);
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            // Parse failures are rethrown as IOException, the only checked exception decode may
            // throw.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // Claims every stream without looking at its content, so Glide uses this decoder for any
        // InputStream source it is registered for.
        return true;
    }
}
