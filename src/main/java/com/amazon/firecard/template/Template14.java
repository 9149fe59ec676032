package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code Template} consisting of a list of {@code DescriptiveImageItem}s that are listed from top to bottom.
 * Optional Header and {@code TextItem} Footer may be added.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template14 extends Template {
  private String header;
  private List<DescriptiveImageItem> items;
  private TextItem footer;

  // Private constructor required by Jackson
  @SuppressWarnings("unused")
  private Template14() {
  }

  private Template14(Builder builder) {
    super(builder);
    header = builder.header;
    items = new ArrayList<>(builder.items);
    footer = builder.footer;
  }

  private Template14(Template14 template) {
    super(template);
    header = template.header;
    footer = CopyUtils.copy(template.footer);
    items = CopyUtils.copyList(template.items);
  }

  /**
   * Returns a deep-copy of the template.
   *
   * @return deep-copy of template
   */
  @Override
  public Template14 copy() {
    return new Template14(this);
  }

  /**
   * Returns the number of {@code DescriptiveImageItem}s contained in the template.
   *
   * @return item count
   */
  @Override
  public int getItemCount() {
    if (items != null) {
      return items.size();
    } else {
      return 0;
    }
  }

  /**
   * Provides the list of {@code DescriptiveImageItem}s contained in the template.
   *
   * @return list of image items
   */
  @Override
  public List<DescriptiveImageItem> getImages() {
    return items;
  }

  /**
   * Removes an item from the template.
   *
   * @param item item to remove
   * @return true if item was removed, false otherwise
   */
  @Override
  public boolean removeItem(Item item) {
    return item instanceof DescriptiveImageItem && items != null && items.remove(item);
  }

  /**
   * Returns Template header.
   *
   * @return header string
   */
  @Override
  public String getHeader() {
    return header;
  }

  /**
   * Returns the footer {@code TextItem}
   *
   * @return footer
   */
  @Override
  public TextItem getFooter() {
    return footer;
  }

  /**
   * Tests for logical equality.
   *
   * @param o object for comparison
   * @return true if both object are logically equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Template14)) return false;
    if (!super.equals(o)) return false;

    Template14 template = (Template14) o;

    if (header != null ? !header.equals(template.header) : template.header != null) return false;
    if (items != null ? !items.equals(template.items) : template.items != null) return false;
    return footer != null ? footer.equals(template.footer) : template.footer == null;
  }

  /**
   * Computes hashcode.
   *
   * @return hash code
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (header != null ? header.hashCode() : 0);
    result = 31 * result + (items != null ? items.hashCode() : 0);
    result = 31 * result + (footer != null ? footer.hashCode() : 0);
    return result;
  }

  @Override
  public int getTemplateId() {
    return 14;
  }

  /**
   * Builder for a {@code Template14}. The builder pattern allows for a convenient construction of a {@code Template}
   * so that {@code Template}s can be created more clearly than a standard constructor. The {@code Template14}
   * requires a item list of {@code DescriptiveImageItem}s. The Template header (optional) and  {@code TextItem} footer
   * (optional) can also be provided. The state of the {@code DescriptiveImageItem} list can be modified at any point in
   * time until the {@code Builder.build()} call finalizes construction.
   *
   * @see Template14
   * @see DescriptiveImageItem
   * @see TextItem
   */
  @SuppressWarnings("unused")
  public static final class Builder extends Template.Builder<Template14, Builder> {
    private String header;
    private final List<DescriptiveImageItem> items;
    private TextItem footer;

    public Builder() {
      items = new ArrayList<>();
    }

    /**
     * Adds a {@code DescriptiveImageItem}.
     *
     * @param item The {@code DescriptiveImageItem} to be added to the item list.
     * @return the updated builder
     */
    public Builder withItem(DescriptiveImageItem item) {
      this.items.add(item);
      return this;
    }

    /**
     * Sets a list of {@code DescriptiveImageItem}s.
     *
     * @param items The item list.
     * @return the updated builder
     */
    public Builder withItems(List<DescriptiveImageItem> items) {
      this.items.clear();
      if (items != null) {
        this.items.addAll(items);
      }
      return this;
    }

    /**
     * Clears items list
     *
     * @return The updated builder
     */
    public Builder clearItems() {
      return withItems(null);
    }

    /**
     * Sets the optional header.
     *
     * @param header the header string
     * @return the updated builder
     */
    public Builder withHeader(String header) {
      this.header = header;
      return this;
    }

    /**
     * Sets the optional footer.
     *
     * @param footer the footer {@code TextItem}
     * @return the updated builder
     */
    public Builder withFooter(TextItem footer) {
      this.footer = footer;
      return this;
    }

    protected Template14 create() {
      return new Template14(this);
    }

    protected void validate(Template14 template) throws ValidationException {
      ValidationUtils.checkNotEmpty(template.items, "items");
      TemplateUtils.checkLargeAndSmallImagePaths(template.items);
    }

    @Override
    protected Builder getBuilder() {
      return this;
    }
  }
}
