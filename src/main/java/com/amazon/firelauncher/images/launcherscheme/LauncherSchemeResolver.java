package com.amazon.firelauncher.images.launcherscheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.sics.DownloadSchemeResolver;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Image scheme resolver for images referenced with a particular scheme.
 */
public class LauncherSchemeResolver extends BaseSchemeResolver {
    private static final String TAG = FireLog.getTag(LauncherSchemeResolver.class);
    public static final String SCHEME_PREFIX = "com.amazon.firelauncher://";
    /**
     * A source whose MIME type is in this set gets false from alwaysRecompress; any other type,
     * including a null type, gets true.
     */
    private static final Set<String> COMPATIBLE_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("image/jpeg");
            add("image/png");
        }
    });

    /**
     * volatile is what makes the double-checked locking in getInstance work: another thread that
     * sees a non-null value also sees a fully built object.
     */
    private static volatile LauncherSchemeResolver instance;
    private final ImageUriProcessor imageUriProcessor;
    private final ImageProcessor.Config appImageConfig;
    private final File imageDir;
    private final DownloadSchemeResolver downloadSchemeResolver;

    /**
     * Returns the one instance that should/can exist in this app.
     */
    public static LauncherSchemeResolver getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (LauncherSchemeResolver.class) {
                if (instance == null) {
                    instance = new LauncherSchemeResolver(context);
                }
            }
        }
        return instance;
    }

    LauncherSchemeResolver(Context context) {
        imageUriProcessor = new ImageUriProcessor();
        Context ctx = context.getApplicationContext();
        // The display size and the files directory are read once, here, so a later change to the
        // display is not seen by this instance.
        imageDir = new File(ctx.getFilesDir(), "preprocessedImages");

        // The larger side bounds both width and height, so a 1920x1080 display gives 1920 for each
        // and an image fits either orientation.
        final int maxDimen = Math.max(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels);
        // Prepare the default config
        appImageConfig = new ImageProcessor.Config() {

            @Override
            public Integer maxWidth(ImageProcessor.SourceInfo info) {
                return maxDimen;
            }

            @Override
            public Integer maxHeight(ImageProcessor.SourceInfo info) {
                return maxDimen;
            }

            @Override
            public Bitmap.CompressFormat format(ImageProcessor.SourceInfo info) {
                return Bitmap.CompressFormat.JPEG;
            }

            @Override
            public Integer quality(ImageProcessor.SourceInfo info) {
                // The quality is read on every call, so a change to the debug setting applies to
                // later downloads.
                return BuildTypeBasedDebugSettings.getInstance().getDownloadImageQuality();
            }

            @Override
            public Boolean alwaysRecompress(ImageProcessor.SourceInfo info) {
                // HashSet.contains(null) is false, so an unknown MIME type also forces
                // recompression.
                return !COMPATIBLE_MIME_TYPES.contains(info.mimeType);
            }
        };

        downloadSchemeResolver = new DefaultDownloadSchemeResolver(imageDir) {
            @Override
            public String download(String url) throws Exception {
                // The prefix check ignores case. The substring below only uses the prefix length,
                // which is the same in any case.
                if (!url.toLowerCase().startsWith(SCHEME_PREFIX)) {
                    throw new Exception("Unrecognized scheme for uri: " + url);
                }

                String data = url.substring(SCHEME_PREFIX.length());
                // Everything after the prefix is the serialized config. Its uri() is the real http
                // or https address.
                ImageProcessorUriOverrideConfig config = ImageProcessorUriOverrideConfig.deserialize(appImageConfig, data);
                // The target file is derived from the whole encoded URL, including the size
                // overrides, not just the inner address.
                String targetPath = getExpectedDownloadFile(url).getAbsolutePath();
                // The directory is created on the first download, not in the constructor.
                if (!LauncherSchemeResolver.this.imageDir.exists()) {
                    LauncherSchemeResolver.this.imageDir.mkdirs();
                }

                LauncherSchemeResolver.this.imageUriProcessor.downloadAndProcess(config.uri(), config, targetPath);
                return targetPath;
            }
        };
    }

    public DownloadSchemeResolver getDownloadSchemeResolver() {
        return downloadSchemeResolver;
    }

    /**
     * Encodes a URL which contains image processing params.
     */
    @Override
    public String encodeUrl(String imagePath, Integer maxWidth, Integer maxHeight) throws ImageProcessorUriOverrideConfig.SerializationException {
        // Only paths whose scheme the processor has registered are wrapped; any other path gives
        // null. maxWidth and maxHeight are the only overrides set, and the other fields are passed
        // as null.
        if (imageUriProcessor.isSchemeRegistered(imagePath)) {
            return SCHEME_PREFIX +
                    new ImageProcessorUriOverrideConfig(
                            null,
                            imagePath,
                            maxWidth, maxHeight,
                            null,
                            null,
                            null).serialize();
        } else {
            return null;
        }
    }

    /**
     * Get the uri from a LauncherScheme; should resolve to a supported scheme if successful, otherwise null.
     */
    @Override
    public String parseUrl(String encodedUrl) {
        if (encodedUrl == null) {
            return null;
        }

        // A plain registered URL is already usable, so it is returned unchanged.
        if (imageUriProcessor.isSchemeRegistered(encodedUrl)) {
            return encodedUrl;
        }

        // Unlike the check in download, this prefix check is case-sensitive.
        if (encodedUrl.startsWith(SCHEME_PREFIX)) {
            String data = encodedUrl.substring(SCHEME_PREFIX.length());
            try {
                ImageProcessorUriOverrideConfig config = ImageProcessorUriOverrideConfig.deserialize(appImageConfig, data);
                return config.uri();
            } catch (ImageProcessorUriOverrideConfig.SerializationException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Unable to parse url from image path: " + encodedUrl, e);
                }
                return null;
            }
        }

        return null;
    }

    @Override
    public String getScheme() {
        return SCHEME_PREFIX;
    }
}
