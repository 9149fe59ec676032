/*
 * Writes an image stream to a file, either copying its bytes or decoding it and re-encoding it at
 * a smaller size. writeToFile first reads only the header to build a SourceInfo, rewinds, and asks
 * the Config chain for limits. setUpImageScaleOptions fills the BitmapFactory options and reports
 * whether any downscale is needed. With no downscale and no forced recompress, the bytes are
 * copied as they are; otherwise the bitmap is decoded with those options and compressed. Each
 * Config answer falls through to a base Config, and DefaultsConfig fills in null format, quality
 * and recompress answers.
 */
package com.amazon.firelauncher.images.launcherscheme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Processes input streams and writes them to output streams.
 *
 */
public class ImageProcessor {

    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_JPG = "image/jpeg";
    public static final String MIME_TYPE_GIF = "image/gif";
    public static final String MIME_TYPE_WEBP = "image/webp";
    public static final String MIME_TYPE_ICON = "image/x-icon";
    public static final String MIME_TYPE_SVG = "image/svg+xml";

    private static final String TAG = FireLog.getTag(ImageProcessor.class);

    /**
     * The caller keeps ownership of the input stream, and only the output is closed here. The file
     * is opened before decoding, so a stream that cannot be decoded leaves an empty file at path
     * and throws IllegalArgumentException.
     */
    public static void writeToFile(InputStream in, String path, ImageProcessor.Config config) throws IOException {
        in = new BufferedInputStream(in);

        // The bounds pass below must stay within this 1 MB mark limit for reset to work; if the
        // header read goes past it, reset can throw IOException.
        in.mark(1024 * 1024);

        final SourceInfo sourceInfo = getImageProperties(in);

        in.reset();

        // Replaces the mark with a zero limit, so the buffer does not keep data for another reset
        // while the whole image streams through.
        in.mark(0);

        // From here on format, quality and alwaysRecompress are never null; maxWidth and maxHeight
        // may still be null, meaning no limit.
        config = new DefaultsConfig(config);

        final BitmapFactory.Options opts = new BitmapFactory.Options();

        try (OutputStream out = new FileOutputStream(path)) {
            // setUpImageScaleOptions runs first and fills opts for the decode below. The plain
            // copy keeps the source's own format and bytes.
            if (!setUpImageScaleOptions(sourceInfo, config, opts) && !config.alwaysRecompress(sourceInfo)) {
                byte[] buff = new byte[1024 * 1024]; // 1MB

                int readBytes;
                while ((readBytes = in.read(buff)) > 0) {
                    out.write(buff, 0, readBytes);
                }

                return;
            }

            final Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);

            if (bitmap == null) {
                throw new IllegalArgumentException("Provided input stream cannot be used to decode a bitmap");
            }

            // PNG, the fallback format, ignores quality; the quality Integer is unboxed here,
            // which DefaultsConfig keeps safe.
            bitmap.compress(config.format(sourceInfo), config.quality(sourceInfo), out);
        }
    }

    /**
     * inJustDecodeBounds makes decodeStream fill only outWidth, outHeight and outMimeType and
     * return no bitmap, so only the header is read.
     */
    private static SourceInfo getImageProperties(InputStream in) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opts);

        return new SourceInfo(opts);
    }

    /**
     * scale is the smaller of the width and height ratios, and each ratio is 1.0 when its limit is
     * null or below 1. At 0.99999 or more, nothing is resized and false is returned, so images are
     * never enlarged: a limit of 2000 on a 1000-wide source gives 2.0 and a plain decode.
     */
    private static boolean setUpImageScaleOptions(SourceInfo sourceInfo, Config config, BitmapFactory.Options opts) {
        final float scale = Math.min(
                (config.maxWidth(sourceInfo) != null && config.maxWidth(sourceInfo) >= 1) ?
                        ((float) config.maxWidth(sourceInfo) / sourceInfo.width) : 1.0f,
                (config.maxHeight(sourceInfo) != null && config.maxHeight(sourceInfo) >= 1) ?
                        ((float) config.maxHeight(sourceInfo) / sourceInfo.height) : 1.0f
        );

        if (scale >= 0.99999f) {
            opts.inDensity = 0;
            opts.inTargetDensity = 0;
            opts.inScaled = false;

            opts.inSampleSize = 1;

            return false;
        }

        // Example: a 1000x500 source with maxWidth 300 and no height limit gives scale 0.3; 1/0.3
        // is about 3.33, log2 of that is about 1.74, floored to 1, so sampleSize is 2 and the
        // decoder yields 500x250.
        final int sampleSize =
                Math.max(1, (int) Math.pow(2, Math.floor(Math.log(1.0 / scale) / Math.log(2))));

        opts.inTargetDensity = 1024 * 1024; // Large density so the inTargetDensity/inDensity ratio stays precise
        // The density ratio supplies the remaining factor, scale times sampleSize: 0.3 and 2 give
        // 0.6, so inDensity is about ceil(1048576 / 0.6) = 1747627 and 500 pixels shrink to about
        // 300.
        opts.inDensity = (int) Math.ceil(1024 * 1024 / (scale / (1.0f / sampleSize)));
        opts.inScaled = true;

        opts.inSampleSize = sampleSize; // Largest power of two not exceeding the inverse scale ratio.

        return true;
    }

    public static class SourceInfo {
        /**
         * Source image width.
         */
        public final int width;
        /**
         * Source image height.
         */
        public final int height;
        /**
         * Source image mime type.
         */
        public final String mimeType;

        private SourceInfo(BitmapFactory.Options opts) {
            this.width = opts.outWidth;
            this.height = opts.outHeight;
            this.mimeType = opts.outMimeType;
        }
    }

    /**
     * Allows us to use a configuration that defaults to reasonable values when the inherent defaults specified by
     * the #Config class are not provided
     */
    private static final class DefaultsConfig extends Config {

        public DefaultsConfig(final Config upstreamConfig) {
            super(upstreamConfig);
        }

        /**
         * Bitmap.compress needs a format, so when the chain has no answer it gets PNG.
         */
        @Override
        public Bitmap.CompressFormat format(final SourceInfo sourceInfo) {
            Bitmap.CompressFormat format = super.format(sourceInfo);

            if (format == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Invalid format provided. Defaulting to PNG.");
                }

                format = Bitmap.CompressFormat.PNG;
            }

            return format;
        }

        /**
         * A null from the chain is replaced by getDownloadImageQuality from
         * BuildTypeBasedDebugSettings, so compress always gets an int.
         */
        @Override
        public Integer quality(final SourceInfo sourceInfo) {
            Integer quality = super.quality(sourceInfo);

            if (quality == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Invalid quality provided. Setting to default.");
                }

                quality = BuildTypeBasedDebugSettings.getInstance().getDownloadImageQuality();
            }

            return quality;
        }

        /**
         * writeToFile negates this Boolean, so null becomes false and lets unscaled images be
         * copied byte for byte.
         */
        @Override
        public Boolean alwaysRecompress(final SourceInfo sourceInfo) {
            Boolean alwaysRecompress = super.alwaysRecompress(sourceInfo);

            if (alwaysRecompress == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Invalid value provided for alwaysRecompress. Defaulting to false.");
                }

                alwaysRecompress = false;
            }

            return alwaysRecompress;
        }
    }

    /**
     * Each answer falls through to base, and a Config without a base answers null for everything.
     * Subclasses answer for themselves and call super to defer, so a DefaultsConfig wrapping an
     * override config wrapping a caller's config resolves each setting at the first non-null
     * answer.
     */
    public static class Config {

        final ImageProcessor.Config base;

        public Config() {
            this(null);
        }

        public Config(final ImageProcessor.Config base) {
            this.base = base;
        }

        /**
         * Maximum desired width, or null if no preference.
         */
        public Integer maxWidth(SourceInfo sourceInfo) {
            return base == null ? null : base.maxWidth(sourceInfo);
        }

        /**
         * Maximum desired height, or null if no preference.
         */
        public Integer maxHeight(SourceInfo sourceInfo) {
            return base == null ? null : base.maxHeight(sourceInfo);
        }

        /**
         * Desired compression format, or null if no preference.
         */
        public Bitmap.CompressFormat format(SourceInfo sourceInfo) {
            return base == null ? null : base.format(sourceInfo);
        }

        /**
         * Desired compression quality, or null if no preference.
         */
        public Integer quality(SourceInfo sourceInfo) {
            return base == null ? null : base.quality(sourceInfo);
        }

        /**
         * Whether the image should be recompressed even when no scaling is needed, or null if no preference.
         * <p>
         * When not recompressing, an image that needs no scaling is copied byte for byte from the source.
         */
        public Boolean alwaysRecompress(SourceInfo sourceInfo) {
            return base == null ? null : base.alwaysRecompress(sourceInfo);
        }
    }
}
