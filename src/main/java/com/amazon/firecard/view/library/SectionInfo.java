package com.amazon.firecard.view.library;

/**
 * Optional interface to offer section information. Implement this on a template if you want to
 * offer or overwrite section header information.
 */
public interface SectionInfo {
    /**
     * @return string containing the producerId
     */
    String getProducerId();

    /**
     * @return a unique identifier for this particular section.
     */
    String getCardId();
}
