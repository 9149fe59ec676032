package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;

import java.util.List;

/**
 * A simple implementation of {@link LauncherItemCard} that delegates to {@link DecoratedLauncherCard} to actually implement all the methods.
 */
public final class SimpleLauncherItemCard extends DecoratedLauncherCard implements LauncherItemCard {
    /**
     * Creates a new item card wrapping the given card.
     *
     * @param card The card to create from. The templates should contain {@link com.amazon.firecard.template.BaseItemTemplate}.
     */
    private SimpleLauncherItemCard(final LauncherCard card) {
        super(card);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public BaseItemTemplate<? extends Item> getFirstTemplate() {
        return (BaseItemTemplate<? extends Item>) super.getFirstTemplate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<BaseItemTemplate<? extends Item>> getTemplates() {
        // Cast through Object because List<Template> cannot be cast directly to this element type.
        // The entries are not checked.
        return (List<BaseItemTemplate<? extends Item>>) (Object) super.getTemplates();
    }

    /**
     * Creates a new item card wrapping the given card.
     *
     * @param card The card to create from. The templates should contain {@link com.amazon.firecard.template.BaseItemTemplate}.
     * @return Non-null new item card.
     */
    static SimpleLauncherItemCard create(final LauncherCard card) {
        // Only the first template is checked, so a card with an empty template list throws here.
        // The remaining templates are not verified, yet getTemplates casts them all to
        // BaseItemTemplate.
        if (!(card.getFirstTemplate() instanceof BaseItemTemplate)) {
            throw new IllegalArgumentException("Card must have templates that extends BaseItemTemplate");
        }
        return new SimpleLauncherItemCard(card);
    }

    @Override
    public LauncherCard copyWithNewTemplates(final List<Template> newTemplates) {
        return super.copyWithNewTemplates(newTemplates);
    }

    @Override
    public LauncherCard copyWithUpdatedTarget(final String target) {
        return super.copyWithUpdatedTarget(target);
    }
}
