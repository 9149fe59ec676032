/*
 * Holds one movie's display data as a mutable bean: text fields, an image and a link, a review
 * rating, and a Runnings set of showings. Setters store the given reference as is. Equality and
 * hashing both cover all eleven fields, so any field added later must go into both methods.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Movie {
  /**
   * Hash of the fully qualified class name, computed once when the class loads and mixed into
   * every hashCode result so that the type takes part in the hash.
   */
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.Movie");

  private String attribution;

  private String audienceGuidance;

  private String description;

  /**
   * Kept as a String, like releaseYear, so no numeric range or format is enforced here.
   */
  private String durationMinutes;

  private String id;

  private MobileImage image;

  private MobileLink link;

  private String name;

  private String releaseYear;

  private Rating reviewRating;

  /**
   * Showings grouped by theatre; each Running pairs a Theatre with its list of Screenings.
   */
  private Runnings runnings;

  public MobileLink getLink() {
    return link;
  }

  public void setLink(MobileLink link) {
    this.link = link;
  }

  public MobileImage getImage() {
    return image;
  }

  public void setImage(MobileImage image) {
    this.image = image;
  }

  public String getAudienceGuidance() {
    return audienceGuidance;
  }

  public void setAudienceGuidance(String audienceGuidance) {
    this.audienceGuidance = audienceGuidance;
  }

  public String getDurationMinutes() {
    return durationMinutes;
  }

  public void setDurationMinutes(String durationMinutes) {
    this.durationMinutes = durationMinutes;
  }

  public Runnings getRunnings() {
    return runnings;
  }

  public void setRunnings(Runnings runnings) {
    this.runnings = runnings;
  }

  public Rating getReviewRating() {
    return reviewRating;
  }

  public void setReviewRating(Rating reviewRating) {
    this.reviewRating = reviewRating;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAttribution() {
    return attribution;
  }

  public void setAttribution(String attribution) {
    this.attribution = attribution;
  }

  public String getReleaseYear() {
    return releaseYear;
  }

  public void setReleaseYear(String releaseYear) {
    this.releaseYear = releaseYear;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public int hashCode() {
    // Starts from the class-name hash, then mixes in every field. The fields listed here must
    // match those compared in equals, or equal Movies could hash differently.
    return Helper.hash(
        classNameHashCode,
        link,
        image,
        audienceGuidance,
        durationMinutes,
        runnings,
        reviewRating,
        name,
        attribution,
        releaseYear,
        description,
        id);
  }

  @Override
  public boolean equals(Object obj) {
    // A null or non-Movie argument fails instanceof and returns false; subclasses of Movie pass
    // the check.
    if (!(obj instanceof Movie)) {
      return false;
    }
    // Fields are compared in the same order as in hashCode, returning false at the first pair that
    // differs.
    Movie objCasted = (Movie) obj;
    if (!Helper.equals(link, objCasted.link)) {
      return false;
    }
    if (!Helper.equals(image, objCasted.image)) {
      return false;
    }
    if (!Helper.equals(audienceGuidance, objCasted.audienceGuidance)) {
      return false;
    }
    if (!Helper.equals(durationMinutes, objCasted.durationMinutes)) {
      return false;
    }
    if (!Helper.equals(runnings, objCasted.runnings)) {
      return false;
    }
    if (!Helper.equals(reviewRating, objCasted.reviewRating)) {
      return false;
    }
    if (!Helper.equals(name, objCasted.name)) {
      return false;
    }
    if (!Helper.equals(attribution, objCasted.attribution)) {
      return false;
    }
    if (!Helper.equals(releaseYear, objCasted.releaseYear)) {
      return false;
    }
    if (!Helper.equals(description, objCasted.description)) {
      return false;
    }
    if (!Helper.equals(id, objCasted.id)) {
      return false;
    }
    // All eleven fields matched.
    return true;
  }
}
