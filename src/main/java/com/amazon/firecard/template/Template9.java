package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Builder for template 9.
 *
 * <p>Example usage:
 * <pre>
 * <code>
 * Template9 template = new Template9.Builder()
 *                 .withHeader("Template1 Header")
 *                 .withItem(new DescriptiveImageItem(
 *                     "images/art.png", "Image"))
 *                 .withItem(new DescriptiveImageItem(
 *                     "images/banner.png", "Image"))
 *                 .withFooter(new NavigationFooterItem())
 *                 .build()
 * </code>
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)

public final class Template9 extends Template {
  /**
   * Returned by getTemplateId. Jackson stores the class name in the JSON, so renaming or moving
   * this class breaks reading saved data.
   */
  public static final int TEMPLATE_ID = 9;

  private String header;
  private List<DescriptiveImageItem> items;
  private TextItem footer;

  private Template9() {

  }

  /**
   * Class to build a Template 9 object.
   *
   * @see Template.Builder
   */
  public static final class Builder extends com.amazon.firecard.template.Template.Builder<Template9,
      Template9.Builder> {
    /**
     * This final list is shared by withItem, withItems and clearItems. withItem appends, while
     * withItems replaces the whole contents.
     */
    private final List<DescriptiveImageItem> items = new ArrayList<>();
    private String header;
    private TextItem footer;

    /**
     * Adds an item to show on the Template9.
     *
     * @param item the image and text to add to the Template9.
     * @return the builder for chaining
     */
    public Template9.Builder withItem(DescriptiveImageItem item) {
      // The item is appended as given, including null, and duplicates are kept.
      items.add(item);
      return this;
    }

    /**
     * Optional items to show on the Template9. Passing null will cause all
     * images to be removed.
     *
     * @param items the new value for images and text in the Template9.
     * @return the builder for chaining
     */
    public Template9.Builder withItems(List<DescriptiveImageItem> items) {
      // Clearing first makes this a replace, not an append. Null or an empty list leaves no items.
      this.items.clear();

      if (items != null) {
        this.items.addAll(items);
      }

      return this;
    }

    /**
     * Clear all items in the Template.
     *
     * @return Builder instance.
     */
    public Template9.Builder clearItems() {
      // This is the same as withItems(null). The list ends up empty and fails validate unless
      // items are added afterwards.
      return withItems(null);
    }

    /**
     * Optional header text on the Template9. Passing null will remove the header text.
     *
     * @param header the new value of header text
     * @return the builder for chaining
     */
    public Template9.Builder withHeader(String header) {
      this.header = header;
      return this;
    }

    /**
     * Optional footer text on the Template9. Passing null will remove the footer text.
     *
     * @param footer the new value of footer text
     * @return the builder for chaining
     */
    public Template9.Builder withFooter(TextItem footer) {
      this.footer = footer;
      return this;
    }

    @Override
    protected Template9 create() {
      return new Template9(this);
    }

    @Override
    protected void validate(Template9 template) throws ValidationException {
      // At least one item is required, and both the large and the small image paths are checked,
      // unlike Template8.
      ValidationUtils.checkNotEmpty(template.items, "items");
      TemplateUtils.checkLargeAndSmallImagePaths(template.items);
    }

    @Override
    protected Template9.Builder getBuilder() {
      return this;
    }
  }

  private Template9(Builder builder) {
    super(builder);
    this.header = builder.header;
    this.items = new ArrayList<>(builder.items);
    this.footer = builder.footer;
  }

  private Template9(Template9 template) {
    super(template);
    // The String header is shared as is. The items and the footer go through CopyUtils.
    header = template.header;
    items = CopyUtils.copyList(template.items);
    footer = CopyUtils.copy(template.footer);
  }

  @Override
  public Template9 copy() {
    return new Template9(this);
  }

  @Override
  public int getTemplateId() {
    return TEMPLATE_ID;
  }

  @Override
  public int getItemCount() {
    // The private no-argument constructor leaves items null, which counts as zero.
    return items != null ? items.size() : 0;
  }

  @Override
  public List<DescriptiveImageItem> getImages() {
    return items;
  }

  @Override
  public boolean removeItem(Item item) {
    // Only DescriptiveImageItem instances can match, and only the first equal element is removed.
    if (item instanceof DescriptiveImageItem && items != null) {
      if (items.remove(item)) {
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

    if (!(o instanceof Template9) || !super.equals(o)) {
      return false;
    }

    Template9 other = (Template9) o;
    return
        Objects.equals(footer, other.footer)
        && Objects.equals(header, other.header)
        && Objects.equals(items, other.items);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();

    // This hashes the same fields as equals, so equal templates hash alike.
    result = 31 * result + (header != null ? header.hashCode() : 0);
    result = 31 * result + (items != null ? items.hashCode() : 0);
    result = 31 * result + (footer != null ? footer.hashCode() : 0);

    return result;
  }
}
