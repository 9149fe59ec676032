package com.amazon.firecard.template;

/**
 * A factory interface to generate DrawerTemplate builders.
 */
public interface DrawerTemplateFactory {

  /**
   * Get a builder for the {@link DrawerTemplate}.
   *
   * @return A DrawerTemplate builder.
   */
  DrawerTemplate.Builder getPagedDrawerTemplateBuilder(int templateId, Template mainTemplate);
}
