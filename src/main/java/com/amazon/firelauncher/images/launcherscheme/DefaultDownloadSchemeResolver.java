/*
 * Maps each URI to one file inside imageDir, named by FileIdentifiers from the URI with 0L as the
 * second argument, and reports that path as downloaded only while the file exists; subclasses
 * supply the download itself.
 */
package com.amazon.firelauncher.images.launcherscheme;

import com.amazon.sics.DownloadSchemeResolver;
import com.amazon.sics.FileIdentifiers;

import java.io.File;
import java.util.Objects;

public abstract class DefaultDownloadSchemeResolver extends DownloadSchemeResolver {
    private final File imageDir;

    public DefaultDownloadSchemeResolver(File imageDir) {
        this.imageDir = imageDir;
    }

    @Override
    public String getDownloadedPath(String uri) throws Exception {
        // A null uri throws NullPointerException with the message url.
        Objects.requireNonNull(uri, "url");

        final File dlFile = getExpectedDownloadFile(uri);
        return dlFile.exists() ? dlFile.getAbsolutePath() : null;
    }

    protected File getExpectedDownloadFile(String uri) {
        final String dlFilename = FileIdentifiers.valueOf(uri, 0L).getDlFilename();
        return new File(imageDir, dlFilename);
    }
}
