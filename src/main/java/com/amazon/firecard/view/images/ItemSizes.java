/*
 * Maps numeric card template IDs to the image dimensions each template uses for each image slot.
 * Each enum constant's constructor fills both its target map and its max map with
 * ImageDimensions.NONE for every SizeType, then registers the constant under its ID in a shared
 * SparseArray. The constant's own body runs after that and replaces the slots it uses. forTemplate
 * reads the SparseArray, and the per-size getters read the two maps, resolving widths and heights
 * through ImageDimensions with an Android Context.
 */
package com.amazon.firecard.view.images;

import android.content.Context;
import android.util.SparseArray;

import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.images.extractor.ImageLocationProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link ItemSizes} collects all of the different image widths/heights associated with card
 * templates. If we add ID's with redundant sizes, we should just point to the existing constant,
 * rather than create a duplicate.
 */
public enum ItemSizes {
    /**
     * Each body is an instance initializer of an anonymous subclass, so it runs after the
     * constructor and overwrites the NONE defaults. For example, TEMPLATE_1 ends with LARGE mapped
     * to L6W and SMALL mapped to L3W in both maps, and every other SizeType mapped to NONE.
     */
    TEMPLATE_1(1)  {{add(this, SizeType.LARGE, ImageDimensions.L6W);
        add(this, SizeType.SMALL, ImageDimensions.L3W);}},
    TEMPLATE_2(2)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_3(3)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_4(4)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_5(5)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    /**
     * Only LARGE is set here, so asking TEMPLATE_6 for SMALL returns ImageDimensions.NONE rather
     * than null.
     */
    TEMPLATE_6(6)  {{add(this, SizeType.LARGE, ImageDimensions.SXW3);}},
    TEMPLATE_7(7)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_8(8)  {{add(this, SizeType.LARGE, ImageDimensions.SXW2);}},
    TEMPLATE_9(9)  {{add(this, SizeType.LARGE, ImageDimensions.SXW2);
        add(this, SizeType.SMALL, ImageDimensions.SXW4);}},
    TEMPLATE_10(10)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_11(11)  {{add(this, SizeType.LARGE, ImageDimensions.P4W);
        add(this, SizeType.SMALL, ImageDimensions.P2W);}},
    TEMPLATE_12(12)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_13(13)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_14(14)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_15(15)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_16(16)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_17(17)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);
        // BADGE is its own map key, so it adds a third slot alongside LARGE and SMALL without
        // replacing either of them.
        add(this, SizeType.BADGE, ImageDimensions.BADGE);}},
    TEMPLATE_18(18)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_19(19)  {{add(this, SizeType.LARGE, ImageDimensions.L6W);}},
    TEMPLATE_20(20)  {{add(this, SizeType.LARGE, ImageDimensions.C4W);}},
    TEMPLATE_21(21)  {{add(this, SizeType.LARGE, ImageDimensions.S4W);}},
    /**
     * One dimension constant can back several slots; here LARGE and SMALL both resolve to S3W.
     */
    TEMPLATE_22(22)  {{add(this, SizeType.LARGE, ImageDimensions.S3W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_23(23)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.MEDIUM, ImageDimensions.S5W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    /**
     * WIDE and TALL are separate keys from LARGE and SMALL, so for this template LARGE and SMALL
     * stay NONE.
     */
    TEMPLATE_24(24)  {{add(this, SizeType.WIDE, ImageDimensions.L6W);
        add(this, SizeType.TALL, ImageDimensions.P3W);}},
    TEMPLATE_25(25)  {{add(this, SizeType.LARGE, ImageDimensions.S4W);
        add(this, SizeType.BADGE, ImageDimensions.BADGE);}},
    /**
     * This is the only constant that passes a max different from its target, so
     * maxDimensionsForSize(LARGE) and targetDimensionsForSize(LARGE) return different values here.
     */
    TEMPLATE_26(26)  {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_26_TARGET, ImageDimensions.TEMPLATE_26_MAX);}},
    TEMPLATE_27(27)  {{add(this, SizeType.LARGE, ImageDimensions.P3W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_28(28)  {{add(this, SizeType.LARGE, ImageDimensions.SXW4);}},
    TEMPLATE_29(29)  {{add(this, SizeType.LARGE, ImageDimensions.B6W);}},
    TEMPLATE_30(30)  {{add(this, SizeType.LARGE, ImageDimensions.SXW4);}},
    TEMPLATE_31(31)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P4W);}},
    TEMPLATE_32(32)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_33(33)  {{add(this, SizeType.LARGE, ImageDimensions.S4W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_34(34)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_35(35)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_36(36)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_37(37)  {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_38(38)  {{add(this, SizeType.LARGE, ImageDimensions.B17W);}},
    TEMPLATE_39(39)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_40(40)  {{add(this, SizeType.LARGE, ImageDimensions.L6W);}},
    TEMPLATE_41(41)  {{add(this, SizeType.LARGE, ImageDimensions.P6W);
        add(this, SizeType.SMALL, ImageDimensions.P3W);}},
    TEMPLATE_42(42)  {{add(this, SizeType.LARGE, ImageDimensions.L6WB);}},
    TEMPLATE_43(43)  {{add(this, SizeType.SMALL, ImageDimensions.S4W);
        add(this, SizeType.LARGE, ImageDimensions.L7W);}},

    TEMPLATE_44(44)  {{add(this, SizeType.SMALL, ImageDimensions.A2);
        add(this, SizeType.LARGE, ImageDimensions.A1);}},
    TEMPLATE_45(45)  {{add(this, SizeType.LARGE, ImageDimensions.G1L);
        add(this, SizeType.SMALL, ImageDimensions.G1C);}},
    TEMPLATE_46(46)  {{add(this, SizeType.LARGE, ImageDimensions.P3W);
        add(this, SizeType.SMALL, ImageDimensions.TEMPLATE_51_NETWORK_LOGO);}},
    TEMPLATE_47(47)  {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_47);}},
    TEMPLATE_48(48)  {{add(this, SizeType.LARGE, ImageDimensions.P3FY);}},
    TEMPLATE_49(49)  {{add(this, SizeType.LARGE, ImageDimensions.P1FY);
        // SMALL_ALT shares its builder size and location provider with SMALL but is a separate
        // key, so TEMPLATE_49's SMALL slot remains NONE.
        add(this, SizeType.SMALL_ALT, ImageDimensions.S1FY);}},
    /**
     * The registered ID, not the constant name, is what forTemplate matches. forTemplate(50)
     * returns this constant, and forTemplate(71) returns TEMPLATE_50_square.
     */
    TEMPLATE_50_rect(50) {{add(this, SizeType.SMALL, ImageDimensions.P2FY);}},
    TEMPLATE_50_square(71) {{add(this, SizeType.SMALL_ALT, ImageDimensions.S1FY);}},
    TEMPLATE_51(51) {{add(this, SizeType.LARGE, ImageDimensions.P1FY);
        add(this, SizeType.SMALL, ImageDimensions.TEMPLATE_51_NETWORK_LOGO);}},
    TEMPLATE_52(52) {{add(this, SizeType.LARGE, ImageDimensions.P6FY);}},
    TEMPLATE_53(53) {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_53_IMAGE);}},
    TEMPLATE_54(54) {{add(this, SizeType.SMALL, ImageDimensions.P5FY);
        add(this, SizeType.LARGE, ImageDimensions.P4FY);}},
    TEMPLATE_55(55) {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_55_IMAGE);}},
    TEMPLATE_57(57) {{add(this, SizeType.LARGE, ImageDimensions.P1FY);
        add(this, SizeType.SMALL, ImageDimensions.TEMPLATE_51_NETWORK_LOGO);}},

    /**
     * The AVATAR and LARGE slots reuse the dimensions given to TEMPLATE_61 and TEMPLATE_62
     * separately below.
     */
    TEMPLATE_60(60) {{add(this, SizeType.AVATAR, ImageDimensions.TEMPLATE_61);
        add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_62);}},
    TEMPLATE_61(61) {{add(this, SizeType.AVATAR, ImageDimensions.TEMPLATE_61);}},
    TEMPLATE_62(62) {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_62);}},
    TEMPLATE_65(65) {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_65);}},
    TEMPLATE_68(68) {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_68);}},

    TEMPLATE_69(69) {{add(this, SizeType.SMALL, ImageDimensions.S3W);}},
    TEMPLATE_70(70) {{add(this, SizeType.LARGE, ImageDimensions.TEMPLATE_70_LARGE);
        add(this, SizeType.SMALL, ImageDimensions.TEMPLATE_70_SMALL);}},
    /**
     * This constant is registered under 771, so it is reached only through forTemplate(771). ID 71
     * already belongs to TEMPLATE_50_square.
     */
    TEMPLATE_71(771) {{add(this, SizeType.LARGE, ImageDimensions.P1SL);}},
    TEMPLATE_72(72) {{add(this, SizeType.LARGE, ImageDimensions.P2SL);}},
    TEMPLATE_73(73) {{add(this, SizeType.SMALL, ImageDimensions.P3SL);}},

    TEMPLATE_74(74) {{add(this, SizeType.LARGE, ImageDimensions.L1FY);}},
    TEMPLATE_75(75) {{add(this, SizeType.LARGE, ImageDimensions.P3FY);}},
    TEMPLATE_76(76) {{add(this, SizeType.LARGE, ImageDimensions.P3FY);}},
    TEMPLATE_85(85) {{add(this, SizeType.LARGE, ImageDimensions.P1FY);
        add(this, SizeType.SMALL_ALT, ImageDimensions.S1FY);}},
    TEMPLATE_124(124) {{add(this, SizeType.LARGE, ImageDimensions.P1FY);
        add(this, SizeType.SMALL_ALT, ImageDimensions.S1FY);}},
    TEMPLATE_87(87) {{add(this, SizeType.SMALL_ALT, ImageDimensions.S1FY);}},

    TEMPLATE_88(88) {{add(this, SizeType.LARGE, ImageDimensions.P1FY);}},

    TEMPLATE_141(141) {{add(this, SizeType.LARGE, ImageDimensions.P1FY);}},

    TEMPLATE_123(123) {{add(this, SizeType.LARGE, ImageDimensions.LIBRARY_PRIMARY_ROW_TALL_IMAGE);}},

    TEMPLATE_97(97) {{add(this, SizeType.LARGE, ImageDimensions.P3FY);}},
    TEMPLATE_139(139) {{add(this, SizeType.LARGE, ImageDimensions.P3FY);}},

    /**
     * The three upsell slots each have their own key, so a template can carry a logo, a main image
     * and a background at once.
     */
    TEMPLATE_119(119) {{
        add(this, SizeType.UPSELL_LOGO, ImageDimensions.TEMPLATE_119_PRIME_LOGO_IMAGE);
        add(this, SizeType.UPSELL_MAIN, ImageDimensions.TEMPLATE_119_PRIME_UPSELL_IMAGE);
        add(this, SizeType.UPSELL_BACKGROUND, ImageDimensions.TEMPLATE_119_PRIME_UPSELL_BACKGROUND);
    }},

    TEMPLATE_125(125) {{add(this, SizeType.LARGE, ImageDimensions.SUBSCRIPTION_UPSELL_LOGO);}},

    TEMPLATE_126(126) {{add(this, SizeType.LARGE, ImageDimensions.SUBSCRIPTION_UPSELL_LOGO);}},
    TEMPLATE_127(127) {{add(this, SizeType.LARGE, ImageDimensions.UP_NEXT_ITEM_IMAGE);}},
    TEMPLATE_133(133) {{add(this, SizeType.LARGE, ImageDimensions.FEATURE_ROTATOR_ITEM_IMAGE);}},
    TEMPLATE_147(147) {{add(this, SizeType.LARGE, ImageDimensions.S6W);
        add(this, SizeType.LOGO, ImageDimensions.G1C);}};

    /**
     * Returns the constant registered under templateID. SparseArray.get returns null for an ID
     * that no constant registered, so callers get null for unknown templates.
     */
    public static ItemSizes forTemplate(int templateID) {
        return Lookup.templateIds.get(templateID);
    }

    /**
     * Holds an entry for every SizeType after construction, because the constructor seeds NONE
     * before the constant's body overrides some slots.
     */
    private Map<SizeType, ImageDimensions> targetDimensions;
    /**
     * Kept in step with targetDimensions: the three-argument add writes the same value to both
     * maps.
     */
    private Map<SizeType, ImageDimensions> maxDimensions;

    ItemSizes(int templateID) {
        // Sized to the number of SizeType values, since every key is inserted.
        this.targetDimensions = new HashMap<SizeType, ImageDimensions>(SizeType.values().length);
        this.maxDimensions = new HashMap<SizeType, ImageDimensions>(SizeType.values().length);
        // Lookup is a nested holder class, so its static SparseArray is initialized on this first
        // access. A static field declared on the enum itself would still be null here, because
        // enum constants are built before the enum's other static fields.
        ItemSizes existing = Lookup.templateIds.get(templateID);
        if (existing != null) {
            // A repeated ID throws during enum class initialization, so the whole enum becomes
            // unusable instead of one template silently replacing another.
            throw new IllegalStateException("Incorrect IDs: Items " + this.name() + " and " + existing.name() + " both specify ID " + templateID);
        }
        // fill in defaults
        for (SizeType type : SizeType.values()) {
            // Seeding every SizeType means the getters below find an entry for any non-null size.
            add(this, type, ImageDimensions.NONE);
        }
        // Registration happens after the duplicate check, so the first constant with an ID is the
        // one reported as existing.
        Lookup.templateIds.put(templateID, this);
    }

    /**
     * Returns NONE for slots the template does not use. A null size finds no HashMap entry and
     * returns null.
     */
    public ImageDimensions targetDimensionsForSize(SizeType size) {
        return this.targetDimensions.get(size);
    }

    public ImageDimensions maxDimensionsForSize(SizeType size) {
        return this.maxDimensions.get(size);
    }

    /**
     * Resolves the stored dimension against the Context. Unused slots go through
     * ImageDimensions.NONE's getWidth, and a null size throws NullPointerException on the missing
     * entry.
     */
    public int targetWidthForSize(Context context, SizeType size){
        return this.targetDimensions.get(size).getWidth(context);
    }

    public int targetHeightForSize(Context context, SizeType size){
        return this.targetDimensions.get(size).getHeight(context);
    }

    /**
     * Same as targetWidthForSize but reads maxDimensions, which differs only where the
     * four-argument add was used.
     */
    public int maxWidthForSize(Context context, SizeType size){
        return this.maxDimensions.get(size).getWidth(context);
    }

    public int maxHeightForSize(Context context, SizeType size){
        return this.maxDimensions.get(size).getHeight(context);
    }

    /**
     * A single dimension serves as both target and max, so the two maps agree for this slot.
     */
    private static void add(ItemSizes items, SizeType size, ImageDimensions dimensions) {
        add(items, size, dimensions, dimensions);
    }

    /**
     * Later calls for the same size overwrite earlier ones, which is how a constant's body
     * replaces the constructor's NONE defaults.
     */
    private static void add(ItemSizes items, SizeType size, ImageDimensions target, ImageDimensions max) {
        items.targetDimensions.put(size, target);
        items.maxDimensions.put(size, max);
    }

    /**
     * Names an image slot within a card and pairs it with the ViewHelper.ImageSize and
     * ImageLocationProvider used for that slot. Several slots, such as WIDE, TALL and LOGO, share
     * LARGE's pair but remain distinct map keys.
     */
    public enum SizeType {
        LARGE(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        MEDIUM(ViewHelper.ImageSize.MEDIUM, ImageLocationProvider.MEDIUM),
        SMALL(ViewHelper.ImageSize.SMALL, ImageLocationProvider.SMALL),
        SMALL_ALT(ViewHelper.ImageSize.SMALL, ImageLocationProvider.SMALL),
        WIDE(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        TALL(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        BADGE(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        AVATAR(ViewHelper.ImageSize.LARGE, ImageLocationProvider.AVATAR),
        LOGO(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        UPSELL_LOGO(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        UPSELL_BACKGROUND(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        UPSELL_MAIN(ViewHelper.ImageSize.LARGE, ImageLocationProvider.LARGE),
        /**
         * NONE carries a null locationProvider, so code reading that field must handle null for
         * this value.
         */
        NONE(ViewHelper.ImageSize.NONE, null); // no location provider

        public final ViewHelper.ImageSize builderSize;
        public final ImageLocationProvider locationProvider;

        SizeType(ViewHelper.ImageSize builderSize, ImageLocationProvider locationProvider) {
            this.builderSize = builderSize;
            this.locationProvider = locationProvider;
        }
    }

    /**
     * Exists only to hold the ID registry outside the enum's own static initialization order, so
     * the constructors can write to it.
     */
    private static class Lookup {
        static SparseArray<ItemSizes> templateIds = new SparseArray<ItemSizes>();
    }

}
