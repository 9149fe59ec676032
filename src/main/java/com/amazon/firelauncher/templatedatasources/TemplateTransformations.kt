/*
 * Turns a card template into a launcher-built template chosen by the source template's own id. The
 * companion looks up a TemplateTransform in ConversionTable and falls back to the untouched
 * template when there is none. The descriptive and image conversions take the first header line as
 * the title and carry over the images and any tail action. They then copy extras, ids, the details
 * id and the actions from the source into the builder. The aggregate conversion instead builds an
 * empty header template and wraps it with the child templates of the aggregate card.
 */
package com.amazon.firelauncher.templatedatasources

import com.amazon.firecard.template.BaseItemTemplate
import com.amazon.firecard.template.DescriptiveImageItem
import com.amazon.firecard.template.EmptyHeaderTemplate
import com.amazon.firecard.template.HeaderDescriptiveTailActionTemplate
import com.amazon.firecard.template.HeaderDisplay
import com.amazon.firecard.template.HeaderTailActionTemplate
import com.amazon.firecard.template.ImageItem
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory
import com.amazon.firecard.template.LauncherEmptyBuilderFactory
import com.amazon.firecard.template.LauncherImageBuilderFactory
import com.amazon.firecard.template.TailActionDisplay
import com.amazon.firecard.template.Template
import com.amazon.firecard.template.TextItem
import com.amazon.firecard.template.utils.ValidationException
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils

class TemplateTransformations {
    /**
     * Implementations build a new template from the given one, and templateId becomes the id of
     * the built template. Of the conversions here, only the aggregate one reads card.
     */
    interface TemplateTransform {
        @Throws(ClassCastException::class, ValidationException::class)
        fun convert(template: Template, card: LauncherCard?, templateId: Int): Template
    }

    class DescriptiveBuilderTemplateConversion : TemplateTransform {
        @Throws(ValidationException::class)
        override fun convert(template: Template, card: LauncherCard?, templateId: Int): Template {
            // The cast to HeaderDisplay throws ClassCastException for a template without a header,
            // and taking the first line throws when the header has no lines.
            val headerTitleTextItem: TextItem = TextItem.Builder(
                (template as HeaderDisplay).headerLines.lines()[0]
            ).build()
            // copyToDescriptiveImages casts every image to DescriptiveImageItem, so a plain image
            // item fails at this point. A null image list becomes an empty one.
            val headerTailActionTemplate: HeaderDescriptiveTailActionTemplate.Builder<HeaderDescriptiveTailActionTemplate, LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder> =
                LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder(
                    templateId, copyToDescriptiveImages(
                        template.getImages()
                    ), headerTitleTextItem
                )
            // The tail action is optional and is set only when the source template exposes one.
            if (template is TailActionDisplay) {
                headerTailActionTemplate.withTailAction(
                    (template as TailActionDisplay).tailAction
                )
            }
            // Extras, id, details id and actions are copied before the build, and the build may
            // throw ValidationException.
            return copyToBuilder(
                template,
                headerTailActionTemplate
            )
        }
    }

    class ImageBuilderTemplateConversion : TemplateTransform {
        @Throws(ValidationException::class)
        override fun convert(template: Template, card: LauncherCard?, templateId: Int): Template {
            val headerTitleTextItem: TextItem = TextItem.Builder(
                (template as HeaderDisplay).headerLines.lines()[0]
            ).build()
            // Unlike the descriptive conversion, the images are handed over as they are through an
            // unchecked cast, so no element is checked here.
            val headerTailActionTemplate: HeaderTailActionTemplate.Builder<HeaderTailActionTemplate, LauncherImageBuilderFactory.HeaderTailActionTemplateBuilder> =
                LauncherImageBuilderFactory.HeaderTailActionTemplateBuilder(
                    templateId,
                    template.getImages() as List<ImageItem?>?,
                    headerTitleTextItem
                )
            if (template is TailActionDisplay) {
                headerTailActionTemplate.withTailAction(
                    (template as TailActionDisplay).tailAction
                )
            }
            return copyToBuilder(
                template,
                headerTailActionTemplate
            )
        }
    }

