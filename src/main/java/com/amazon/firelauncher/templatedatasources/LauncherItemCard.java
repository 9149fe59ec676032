package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;

import java.util.List;

/**
 * Both template getters must return item templates; callers cast their results without checks.
 */
public interface LauncherItemCard extends LauncherCard {
    // narrows the return types to item templates for item cards
    @Override
    BaseItemTemplate<? extends Item> getFirstTemplate();

    @Override
    List<BaseItemTemplate<? extends Item>> getTemplates();
}
