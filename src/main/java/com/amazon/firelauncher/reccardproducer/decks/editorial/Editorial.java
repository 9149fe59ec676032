package com.amazon.firelauncher.reccardproducer.decks.editorial;

/**
 * Marker interface for editorial data. The editorial types are marker interfaces since the represented data
 * may map to different combinations of FireCard types.
 */
public interface Editorial { //NOPMD
}
