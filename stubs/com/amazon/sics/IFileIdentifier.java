// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Names one image: the url or path it is loaded from and the file it is downloaded to. */
public interface IFileIdentifier {
    String getFilename();

    String getDlFilename();

    boolean isLocal();
}
