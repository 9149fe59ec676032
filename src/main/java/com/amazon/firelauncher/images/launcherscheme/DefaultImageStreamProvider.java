/*
 * Single shared StreamProvider that opens URL strings through java.net.URL; a malformed string
 * throws MalformedURLException.
 */
package com.amazon.firelauncher.images.launcherscheme;

import java.io.InputStream;
import java.net.URL;

/**
 * Uses {@link URL} to open connections.
 */
enum DefaultImageStreamProvider implements ImageUriProcessor.StreamProvider {
    INSTANCE;

    @Override
    public InputStream openStream(String urlString) throws Exception {
        return new URL(urlString).openStream();
    }
}
