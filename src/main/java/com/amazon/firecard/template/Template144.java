package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * {@code Template} which consists of large full bleed background image, font title image, body text and a primary CTA button.
 * Template is valid only if background image, CTA button and at least one of title image or title is present
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template144 extends Template implements ReportableItem {
  private String titleImage;
  private String backgroundImage;
  private String maturityRating;
  private String title;
  private String bodyText;
  private String contentDescription;
  private MetricReportingInfo metricReportingInfo;

  // Private constructor required by Jackson
  @SuppressWarnings("unused")
  private Template144() {
  }

  private Template144(Builder builder) {
    super(builder);
    backgroundImage = builder.backgroundImage;
    titleImage = builder.titleImage;
    maturityRating = builder.maturityRating;
    title = builder.title;
    bodyText = builder.bodyText;
    contentDescription = builder.contentDescription;
    this.metricReportingInfo = builder.metricReportingInfo;

  }

  private Template144(Template144 template) {
    super(template);
    backgroundImage = template.backgroundImage;
    titleImage = template.titleImage;
    maturityRating = template.maturityRating;
    title = template.title;
    bodyText = template.bodyText;
    contentDescription = template.contentDescription;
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
  public Template144 copy() {
    return new Template144(this);
  }

  @Override
  public int getTemplateId() {
    return 144;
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
   * Returns Template background image
   *
   * @return background image string
   */
  public String getBackgroundImage() {
    return backgroundImage;
  }

  /**
   * Returns Template maturity rating
   *
   * @return maturity rating string
   */
  public String getMaturityRating() {
    return maturityRating;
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
    return prime * result + ((backgroundImage == null) ? 0 : backgroundImage.hashCode());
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

    Template144 other = (Template144) obj;

    if (backgroundImage == null) {
      if (other.backgroundImage != null)
        return false;
    } else if (!backgroundImage.equals(other.backgroundImage))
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
   * Builder for a {@code Template144}. The builder pattern allows for a convenient construction of a {@code Template144}
   * so that {@code Template}s can be created more clearly than a standard constructor. A {@code Template144} requires
   * background image, primary action and at least one of title image or title.
   *
   * @see Template144
   */
  @SuppressWarnings("unused")
  public static final class Builder extends Template.Builder<Template144, Builder> {
    private String titleImage;
    private String backgroundImage;
    private String maturityRating;
    private String title;
    private String bodyText;
    private String contentDescription;
    private MetricReportingInfo metricReportingInfo;

    public Builder() {

    }

    /**
     * Sets the background image URL.
     *
     * @return the updated builder
     */
    public Builder withBackgroundImage(String backgroundImage) {
      this.backgroundImage = backgroundImage;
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
     * Sets the maturity rating string.
     *
     * @return the updated builder
     */
    public Builder withMaturityRating(String maturityRating) {
      this.maturityRating = maturityRating;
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
     * Sets the metric reporting info.
     * The method stores a reference to an object and does not make a copy.
     */
    public Builder withMetricReportingInfo(MetricReportingInfo metricReportingInfo) {
      this.metricReportingInfo = metricReportingInfo;
      return this;
    }

    @Override
    protected Template144 create() {
      return new Template144(this);
    }

    @Override
    protected void validate(Template144 template) throws ValidationException {
      ValidationUtils.checkNotNull(template.backgroundImage, "backgroundImage");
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
