/*
 * Maps an integer template id to the ImageExtractor that knows which images that template needs
 * and at what dimensions. The table is built once, in a static SparseArray, when the class is
 * first initialised, and every factory instance shares it. get reads the id from the Template and
 * looks it up. If the id has no entry, it reports through RuntimeUtils.warnOrDie and falls back to
 * one shared EmptyImageExtractor. Most entries are StaticTemplateImageExtractor instances built
 * from two SimpleConfig lists; the rest are custom per-template classes, slimline extractors,
 * carousel extractors built by getSimpleCarouselExtractor, or explicit empty extractors.
 */
package com.amazon.firecard.view.images.extractor;

import static com.amazon.firecard.view.images.extractor.ImageDimensions.A1;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.A2;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.B17W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.B6W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.BADGE;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.C4W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.FEATURE_ROTATOR_ITEM_IMAGE;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.G1C;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.G1L;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.L1FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.L3W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.L6W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.L6WB;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.L7W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P1FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P2FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P2W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P3FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P3W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P4FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P4W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P5FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P6FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.P6W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.S1FY;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.S3W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.S4W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.S5W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.S6W;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.SXW2;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.SXW3;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.SXW4;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_26_MAX;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_47;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_51_NETWORK_LOGO;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_53_IMAGE;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_55_IMAGE;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_61;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_62;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_65;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_68;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_70_LARGE;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.TEMPLATE_70_SMALL;
import static com.amazon.firecard.view.images.extractor.ImageDimensions.UP_NEXT_ITEM_IMAGE;
import static com.amazon.firecard.view.images.extractor.ImageLocationProvider.AVATAR;
import static com.amazon.firecard.view.images.extractor.ImageLocationProvider.LARGE;
import static com.amazon.firecard.view.images.extractor.ImageLocationProvider.MEDIUM;
import static com.amazon.firecard.view.images.extractor.ImageLocationProvider.SMALL;

import android.util.SparseArray;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.utils.CarouselProperties;

/**
 * Package-private, so only code in this package can create it directly. It keeps no instance
 * state: every instance reads the same static EXTRACTORS table and EMPTY fallback. Creating many
 * factories therefore costs nothing extra, and none of them can hold a different mapping.
 */
class SimpleImageExtractorFactory implements ImageExtractorFactory {
    /**
     * Log tag passed to RuntimeUtils.warnOrDie when a lookup misses. It is derived from this
     * class, so those reports can be traced back to this factory.
     */
    private static final String TAG = FireLog.getTag(SimpleImageExtractorFactory.class);

    /**
     * Built once during static initialisation by createExtractors and never reassigned. Keys are
     * template ids, including negative ones, and values are the extractors for those ids. Static
     * fields initialise in textual order, so this table is filled before EMPTY below is assigned.
     * That is why createExtractors must not read EMPTY: at that moment it is still null, and any
     * entry built from it would hold null. The explicit empty entries create their own
     * EmptyImageExtractor instances instead.
     */
    private static final SparseArray<ImageExtractor> EXTRACTORS = createExtractors();

    /**
     * The fallback handed out for any template id missing from EXTRACTORS. A single instance is
     * reused for all misses, so callers never receive null from get as long as warnOrDie returns
     * normally. It is a separate object from the EmptyImageExtractor instances stored in the table
     * for ids such as 56, 58, 59, 64, 84, 86, 95, 1001, -7 and -701.
     */
    private static final ImageExtractor EMPTY = new EmptyImageExtractor();

    /**
     * Resolves a template to its extractor with one lookup keyed only by getTemplateId. Nothing
     * else about the template affects the choice. Two templates with the same id always get the
     * same extractor object, so extractors must not keep state tied to any one template. A null
     * template throws NullPointerException on the first getTemplateId call, before any lookup.
     */
    @Override
    public ImageExtractor get(Template template) {
        // SparseArray.get returns null when the key is absent. For example, ids 63, 66, 67, 100
        // and 142 are never added in createExtractors, so they all reach the fallback branch. Ids
        // such as 56 or 95 are present and map to an explicit EmptyImageExtractor. Those return at
        // once, without the warning, even though the result behaves the same way.
        ImageExtractor imageExtractor = EXTRACTORS.get(template.getTemplateId());
        // A miss means the template id has no entry in the table. Anyone adding a new template id
        // should add a matching append in createExtractors, or every lookup for that id will take
        // this path and trigger warnOrDie. The message includes both the template's string form
        // and its id, so the unmapped id can be identified from the report.
        if (imageExtractor == null) {
            // Failed to get an image extractor for the template
            RuntimeUtils.warnOrDie(TAG, "Failed to get an imageExtractor for: " + template + ", ID: " + template.getTemplateId());
            // Reached only if warnOrDie returns rather than throwing. Falling back to the shared
            // empty extractor keeps the return value non-null, so callers can use the result
            // without a null check. The miss still goes through warnOrDie first, so it is reported
            // rather than passed over in silence.
            imageExtractor = EMPTY;
        }

        // The result is always an entry from the shared static table or the shared EMPTY instance;
        // no new extractor is created per call. This holds whether the lookup hit or missed, so
        // repeated calls with the same id return the identical object.
        return imageExtractor;
    }

