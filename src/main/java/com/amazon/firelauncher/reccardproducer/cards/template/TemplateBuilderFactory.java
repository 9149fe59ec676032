/*
 * Maps each card template kind to a builder that turns recommendation data into a firecard
 * Template. Every TemplateType constant implements two newBuilder overloads, one for a single
 * object and one for a list. Most of them convert the input through CardImageFactory, using the
 * target and ref tag read from RecWidgetTemplateInfo, and hand the converted items to a
 * template-specific builder. Some constants also pass the info's notification action or attach an
 * editorial from it, two build only from an editorial, and TEMPLATE_G1 uses each item's toString
 * text. Item conversion runs inside newBuilder, so conversion exceptions surface there rather than
 * in build(). The returned TemplateBuilder carries the shared header, footer and template id, and
 * build() produces the final Template.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.cards.CardImageFactory;
import com.amazon.firelauncher.reccardproducer.cards.RecommendationDrawerWrapper;
import com.amazon.firelauncher.reccardproducer.decks.RecWidgetTemplateInfo;
import com.amazon.firelauncher.reccardproducer.decks.editorial.TextualImageEditorial;
import com.amazon.kindle.p13n.model.Recommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>TemplateBuilderFactory creates builders based on a {@link TemplateType}.</p>
 */
public interface TemplateBuilderFactory {
    /**
     * If the value of templateNumber() is set to IRRELEVANT_TEMPLATE_NUMBER, it means that the
     * value of the templateId should not be set/modified.
     */
    int IRRELEVANT_TEMPLATE_NUMBER = -1;

    /**
     * <p>Retrieve a builder from a single object</p>
     *
     * @param imageFactory {@link CardImageFactory}
     * @param userInfo {@link UserInfo}
     * @param object of type T, not null
     * @param templateInfo {@link RecWidgetTemplateInfo}
     * @return builder
     */
    <T> TemplateBuilder newBuilder(CardImageFactory imageFactory, UserInfo userInfo, T object, RecWidgetTemplateInfo templateInfo) throws Exception;

    /**
     * <p>Retrieve a builder from a list of objects</p>
     *
     * @param imageFactory {@link CardImageFactory}
     * @param userInfo {@link UserInfo}
     * @param itemList of type T
     * @param templateInfo {@link RecWidgetTemplateInfo}
     * @return builder
     */
    <T> TemplateBuilder newBuilder(CardImageFactory imageFactory,
                                   UserInfo userInfo,
                                   List<T> itemList,
                                   RecWidgetTemplateInfo templateInfo) throws Exception;

    /**
     * @return associated Template number
     */
    int templateNumber();

    /**
     * <p>Base builder holding the header, footer and template id shared by all templates.
     */
    abstract class TemplateBuilder<T> {
        /**
         * Stays null until withHeader is called. It is protected, so subclass builders can read it
         * directly.
         */
        protected String header;
        /**
         * Footer is a TextItem rather than a plain String like the header. It is null until
         * withFooter is called.
         */
        protected TextItem footer;
        /**
         * An int field defaults to 0 until withTemplateId runs, and 0 is not
         * IRRELEVANT_TEMPLATE_NUMBER (-1). A builder whose id is never set therefore carries 0,
         * not the "leave unchanged" marker.
         */
        protected int templateId;

        /**
         * Returns this typed as the raw base TemplateBuilder, so a chained call made after it can
         * only reach base methods unless the result is cast back. Calling it twice keeps only the
         * last header.
         */
        public TemplateBuilder withHeader(String header) {
            this.header = header;
            return this;
        }

        /**
         * Stores the reference as given, including null. As with withHeader, the return type is
         * the base class, which limits what can be chained after it.
         */
        public TemplateBuilder withFooter(TextItem footer) {
            this.footer = footer;
            return this;
        }

        /**
         * No range check is made: any int is stored, including IRRELEVANT_TEMPLATE_NUMBER, and a
         * later call overwrites an earlier one.
         */
        public TemplateBuilder withTemplateId(final int templateId) {
            this.templateId = templateId;
            return this;
        }

        /**
         * Builds the card template object.
         *
         * @return Ready-to-use template
         */
        public abstract Template build() throws Exception;
    }

