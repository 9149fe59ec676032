/*
 * Maps integer template IDs to carousel settings: an image dimension, plus a theme attribute and a
 * fallback integer resource that together resolve how many images are expected to be visible. A
 * static initializer builds the read-only TEMPLATES lookup from each constant's ID.
 * getExpectedVisibleCount passes the attribute and fallback to ThemeUtils.getIntegerRes and reads
 * the resulting integer resource from the given context. getLandscapeVisibleCount runs that same
 * lookup through a context forced into landscape orientation. It skips the forced orientation
 * while the static flag set by disableLandscapeVisibleCount is on, and that flag is shared by
 * every constant.
 */
package com.amazon.firecard.view.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.amazon.firecard.view.R;
import com.amazon.firecard.view.images.extractor.ImageDimensions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This enum contains constants for many of the attributes of the carousel template type keyed by the template ID.
 */
public enum CarouselProperties {
    /**
     * Each constant takes, in order, the template ID used as the TEMPLATES key, the image
     * dimension, the theme attribute, and the fallback integer resource; several constants share
     * the same dimension.
     */
    TEMPLATE_75(75, ImageDimensions.P1FY, R.attr.template75ExpectedImageCount, R.integer.carousel_expected_image_count_template_75),
    TEMPLATE_76(76, ImageDimensions.P1FY, R.attr.template76ExpectedImageCount, R.integer.carousel_expected_image_count_template_76),
    TEMPLATE_77(77, ImageDimensions.TEMPLATE_77, R.attr.template77ExpectedImageCount, R.integer.carousel_expected_image_count_template_77),
    TEMPLATE_78(78, ImageDimensions.S3W, R.attr.template78ExpectedImageCount, R.integer.carousel_expected_image_count_template_78),
    TEMPLATE_79(79, ImageDimensions.TEMPLATE_65, R.attr.template79ExpectedImageCount, R.integer.carousel_expected_image_count_template_79),
    TEMPLATE_80(80, ImageDimensions.TEMPLATE_65, R.attr.template80ExpectedImageCount, R.integer.carousel_expected_image_count_template_80),
    TEMPLATE_81(81, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template81ExpectedImageCount, R.integer.carousel_expected_image_count_template_81),
    /**
     * Lookups go by the first argument (88 here), not the constant name, so this constant is found
     * under key 88 in TEMPLATES.
     */
    TEMPLATE_PLAYBACK_CAROUSEL(88, ImageDimensions.P1FY, R.attr.template88ExpectedImageCount, R.integer.carousel_expected_image_count_template_88),
    TEMPLATE_PLAYBACK_CAROUSEL_141(141, ImageDimensions.P1FY, R.attr.template141ExpectedImageCount, R.integer.carousel_expected_image_count_template_141),
    TEMPLATE_89(89, ImageDimensions.P2FY, R.attr.template89ExpectedImageCount, R.integer.carousel_expected_image_count_template_89),
    TEMPLATE_90(90, ImageDimensions.P5FY, R.attr.template90ExpectedImageCount, R.integer.carousel_expected_image_count_template_90),
    TEMPLATE_91(91, ImageDimensions.P1FY, R.attr.template91ExpectedImageCount, R.integer.carousel_expected_image_count_template_91),
    TEMPLATE_92(92, ImageDimensions.S3W, R.attr.template92ExpectedImageCount, R.integer.carousel_expected_image_count_template_92),
    TEMPLATE_93(93, ImageDimensions.L1FY, R.attr.template93ExpectedImageCount, R.integer.carousel_expected_image_count_template_93),
    TEMPLATE_94(94, ImageDimensions.P1FY, R.attr.template94ExpectedImageCount, R.integer.carousel_expected_image_count_template_94),
    TEMPLATE_97(97, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE_AIV, R.attr.template97ExpectedImageCount, R.integer.carousel_expected_image_count_template_97),
    TEMPLATE_98(98, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template98ExpectedImageCount, R.integer.carousel_expected_image_count_template_98),
    TEMPLATE_99(99, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template99ExpectedImageCount, R.integer.carousel_expected_image_count_template_99),
    TEMPLATE_102(102, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template102ExpectedImageCount, R.integer.carousel_expected_image_count_template_102),
    TEMPLATE_103(103, ImageDimensions.LIBRARY_SILK_ROW_ICON_IMAGE, R.attr.template103ExpectedImageCount, R.integer.carousel_expected_image_count_template_103),
    TEMPLATE_104(104, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template104ExpectedImageCount, R.integer.carousel_expected_image_count_template_104),
    TEMPLATE_105(105, ImageDimensions.TEMPLATE_105, R.attr.template105ExpectedImageCount, R.integer.carousel_expected_image_count_template_105),
    TEMPLATE_106(106, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template106ExpectedImageCount, R.integer.carousel_expected_image_count_template_106),
    TEMPLATE_107(107, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template107ExpectedImageCount, R.integer.carousel_expected_image_count_template_107),
    TEMPLATE_108(108, ImageDimensions.LIBRARY_SILK_ROW_ICON_IMAGE, R.attr.template108ExpectedImageCount, R.integer.carousel_expected_image_count_template_108),
    TEMPLATE_109(109, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template109ExpectedImageCount, R.integer.carousel_expected_image_count_template_109),
    TEMPLATE_110(110, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template110ExpectedImageCount, R.integer.carousel_expected_image_count_template_110),
    TEMPLATE_111(111, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template111ExpectedImageCount, R.integer.carousel_expected_image_count_template_111),
    TEMPLATE_112(112, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template112ExpectedImageCount, R.integer.carousel_expected_image_count_template_112),
    TEMPLATE_113(113, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template113ExpectedImageCount, R.integer.carousel_expected_image_count_template_113),
    TEMPLATE_114(114, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template114ExpectedImageCount, R.integer.carousel_expected_image_count_template_114),
    TEMPLATE_115(115, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template115ExpectedImageCount, R.integer.carousel_expected_image_count_template_115),
    TEMPLATE_116(116, ImageDimensions.LIBRARY_SILK_ROW_ICON_IMAGE, R.attr.template116ExpectedImageCount, R.integer.carousel_expected_image_count_template_116),
    TEMPLATE_117(117, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template117ExpectedImageCount, R.integer.carousel_expected_image_count_template_117),
    TEMPLATE_118(118, ImageDimensions.TEMPLATE_105, R.attr.template118ExpectedImageCount, R.integer.carousel_expected_image_count_template_118),
    TEMPLATE_120(120, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template120ExpectedImageCount, R.integer.carousel_expected_image_count_template_120),
    TEMPLATE_123(123, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template123ExpectedImageCount, R.integer.carousel_expected_image_count_template_123),
    TEMPLATE_125(125, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template125ExpectedImageCount, R.integer.carousel_expected_image_count_template_125),
    TEMPLATE_126(126, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template126ExpectedImageCount, R.integer.carousel_expected_image_count_template_126),
    TEMPLATE_127(127, ImageDimensions.UP_NEXT_ITEM_IMAGE, R.attr.template127ExpectedImageCount, R.integer.carousel_expected_image_count_template_127),
    TEMPLATE_128(128, ImageDimensions.UP_NEXT_ITEM_IMAGE, R.attr.template128ExpectedImageCount, R.integer.carousel_expected_image_count_template_128),
    TEMPLATE_129(129, ImageDimensions.UP_NEXT_ITEM_IMAGE, R.attr.template129ExpectedImageCount, R.integer.carousel_expected_image_count_template_129),
    TEMPLATE_130(130, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template130ExpectedImageCount, R.integer.carousel_expected_image_count_template_130),
    TEMPLATE_131(131, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template131ExpectedImageCount, R.integer.carousel_expected_image_count_template_131),
    TEMPLATE_132(132, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template132ExpectedImageCount, R.integer.carousel_expected_image_count_template_132),
    TEMPLATE_134(134, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template134ExpectedImageCount, R.integer.carousel_expected_image_count_template_134),
    /**
     * Templates 136, 137 and 138 each have their own theme attribute, but their fallback is the
     * integer resource declared for template 99, so editing that resource changes these three as
     * well.
     */
    TEMPLATE_136(136, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template136ExpectedImageCount, R.integer.carousel_expected_image_count_template_99),
    TEMPLATE_137(137, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template137ExpectedImageCount, R.integer.carousel_expected_image_count_template_99),
    TEMPLATE_138(138, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, R.attr.template138ExpectedImageCount, R.integer.carousel_expected_image_count_template_99),
    /**
     * Template 139 falls back to template 97's integer resource while keeping its own attribute.
     */
    TEMPLATE_139(139, ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE_AIV, R.attr.template139ExpectedImageCount, R.integer.carousel_expected_image_count_template_97),
    /**
     * Templates 140 and 143 reuse both template 102's attribute and its fallback resource, so a
     * theme value for template102ExpectedImageCount also sets their visible count.
     */
    TEMPLATE_140(140, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE, R.attr.template102ExpectedImageCount, R.integer.carousel_expected_image_count_template_102),
    TEMPLATE_143(143, ImageDimensions.P1FY, R.attr.template102ExpectedImageCount, R.integer.carousel_expected_image_count_template_102),
    TEMPLATE_147(147, ImageDimensions.S6W, R.attr.template147ExpectedImageCount, R.integer.carousel_expected_image_count_template_147),
    TEMPLATE_148(148, ImageDimensions.L7W, R.attr.template148ExpectedImageCount, R.integer.carousel_expected_image_count_template_148),
    /**
     * The up-next template is keyed by 777, which lies outside the 75 to 148 range used by the
     * other constants.
     */
    TEMPLATE_UP_NEXT(777, ImageDimensions.UP_NEXT_ITEM_IMAGE, R.attr.templateupnextExpectedImageCount, R.integer.carousel_expected_image_count_template_up_next);

