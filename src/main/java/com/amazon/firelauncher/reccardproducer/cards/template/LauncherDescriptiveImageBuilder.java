/*
 * Builds launcher descriptive templates from DescriptiveImageItems. The nested Factory converts
 * either a list of sources or a single source into descriptive items through the CardImageFactory,
 * using the target and ref tag from the RecWidgetTemplateInfo. It returns a new builder holding
 * those items, and build then wraps the header and picks a header-only or a header-and-footer
 * template by whether a footer is set.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.cards.CardImageFactory;
import com.amazon.firelauncher.reccardproducer.decks.RecWidgetTemplateInfo;

import java.util.List;

/**
 * Builder for {@link LauncherDescriptiveBuilderFactory} templates
 */
public final class LauncherDescriptiveImageBuilder extends MultiItemTemplateBuilder<DescriptiveImageItem> {

    /**
     * Factory for building cards with the appropriate constructors for rec cards
     */
    public static final class Factory implements TemplateBuilderFactory {
        private final int templateId;
        private final int itemLimit;

        /**
         * The template id given here is the one templateNumber reports for this factory.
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
            return new LauncherDescriptiveImageBuilder()
                    .withItems(factory.toDescriptiveItems(userInfo, t, info.getTarget(), info.getRefTag()));
        }

        /**
         * The single-source form converts one source and adds it as the builder's only item so
         * far.
         */
        @Override
        public <T> TemplateBuilder newBuilder(CardImageFactory factory, UserInfo userInfo, T t, RecWidgetTemplateInfo info) throws Exception {
            return new LauncherDescriptiveImageBuilder()
                    .withItem(factory.toDescriptiveItem(userInfo, t, info.getTarget(), info.getRefTag()));
        }
    }

    @Override
    public Template build() throws Exception {
        // The header is wrapped unconditionally, so every template built here takes a header item
        // and only the footer is optional.
        final TextItem headerItem = new TextItem.Builder(header).build();

        // A null footer selects the header-only template; otherwise the footer goes into the
        // header-and-footer template.
        if (footer == null) {
            return new LauncherDescriptiveBuilderFactory.HeaderTemplateBuilder(templateId, items, headerItem)
                    .build();
        } else {
            return new LauncherDescriptiveBuilderFactory.HeaderFooterTemplateBuilder(templateId, items, headerItem, footer)
                    .build();
        }
    }
}
