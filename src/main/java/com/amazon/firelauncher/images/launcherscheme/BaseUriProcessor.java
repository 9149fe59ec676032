package com.amazon.firelauncher.images.launcherscheme;

import java.util.List;

public abstract class BaseUriProcessor {
    private final List<String> schemes;

    BaseUriProcessor(List<String> schemes) {
        this.schemes = schemes;
    }

    /**
     * Tests if this image url processor is registered for the specified uri.
     *
     * @param urlString the specified url string
     * @return boolean True if this processor is configured to handle the url, false otherwise
     */
    public boolean isSchemeRegistered(String urlString) {
        // Only the url is lowercased, so registered schemes must already be lowercase to match. A
        // null url throws.
        String lowerCaseString = urlString.toLowerCase();
        for (String scheme : schemes) {
            if (lowerCaseString.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }
}