    /**
     * Filled once during class initialization and keyed by templateId; get returns null for an ID
     * with no constant, such as 100.
     */
    public static final Map<Integer, CarouselProperties> TEMPLATES;
    /**
     * Static, so one setting applies to every constant; false means landscape-qualified resources
     * are consulted.
     */
    private static boolean landscapeValuesDisabled = false;

    /**
     * Wire-level ID; it is also the key in TEMPLATES.
     */
    private final int templateId;
    private final ImageDimensions dimension;
    /**
     * Theme attribute resolved first when computing the visible count.
     */
    private final int expectedCountAttr;
    /**
     * Integer resource ID used when the theme attribute cannot be applied.
     */
    private final int fallbackExpectedCount;

    static {
        // Every ID listed above is distinct, so the map ends up with one entry per constant;
        // because put keeps the last value, a repeated ID would silently replace the earlier
        // constant.
        Map<Integer, CarouselProperties> templates = new HashMap<>();
        // values() returns constants in declaration order.
        for (CarouselProperties template : CarouselProperties.values()) {
            templates.put(template.templateId, template);
        }
        // Wrapped only after filling, so callers that try to put or remove get
        // UnsupportedOperationException.
        TEMPLATES = Collections.unmodifiableMap(templates);
    }

    /**
     * @param templateId          template ID
     * @param dimension           image dimension
     * @param expectedCountAttr   the theme attribute with the expected count if supported
     * @param fallbackExpectedCount the integer resource specified for this template's expected
     *                              count if the theme attribute cannot be applied.
     */
    CarouselProperties(final int templateId, final ImageDimensions dimension, final int expectedCountAttr,
                       final int fallbackExpectedCount) {
        this.templateId = templateId;
        this.dimension = dimension;
        this.expectedCountAttr = expectedCountAttr;
        this.fallbackExpectedCount = fallbackExpectedCount;
    }

