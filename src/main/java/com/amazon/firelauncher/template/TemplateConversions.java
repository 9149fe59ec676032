/*
 * Converts a card template to another template id by looking up a converter keyed by the source
 * template's id in a table built once at class load. Each converter casts the input to its
 * concrete template class and handles only its supported target ids. For a supported target it
 * builds the new template through a launcher factory, then copies the source's extras, ids and
 * actions into it with copyToBuilder. Unknown source ids and unsupported targets return the input
 * unchanged, and a cast failure is reported and also yields the input.
 */
package com.amazon.firelauncher.template;

import android.util.SparseArray;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.EmptyHeaderTemplate;
import com.amazon.firecard.template.EmptyTemplateFactory;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.ImageTemplateFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.TaggedItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template11;
import com.amazon.firecard.template.Template17;
import com.amazon.firecard.template.Template23;
import com.amazon.firecard.template.Template3;
import com.amazon.firecard.template.Template7;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TemplateConversions is a simple collection of functions that handle conversion between
 * templates.
 */
public final class TemplateConversions {
    private static final String TAG = FireLog.getTag(TemplateConversions.class);

    /**
     * Used to define an individual template conversion.
     */
    private interface TemplateConversion {
        /**
         * Convert a template to a different template id.
         * @param from Template to convert
         * @param templateId Template id to convert to
         * @return Converted template
         * @throws ClassCastException "from" wasn't of the correct template class
         * @throws ValidationException Failure to validate target template
         */
        Template convert(Template from, int templateId) throws ClassCastException, ValidationException;
    }

    /**
     * Table of supported conversions, keyed by source template id.
     * In this case, template 3 -> templateId 73,
     *              templates 7 and 11 -> templateId 771,
     *              template 17 -> templateId 73,
     *              template 23 -> templateId 72,
     *              template 87 (empty header) -> templateId 130 or 131
     */
    private static final SparseArray<TemplateConversion> CONVERSION_TABLE;

    static {
        // Created once and shared by all six converters below, so every conversion uses the same
        // launcher image and empty-header builders.
        final ImageTemplateFactory imageFactory = new LauncherImageBuilderFactory();
        final EmptyTemplateFactory emptyTemplateFactory = new LauncherEmptyBuilderFactory();

        // Template3 images are passed straight to the factory, unlike the 7, 11 and 23 converters,
        // which first rebuild their lists with copyToImages; only target 73 is handled.
        final TemplateConversion t3to = new TemplateConversion() {
            public Template convert(final Template from, final int templateId) throws ValidationException {
                Template3 template = (Template3) from;

                switch (templateId) {
                    case 73:
                        return copyToBuilder(template,
                                imageFactory.getImageHeaderFooterTemplate(73, template.getImages(),
                                        new TextItem.Builder(template.getHeader()).build(), template.getFooter()));
                    default:
                        break;
                }
                return template;
            }
        };

        // Templates 7 and 11 convert identically, both only to 771, so a change to one usually
        // belongs in the other too.
        final TemplateConversion t7to = new TemplateConversion() {
            public Template convert(final Template from, final int templateId) throws ValidationException {
                Template7 template = (Template7) from;

                switch (templateId) {
                    case 771:
                        return copyToBuilder(template,
                                imageFactory.getImageHeaderFooterTemplate(771, copyToImages(template.getImages()),
                                        new TextItem.Builder(template.getHeader()).build(), template.getFooter()));
                    default:
                        break;
                }
                return template;
            }
        };

        final TemplateConversion t11to = new TemplateConversion() {
            public Template convert(final Template from, final int templateId) throws ValidationException {
                Template11 template = (Template11) from;

                switch (templateId) {
                    case 771:
                        return copyToBuilder(template,
                                imageFactory.getImageHeaderFooterTemplate(771, copyToImages(template.getImages()),
                                        new TextItem.Builder(template.getHeader()).build(), template.getFooter()));
                    default:
                        break;
                }
                return template;
            }
        };

        final TemplateConversion t17to = new TemplateConversion() {
            public Template convert(final Template from, final int templateId) throws ValidationException {
                Template17 template = (Template17) from;

                // Only target 73 converts; the items are flattened in two steps, first to each
                // tagged item's main item, then to an ImageItem list.
                switch(templateId) {
                    case (73):
                        return copyToBuilder(template,
                                imageFactory.getImageHeaderFooterTemplate(73, copyToImages(copyToDescriptiveImages(template.getItems())),
                                    new TextItem.Builder(template.getHeader()).build(), template.getFooter()));
                    default:
                        break;
                }
                return template;
            }
        };

        // Only target 72 converts; any other id returns the cast input, which is the same object
        // that was passed in.
        final TemplateConversion t23to = new TemplateConversion() {
            public Template convert(final Template from, final int templateId) throws ValidationException {
                Template23 template = (Template23) from;

                switch (templateId) {
                    case 72:
                        return copyToBuilder(template,
                                imageFactory.getImageHeaderFooterTemplate(72, copyToImages(template.getImages()),
                                        new TextItem.Builder(template.getHeader()).build(), template.getFooter()));
                    default:
                        break;
                }
                return template;
            }
        };

        final TemplateConversion t87to = new TemplateConversion() {
            @Override
            public Template convert(Template from, int templateId) throws ClassCastException, ValidationException {
                // A wrong input class throws ClassCastException here, which the public convert
                // catches.
                EmptyHeaderTemplate template = (EmptyHeaderTemplate) from;
                final TextItem headerItem = template.getHeaderLines();
                // A missing header item is carried as null text into the new header's TextItem
                // builder rather than being rejected here.
                final String headerText = (headerItem != null) ? headerItem.getText() : null;

                switch (templateId) {
                    case 130:
                        return copyToBuilder(template,
                                emptyTemplateFactory.getEmptyHeaderTemplate(
                                        130, new TextItem.Builder(headerText).build()));
                    case 131:
                        return copyToBuilder(template,
                                emptyTemplateFactory.getEmptyHeaderTemplate(
                                        131, new TextItem.Builder(headerText).build()));
                    // Any id other than 130 or 131 falls out of the switch and returns the input
                    // unchanged.
                    default:
                }
                return template;
            }
        };

        // The capacity of 7 leaves room for the six entries. Keys are appended in ascending order
        // (3, 7, 11, 17, 23, 87), which lets SparseArray.append add each one at the end instead of
        // inserting into the middle.
        SparseArray<TemplateConversion> conversionTable = new SparseArray<>(7);
        conversionTable.append(3, t3to);
        conversionTable.append(7, t7to);
        conversionTable.append(11, t11to);
        conversionTable.append(17, t17to);
        conversionTable.append(23, t23to);
        conversionTable.append(87, t87to);
        CONVERSION_TABLE = conversionTable;
    }

