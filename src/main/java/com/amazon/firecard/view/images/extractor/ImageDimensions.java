/*
 * Maps each named image slot to a width and a height stored as Android dimension resource ids, and
 * resolves them to pixels on demand for a given Context. Constants built from a single id use it
 * for both sides and so describe a square. Several constants share the same resources, so they
 * always resolve to identical sizes. The extractors read getWidth and getHeight when filling
 * ImageData, so changing a resource here changes the size requested for every template that uses
 * that constant.
 */
package com.amazon.firecard.view.images.extractor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.view.R;

/**
 * A value object that represents image dimensions.
 */
public enum ImageDimensions {
    P2W(R.dimen.p2w_width, R.dimen.p2w_height),
    P3W(R.dimen.p3w_width, R.dimen.p3w_height),
    P4W(R.dimen.p4w_width, R.dimen.p4w_height),
    P6W(R.dimen.p6w_width, R.dimen.p6w_height),
    L3W(R.dimen.l3w_width, R.dimen.l3w_height),
    L4W(R.dimen.l4w_width, R.dimen.l4w_height),
    L6W(R.dimen.l6w_width, R.dimen.l6w_height),
    L6WB(R.dimen.l6wb_width, R.dimen.l6wb_height),
    L7W(R.dimen.l7w_width, R.dimen.l7w_height),
    /**
     * A single-id constant such as S3W resolves to a square, because the one-argument constructor
     * copies the id into both width and height.
     */
    S3W(R.dimen.s3w),
    S4W(R.dimen.s4w),
    S5W(R.dimen.s5w),
    S6W(R.dimen.s6w),
    S7W(R.dimen.s7w),
    SXW2(R.dimen.sxw2),
    SXW3(R.dimen.sxw3),
    SXW4(R.dimen.sxw4),

    C4W(R.dimen.c4w),

    B6W (R.dimen.b6w_width, R.dimen.b6w_height),
    B17W (R.dimen.b17w_width, R.dimen.b17w_height),
    A1 (R.dimen.a1_width, R.dimen.a1_height),
    A2 (R.dimen.a2_width, R.dimen.a2_height),
    BADGE (R.dimen.badge_width, R.dimen.badge_height),

    G1P(R.dimen.g1p_width, R.dimen.g1p_height),
    G1L(R.dimen.g1l_width, R.dimen.g1l_height),
    /**
     * Passing the same id twice is equivalent to the single-argument form used by S3W.
     */
    G1C(R.dimen.g1c, R.dimen.g1c),

    // Template 26
    TEMPLATE_26_MAX(R.dimen.template_26_max_width, R.dimen.template_26_max_height),
    TEMPLATE_26_TARGET(R.dimen.template_26_target_width, R.dimen.template_26_target_height),
    TEMPLATE_47(R.dimen.template_47_item_icon_width, R.dimen.template_47_item_icon_height),

    // Template 51
    TEMPLATE_51_NETWORK_LOGO(R.dimen.template_51_network_logo_width, R.dimen.template_51_network_logo_height),

    TEMPLATE_53_IMAGE(R.dimen.template_53_image_size),

    TEMPLATE_55_IMAGE(R.dimen.template_55_image_width, R.dimen.template_55_height),
    TEMPLATE_61(R.dimen.template_61_avatar),
    TEMPLATE_62(R.dimen.template_62_image),

    /**
     * Shares the s1fy resource with S1FY, so both constants always resolve to the same square
     * size.
     */
    TEMPLATE_65(R.dimen.s1fy, R.dimen.s1fy),

    P1FY(R.dimen.p1fy_width_download, R.dimen.p1fy_height_download),
    P2FY(R.dimen.p2fy_width, R.dimen.p2fy_height),
    P3FY(R.dimen.p3fy_width_download, R.dimen.p3fy_height_download),
    P4FY(R.dimen.p4fy_width, R.dimen.p4fy_height),
    P5FY(R.dimen.p5fy_width, R.dimen.p5fy_height),
    P6FY(R.dimen.p6fy_width, R.dimen.p6fy_height),
    P10FY(R.dimen.p10fy),

    S1FY(R.dimen.s1fy),

    TEMPLATE_68(R.dimen.t68_image_size, R.dimen.t68_image_size),

    TEMPLATE_70_LARGE(R.dimen.template_70_large),
    TEMPLATE_70_SMALL(R.dimen.template_70_small),

