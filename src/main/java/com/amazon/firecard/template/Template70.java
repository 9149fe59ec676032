package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Builder template 70.
 *
 * <p>Example usage:
 * <pre>
 * <code>
 * Template70 template = new Template70.Builder()
 *                 .withHeader("Template70 Header")
 *                 .withImages(images)
 *                 .withFooter(new NavigationFooterItem())
 *                 .build()
 * </code>
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)

public final class Template70 extends Template {
  /**
   * Returned by getTemplateId. The Jackson annotation writes the class name itself into the JSON,
   * so renaming or moving this class breaks reading stored data.
   */
  public static final int TEMPLATE_ID = 70;

  private String header;
  private TextItem footer;
  private List<ImageItem> images;

  private Template70() {

  }

  /**
   * Class to build a Template70 object.
   *
   * @see Template.Builder
   */
  public static final class Builder extends com.amazon.firecard.template.Template.Builder
      <Template70, Template70.Builder> {
    /**
     * The list is final and reused. withImages empties it in place rather than replacing it, so
     * each call discards the images set earlier.
     */
    private final List<ImageItem> images = new ArrayList<>();
    private String header;
    private TextItem footer;

    /**
     * Optional images to show on the Template. Passing null will cause all
     * images to be removed.
     *
     * @param images the new value for images in the Template.
     * @return the builder for chaining
     */
    public Template70.Builder withImages(List<ImageItem> images) {
      // Clearing first makes this a replace, not an append. Passing null or an empty list leaves
      // no images, which validate then rejects.
      this.images.clear();

      if (images != null) {
        this.images.addAll(images);
      }

      return this;
    }

    /**
     * Optional header text on the Template. Passing null will remove the header text.
     *
     * @param header the new value of header text
     * @return the builder for chaining
     */
    public Template70.Builder withHeader(String header) {
      this.header = header;
      return this;
    }

    /**
     * Optional footer text on the Template. Passing null will remove the footer text.
     *
     * @param footer the new value of footer text
     * @return the builder for chaining
     */
    public Template70.Builder withFooter(TextItem footer) {
      this.footer = footer;
      return this;
    }

    @Override
    protected Template70 create() {
      return new Template70(this);
    }

    @Override
    protected void validate(Template70 template) throws ValidationException {
      // At least one image is required, otherwise validation fails with a ValidationException.
      ValidationUtils.checkNotEmpty(template.images, "items");
      TemplateUtils.checkLargeAndSmallImagePaths(template.images);
    }

    @Override
    protected Template70.Builder getBuilder() {
      return this;
    }
  }

  private Template70(Builder builder) {
    super(builder);
    header = builder.header;
    footer = builder.footer;
    images = new ArrayList<>(builder.images);
  }

  public Template70(Template70 template) {
    super(template);
    // Strings are immutable and are shared as is. The footer and the image list go through
    // CopyUtils.
    header = template.header;
    footer = CopyUtils.copy(template.footer);
    images = CopyUtils.copyList(template.images);
  }

  @Override
  public Template70 copy() {
    return new Template70(this);
  }

  @Override
  public int getItemCount() {
    // The private no-argument constructor leaves images null, so that case counts as zero.
    return images != null ? images.size() : 0;
  }

  @Override
  public int getTemplateId() {
    return TEMPLATE_ID;
  }

  @Override
  public List<ImageItem> getImages() {
    return images;
  }

  @Override
  public boolean removeItem(Item item) {
    // Only ImageItem instances can match. List.remove drops the first equal element and reports
    // whether one was found.
    if (item instanceof ImageItem && images != null) {
      if (images.remove(item)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String getHeader() {
    return header;
  }

  @Override
  public TextItem getFooter() {
    return footer;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof Template70) || !super.equals(o)) {
      return false;
    }

    Template70 other = (Template70) o;
    return
        Objects.equals(footer, other.footer)
        && Objects.equals(header, other.header)
        && Objects.equals(images, other.images);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // This hashes the same three fields that equals compares, so equal templates get equal hashes.
    result = 31 * result + (header != null ? header.hashCode() : 0);
    result = 31 * result + (footer != null ? footer.hashCode() : 0);
    result = 31 * result + (images != null ? images.hashCode() : 0);
    return result;
  }
}
