package com.amazon.firelauncher.images.launcherscheme;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Defines the logic for processing and extracting formatted image characteristics from a URI.
 *
 */
class ImageUriProcessor extends BaseUriProcessor {
    /**
     * Schemes keep their "://" suffix so that matching a uri is a plain prefix test; the base
     * class gets a read-only view of this list.
     */
    private static final List<String> SCHEMES = new ArrayList<>(Arrays.asList("http://", "https://"));
    private static final List<String> SCHEMES_EXTERNAL = Collections.unmodifiableList(SCHEMES);

    /**
     * Helper to handle the stream fetching of a url for this UriProcessor.
     */
    public interface StreamProvider {

        /**
         * Open a stream for the specified url.
         */
        InputStream openStream(String url) throws Exception;
    }

    /**
     * One entry per scheme in SCHEMES, each starting with the default provider.
     */
    private final Map<String, StreamProvider> streamProviders = new ConcurrentHashMap<String, StreamProvider>() {
        {
            for (String scheme : SCHEMES) {
                put(scheme, DefaultImageStreamProvider.INSTANCE);
            }
        }
    };

    ImageUriProcessor() {
        super(SCHEMES_EXTERNAL);
    }

    /**
     * Downloads image from uri and processes it using the supplied config, saving the result to a file.
     */
    public void downloadAndProcess(final String uri, final ImageProcessor.Config config, final String pathToSave) throws Exception {
        // Lowercased only for matching against the lowercase scheme keys; the uri is passed to
        // openStream with its case unchanged.
        String lowerCaseUri = uri.toLowerCase();

        // Pick the provider whose scheme prefix matches the uri
        StreamProvider streamProvider = null;
        for (String scheme : streamProviders.keySet()) {
            if (lowerCaseUri.startsWith(scheme)) {
                streamProvider = streamProviders.get(scheme);
                break;
            }
        }

        if (streamProvider == null) {
            throw new Exception("No stream provider found for: " + uri);
        }

        // try-with-resources closes the stream even when writeToFile throws.
        try (InputStream in = streamProvider.openStream(uri)) {
            ImageProcessor.writeToFile(in, pathToSave, config);
        }
    }
}
