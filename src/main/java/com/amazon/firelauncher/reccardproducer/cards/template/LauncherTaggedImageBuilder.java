/*
 * Builds launcher tagged templates from TaggedItems. The nested Factory converts a list of sources
 * or one source into tagged items through the CardImageFactory, using the target and ref tag from
 * the RecWidgetTemplateInfo, and returns a new builder holding them. build always uses the
 * header-and-footer tagged template, passing the wrapped header and the footer as given.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.LauncherTaggedBuilderFactory;
import com.amazon.firecard.template.TaggedItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.cards.CardImageFactory;
import com.amazon.firelauncher.reccardproducer.decks.RecWidgetTemplateInfo;

import java.util.List;

/**
 * Builder for {@link LauncherTaggedBuilderFactory} templates
 */
public final class LauncherTaggedImageBuilder extends MultiItemTemplateBuilder<TaggedItem> {

    /**
     * Factory for building cards with the appropriate constructors for rec cards
     */
    public final static class Factory implements TemplateBuilderFactory {
        private final int templateId;
        private final int itemLimit;

        /**
         * The template id kept here is reported by templateNumber.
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
            return new LauncherTaggedImageBuilder()
                    .withItems(factory.toTaggedItems(userInfo, t, info.getTarget(), info.getRefTag()));
        }

        @Override
        public <T> TemplateBuilder newBuilder(CardImageFactory factory, UserInfo userInfo, T t, RecWidgetTemplateInfo info) throws Exception {
            return new LauncherTaggedImageBuilder()
                    .withItem(factory.toTaggedItem(userInfo, t, info.getTarget(), info.getRefTag()));
        }
    }

    @Override
    public Template build() throws Exception {
        // Unlike the image and descriptive builders, there is no branch on the footer: one
        // template variant is used whether or not a footer is set.
        final TextItem headerItem = new TextItem.Builder(header).build();

        return new LauncherTaggedBuilderFactory()
                .getTaggedHeaderFooterTemplate(templateId, items, headerItem, footer)
                .build();
    }
}
