// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Handles the urls that start with {@link #getScheme()} (e.g. "icon://"). */
public abstract class SchemeResolver {
    public abstract String getScheme();

    public abstract DownloadSchemeResolver getDownloadSchemeResolver();

    boolean handles(final String url) {
        final String scheme = getScheme();
        return url != null && scheme != null && url.toLowerCase().startsWith(scheme.toLowerCase());
    }
}
