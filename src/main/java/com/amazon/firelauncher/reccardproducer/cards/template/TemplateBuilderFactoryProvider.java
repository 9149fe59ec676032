/*
 * Maps each template number to the factory declared for it in TemplateBuilderFactory.TemplateType,
 * filled once inside a lazily created shared instance that callers query by numeric id.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import android.util.SparseArray;

public class TemplateBuilderFactoryProvider {

  private static TemplateBuilderFactoryProvider INSTANCE = null;
  private final SparseArray<TemplateBuilderFactory> templateBuilderFactoryMap = new SparseArray<>();

  private TemplateBuilderFactoryProvider() {
    // Initialize the template builder using the template builder factories in the TemplateType
    for (TemplateBuilderFactory.TemplateType templateType : TemplateBuilderFactory.TemplateType.values()) {
      // Each enum constant is itself the factory; SparseArray.put replaces, so a repeated number
      // keeps the later constant.
      templateBuilderFactoryMap.put(templateType.templateNumber(), templateType);
    }
  }

  public static TemplateBuilderFactoryProvider getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new TemplateBuilderFactoryProvider();
    }
    return INSTANCE;
  }

  public TemplateBuilderFactory getTemplateBuilderFactory(int templateId) {
    // Returns null for an id no TemplateType declares.
    return templateBuilderFactoryMap.get(templateId);
  }
}