    /**
     * Fills the id-to-extractor table with five kinds of values. Most are
     * StaticTemplateImageExtractor, given two SimpleConfig lists of (ImageLocationProvider,
     * ImageDimensions) pairs. In every such entry the second list has at least as many pairs as
     * the first: template 1 has 5 and then 6, template 33 has 7 and then 12, and templates 13 and
     * 60 have equal counts. The others are per-template custom classes, SlimlineImageExtractor,
     * TemplateImageExtractor from getSimpleCarouselExtractor, and EmptyImageExtractor. Template 57
     * reuses the very instance stored for 51, read back with get, so its entry must stay after the
     * 51 entry or it would store null.
     */
    private static SparseArray<ImageExtractor> createExtractors() {
        // SparseArray keeps its keys sorted so that get can use a binary search. append is the
        // fast path for a key larger than every key already present. For a key that is not larger,
        // it falls back to put, which places the key in sorted order and replaces any value
        // already stored under it. Here, once 771 is added, every later id is smaller and goes
        // through put: for 72, put inserts it before 771. Pairs such as 95 then 94, and the
        // negative ids -7 and -701, still end up correctly sorted. A repeated id would silently
        // replace the earlier extractor instead of failing.
        SparseArray<ImageExtractor> extractors = new SparseArray<>();
        // Template1: 1 large (6W) + 4 small (3W)
        extractors.append(1, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6W)
                        .addParams(SMALL, L3W)
                        .addParams(SMALL, L3W)
                        .addParams(SMALL, L3W)
                        .addParams(SMALL, L3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6W)
                        .addParams(SMALL, L3W)
                        .addParams(SMALL, L3W)
                        .addParams(SMALL, L3W)
                        .addParams(SMALL, L3W)
                        .addParams(LARGE, L6W).build()
        ));

        // Template2: 1 large (6W) + 2 small (3W)
        extractors.append(2, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W).build()
        ));

        // Template3: 1 large (6W) + 4 small (3W)
        extractors.append(3, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(LARGE, P6W)
                        .build()
        ));

        // Template4: 1 large (6W) + 4 small (3W)
        extractors.append(4, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .build()
        ));

        // Template5: 1 large (6W) + 4 small (3W)
        extractors.append(5, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .build()
        ));

        // Template6: 9 (SXW3)
        extractors.append(6, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3)
                        .addParams(LARGE, SXW3).build()
        ));

        // Template7: 1 large (6W) + 2 small (3W)
        extractors.append(7, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .build()
        ));

        // Template8: 2 large (2W)
        extractors.append(8, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, SXW2)
                        .addParams(LARGE, SXW2).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, SXW2)
                        .addParams(LARGE, SXW2)
                        .addParams(LARGE, SXW2)
                        .addParams(LARGE, SXW2)
                        .build()
        ));

        // Template9: 1 large (2W) + 8 small (4W)
        extractors.append(9, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, SXW2)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, SXW2)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .addParams(SMALL, SXW4)
                        .build()
        ));

        // Template10: 3 large (6W) + 4 small (3W)
        extractors.append(10, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build()
        ));

        // Template11: 1 large (4W) + 4 small (2W)
        extractors.append(11, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P4W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P4W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W)
                        .addParams(SMALL, P2W).build()
        ));

        // Template12: 1 large (6W) + 4 small (3W)
        extractors.append(12, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .build()
        ));

        // Template13: 1 large (6W) + 6 small (3W)
        extractors.append(13, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .build()
        ));

        // Template14: 1 large (6W) + 5 small (3W)
        extractors.append(14, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .build()
        ));

        // Template15: 1 large (S6W) + 5 small (S3W)
        extractors.append(15, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build()
        ));

        // Template16: 2 large (S6W) + 4 small (S3W)
        extractors.append(16, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        // row1
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        // row2
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        // first row
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        // second row
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build()
        ));

        // Template17: custom extractor
        extractors.append(17, new Template17ImageExtractor());

        // Template18: 2 large (P6W) + 4 (P3W)
        extractors.append(18, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(LARGE, P6W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(LARGE, P6W)
                        .build()
        ));

        // Template19: 4 (L6W)
        extractors.append(19, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .build()
        ));

        // Template20: 1 large (C4W)
        extractors.append(20, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, C4W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, C4W)
                        .build()
        ));

        // Template21: 1 large (S4W)
        extractors.append(21, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S4W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S4W)
                        .build()
        ));

        // Template22: 1 large (S3W)
        extractors.append(22, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S3W)
                        .build()
        ));

        // Template23: 1 medium (S5W) + 1 large (S6W) + 4 small (S3W)
        extractors.append(23, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        // row 1
                        .addParams(MEDIUM, S5W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        // row 2
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        // row 3
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        // row 1
                        .addParams(MEDIUM, S5W)
                        .addParams(SMALL, S3W)
                        // row 2
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        // row 3
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .build()
        ));

        // Template24: custom extractor
        extractors.append(24, new Template24ImageExtractor());
        
        // Template25: 1 large (S4W) + badge
        extractors.append(25, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                    .addParams(LARGE, S4W)
                    .addParams(LARGE, BADGE).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                    .addParams(LARGE, S4W)
                    .addParams(LARGE, BADGE)
                    .addParams(LARGE, BADGE)
                    .build()
        ));

        // Template26: 1 large (template-26-max)
        extractors.append(26, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, TEMPLATE_26_MAX).build(),
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, TEMPLATE_26_MAX).build()
        ));

        // Template27: 4 images
        extractors.append(27, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .addParams(LARGE, P3W)
                        .build()
        ));

        // Template28: 4 large (sxw4)
        extractors.append(28, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .build()
        ));

        // Template29: 1 large (b6w) + 1 large (b6w)
        extractors.append(29, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, B6W)
                        .addParams(LARGE, B6W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, B6W)
                        .addParams(LARGE, B6W)
                        .addParams(LARGE, B6W)
                        .build()
        ));

        // Template30: 8 large (sxw4)
        extractors.append(30, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .addParams(LARGE, SXW4)
                        .build()
        ));

        // Template31: Single Image (P6W)
        extractors.append(31, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, P6W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, P6W).build()
        ));

        // Template32: 2 small (3W), 1 large (S6W), 2 small (3W)
        extractors.append(32, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .build()
        ));


        // Template33: 3 large (4W), 4 small (3W)
        extractors.append(33, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S4W)
                        .addParams(LARGE, S4W)
                        .addParams(LARGE, S4W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build()
        ));

        // Template34: 2 large (6W), 4 small (3W)
        extractors.append(34, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build()
        ));

        // Template35: 6 images (1 large, 5 small)
        extractors.append(35, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build()
        ));

        // Template36: 6 images (2 large, 4 small)
        extractors.append(36, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(LARGE, S6W)
                        .build()
        ));

        // Template37: 6 images (2 large, 4 small)
        extractors.append(37, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, S6W)
                        .addParams(LARGE, S6W)
                        .addParams(LARGE, S6W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build()
        ));

        // Template38: 1 large (b17w)
        extractors.append(38, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, B17W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, B17W)
                        .addParams(LARGE, B17W)
                        .build()
        ));

        // Template39: 1 large (6w), 2 small (3w)
        extractors.append(39, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(LARGE, P6W)
                        .build()
        ));

        // Template40: 3 large (l6w)
        extractors.append(40, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W)
                        .addParams(LARGE, L6W).build()
        ));

        // Template41: 1 large (6w), 2 small (3w)
        extractors.append(41, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W)
                        .addParams(SMALL, P3W).build()
        ));

        // Template42: 2 large (l6wb)
        extractors.append(42, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6WB)
                        .addParams(LARGE, L6WB).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L6WB)
                        .addParams(LARGE, L6WB)
                        .addParams(LARGE, L6WB)
                        .build()
        ));

        // Template43: 1 small (s4w) + 1 large (l7w)
        extractors.append(43, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S4W)
                        .addParams(LARGE, L7W).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S4W)
                        .addParams(LARGE, L7W)
                        .addParams(LARGE, L7W)
                        .build()
        ));

        // Template44: 1 large (a1) + 3 small (a2)
        extractors.append(44, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, A1)
                        .addParams(SMALL, A2)
                        .addParams(SMALL, A2)
                        .addParams(SMALL, A2).build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, A1)
                        .addParams(SMALL, A2)
                        .addParams(SMALL, A2)
                        .addParams(SMALL, A2)
                        .addParams(SMALL, A2)
                        .build()
        ));

        // Template45: 3 large (G1L) + 9 small (G1C)
        extractors.append(45, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, G1L)
                        .addParams(LARGE, G1L)
                        .addParams(LARGE, G1L)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, G1L)
                        .addParams(LARGE, G1L)
                        .addParams(LARGE, G1L)
                        .addParams(LARGE, G1L)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .addParams(SMALL, G1C)
                        .build()
        ));

        // Template46: 1 large (3w) + network logo
        extractors.append(46, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P3W)
                        .addParams(SMALL, TEMPLATE_51_NETWORK_LOGO)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P3W)
                        .addParams(SMALL, TEMPLATE_51_NETWORK_LOGO)
                        .build()
        ));

        // Template47: 4 images
        extractors.append(47, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .addParams(LARGE, TEMPLATE_47)
                        .build()
        ));

        // Template48: 5 full height images (P3FY)
        extractors.append(48, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .addParams(LARGE, P3FY)
                        .build()
        ));

        // Template49: custom extractor
        extractors.append(49, new Template49ImageExtractor());

        // Template50: 6 full height images (P2FY)
        extractors.append(50, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .addParams(SMALL, P2FY)
                        .build()
        ));

        // Template 71: 7 full height images (S1FY)
        extractors.append(71, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .addParams(SMALL, S1FY)
                        .build()
        ));


        // Template51: large portrait + network_logo
        extractors.append(51, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P1FY)
                        .addParams(SMALL, TEMPLATE_51_NETWORK_LOGO)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P1FY)
                        .addParams(SMALL, TEMPLATE_51_NETWORK_LOGO)
                        .build()
        ));

        // Template52: 4 full height images (P6FY)
        extractors.append(52, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .addParams(LARGE, P6FY)
                        .build()
        ));

        // Template53: 4 images
        extractors.append(53, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .addParams(LARGE, TEMPLATE_53_IMAGE)
                        .build()
        ));

        // Template54: 1 large (p4fy), 4 small (p5fy)
        extractors.append(54, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P4FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, P4FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .addParams(SMALL, P5FY)
                        .build()
        ));

        // Template55: 1 large image
        extractors.append(55, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_55_IMAGE)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_55_IMAGE)
                        .build()
        ));

        // Template56: empty
        extractors.append(56, new EmptyImageExtractor());

        // Template 57: same extractor as template 51
        extractors.append(57, extractors.get(51));

        // Template58: empty
        extractors.append(58, new EmptyImageExtractor());

        // Template59: empty
        extractors.append(59, new EmptyImageExtractor());

        // Template60: avatar + 3 images
        extractors.append(60, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(AVATAR, TEMPLATE_61)
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(AVATAR, TEMPLATE_61)
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .build()
        ));

        // Template61: avatar
        extractors.append(61, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(AVATAR, TEMPLATE_61).build(),
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(AVATAR, TEMPLATE_61).build()
        ));

        // Template62: 3 images
        extractors.append(62, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .addParams(LARGE, TEMPLATE_62)
                        .build()
        ));

        // Template64: empty
        extractors.append(64, new EmptyImageExtractor());

        // Template65: 7 images
        extractors.append(65, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .addParams(LARGE, TEMPLATE_65)
                        .build()
        ));

        // Template68: 3 images
        extractors.append(68, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_68)
                        .addParams(LARGE, TEMPLATE_68)
                        .addParams(LARGE, TEMPLATE_68)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_68)
                        .addParams(LARGE, TEMPLATE_68)
                        .addParams(LARGE, TEMPLATE_68)
                        .addParams(LARGE, TEMPLATE_68)
                        .build()
        ));

        // Template69: 8 S3W Images
        extractors.append(69, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        // Row 1
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        // Row 2
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        // Row 3
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        // Row 1
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        // Row 2
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .addParams(SMALL, S3W)
                        .build()
        ));

        // Template70: 2 large + 4 small
        extractors.append(70, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_70_LARGE)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(LARGE, TEMPLATE_70_LARGE)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, TEMPLATE_70_LARGE)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(LARGE, TEMPLATE_70_LARGE)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                        .addParams(SMALL, TEMPLATE_70_SMALL)
                    .build()
        ));

        // Template771: slimline (P1SL)
        extractors.append(771, new SlimlineImageExtractor(
            R.integer.template_71_item_count,
            ImageDimensions.P1SL,
            ItemSizes.SizeType.LARGE)
        );

        // Template72: slimline (P2SL)
        extractors.append(72, new SlimlineImageExtractor(
            R.integer.template_72_item_count,
            ImageDimensions.P2SL,
            ItemSizes.SizeType.LARGE)
        );

        // Template73: slimline (P3SL)
        extractors.append(73, new SlimlineImageExtractor(
            R.integer.template_73_item_count,
            ImageDimensions.P3SL,
            ItemSizes.SizeType.SMALL)
        );

        // Template74: 6 full height landscape images (L1FY)
        extractors.append(74, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .build(),
                new TemplateImageExtractor.SimpleConfig.Builder()
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .addParams(LARGE, L1FY)
                        .build()
        ));

        // Template75: Simple Carousel
        extractors.append(75, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_75));

        // Template76: Simple Carousel
        extractors.append(76, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_76));

        // Template77: Simple Carousel
        extractors.append(77, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_77));

        // Template78: Simple Carousel
        extractors.append(78, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_78));

        // Template79: Simple Carousel
        extractors.append(79, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_79));

        // Template80: Simple Carousel
        extractors.append(80, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_80));

        // Template81: Simple Carousel
        extractors.append(81, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_81));

        // Template89: Simple Carousel
        extractors.append(89, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_89));

        // Template90: Simple Carousel
        extractors.append(90, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_90));

        // Template91: Simple Carousel
        extractors.append(91, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_91));

        // Template92: Simple Carousel
        extractors.append(92, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_92));

        // Template93: Simple Carousel
        extractors.append(93, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_93));

        // Template95: Empty
        extractors.append(95, new EmptyImageExtractor());

        // Template94: Simple Carousel
        extractors.append(94, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_94));

        // Template96: Template96 Carousel
        extractors.append(96, new Template96_135ImageExtractor());

        // Template 135 gets its own Template96_135ImageExtractor object, separate from the one for
        // 96 and the one added later for 101. Unlike 57, which reuses 51's instance through get,
        // no state can be shared between these three ids. Because 771 is already in the table,
        // this key is placed through put's sorted insert rather than the append fast path.
        extractors.append(135, new Template96_135ImageExtractor());

        // Template97: Simple Carousel
        extractors.append(97, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_97));

        // Template98: Simple Carousel
        extractors.append(98, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_98));

        // Template99: Simple Carousel
        extractors.append(99, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_99));

        // Template136: Simple Carousel
        extractors.append(136, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_136));

        // Template137: Simple Carousel
        extractors.append(137, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_137));

        // Template138: Simple Carousel
        extractors.append(138, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_138));

        // Template139: Simple Carousel
        extractors.append(139, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_139));

        // Template140: Simple Carousel
        extractors.append(140, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_140));

        // Template101: same extractor type as template96
        extractors.append(101, new Template96_135ImageExtractor());

        // Template102: simple carousel
        extractors.append(102, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_102));

        // Template103: simple carousel
        extractors.append(103, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_103));

        // Template104: simple carousel
        extractors.append(104, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_104));

        // Template105: simple carousel
        extractors.append(105, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_105));

        // Template106: simple carousel
        extractors.append(106, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_106));

        // Template107: simple carousel
        extractors.append(107, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_107));

        // Template108: simple carousel
        extractors.append(108, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_108));

        // Template109: simple carousel
        extractors.append(109, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_109));

        // Template110: simple carousel
        extractors.append(110, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_110));

        // Template111: simple carousel
        extractors.append(111, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_111));

        // Template112: simple carousel
        extractors.append(112, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_112));

        // Template113: simple carousel
        extractors.append(113, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_113));

        // Template114: simple carousel
        extractors.append(114, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_114));

        // Template115: simple carousel
        extractors.append(115, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_115));

        // Template116: simple carousel
        extractors.append(116, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_116));

        // Template117: simple carousel
        extractors.append(117, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_117));

        // Template118: simple carousel
        extractors.append(118, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_118));

        // Template119: custom extractor
        extractors.append(119, new Template119ImageExtractor());

        // Template120: simple carousel
        extractors.append(120, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_120));

        // Template121: up next item image
        extractors.append(121, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, UP_NEXT_ITEM_IMAGE).build(),
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, UP_NEXT_ITEM_IMAGE).build()
        ));

        // Template122: library primary row square image
        extractors.append(122, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, LIBRARY_PRIMARY_ROW_SQUARE_IMAGE).build(),
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, LIBRARY_PRIMARY_ROW_SQUARE_IMAGE).build()
        ));

        // Template125: simple carousel
        extractors.append(125, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_125));

        // Template126: simple carousel
        extractors.append(126, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_126));

        // Template84: empty
        extractors.append(84, new EmptyImageExtractor());

        // Template86: empty
        extractors.append(86, new EmptyImageExtractor());

        // Template85: custom extractor
        extractors.append(85, new Template85_124ImageExtractor());

        // Template 124 is paired with 85 through the same custom class,
        // Template85_124ImageExtractor, but receives a separate instance, as with 96, 135 and 101.
        // Changes to that class affect both ids, while each id keeps its own object. The key 124
        // is smaller than 771, so it is inserted in sorted position among the keys already
        // present.
        extractors.append(124, new Template85_124ImageExtractor());

        // Template87: 7 small (S1FY)
        extractors.append(87, new StaticTemplateImageExtractor(
            new TemplateImageExtractor.SimpleConfig.Builder()
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .build(),
            new TemplateImageExtractor.SimpleConfig.Builder()
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .addParams(SMALL, S1FY)
                .build()
            ));

        // Template88: Simple Playback
        extractors.append(88, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL));
        
        // Template141: Simple Playback
        extractors.append(141, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_PLAYBACK_CAROUSEL_141));

        // Template123: Simple Carousel
        extractors.append(123, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_123));

        // Template127: Simple Carousel
        extractors.append(127, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_127));

        // Template128: Simple Carousel
        extractors.append(128, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_128));

        // Template129: Simple Carousel
        extractors.append(129, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_129));

        // Template130: Simple Carousel
        extractors.append(130, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_130));

        // Template131: Simple Carousel
        extractors.append(131, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_131));

        // Template 132: Simple Carousel
        extractors.append(132, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_132));

        // Template 133: feature rotator item image
        extractors.append(133, new StaticTemplateImageExtractor(
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, FEATURE_ROTATOR_ITEM_IMAGE).build(),
                new TemplateImageExtractor.SimpleConfig.Builder().addParams(LARGE, FEATURE_ROTATOR_ITEM_IMAGE).build()
        ));

        // Template 134: Simple Carousel
        extractors.append(134, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_134));

        // Template 143: Simple Carousel
        extractors.append(143, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_143));

        // Template 147: custom extractor
        extractors.append(147, new Template147ImageExtractor());

        // Template 148: Simple Carousel
        extractors.append(148, getSimpleCarouselExtractor(CarouselProperties.TEMPLATE_148));

        // Template1001: empty
        extractors.append(1001, new EmptyImageExtractor());

        // Template-7: empty
        extractors.append(-7, new EmptyImageExtractor());

        // Template-701: empty
        extractors.append(-701, new EmptyImageExtractor());
        // The completed table goes straight into the static EXTRACTORS field. Nothing in this
        // class writes to it afterwards; get only reads it. Any new template mapping therefore has
        // to be added in this method before the return, because there is no later registration
        // path in this class.
        return extractors;
    }

    /**
     * Shared by all the carousel-style ids, such as 75 to 81, 88, 141 and 148. Each call builds a
     * new TemplateImageExtractor, so every id gets its own extractor even when two ids pass
     * properties of the same kind. All carousel-specific behaviour comes from the
     * CarouselProperties value passed in, not from anything in this factory. 88 and 141 pass the
     * two playback carousel properties, TEMPLATE_PLAYBACK_CAROUSEL and
     * TEMPLATE_PLAYBACK_CAROUSEL_141.
     */
    private static ImageExtractor getSimpleCarouselExtractor(CarouselProperties simpleCarouselProperties) {
        // Wraps the properties in a CarouselConfig instead of the SimpleConfig builders used by
        // the static entries. This is the one path in the file that builds a
        // TemplateImageExtractor directly rather than a subclass or a custom class. Whatever
        // carousel-specific sizing applies therefore comes from CarouselConfig working with the
        // given properties.
        return new TemplateImageExtractor(new TemplateImageExtractor.CarouselConfig(simpleCarouselProperties));
    }
}