    /**
     * Getter for the image dimension
     *
     * @return the image dimension
     */
    public ImageDimensions getImageDimension() {
        return this.dimension;
    }

    /**
     * Get the expected count of images to be displayed by this template.
     *
     * @return the expected count of visible images
     */
    public int getExpectedVisibleCount(final Context context) {
        // The result depends on the configuration of the passed context, because both the resource
        // ID and the integer are resolved through it; getLandscapeVisibleCount relies on this by
        // passing a landscape context.
        return context.getResources().getInteger(ThemeUtils.getIntegerRes(context, expectedCountAttr, fallbackExpectedCount));
    }

    /**
     * Get the expected count of images to be displayed by this template while in landscape orientation.
     * This will return the same values as the portrait orientation unless it has been specifically
     * overwritten in landscape resources or disabled via a call to {@link #disableLandscapeVisibleCount}.
     *
     * @return the expected count of visible images
     */
    public int getLandscapeVisibleCount(final Context context) {
        // With the flag on, the caller's context is used as is, so the result follows whatever
        // orientation that context currently has.
        if (landscapeValuesDisabled) {
            return getExpectedVisibleCount(context);
        }

        // Copy the configuration so that overriding the orientation leaves the caller's context
        // configuration untouched.
        Configuration landscapeConfiguration = new Configuration(context.getResources().getConfiguration());
        // Only orientation is overridden; locale, screen size and other qualifiers keep their
        // current values.
        landscapeConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // The derived context resolves resources with landscape qualifiers. If no landscape value
        // exists for the resource, the default value applies, giving the same count as
        // getExpectedVisibleCount.
        return getExpectedVisibleCount(context.createConfigurationContext(landscapeConfiguration));
    }

    @Override
    public String toString() {
        // Locale.US keeps the ID digits ASCII regardless of the default locale; for example,
        // TEMPLATE_75 prints as "TEMPLATE_75: { templateId: 75, dimensions: P1FY }".
        return String.format(Locale.US, "%s: { templateId: %d, dimensions: %s }", this.name(), this.templateId, this.dimension.name());
    }

    /**
     * Disables the landscape specific values and makes {@link #getLandscapeVisibleCount} always
     * return the same value as {@link #getExpectedVisibleCount}.
     *
     * @param disableLandscapeValues disable the landscape specific values on this enum
     */
    public static void disableLandscapeVisibleCount(boolean disableLandscapeValues) {
        // Changes the static flag for all constants and every later call until it is set again;
        // passing false turns landscape resolution back on.
        landscapeValuesDisabled = disableLandscapeValues;
    }
}