    P1SL(R.dimen.p1sl_width, R.dimen.p1sl_height),
    P2SL(R.dimen.p2sl_width, R.dimen.p2sl_height),
    P3SL(R.dimen.p3sl_width, R.dimen.p3sl_height),

    /**
     * Note: the P1FY height is used as the height of a tall asset.
     */
    EDITORIAL_TALL(R.dimen.graphical_tall_asset_width, R.dimen.p1fy_height_download),

    /**
     * Note: zero width and height.
     */
    NONE(R.dimen.zero, R.dimen.zero),


    A12(R.dimen.a12_app_icon),
    S2FY(R.dimen.s2fy),

    L1FY(R.dimen.l1fy_max_width, R.dimen.l1fy_max_height),
    /**
     * Uses the same resource as A12. PmrCarouselImageExtractor reads this constant for its app
     * icon entry.
     */
    PMR_APP_ICON(R.dimen.a12_app_icon),

    /**
     * Library Primary Row Square Image
     */
    TEMPLATE_105(R.dimen.square_row_item_image_large),
    /**
     * The width comes from a max-width resource, while the height reuses the id that TEMPLATE_105
     * uses for both sides.
     */
    LIBRARY_PRIMARY_ROW_SQUARE_IMAGE(
          R.dimen.square_row_item_image_large_max_width,
          R.dimen.square_row_item_image_large),

    /**
     * Library Primary Row Tall Image
     */
    LIBRARY_PRIMARY_ROW_TALL_IMAGE (R.dimen.tall_row_item_image_large_max_width,
                                    R.dimen.tall_row_item_image_large),

    /**
     * Library Silk Row Icon Image
     */
    LIBRARY_SILK_ROW_ICON_IMAGE(R.dimen.square_row_item_image_small),

    /*
     * Template 119 - Prime Upsell
     */
    TEMPLATE_119_PRIME_UPSELL_IMAGE ( R.dimen.template_119_prime_upsell_image_width,
                                      R.dimen.template_119_prime_upsell_image_height),

    TEMPLATE_119_PRIME_LOGO_IMAGE( R.dimen.template_119_prime_logo_image_width,
                                   R.dimen.template_119_prime_logo_image_height),

    TEMPLATE_119_PRIME_UPSELL_BACKGROUND( R.dimen.template_119_prime_upsell_background_width,
                                          R.dimen.template_119_prime_upsell_background_height),

    /**
     * Has the same width resource as LIBRARY_PRIMARY_ROW_SQUARE_IMAGE but its own height resource.
     */
    LIBRARY_PRIMARY_ROW_SQUARE_IMAGE_AIV(R.dimen.square_row_item_image_large_max_width,
                                         R.dimen.square_row_item_image_large_aiv),

    /**
     * Image item size for Up Next carousel template.
     */
    UP_NEXT_ITEM_IMAGE(R.dimen.up_next_item_max_width, R.dimen.up_next_item_max_height),

    FEATURE_ROTATOR_ITEM_IMAGE(R.dimen.fr_item_width, R.dimen.fr_item_height),

    // Template 94
    TEMPLATE_94(R.dimen.template_94_item_width, R.dimen.template_94_item_height),

    // Subscription upsell dimensions
    SUBSCRIPTION_UPSELL_LOGO( R.dimen.subscription_upsell_logo_width,
                              R.dimen.subscription_upsell_logo_height ),

    //Template 77
    TEMPLATE_77( R.dimen.square_row_item_image_large_max_width,
            R.dimen.s3w);

    /**
     * These are resource ids, not pixels; they are converted only through getWidth and getHeight.
     */
    private final int widthResId;
    private final int heightResId;

    /**
     * Square shortcut. For example, S1FY(R.dimen.s1fy) stores s1fy as both widthResId and
     * heightResId.
     */
    ImageDimensions(final int sizeResId) {
        this(sizeResId, sizeResId);
    }

    ImageDimensions(final int widthResId, final int heightResId) {
        this.widthResId = widthResId;
        this.heightResId =  heightResId;
    }

    public int getWidth (@NonNull final Context context) {
        // Looks the resource up on every call, so the result follows the Context's current
        // configuration. getDimensionPixelSize rounds to whole pixels and turns a non-zero size of
        // under one pixel into 1. An unknown id throws Resources.NotFoundException.
        return context.getResources().getDimensionPixelSize(widthResId);
    }

    public int getHeight (@NonNull final Context context) {
        return context.getResources().getDimensionPixelSize(heightResId);
    }
}
