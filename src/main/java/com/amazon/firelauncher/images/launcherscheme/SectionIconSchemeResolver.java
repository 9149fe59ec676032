package com.amazon.firelauncher.images.launcherscheme;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sics.DownloadSchemeResolver;
import com.amazon.sics.FileIdentifiers;

import java.io.File;
import java.util.Objects;

/**
 * Image scheme resolver to resolve section icons
 * Produces images with schemes of icon://<section id>?&iconId=<icon resource id>
 */
public class SectionIconSchemeResolver extends BaseSchemeResolver {
    private static final String TAG = FireLog.getTag(SectionIconSchemeResolver.class);

    private static volatile SectionIconSchemeResolver instance;
    private SectionIconUriProcessor sectionIconUriProcessor;
    private final Context appContext;
    private final File imageDir;
    private final DownloadSchemeResolver downloadSchemeResolver;

    /**
     * Taking the processor as a parameter lets a caller supply its own processor instead of the
     * one getInstance builds.
     */
    SectionIconSchemeResolver(Context context, SectionIconUriProcessor sectionIconUriProcessor) {
        appContext = context.getApplicationContext();
        imageDir = new File(appContext.getFilesDir(), "sectionIconImages");
        this.sectionIconUriProcessor = sectionIconUriProcessor;
        downloadSchemeResolver = new DownloadSchemeResolver() {
            @Override
            public String getDownloadedPath(String imageUrl) throws Exception {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "getDownloadedPath for url: " + imageUrl);
                }
                // A null URL fails here with a named message, before it reaches Uri.parse.
                Objects.requireNonNull(imageUrl, "getDownloadedPath(): imageUrl is null");
                // Rewriting before computing the file name makes lookup and download key the cache
                // on the same iconId URL.
                imageUrl = sectionIconUriProcessor.transformToIconUrl(imageUrl);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "getDownloadedPath iconUrl Url: " + imageUrl);
                }
                // null means no section matched, or the registry lookup was interrupted or timed
                // out.
                if (imageUrl == null) {
                    return null;
                }

                File expectedDownloadFile = getExpectedDownloadFile(imageUrl);
                // Only a file already on disk counts; this method never triggers a download.
                if (expectedDownloadFile.exists()) {
                    return expectedDownloadFile.getAbsolutePath();
                }
                return null;
            }

            @Override
            public String download(String imageUrl) throws Exception {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "download image for url: " + imageUrl);
                }
                Objects.requireNonNull(imageUrl, "download(): imageUrl is null");
                // The scheme check ignores case and rejects other schemes before any registry
                // lookup.
                if (!imageUrl.toLowerCase().startsWith("icon://")) {
                    throw new IllegalArgumentException("Unrecognized scheme for uri: " + imageUrl);
                }
                imageUrl = sectionIconUriProcessor.transformToIconUrl(imageUrl);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "download image for iconUrl url: " + imageUrl);
                }
                if (imageUrl == null) {
                    return null;
                }

                File expectedDownloadFile = getExpectedDownloadFile(imageUrl);
                // The directory is created on the first download, not in the constructor.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                Uri parsedUri = Uri.parse(imageUrl);
                // The authority of the rewritten URL is used as the package name. A missing or
                // non-numeric iconId makes Integer.parseInt throw NumberFormatException.
                // saveSectionIcon logs package and write errors instead of throwing, so the path
                // below is returned in those cases too.
                sectionIconUriProcessor.saveSectionIcon(parsedUri.getAuthority(),
                        Integer.parseInt(parsedUri.getQueryParameter("iconId")), expectedDownloadFile);
                return expectedDownloadFile.getAbsolutePath();
            }

            private File getExpectedDownloadFile(String imageUrl) {
                // The cache file name comes from FileIdentifiers for the rewritten URL with 0L as
                // the second argument, and is placed inside imageDir.
                String filename = FileIdentifiers.valueOf(imageUrl, 0L).getDlFilename();
                return new File(imageDir, filename);
            }
        };
    }

    /**
     * Returns the one instance that should/can exist in this app.
     */
    public static SectionIconSchemeResolver getInstance(Context context) {
        // Double-checked locking on the volatile field: the inner check stops two threads that
        // both saw null from building two instances.
        if (instance == null) {
            synchronized (SectionIconSchemeResolver.class) {
                if (instance == null) {
                    instance = new SectionIconSchemeResolver(context, new SectionIconUriProcessor(context));
                }
            }
        }
        return instance;
    }

    @Override
    public DownloadSchemeResolver getDownloadSchemeResolver() {
        return downloadSchemeResolver;
    }

    @Override
    public String encodeUrl(String imagePath, Integer maxWidth, Integer maxHeight) throws ImageProcessorUriOverrideConfig.SerializationException {
        // maxWidth and maxHeight are not used; an icon URL is only rewritten to its iconId form.
        if (sectionIconUriProcessor.isSchemeRegistered(imagePath)) {
            return sectionIconUriProcessor.transformToIconUrl(imagePath);
        } else {
            return null;
        }
    }

    /**
     * For this use case, parseUrl and encodeUrl point to a similar case,
     * both transform a section icon url into its icon resource url.
     * @param encodedUrl - icon url, ex: icon://<section id>
     * @return - the icon resource url, or null if encodedUrl is null, not an icon url or has no matching section
     */
    @Override
    public String parseUrl(String encodedUrl) {
        if (encodedUrl == null) {
            return null;
        }

        if (sectionIconUriProcessor.isSchemeRegistered(encodedUrl)) {
            // This can still give null when transformToIconUrl finds no matching section.
            return sectionIconUriProcessor.transformToIconUrl(encodedUrl);
        }
        return null;
    }

    @Override
    public String getScheme() {
        return "icon://";
    }
}
