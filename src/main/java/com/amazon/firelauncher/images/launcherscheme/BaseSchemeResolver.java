/*
 * Abstract SchemeResolver with two hooks for subclasses: turning a URL plus an optional size into
 * an encoded URL, and parsing one back.
 */
package com.amazon.firelauncher.images.launcherscheme;

import com.amazon.sics.SchemeResolver;

public abstract class BaseSchemeResolver extends SchemeResolver {
    public BaseSchemeResolver(){
    }

    public abstract String encodeUrl(String originalUrl, Integer width, Integer eight) throws ImageProcessorUriOverrideConfig.SerializationException;

    public abstract String parseUrl(String url);
}
