package com.amazon.firecard.template.metadata;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Metadata of a video title: its IMDb rating, maturity rating and release date.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class FTVMetadata extends Metadata {
    public float imdbRating;
    public String maturityRating;
    public String releaseDate;
}