    /**
     * <p>
     * The below types indicate the various ways in which a widget card can present itself.
     */
    enum TemplateType implements TemplateBuilderFactory {
        /**
         * Provides an item with a title, a description, and an image
         */
        TEMPLATE_2(2, 6) {
            // Converts the whole list with one toDescriptiveItems call, using the target and ref
            // tag from templateInfo, and gives the result to a fresh Template2Builder. No builder
            // is shared between calls, so each returned builder can be configured independently.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // templateInfo is dereferenced for both arguments, so a null templateInfo throws
                // NullPointerException here and nothing is returned. Any exception from the
                // conversion also propagates unchanged, since newBuilder declares throws Exception
                // and nothing here catches it.
                return new Template2Builder().withItems(
                        imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // Single-object counterpart of the list overload. The same target and ref tag go to
            // toDescriptiveItem, and withItem receives one converted item instead of a list.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T object,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // The receiver builder is created first and the conversion argument is evaluated
                // second. If the conversion throws, that new builder is simply discarded.
                return new Template2Builder().withItem(
                        imageFactory.toDescriptiveItem(userInfo, object, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * Provides an image
         */
        TEMPLATE_3(3, 7) {
            // TEMPLATE_3 converts through toImageItems instead of the descriptive conversion, so
            // its builder receives image items. TEMPLATE_4, 5 and 6 follow exactly this pattern
            // with their own builder classes.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template3Builder().withItems(
                        imageFactory.toImageItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // The same image conversion for one object, ending in withItem. T is unconstrained, so
            // any object type compiles here, and whether it converts is left to toImageItem.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {

                return new Template3Builder().withItem(
                        imageFactory.toImageItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * Provides an image, displayed at larger size than Template3
         */
        TEMPLATE_4(4, 8) {
            // The conversion is identical to TEMPLATE_3, with the same target and ref tag. Within
            // this method the two kinds differ only by builder class; the enum also gives them
            // different numbers and item limits (8 here, 7 for TEMPLATE_3).
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template4Builder().withItems(
                        imageFactory.toImageItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // The single-object path mirrors TEMPLATE_3's single path apart from the builder
            // class.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template4Builder().withItem(
                        imageFactory.toImageItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

        },

        /**
         * Provides an image and associated title. HTML is support for the title
         */
        TEMPLATE_5(5, 7) {
            // Shares both the image conversion and the item limit of 7 with TEMPLATE_3. Only the
            // builder class and the number 5 tell the two kinds apart.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template5Builder().withItems(
                        imageFactory.toImageItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // Single-object image path. Template5Builder.withItem receives exactly what
            // toImageItem returns.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template5Builder().withItem(
                        imageFactory.toImageItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

        },

        /**
         * Provides an image, displayed at larger size than Template3 and smaller than Template 4
         */
        TEMPLATE_6(6, 12) {
            // Again the four-argument image conversion, here into Template6Builder. Its item limit
            // of 12 is the largest in the enum, shared with TEMPLATE_9 and TEMPLATE_30.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template6Builder().withItems(
                        imageFactory.toImageItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // The single-object form follows the same image conversion, with one item passed to
            // withItem.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template6Builder().withItem(
                        imageFactory.toImageItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

        },

        /**
         * Provides an item with a title, a description (supports HTML), and an image
         */
        TEMPLATE_7(7, 7) {
            // Built like TEMPLATE_2, with a descriptive conversion into its own builder, but with
            // an item limit of 7 instead of 6.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template7Builder().withItems(
                        imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // The call below only spans several lines. It carries the same target and ref tag as
            // the other four-argument descriptive conversions.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template7Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * Provides an item with a title, a description, and an image. These are displayed side
         * by side rather than stacked vertically.
         */
        TEMPLATE_8(8, 5) {
            // Descriptive conversion into Template8Builder, with an item limit of 5, a value
            // shared only with TEMPLATE_27.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template8Builder().withItems(
                        imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // Single descriptive item for Template8Builder, converted with the same target and ref
            // tag as the list path.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template8Builder().withItem(
                        imageFactory.toDescriptiveItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * Like Template8, however description (supports HTML) comes before the title.
         */
        TEMPLATE_9(9, 12) {
            // Descriptive list conversion like TEMPLATE_8, but into Template9Builder and with an
            // item limit of 12.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template9Builder().withItems(
                        imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // The item and templateInfo parameters share one source line, but the parameter order
            // matches every other single-object overload, so it still overrides the interface
            // method.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item, final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template9Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * Like Template7, however description (supports HTML) is positioned at the bottom left
         * instead of the top.
         */
        TEMPLATE_10(10, 9) {
            // Descriptive conversion into Template10Builder, with an item limit of 9.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template10Builder().withItems(
                        imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // Single-object descriptive path for Template10Builder. A conversion failure
            // propagates straight out of newBuilder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item, final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template10Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * Provides a title with a description (supports HTML).
         */
        TEMPLATE_11(11, 7) {
            // Descriptive conversion into Template11Builder, with an item limit of 7.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template11Builder().withItems(
                        imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // The single-object path converts one item with toDescriptiveItem and wraps it with
            // withItem.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item, final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template11Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A Textual Header springboard image.  This horizontal axis is divided into
         * right and left halves.  The image occupies the left.  The right contains a header,
         * non-editable text section and a call to action button.
         */
        TEMPLATE_12(12, 8) {
            // Descriptive conversion into Template12Builder, with an item limit of 8.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template12Builder().withItems(
                        imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // Single descriptive item for Template12Builder, using the same target and ref tag as
            // the list path.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item, final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template12Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A single item image springboard image.  This horizontal axis is divided into
         * right and left halves.  The image occupies the left.  The right contains a header,
         * non-editable text section and a call to action button.
         */
        TEMPLATE_13(13, 10) {
            // Descriptive conversion into Template13Builder, with an item limit of 10.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template13Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object descriptive path for Template13Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template13Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A Textual header springboard image.  The horizontal axis is divided into
         * two vertical thirds and header.  The right two thirds contain a header,
         * the text section and a call to action button.  The image occupies the
         * left third.
         */
        TEMPLATE_14(14, 9) {
            // TEMPLATE_14, 15 and 16 share the descriptive conversion and an item limit of 9.
            // Within this enum they differ only by builder class and number.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template14Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single descriptive item for Template14Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template14Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A single item image springboard image.  The horizontal axis is divided into
         * two vertical thirds and header.  The right two thirds contain a header,
         * a text section and a call to action button.  The image occupies the
         * left third.  The left two thirds have the background color of the image
         * while the right third is white.
         */
        TEMPLATE_15(15, 9) {
            // Same conversion and limit as TEMPLATE_14. The layout and colour differences
            // described in the javadoc are not set in this method; it only converts items.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template15Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object descriptive path for Template15Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template15Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A single item image springboard image.  The horizontal axis is divided into
         * two vertical thirds and header.  The left two thirds contain a header,
         * a text section and a call to action button.  The image occupies the
         * right third.  The right two thirds have the background color of the image
         * while the left third is white.
         */
        TEMPLATE_16(16, 9) {
            // Same pattern as TEMPLATE_15, with Template16Builder receiving the descriptive items.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template16Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single descriptive item for Template16Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template16Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * Provides tagged items that are partially cropped off the view.  The previous and
         * next buttons allow the user to scroll through the list of items.
         */
        TEMPLATE_17(17, 10) {
            // The only kind here that converts through toTaggedItems and toTaggedItem, so its
            // builder receives tagged items rather than image or descriptive ones. Its item limit
            // is 10.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template17Builder().withItems(imageFactory.toTaggedItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object counterpart. It uses toTaggedItem with the same target and ref tag as
            // the list path.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template17Builder().withItem(imageFactory.toTaggedItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * Provides an image card with support for the click action, title, and background image.
         */
        TEMPLATE_19(19, 7) {
            // Descriptive conversion into Template19Builder, with an item limit of 7.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template19Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single descriptive item for Template19Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template19Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A springboard image with a left-aligned header and/or footer.
         */
        TEMPLATE_23(23, 10) {
            // Descriptive conversion into Template23Builder, with an item limit of 10.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template23Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object descriptive path for Template23Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template23Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A carousel card that contains up to 10 items.
         */
        TEMPLATE_24(24, 10) {
            // The four-argument image conversion into Template24Builder, with an item limit of 10.
            // No notification action is passed, unlike the Launcher builders further down.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template24Builder().withItems(imageFactory.toImageItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single image item for Template24Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template24Builder().withItem(imageFactory.toImageItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A carousel card that contains up 10 items.
         */
        TEMPLATE_26(26, 10) {
            // Same conversion and item limit as TEMPLATE_24. Only the builder class and number
            // differ within this enum.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template26Builder().withItems(imageFactory.toImageItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object image path for Template26Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template26Builder().withItem(imageFactory.toImageItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A non-focusable card that renders a single item and supports title translucent background.
         */
        TEMPLATE_27(27, 5) {
            // Image conversion into Template27Builder, with an item limit of 5.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template27Builder().withItems(imageFactory.toImageItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // The same four-argument toImageItem call as the other image kinds, written on one
                // line.
                return new Template27Builder().withItem(imageFactory.toImageItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * A card that renders a single item with a non-tappable title and supports various visual enhancements.
         */
        TEMPLATE_28(28, 8) {
            // Image conversion into Template28Builder, with an item limit of 8.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template28Builder().withItems(imageFactory.toImageItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // Single image item for Template28Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template28Builder().withItem(imageFactory.toImageItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * A vertical grouping of up to 12 items. Each row groups up to 4 items.
         */
        TEMPLATE_30(30, 12) {
            // Image conversion into Template30Builder, with an item limit of 12. With the
            // javadoc's rows of up to 4, a full card of 12 items fills 3 rows (12 / 4 = 3).
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template30Builder().withItems(imageFactory.toImageItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object image path for Template30Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template30Builder().withItem(imageFactory.toImageItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A single item card with a title, a description , an image, a sponsor image and a sponsor name. The user can also rate the content.
         */
        TEMPLATE_31(31, 1) {
            // The item limit is 1, as for TEMPLATE_121 and TEMPLATE_122. Unlike those two, this
            // list overload converts and passes the whole list rather than only its first element.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template31Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single descriptive item for Template31Builder, converted with the same target and
            // ref tag.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template31Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * An image card with configurable title position, tag position, tag appearance and tag visibility.
         */
        TEMPLATE_32(32, 8) {
            // Image conversion into Template32Builder, with an item limit of 8. Title and tag
            // placement are not set here.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template32Builder().withItems(imageFactory.toImageItems(
                        userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object image path for Template32Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template32Builder().withItem(imageFactory.toImageItem(
                        userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A carousel of springboard cards.
         */
        TEMPLATE_33(33, 10) {
            // Descriptive conversion into Template33Builder, with an item limit of 10.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template33Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single descriptive item for Template33Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template33Builder().withItem(imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }
        },

        /**
         * A card that shows an image and a title and supports translucent background.
         */
        TEMPLATE_34(34, 9) {
            // Descriptive conversion into Template34Builder, with an item limit of 9.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template34Builder().withItems(imageFactory.toDescriptiveItems(userInfo, itemList, templateInfo.getTarget(), templateInfo.getRefTag()));
            }

            // Single-object descriptive path for Template34Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item, final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template34Builder().withItem(imageFactory.toDescriptiveItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * A card that renders a single item with a title and no header.
         */
        TEMPLATE_35(35, 9) {
            // Descriptive conversion into Template35Builder, with an item limit of 9.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template35Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single descriptive item for Template35Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template35Builder().withItem(imageFactory.toDescriptiveItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * A card that renders a single item with a title and no header.
         */
        TEMPLATE_36(36, 9) {
            // Same javadoc, conversion and limit as TEMPLATE_35. The two differ only by builder
            // class and number.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template36Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single-object descriptive path for Template36Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template36Builder().withItem(imageFactory.toDescriptiveItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * A card that renders a single item with a big image and no title or header.
         */
        TEMPLATE_37(37, 9) {
            // Descriptive conversion into Template37Builder, with an item limit of 9.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template37Builder().withItems(imageFactory.toDescriptiveItems(userInfo,
                        itemList,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag()));
            }

            // Single descriptive item for Template37Builder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new Template37Builder().withItem(imageFactory.toDescriptiveItem(userInfo, item, templateInfo.getTarget(), templateInfo.getRefTag()));
            }
        },

        /**
         * A horizontal layout of cards. One large image and up to 10 small images.
         */
        TEMPLATE_48(48, 10) {
            // First of the five-argument conversions: besides target and ref tag, the notification
            // action from templateInfo goes to toImageItems. The items go to the shared
            // LauncherImageBuilder rather than a per-number builder. TEMPLATE_70, 75, 76, 77, 78
            // and 94 build the same way, so only number and limit tell them apart in this enum.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // The trailing dot chains withItems onto the builder just created. The converted
                // list is computed before withItems runs, so a conversion failure means no builder
                // is returned.
                return new LauncherImageBuilder().
                        withItems(
                                imageFactory.toImageItems(
                                        userInfo,
                                        itemList,
                                        templateInfo.getTarget(),
                                        templateInfo.getRefTag(),
                                        templateInfo.getNotificationAction()));
            }

            // Single-object form. toImageItem also receives the notification action, keeping both
            // overloads consistent.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItem(
                                imageFactory.toImageItem(
                                        userInfo,
                                        item,
                                        templateInfo.getTarget(),
                                        templateInfo.getRefTag(),
                                        templateInfo.getNotificationAction()));
            }
        },

        /**
         * Built only from the textual image editorial; the items are not used.
         */
        TEMPLATE_55(55, 0) {
            // Ignores imageFactory, userInfo and itemList entirely. The card comes only from the
            // textual image editorial on templateInfo, and this kind's item limit is 0.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // Delegates to getBuilder, so both overloads share one null check and one builder
                // construction.
                return getBuilder(templateInfo.getTextualImageEditorial());
            }
            // The item is ignored here too, so TEMPLATE_55 returns the same kind of builder, built
            // from the same editorial, whichever overload is called.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return getBuilder(templateInfo.getTextualImageEditorial());
            }

            // A null editorial throws IllegalArgumentException instead of returning a builder, so
            // templateInfo must carry a TextualImageEditorial before this kind is chosen. A
            // non-null editorial is handed to a new Template55Builder.
            private TemplateBuilder getBuilder(final TextualImageEditorial editorial) {
                if (editorial != null) {
                    return new Template55Builder().withTextualEditorial(editorial);
                }
                throw new IllegalArgumentException("Editorial must be non null to use template 55");
            }
        },

        /**
         * Can be used with either a single item or multiple items
         * Includes a title editorial over an image.
         * <p>
         * A horizontal layout similar to Template27 with a non-focusable full bleed image and
         * a single descriptive card item.
         */
        TEMPLATE_65(65, 10) {
            // Descriptive counterpart of TEMPLATE_48: the five-argument toDescriptiveItems also
            // receives the notification action, and the shared LauncherDescriptiveImageBuilder
            // takes the result. TEMPLATE_68, 69, 79 and 120 build exactly the same way.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single-object descriptive path, again passing the notification action, so single and
            // list cards get the same action data.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * A horizontal layout of cards. One large editorial image and up to 10 small images.
         */
        TEMPLATE_68(68, 10) {
            // The list path gives descriptive items with the notification action attached. The
            // single-object overload below mirrors it.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // Apart from its number, TEMPLATE_68 is indistinguishable here from TEMPLATE_65,
                // 69, 79 and 120: same builder class, same five-argument conversion and same limit
                // of 10.
                return new LauncherDescriptiveImageBuilder().
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // The single-object path uses LauncherDescriptiveImageBuilder with a descriptive item,
            // like the list path above, so both overloads produce the same item kind.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T objectItem,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // Conversion errors from toDescriptiveItem propagate unchanged out of newBuilder,
                // since nothing here catches them.
                return new LauncherDescriptiveImageBuilder().
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                objectItem,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * A horizontal layout of cards. One large descriptive image and up to 10 small images.
         */
        TEMPLATE_69(69, 10) {
            // Same five-argument descriptive conversion into LauncherDescriptiveImageBuilder as
            // TEMPLATE_65, with a limit of 10.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // The single-object path is identical to TEMPLATE_65.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * A vertical item card and up to 10 small images.
         */
        TEMPLATE_70(70, 10) {
            // LauncherImageBuilder with image items and the notification action, as in
            // TEMPLATE_48, with a limit of 10.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single-object image path, also passing the notification action.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Includes header text/color, card background color and image card color.
         */
        TEMPLATE_75(75, 10) {
            // The javadoc matches TEMPLATE_79, but this kind produces image items for
            // LauncherImageBuilder, while TEMPLATE_79 produces descriptive items for
            // LauncherDescriptiveImageBuilder. No header or colour values are set in this method.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single image item with the notification action for LauncherImageBuilder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Includes header text/color, and card background color.
         */
        TEMPLATE_76(76, 10) {
            // Nothing in this method sets header text, colours or backgrounds. It only converts
            // items, with the notification action, into LauncherImageBuilder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single-object image path, the same as TEMPLATE_75's.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Includes header text/color.
         */
        TEMPLATE_77(77, 10) {
            // Built the same way as TEMPLATE_76. The header text and colour in the javadoc are not
            // set in this method.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single image item with the notification action.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Includes card background color.
         */
        TEMPLATE_78(78, 10) {
            // Same LauncherImageBuilder path with the notification action. The card background
            // colour is not set in this method.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single-object image path for LauncherImageBuilder.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Includes header text/color, card background color and image card color.
         */
        TEMPLATE_79(79, 10) {
            // Five-argument descriptive conversion into LauncherDescriptiveImageBuilder, like
            // TEMPLATE_65.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single descriptive item, with the notification action passed along.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Includes header text/color, card background color and image card color.
         */
        TEMPLATE_80(80, 10) {
            // Uses the same builder class as TEMPLATE_79 but the four-argument toDescriptiveItems,
            // so templateInfo's notification action is not passed to the conversion for this kind.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // The single-object path also uses the four-argument form, so both overloads of this
            // kind match each other.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * A springboard image that also allows for the selection of a background image and button label.
         */
        TEMPLATE_81(81, 10) {
            // Sets the image editorial from templateInfo first, then the items. The chain compiles
            // only because withEditorial returns a type that has withItems. The editorial is
            // passed exactly as getImageEditorial returns it.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new ImageEditorialImageBuilder().withEditorial(templateInfo.getImageEditorial()).
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single-object form with the same editorial-first order and the five-argument
            // toImageItem.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new ImageEditorialImageBuilder().withEditorial(templateInfo.getImageEditorial()).
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * A springboard image that also allows for the selection of a background image and button label.
         */
        TEMPLATE_82(82, 10) {
            // Identical to TEMPLATE_81 in builder class, editorial source, conversion and limit.
            // Only the number differs.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new ImageEditorialImageBuilder().withEditorial(templateInfo.getImageEditorial()).
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single-object path, matching TEMPLATE_81's.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new ImageEditorialImageBuilder().withEditorial(templateInfo.getImageEditorial()).
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * A horizontal layout of cards. One descriptive item card (right justified) and up to 10 small images.
         */
        TEMPLATE_83(83, 10) {
            // The only kind that uses ImageEditorialDescriptiveBuilder, pairing the image
            // editorial with descriptive items converted with the notification action.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new ImageEditorialDescriptiveBuilder().withEditorial(templateInfo.getImageEditorial()).
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single descriptive item, converted with the notification action after the image
            // editorial is attached.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new ImageEditorialDescriptiveBuilder().withEditorial(templateInfo.getImageEditorial()).
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Fullscreen image card, plus up to 10 image items at the bottom of the card.
         */
        TEMPLATE_94(94, 10) {
            // LauncherImageBuilder with the five-argument image conversion, the same as
            // TEMPLATE_48.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single-object image path with the notification action.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherImageBuilder().
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * A horizontal layout of 1x3 image cards grid.
         */
        TEMPLATE_112(112, 10) {
            // Attaches the text editorial (getTextEditorial, not the textual image editorial) and
            // then image items converted without the notification action. TEMPLATE_114 builds the
            // same way.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialImageBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // Single-object form, with the editorial attached before the single image item.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialImageBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * A horizontal layout of 7 item cards with descriptions. One descriptive image card and
         * up to 4 small descriptive item cards.
         */
        TEMPLATE_113(113, 10) {
            // TextEditorialDescriptiveBuilder with the text editorial and four-argument
            // descriptive items. TEMPLATE_115, 116 and 117 are built the same way with a limit of
            // 10.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // Single descriptive item after the text editorial is attached.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * A horizontal layout of 9:3 item cards in a grid.
         */
        TEMPLATE_114(114, 10) {
            // Same builder, editorial source and image conversion as TEMPLATE_112. The grid ratio
            // named in the javadoc is not set in this method.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialImageBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // Single-object image path with the text editorial.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialImageBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * A horizontal layout of 9:3:3:3 item cards in a grid.
         **/
        TEMPLATE_115(115, 10) {
            // Same construction as TEMPLATE_113.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // Single descriptive item after the text editorial.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * A horizontal layout of 1x4 item cards in a grid.
         */
        TEMPLATE_116(116, 10) {
            // Same construction as TEMPLATE_113. The grid shape in the javadoc is not expressed in
            // this method.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // Single-object descriptive path with the text editorial.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * A horizontal layout of 1x5 item cards in a grid.
         */
        TEMPLATE_117(117, 10) {
            // Identical to TEMPLATE_113, 115 and 116. The closing brace sits on the return line,
            // but the method body is a single return statement.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));            }

            // Single descriptive item after the text editorial. The closing brace again shares the
            // return line.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextEditorialDescriptiveBuilder().withEditorial(templateInfo.getTextEditorial()).
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));            }
        },

        /**
         * Built only from the textual image editorial; the items are not used.
         */
        TEMPLATE_119(119, 10) {
            // Same editorial-only scheme as TEMPLATE_55, but with Template119Builder and an item
            // limit of 10 rather than 0. The items, image factory and user info are ignored.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return getBuilder(templateInfo.getTextualImageEditorial());
            }

            // The item is ignored, so both overloads behave identically for this kind.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return getBuilder(templateInfo.getTextualImageEditorial());
            }

            // Throws IllegalArgumentException naming template 119 when templateInfo has no textual
            // image editorial. This helper is private to this constant's body and separate from
            // TEMPLATE_55's helper of the same name.
            private TemplateBuilder getBuilder(final TextualImageEditorial editorial) {
                if (editorial != null) {
                    return new Template119Builder().withTextualEditorial(editorial);
                }
                throw new IllegalArgumentException("Editorial must be non null to use template 119");
            }
        },

        /**
         * Descriptive items built with the notification action.
         */
        TEMPLATE_120(120, 10) {
            // Five-argument descriptive conversion into LauncherDescriptiveImageBuilder, like
            // TEMPLATE_65.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItems(imageFactory.toDescriptiveItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }

            // Single descriptive item with the notification action.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new LauncherDescriptiveImageBuilder().
                        withItem(imageFactory.toDescriptiveItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag(),
                                templateInfo.getNotificationAction()));
            }
        },

        /**
         * Provides a rated image card with a title and a description.
         */
        TEMPLATE_121(121, 1) {
            // Only the first element is used: itemList.get(0) goes to the single-object overload.
            // For a list of three recommendations only the first becomes the card, and an empty
            // list throws IndexOutOfBoundsException. The item limit here is 1.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return newBuilder(imageFactory, userInfo, itemList.get(0), templateInfo);
            }

            // Builds a rated image item, then adjusts text and rating from the recommendation's
            // content type. The item must therefore be a RecommendationDrawerWrapper; any other
            // type reaches toRatedImageItem first and, if that returns, fails with
            // ClassCastException at the cast below.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // The only kind that converts through toRatedImageItem. The result is cast to
                // Template121Builder and held in a variable of that type, so handleContentType can
                // call its own setters on the same instance that is returned.
                final Template121Builder builder = (Template121Builder) new Template121Builder()
                        .withItem(imageFactory.toRatedImageItem(userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));

                // Runs after the item is set and mutates the same builder. A null item passes the
                // cast but throws NullPointerException at getRecommendation.
                handleContentType(builder, ((RecommendationDrawerWrapper)item).getRecommendation());

                return builder;
            }

            // Only two content types change anything. Apps and music get the title as primary
            // text; music also gets the contributors as secondary text and has rating display
            // turned off. For example, a music recommendation with contributors [X, Y] ends with
            // its title as primary text, "X, Y" as secondary text and no rating, while any other
            // type leaves the builder as the conversion set it.
            private void handleContentType(final Template121Builder builder,
                                           final Recommendation recommendation) {
                // WidgetInfo.getContentType is called with the literal UP_NEXT_REC as its second
                // argument. The checks below call equals on the string constants, so a null result
                // matches neither branch instead of throwing.
                final String contentType = WidgetInfo.getContentType(recommendation, "UP_NEXT_REC");

                if ("CONTENT_TYPE_APPS".equals(contentType) || "CONTENT_TYPE_MUSIC".equals(contentType)) {
                    builder.withPrimaryText(recommendation.getTitle());
                }

                // This is a separate if, not an else-if. Music must also pass the previous check
                // to get its primary text, so merging the two checks into an if/else chain would
                // drop the title for music.
                if ("CONTENT_TYPE_MUSIC".equals(contentType)) {
                    builder.withSecondaryText(buildSecondaryText(recommendation.getContributors()));
                    // Only music turns rating display off. Apps and other types never call
                    // shouldDisplayRating here.
                    builder.shouldDisplayRating(false);
                }
            }

            // Joins contributors with a comma and a space, with no trailing separator: [A] gives
            // "A", [A, B, C] gives "A, B, C", and an empty list gives the empty string. A null
            // list throws NullPointerException at isEmpty, and a null element is appended by
            // StringBuilder as the text "null".
            private String buildSecondaryText(final List<String> contributors) {
                if (contributors.isEmpty()) {
                    return "";
                }
                final StringBuilder sb = new StringBuilder();
                // hasNext is checked after each append, so the separator goes only between
                // elements and never after the last.
                for (Iterator<String> iterator = contributors.iterator(); iterator.hasNext(); ) {
                    sb.append(iterator.next());
                    if (iterator.hasNext()) {
                        sb.append(", ");
                    }
                }
                return sb.toString();
            }
        },

        /**
         * Provides a sponsored item card with a title, a description,CTA and a sponsorship notice on top.
         */
        TEMPLATE_122(122, 1) {
            // Like TEMPLATE_121, only itemList.get(0) is built. An empty list throws
            // IndexOutOfBoundsException before any conversion runs.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return newBuilder(imageFactory, userInfo, itemList.get(0), templateInfo);
            }

            // Unlike TEMPLATE_121 there is no cast or content-type handling, so any object that
            // toDescriptiveItem accepts will do.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // The descriptive item is converted into a local first and then given to a fresh
                // Template122Builder. Conversion failures therefore happen before that builder
                // exists.
                final DescriptiveImageItem descriptiveItem = imageFactory.toDescriptiveItem(userInfo,
                        item,
                        templateInfo.getTarget(),
                        templateInfo.getRefTag());
                return new Template122Builder().withItem(descriptiveItem);
            }
        },

        /**
         * A horizontal layout of image cards with text content. One image card and
         * up to 10 small text cards.
         */
        TEMPLATE_125(125, 10) {
            // Takes the textual image editorial, the same one TEMPLATE_55 and 119 use, and passes
            // it to withEditorial as returned. It then adds image items converted without the
            // notification action. TEMPLATE_126 is built the same way.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextualImageEditorialImageBuilder().withEditorial(templateInfo.getTextualImageEditorial()).
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // Single-object form, with the editorial attached before the one image item.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextualImageEditorialImageBuilder().withEditorial(templateInfo.getTextualImageEditorial()).
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * A horizontal layout of image cards with text content. One image card and
         * up to 10 small text cards.
         */
        TEMPLATE_126(126, 10) {
            // Identical to TEMPLATE_125 in builder, editorial source, conversion and limit. Only
            // the number differs.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextualImageEditorialImageBuilder().withEditorial(templateInfo.getTextualImageEditorial()).
                        withItems(imageFactory.toImageItems(
                                userInfo,
                                itemList,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }

            // Single-object path, matching TEMPLATE_125's.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TextualImageEditorialImageBuilder().withEditorial(templateInfo.getTextualImageEditorial()).
                        withItem(imageFactory.toImageItem(
                                userInfo,
                                item,
                                templateInfo.getTarget(),
                                templateInfo.getRefTag()));
            }
        },

        /**
         * Builds from the string form of each item; has no template number of its own.
         */
        TEMPLATE_G1(-1, 0) {
            // Ignores imageFactory, userInfo and templateInfo. Each list element becomes its
            // toString text through toStringList and is given to TemplateG1Builder. Its number,
            // -1, equals IRRELEVANT_TEMPLATE_NUMBER.
            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final List<T> itemList,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                return new TemplateG1Builder().withItems(toStringList(itemList));
            }

            @Override
            public <T> TemplateBuilder newBuilder(final CardImageFactory imageFactory,
                                                  final UserInfo userInfo,
                                                  final T item,
                                                  final RecWidgetTemplateInfo templateInfo) throws Exception {
                // The single item becomes its toString text; an Integer 7, for example, gives "7".
                // A null item throws NullPointerException.
                return new TemplateG1Builder().withItem(item.toString());
            }
        };

        /**
         * The value templateNumber reports. For every numbered constant it equals the digits in
         * the constant's name; for TEMPLATE_G1 it is -1.
         */
        private final int number;
        /**
         * Second constructor argument, fixed per constant: 1 for TEMPLATE_31, 121 and 122, 0 for
         * TEMPLATE_55 and TEMPLATE_G1, and from 5 to 12 for the rest.
         */
        private final int itemLimit;

        /**
         * Enum constructors are implicitly private, so the pairs in the constant declarations are
         * the only source of these values. Both fields are final and never change afterward.
         */
        TemplateType(final int number, final int itemLimit) {
            this.number = number;
            this.itemLimit = itemLimit;
        }

        /**
         * Returns the stored number. For example, TEMPLATE_83.templateNumber() is 83, and
         * TEMPLATE_G1 returns IRRELEVANT_TEMPLATE_NUMBER (-1).
         */
        @Override
        public int templateNumber() {
            return number;
        }


        <T> List<String> toStringList(final List<T> objectList) {
            // Empty input returns Collections.emptyList(), which is immutable, so a caller must
            // not add to the result in that case. A null list throws NullPointerException at
            // isEmpty.
            if (objectList.isEmpty()) {
                return Collections.emptyList();
            }
            // Presized to the input size, so the copy loop never triggers a resize.
            List<String> list = new ArrayList<>(objectList.size());
            for (T object : objectList) {
                // Order is preserved: [1, 2] becomes ["1", "2"]. A null element throws
                // NullPointerException at toString.
                list.add(object.toString());
            }
            return list;
        }
    }
}