    /**
     * Converts an aggregate card template into an empty header template carrying the title,
     * wrapped together with the child templates extracted from the aggregate card.
     */
    class AggregateTemplateConversion : TemplateTransform {
        @Throws(ValidationException::class)
        override fun convert(template: Template, card: LauncherCard?, templateId: Int): Template {
            val headerTitleTextItem: TextItem = TextItem.Builder(
                (template as HeaderDisplay).headerLines.lines()[0]
            ).build()
            // The empty header template holds only the new id and the title. Its content comes
            // from the child templates that are wrapped around it.
            val emptyTemplate: EmptyHeaderTemplate = LauncherEmptyBuilderFactory.HeaderTemplateBuilder(
                templateId, headerTitleTextItem
            ).build()
            return createWrapperHeaderAggregateCardTemplate(
                template, emptyTemplate, card
            )
        }

        private fun createWrapperHeaderAggregateCardTemplate(
            original: Template,
            newTemplate: Template,
            card: LauncherCard?
        ): Template {
            // Only an aggregate card can back the wrapper. If warnOrDie returns, the original
            // template goes back unconverted.
            if (card !is AggregateLauncherCard) {
                RuntimeUtils.warnOrDie(
                    TAG,
                    "Card presented for TemplateConversion is not an AggregateCard $card"
                )
                return original
            }
            val aggregateCard: AggregateLauncherCard = card
            // The same new template serves the wrapper both as its item base and as its header
            // display.
            return WrapperHeaderAggregateCardTemplate(
                newTemplate as BaseItemTemplate<*>,
                newTemplate as HeaderDisplay,
                extractChildTemplates(original),
                aggregateCard
            )
        }

        private fun extractChildTemplates(original: Template): List<Template> {
            // Only a WrapperAggregateCardTemplate holds child templates. For any other template,
            // an empty child list is used once warnOrDie returns.
            if (original !is WrapperAggregateCardTemplate) {
                RuntimeUtils.warnOrDie(
                    TAG, "Cannot extract child cards for template " + original.templateId
                )
                return emptyList<Template>()
            }
            // The item list is treated as a list of templates. The cast is unchecked, so an
            // element of the wrong type fails only when it is read.
            return original.items as List<Template>
        }
    }

    companion object {
        private val TAG = FireLog.getTag(
            TemplateTransformations::class.java
        )

        /**
         * Maps template ids of the built-in Fire Card SDK templates to their conversions.
         */
        private val ConversionTable: Map<Int, TemplateTransform> = mapOf(
            88 to AggregateTemplateConversion(),
            97 to ImageBuilderTemplateConversion(),
            98 to DescriptiveBuilderTemplateConversion(),
            99 to DescriptiveBuilderTemplateConversion(),
            102 to ImageBuilderTemplateConversion(),
            106 to DescriptiveBuilderTemplateConversion(),
            109 to DescriptiveBuilderTemplateConversion()
        )

        /**
         * Converts the template with the conversion registered for its template id, or returns it
         * unchanged if there is none.
         */
        @Throws(ValidationException::class)
        fun convert(template: Template, card: LauncherCard?, templateId: Int): Template {
            // The lookup key is the source template's id, not the templateId argument, which is
            // only passed on as the id of the result. A source whose id is absent from the table
            // is returned as is, whatever templateId holds.
            val conversion = ConversionTable[template.templateId]
            return conversion?.convert(template, card, templateId) ?: template
        }

        /**
         * Copies descriptive images to a list
         *
         * @param images source image card
         * @return list of descriptive image cards
         */
        private fun copyToDescriptiveImages(images: List<ImageItem?>?): List<DescriptiveImageItem> {
            // A missing image list yields an empty list instead of an error.
            if (images == null) {
                return emptyList<DescriptiveImageItem>()
            }
            val size = images.size
            val descriptiveImages: MutableList<DescriptiveImageItem> =
                ArrayList<DescriptiveImageItem>(size)
            // Each element is cast, so a null entry or an image that is not descriptive makes the
            // cast throw.
            for (i in 0 until size) {
                descriptiveImages.add(images[i] as DescriptiveImageItem)
            }
            return descriptiveImages
        }

        /**
         * Copies various data from one template to another template
         *
         * @param source  original template
         * @param builder destination template
         * @return destination template
         */
        @Throws(ValidationException::class)
        private fun copyToBuilder(
            source: Template, builder: Template.Builder<*, *>
        ): Template {
            // The primary and secondary actions are passed in one call, and the builder's result
            // is cast back to Template.
            return builder.withExtras(source.extras)
                .withId(source.id)
                .withDetailsId(source.detailsId)
                .withActions(source.primaryAction, source.secondaryActions)
                .build() as Template
        }
    }
}