    /**
     * Attempt to convert a template to a different template id.
     * @param from               Starting template
     * @param toTemplateId   Target template id
     * @return New template if conversion was successful, original if not
     * @throws ValidationException couldn't convert from initial to target
     */
    public static Template convert(final Template from, final int toTemplateId) throws ValidationException {
        // Dispatch is on the source template's id, not its class; the converter's own cast then
        // checks that the class agrees with that id.
        TemplateConversion baseConversion = CONVERSION_TABLE.get(from.getTemplateId());

        if (baseConversion != null) {
            try {
                // A ValidationException thrown while building the target is not caught here and
                // reaches the caller.
                return baseConversion.convert(from, toTemplateId);
            } catch (ClassCastException e) {
                // A ClassCastException means the template's id and its class disagree. The
                // mismatch is reported through warnOrDie; if that call returns, the untouched
                // input is handed back.
                RuntimeUtils.warnOrDie(TAG, "Unexpected template and template ID mismatch", e);
                // just return what we got
                return from;
            }
        } else {
            // No converter is registered for this source id, for example 5, so the input is
            // returned unchanged.
            return from;
        }
    }

    /**
     * Copy template initial data to a builder
     * @param from      Original template
     * @param toBuilder Target builder
     * @return Newly built template
     */
    private static Template copyToBuilder(final Template from, final Template.Builder toBuilder)
                                              throws ValidationException {
        // Copies only extras, id, details id and the primary and secondary actions onto the
        // factory's builder. Header, footer and images must already be set by the factory call,
        // and build may throw ValidationException.
        return (Template) toBuilder
                .withExtras(from.getExtras())
                .withId(from.getId())
                .withDetailsId(from.getDetailsId())
                .withActions(from.getPrimaryAction(), from.getSecondaryActions())
                .build();
    }

    /**
     * Returns the same element objects, each cast to ImageItem, in a new list of equal size; a
     * three-item input gives a three-item output. A null list gives an immutable empty list, and a
     * failed element cast throws ClassCastException, which the public convert catches.
     */
    private static List<ImageItem> copyToImages(final List<DescriptiveImageItem> dImages) {
        if (dImages == null) {
            return Collections.emptyList();
        }
        final int initialSize = dImages.size();
        List<ImageItem> images = new ArrayList<>(initialSize);

        for (int i = 0; i < initialSize; i++) {
            images.add((ImageItem) dImages.get(i));
        }

        return images;
    }

    /**
     * Replaces each tagged item with its main item, keeping order and count, so a two-entry list
     * yields those two main items. A null list yields an immutable empty list.
     */
    private static List<DescriptiveImageItem> copyToDescriptiveImages(final List<TaggedItem> tImages) {
        if (tImages == null) {
            return Collections.emptyList();
        }
        final int initialSize = tImages.size();
        List<DescriptiveImageItem> images = new ArrayList<>(initialSize);

        for (int i = 0; i < initialSize; i++) {
            images.add(tImages.get(i).getMainItem());
        }

        return images;
    }
}
