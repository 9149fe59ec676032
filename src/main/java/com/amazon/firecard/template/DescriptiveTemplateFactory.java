package com.amazon.firecard.template;

import java.util.List;

/**
 * A factory interface to generate our desired template builder instances.
 */
public interface DescriptiveTemplateFactory {

  /**
   * Get a builder for the {@link DescriptiveImageTemplate}.
   *
   * @return A DescriptiveImageTemplate builder.
   */
  DescriptiveImageTemplate.Builder getDescriptiveImageTemplate(int templateId,
      List<DescriptiveImageItem> items);

  /**
   * Get a builder for the {@link DescriptiveImageHeaderTemplate}.
   *
   * @return A DescriptiveImageHeaderTemplate builder.
   */
  DescriptiveImageHeaderTemplate.Builder getDescriptiveImageHeaderTemplate(int templateId,
      List<DescriptiveImageItem> items, TextItem header);

  /**
   * Get a builder for the {@link DescriptiveImageFooterTemplate}.
   *
   * @return A DescriptiveImageFooterTemplate builder.
   */
  DescriptiveImageFooterTemplate.Builder getDescriptiveImageFooterTemplate(int templateId,
      List<DescriptiveImageItem> items, TextItem footer);

  /**
   * Get a builder for the {@link DescriptiveImageHeaderFooterTemplate}.
   *
   * @return A DescriptiveImageHeaderFooterTemplate builder.
   */
  DescriptiveImageHeaderFooterTemplate.Builder getDescriptiveHeaderFooterTemplate(int templateId,
      List<DescriptiveImageItem> items, TextItem header, TextItem footer);
}
