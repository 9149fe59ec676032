/*
 * Builds launcher image templates from ImageItems. The nested Factory turns a list of sources or
 * one source into image items through the CardImageFactory, with the target and ref tag taken from
 * the RecWidgetTemplateInfo. It returns a new builder holding them, and build wraps the header
 * text and chooses a header-only or header-and-footer template by whether a footer exists.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.cards.CardImageFactory;
import com.amazon.firelauncher.reccardproducer.decks.RecWidgetTemplateInfo;

import java.util.List;

/**
 * Builder for {@link LauncherImageBuilderFactory} templates
 */
public final class LauncherImageBuilder extends MultiItemTemplateBuilder<ImageItem> {

    /**
     * Factory for building cards with the appropriate constructors for rec cards
     */
    public final static class Factory implements TemplateBuilderFactory {
        private final int templateId;
        private final int itemLimit;

        /**
         * The template id stored here is what templateNumber returns.
         */
        public Factory(int templateId, int itemLimit) {
            this.templateId = templateId;
            this.itemLimit = itemLimit;
        }

        @Override
        public int templateNumber() {
            return templateId;
        }

        @Override
        public <T> TemplateBuilder newBuilder(CardImageFactory factory, UserInfo userInfo, List<T> t, RecWidgetTemplateInfo info) throws Exception {
            return new LauncherImageBuilder()
                    .withItems(factory.toImageItems(userInfo, t, info.getTarget(), info.getRefTag()));
        }

        @Override
        public <T> TemplateBuilder newBuilder(CardImageFactory factory, UserInfo userInfo, T t, RecWidgetTemplateInfo info) throws Exception {
            return new LauncherImageBuilder()
                    .withItem(factory.toImageItem(userInfo, t, info.getTarget(), info.getRefTag()));
        }
    }

    @Override
    public Template build() throws Exception {
        // The header is always wrapped, so both templates below receive a header item and only the
        // footer varies.
        final TextItem headerItem = new TextItem.Builder(header).build();

        // Without a footer the header-only template is used; with one, the header-and-footer
        // template.
        if (footer == null) {
            return new LauncherImageBuilderFactory.HeaderTemplateBuilder(templateId, items, headerItem)
                    .build();
        } else {
            return new LauncherImageBuilderFactory.HeaderFooterTemplateBuilder(templateId, items, headerItem, footer)
                    .build();
        }
    }
}
