package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * {@code Template} which consists of Asin image, title and body text and star rating.
 * Template is valid only if Asin image, CTA button and at least one of title image or title is present
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template145 extends Template implements ReportableItem {
  private String titleImage;
  private String asinImage;
  private String title;
  private String bodyText;
  private String contentDescription;
  private RatingItem starRating;
  private MetricReportingInfo metricReportingInfo;

  // Private constructor required by Jackson
  @SuppressWarnings("unused")
  private Template145() {
  }

  private Template145(Builder builder) {
    super(builder);
    asinImage = builder.asinImage;
    titleImage = builder.titleImage;
    title = builder.title;
    bodyText = builder.bodyText;
    contentDescription = builder.contentDescription;
    starRating = builder.starRating;
    this.metricReportingInfo = builder.metricReportingInfo;

  }

  private Template145(Template145 template) {
    super(template);
    asinImage = template.asinImage;
    titleImage = template.titleImage;
    title = template.title;
    bodyText = template.bodyText;
    contentDescription = template.contentDescription;
    starRating = template.starRating;
    this.metricReportingInfo = CopyUtils.copy(template.metricReportingInfo);
  }

  /**
   * Return null as this {@code Template} doesn't allow image modification
   *
   * @return null
   */

  @Override
  public List<ImageItem> getImages() {
    return null;
  }

  /**
   * Returns 1
   *
   * @return item count
   */

  @Override
  public int getItemCount() {
    return 1;
  }

  /**
   * Returns false as cannot remove item from template
   *
   * @return false
   */

  @Override
  public boolean removeItem(Item item) {
    return false;
  }

  /**
   * Returns a deep-copy of the template.
   *
   * @return copy of template
   */
  @Override
  public Template145 copy() {
    return new Template145(this);
  }

  @Override
  public int getTemplateId() {
    return 145;
  }

  /**
   * Returns Template title image
   *
   * @return title image string
   */
  public String getTitleImage() {
    return titleImage;
  }

  /**
   * Returns Template asin image
   *
   * @return asin image string
   */
  public String getAsinImage() {
    return asinImage;
  }


  /**
   * Returns Template title
   *
   * @return title string
   */
  public String getTitle() {
    return title;
  }


  /**
   * Returns Template body text
   *
   * @return body text string
   */
  public String getBodyText() {
    return bodyText;
  }

  /**
   * Returns Content description of this template
   *
   * @return contentDescription
   */
  public String getContentDescription() {
    return contentDescription;
  }

  /**
   * Returns RatingItem of the star rating component
   *
   * @return RatingItem of the star rating component
   */
  public RatingItem getStarRating() {
    return starRating;
  }

  /**
   * {@inheritDoc}
   * The method returns a reference to internal object, not the copy.
   */
  @Override
  public MetricReportingInfo getMetricReportingInfo() {
    return metricReportingInfo;
  }

  /**
   * Computes hashcode.
   *
   * @return hash code
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    return prime * result + ((asinImage == null) ? 0 : asinImage.hashCode());
  }

  /**
   * Tests for logical equality.
   *
   * @param obj object for comparison
   * @return true if both object are logically equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (!super.equals(obj))
      return false;

    if (getClass() != obj.getClass())
      return false;

    Template145 other = (Template145) obj;

    if (asinImage == null) {
      if (other.asinImage != null)
        return false;
    } else if (!asinImage.equals(other.asinImage))
      return false;

    if (titleImage == null) {
      if (other.titleImage != null)
        return false;
    } else if (!titleImage.equals(other.titleImage))
      return false;

    if (title == null) {
      if (other.title != null)
        return false;
    } else if (!title.equals(other.title))
      return false;

    return true;
  }

  /**
   * Builder for a {@code Template145}. The builder pattern allows for a convenient construction of a {@code Template145}
   * so that {@code Template}s can be created more clearly than a standard constructor. A {@code Template145} requires
   * asin image, primary action and at least one of title image or title.
   *
   * @see Template145
   */
  @SuppressWarnings("unused")
  public static final class Builder extends Template.Builder<Template145, Builder> {
    private String titleImage;
    private String asinImage;
    private String title;
    private String bodyText;
    private String contentDescription;
    private RatingItem starRating;
    private MetricReportingInfo metricReportingInfo;

    public Builder() {

    }

    /**
     * Sets the asin image URL.
     *
     * @return the updated builder
     */
    public Builder withAsinImage(String asinImage) {
      this.asinImage = asinImage;
      return this;
    }

    /**
     * Sets the optional title image for the template.
     *
     * @return the updated builder
     */
    public Builder withTitleImage(String titleImage) {
      this.titleImage = titleImage;
      return this;
    }


    /**
     * Sets the title string.
     *
     * @return the updated builder
     */
    public Builder withTitle(String title) {
      this.title = title;
      return this;
    }


    /**
     * Sets the body text string.
     *
     * @return the updated builder
     */
    public Builder withBodyText(String bodyText) {
      this.bodyText = bodyText;
      return this;
    }

    /**
     * Sets content description for this title
     *
     * @param contentDescription of the title
     * @return the updated builder
     */

    public Builder withContentDescription(String contentDescription) {
      this.contentDescription = contentDescription;
      return this;
    }

    /**
     * Set RatingItem for this title
     *
     * @param starRating the RatingItem for this title
     * @return the updated builder
     */

    public Builder withStarRating(RatingItem starRating) {
      this.starRating = starRating;
      return this;
    }

    /**
     * Sets the metric reporting info.
     * The method stores a reference to an object and does not make a copy.
     */
    public Builder withMetricReportingInfo(MetricReportingInfo metricReportingInfo) {
      this.metricReportingInfo = metricReportingInfo;
      return this;
    }

    @Override
    protected Template145 create() {
      return new Template145(this);
    }

    @Override
    protected void validate(Template145 template) throws ValidationException {
      ValidationUtils.checkNotNull(template.asinImage, "asinImage");
      ValidationUtils.checkNotNull(template.getPrimaryAction(), "primaryAction");
      if (title == null) ValidationUtils.checkNotNull(template.titleImage, "titleImage");
      if (titleImage == null) ValidationUtils.checkNotNull(template.title, "title");



    }

    @Override
    protected Builder getBuilder() {
      return this;
    }
  }
}
