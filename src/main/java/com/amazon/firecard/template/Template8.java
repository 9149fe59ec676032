package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Builder for template 8.
 *
 * <p>Example usage:
 * <pre>
 * <code>
 * Template8 template = new Template8.Builder()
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

public final class Template8 extends Template {
  /**
   * Returned by getTemplateId. Jackson stores the class name in the JSON, so renaming or moving
   * this class breaks reading saved data.
   */
  public static final int TEMPLATE_ID = 8;

  private String header;
  private List<DescriptiveImageItem> items;
  private TextItem footer;

  private Template8() {

  }

  /**
   * Class to build a Template 8 object.
   *
   * @see Template.Builder
   */
  public static final class Builder extends com.amazon.firecard.template.Template.Builder<Template8,
      Template8.Builder> {
    /**
     * This final list is shared by withItem, withItems and clearItems. withItem appends, while
     * withItems replaces the whole contents.
     */
    private final List<DescriptiveImageItem> items = new ArrayList<>();
    private String header;
    private TextItem footer;

    /**
     * Adds an item to show on the Template8.
     *
     * @param item the image and text to add to the Template8.
     * @return the builder for chaining
     */
    public Template8.Builder withItem(DescriptiveImageItem item) {
      // The item is appended as given, including null, and duplicates are kept.
      items.add(item);
      return this;
    }

    /**
     * Optional items to show on the Template8. Passing null will cause all
     * images to be removed.
     *
     * @param items the new value for images and text in the Template8.
     * @return the builder for chaining
     */
    public Template8.Builder withItems(List<DescriptiveImageItem> items) {
      // Clearing first makes this a replace. Null or an empty list leaves no items.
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
    public Template8.Builder clearItems() {
      // This is the same as withItems(null). The list is left empty, which validate rejects unless
      // items are added again.
      return withItems(null);
    }

    /**
     * Optional header text on the Template8. Passing null will remove the header text.
     *
     * @param header the new value of header text
     * @return the builder for chaining
     */
    public Template8.Builder withHeader(String header) {
      this.header = header;
      return this;
    }

    /**
     * Optional footer text on the Template8. Passing null will remove the footer text.
     *
     * @param footer the new value of footer text
     * @return the builder for chaining
     */
    public Template8.Builder withFooter(TextItem footer) {
      this.footer = footer;
      return this;
    }

    @Override
    protected Template8 create() {
      return new Template8(this);
    }

    @Override
    protected void validate(Template8 template) throws ValidationException {
      // At least one item is required. Only the large image path is checked here, whereas
      // Template9 checks both large and small paths.
      ValidationUtils.checkNotEmpty(template.items, "items");
      TemplateUtils.checkLargeImagePath(template.items);
    }

    @Override
    protected Template8.Builder getBuilder() {
      return this;
    }
  }

  private Template8(Builder builder) {
    super(builder);
    this.header = builder.header;
    this.items = new ArrayList<>(builder.items);
    this.footer = builder.footer;
  }

  private Template8(Template8 template) {
    super(template);
    // The String header is shared as is. The footer and items go through CopyUtils.
    header = template.header;
    footer = CopyUtils.copy(template.footer);
    items = CopyUtils.copyList(template.items);
  }

  @Override
  public Template8 copy() {
    return new Template8(this);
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
    // Only DescriptiveImageItem instances can match. Only the first equal element is removed.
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

    if (!(o instanceof Template8) || !super.equals(o)) {
      return false;
    }

    Template8 other = (Template8) o;
    return
        Objects.equals(footer, other.footer)
        && Objects.equals(header, other.header)
        && Objects.equals(items, other.items);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();

    // This uses the same three fields as equals, so equal templates hash alike.
    result = 31 * result + (header != null ? header.hashCode() : 0);
    result = 31 * result + (items != null ? items.hashCode() : 0);
    result = 31 * result + (footer != null ? footer.hashCode() : 0);

    return result;
  }
}
