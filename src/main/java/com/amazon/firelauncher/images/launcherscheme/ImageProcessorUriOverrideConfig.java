/*
 * Per-URI Config that answers from its own fields and falls back to its base Config wherever a
 * field is null. It is stored as a positional JSON array: serialize writes each non-null field at
 * the index of its ConfigProp ordinal, and deserialize reads the same indexes back, turning -1 or
 * missing numbers into null. The base Config is not stored, so deserialize must be given one
 * again.
 */
package com.amazon.firelauncher.images.launcherscheme;

import android.graphics.Bitmap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageProcessorUriOverrideConfig extends ImageProcessor.Config {
    private static final String TAG = FireLog.getTag(ImageProcessorUriOverrideConfig.class);

    private final String uri;
    private final Integer maxWidth;
    private final Integer maxHeight;
    private final Bitmap.CompressFormat format;
    private final Integer quality;
    private final Boolean alwaysRecompress;

    /**
     * Only malformed JSON text fails here, as a SerializationException; fromJson uses opt getters,
     * so missing or mistyped slots become defaults rather than errors.
     */
    public static ImageProcessorUriOverrideConfig deserialize(ImageProcessor.Config baseConfig, String serializedString) throws ImageProcessorUriOverrideConfig.SerializationException {
        try {
            final JSONArray arr = new JSONArray(serializedString);
            return ImageProcessorUriOverrideConfig.fromJson(baseConfig, arr);
        } catch (JSONException e) {
            throw new ImageProcessorUriOverrideConfig.SerializationException("Couldn't deserialize", e);
        }
    }

    private static ImageProcessorUriOverrideConfig fromJson(ImageProcessor.Config baseConfig, JSONArray arr) {
        final String uri = arr.optString(ImageProcessorUriOverrideConfig.ConfigProp.URI.ordinal(), null);
        // -1 is the missing marker, so a stored -1 also reads back as null: ["u", -1] gives
        // maxWidth null.
        Integer maxWidth = arr.optInt(ImageProcessorUriOverrideConfig.ConfigProp.MAX_WIDTH.ordinal(), -1);
        if (maxWidth == -1) maxWidth = null;
        Integer maxHeight = arr.optInt(ImageProcessorUriOverrideConfig.ConfigProp.MAX_HEIGHT.ordinal(), -1);
        if (maxHeight == -1) maxHeight = null;

        Bitmap.CompressFormat format = null;
        try {
            String formatName = arr.optString(ImageProcessorUriOverrideConfig.ConfigProp.FORMAT.ordinal(), null);
            // Skips both null and the text null before valueOf. A name that valueOf rejects, such
            // as lower-case png, goes to RuntimeUtils.warnOrDie and leaves format null.
            if (formatName != null && !("" + formatName).equals("" + null)) {
                format = Bitmap.CompressFormat.valueOf(formatName);
            }
        } catch (IllegalArgumentException e) {
            RuntimeUtils.warnOrDie(TAG, "Couldn't extract format from JSON: " + arr, e);
        }

        Integer quality = arr.optInt(ImageProcessorUriOverrideConfig.ConfigProp.QUALITY.ordinal(), -1);
        if (quality == -1) quality = null;

        // Falls back to false rather than null, so a deserialized config always answers
        // alwaysRecompress itself and never defers to the base: an array without index 5 forces
        // false even when the base says true.
        final Boolean alwaysRecompress = arr.optBoolean(ImageProcessorUriOverrideConfig.ConfigProp.ALWAYS_RECOMPRESS.ordinal(), false);

        return new ImageProcessorUriOverrideConfig(baseConfig, uri, maxWidth, maxHeight, format, quality, alwaysRecompress);
    }

    /**
     * Any argument may be null to defer that setting to base; uri is kept for uri() and serialize
     * and is not consulted by the getters.
     */
    public ImageProcessorUriOverrideConfig(ImageProcessor.Config base, String uri, Integer maxWidth, Integer maxHeight, Bitmap.CompressFormat format, Integer quality, Boolean alwaysRecompress) {
        super(base);
        this.uri = uri;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.format = format;
        this.quality = quality;
        this.alwaysRecompress = alwaysRecompress;
    }

    /**
     * nextIndex moves past each field even when the field is null, so every value keeps its
     * ConfigProp slot. With uri null and maxWidth 300, 300 lands at index 1 and index 0 is left
     * unset; trailing null fields are not written at all.
     */
    public String serialize() throws ImageProcessorUriOverrideConfig.SerializationException {
        try {
            final JSONArray arr = new JSONArray();
            int nextIndex = 0;
            if (uri != null) arr.put(nextIndex, uri);
            ++nextIndex;
            if (maxWidth != null) arr.put(nextIndex, maxWidth);
            ++nextIndex;
            if (maxHeight != null) arr.put(nextIndex, maxHeight);
            ++nextIndex;
            if (format != null) arr.put(nextIndex, format);
            ++nextIndex;
            if (quality != null) arr.put(nextIndex, quality);
            ++nextIndex;
            if(alwaysRecompress != null) arr.put(nextIndex, alwaysRecompress);

            return arr.toString();
        } catch (JSONException e) {
            throw new ImageProcessorUriOverrideConfig.SerializationException("Failed to serialize.", e);
        }
    }

    public String uri() {
        return uri;
    }

    /**
     * Maximum desired width, or null if no preference.
     */
    @Override
    public Integer maxWidth(ImageProcessor.SourceInfo sourceInfo) {
        return maxWidth == null
                ? super.maxWidth(sourceInfo)
                : maxWidth;
    }

    /**
     * Maximum desired height, or null if no preference.
     */
    @Override
    public Integer maxHeight(ImageProcessor.SourceInfo sourceInfo) {
        return maxHeight == null
                ? super.maxHeight(sourceInfo)
                : maxHeight;
    }

    /**
     * Desired compression format, or null if no preference.
     */
    @Override
    public Bitmap.CompressFormat format(ImageProcessor.SourceInfo sourceInfo) {
        return format == null
                ? super.format(sourceInfo)
                : format;
    }

    /**
     * Desired compression quality, or null if no preference.
     */
    @Override
    public Integer quality(ImageProcessor.SourceInfo sourceInfo) {
        return quality == null
                ? super.quality(sourceInfo)
                : quality;
    }

    /**
     * After fromJson this field is never null, so the super fallback matters only for configs
     * built by the constructor with a null value.
     */
    @Override
    public Boolean alwaysRecompress(ImageProcessor.SourceInfo sourceInfo) {
        return alwaysRecompress == null
                ? super.alwaysRecompress(sourceInfo)
                : alwaysRecompress;
    }

    /**
     * The ordinals are the JSON array indexes used by serialize and fromJson, so reordering or
     * inserting constants changes how stored strings are read.
     */
    private enum ConfigProp {
        URI, MAX_WIDTH, MAX_HEIGHT, FORMAT, QUALITY, ALWAYS_RECOMPRESS
    }

    public static class SerializationException extends Exception {
        public SerializationException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
