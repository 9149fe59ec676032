/*
 * Takes an image URL on a configured host under /images/, strips any style block, and splits the
 * rest into a base and an extension. The setters then choose width, height and format, and
 * toString joins them back with a new style block. forUrl is the only way to get a builder and
 * returns null for URLs it cannot rework, so callers must check before chaining.
 */
package com.amazon.firelauncher;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.amazon.firecard.arcus.JsonRemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds image-service URLs that ask the image server for a scaled or re-encoded copy of an
 * image. The style goes in one block before the extension:
 * {@code https://host/images/I/abc._SX100_SY200_.jpg}.
 */
public final class MediaServiceUrlBuilder {

    /** Image formats the server can re-encode to. */
    public enum Format {
        PKMZ("pkmz");

        private final String token;

        /**
         * toString writes the token after FM, so PKMZ yields FMpkmz_.
         */
        Format(final String token) {
            this.token = token;
        }
    }

    /** Which hosts serve styled images, read from remote settings. */
    public static final class UrlConfig {
        static final String HOSTS_KEY = "hosts";
        private static final List<String> DEFAULT_HOSTS = Collections.unmodifiableList(Arrays.asList(
                "m.media-amazon.com",
                "images-na.ssl-images-amazon.com",
                "images-eu.ssl-images-amazon.com",
                "images-fe.ssl-images-amazon.com"));

        /**
         * Holds the built-in hosts as JSON under HOSTS_KEY, the same list getHosts passes as its
         * default.
         */
        public static final RemoteSettingsAccess DEFAULT_SETTINGS =
                new JsonRemoteSettingsAccess(toJson(DEFAULT_HOSTS));

        private final RemoteSettingsAccess settings;

        public UrlConfig(final RemoteSettingsAccess settings) {
            this.settings = settings;
        }

        List<String> getHosts() {
            return settings.getStringList(HOSTS_KEY, DEFAULT_HOSTS);
        }

        public JSONObject asJson() {
            return toJson(getHosts());
        }

        /**
         * JSONObject.put only throws for a null key or a non-finite number, and neither can occur
         * here. The checked exception is therefore rethrown unchecked, which lets the static
         * initialiser call this method.
         */
        private static JSONObject toJson(final List<String> hosts) {
            try {
                return new JSONObject().put(HOSTS_KEY, new JSONArray(hosts));
            } catch (final JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final UrlConfig DEFAULT_URL_CONFIG = new UrlConfig(UrlConfig.DEFAULT_SETTINGS);

    private static final String IMAGES_PATH = "/images/";
    /** A style block such as {@code ._SX100_SY200_} right before the extension. */
    private static final Pattern STYLE = Pattern.compile("\\._[^/]*_(?=\\.[^./]+$)");

    private String baseUrl;
    private String extension;
    private int scaleDownX;
    private int scaleDownY;
    private Format format;

    private MediaServiceUrlBuilder(final String baseUrl, final String extension) {
        this.baseUrl = baseUrl;
        this.extension = extension;
    }

    /**
     * @return a builder for the image at {@code url}, or null if no configured image host serves
     *         it.
     */
    @Nullable
    public static MediaServiceUrlBuilder forUrl(@Nullable final String url, final UrlConfig config) {
        // Rejected cases are a null URL, a missing host or path, a path not under /images/, a host
        // that is not in the configured list (an exact, case-sensitive match), and any query
        // string.
        if (url == null) {
            return null;
        }
        final Uri uri = Uri.parse(url);
        final String path = uri.getPath();
        if (uri.getHost() == null || path == null || !path.startsWith(IMAGES_PATH)
                || !config.getHosts().contains(uri.getHost()) || uri.getQuery() != null) {
            return null;
        }
        final String unstyled = getNonStyledUrl(url);
        final int dot = unstyled.lastIndexOf('.');
        if (dot <= unstyled.lastIndexOf('/')) {
            return null;
        }
        return new MediaServiceUrlBuilder(unstyled.substring(0, dot), unstyled.substring(dot));
    }

    /**
     * @return {@code fileId} without its style block.
     */
    public static String getNonStyledUrl(final String fileId) {
        return STYLE.matcher(fileId).replaceFirst("");
    }

    public MediaServiceUrlBuilder setScaleDownX(final int width) {
        scaleDownX = width;
        return this;
    }

    public MediaServiceUrlBuilder setScaleDownY(final int height) {
        scaleDownY = height;
        return this;
    }

    public MediaServiceUrlBuilder setFormat(final Format format) {
        this.format = format;
        return this;
    }

    /**
     * Clears the builder; it must not be used afterwards.
     */
    public void recycle() {
        baseUrl = null;
        extension = null;
        scaleDownX = 0;
        scaleDownY = 0;
        format = null;
    }

    @Override
    public String toString() {
        final StringBuilder style = new StringBuilder();
        // Sizes of zero or less are left out. The parts go in the order SX, SY, FM, each closed by
        // an underscore.
        if (scaleDownX > 0) {
            style.append("SX").append(scaleDownX).append('_');
        }
        if (scaleDownY > 0) {
            style.append("SY").append(scaleDownY).append('_');
        }
        if (format != null) {
            style.append("FM").append(format.token).append('_');
        }
        // With no style parts, this returns the unstyled URL rather than an empty ._ block.
        if (style.length() == 0) {
            return baseUrl + extension;
        }
        return baseUrl + "._" + style + extension;
    }
}
