/*
 * Holds a plain list of DescriptiveImageItem entries with no header or footer, and
 * BaseItemTemplate stores them. copy() and the nested abstract Builder are the two ways to get a
 * new instance.
 */
package com.amazon.firecard.template;

import java.util.List;

/**
 * An item template that displays a list of descriptive image items.
 */
@SuppressWarnings("unused")
public class DescriptiveImageTemplate extends BaseItemTemplate<DescriptiveImageItem> {

  // Default constructor for deserialization
  protected DescriptiveImageTemplate() {
    super();
  }

  DescriptiveImageTemplate(Builder builder) {
    super(builder);
  }

  DescriptiveImageTemplate(DescriptiveImageTemplate template) {
    super(template);
  }

  @Override
  public Template copy() {
    return new DescriptiveImageTemplate(this);
  }

  @Override
  public List<? extends ImageItem> getImages() {
    // Works because DescriptiveImageItem extends ImageItem, so the items double as images.
    return getItems();
  }

  public abstract static class Builder<T extends DescriptiveImageTemplate,
      B extends Builder>
      extends BaseItemTemplate.Builder<T, DescriptiveImageItem, B> {
    public Builder(int templateId, List<DescriptiveImageItem> items) {
      super(templateId, items);
    }
  }

}
