// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Turns a url of its scheme into a local file. */
public abstract class DownloadSchemeResolver {
    /** Returns the path of the file for the url if it already exists, else null. */
    public abstract String getDownloadedPath(String url) throws Exception;

    /** Makes the file for the url and returns its path, or null if there is none. */
    public abstract String download(String url) throws Exception;
}
