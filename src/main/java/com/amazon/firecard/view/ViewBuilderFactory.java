package com.amazon.firecard.view;

import android.util.Log;
import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.carousel.TailBrandedItemAdapterFactory;
import com.amazon.firecard.view.carousel.TailIconItemAdapterFactory;
import com.amazon.firecard.view.carousel.TailItemAdapterFactory;
import com.amazon.firecard.view.foryoulibrary.SectionRowViewBuilder;
import com.amazon.firecard.view.foryoulibrary.Template135ViewBuilder;
import com.amazon.firecard.view.library.LibraryRecommendationViewBuilderFactory;
import com.amazon.firecard.view.library.Template96ViewBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds ViewBuilders for templates.
 */
public class ViewBuilderFactory {

    /**
     * Log tag for unknown template ids and out-of-range layout states.
     */
    private static final String TAG = FireLog.getTag(ViewBuilderFactory.class);

    // the null card id maps to index 0; new card ids are added on the fly
    private static final Map<String, Integer> CARD_ID_COUNT_MAP = new HashMap<String, Integer>() {{
        // Null parent card ids map to index 0, leaving the card bits of the view type zero. New
        // ids get the next index and stay mapped for the life of the process.
        put(null, 0);
    }};

    /**
     * Returns the view type for the passed item by resolving the template id of the passed item.
     *
     * @param templateId id of the template to get the view type for
     * @param parentCardId ID for the parent card of the given item so that the item gets its own view type
     * @return The view type of the passed item.
     */
    public static int getViewType(int templateId, String parentCardId, int albumInfoLayoutState) {
        // Negative ids are remapped to 700 and 701 first. Shifted left, a negative id would set
        // every high bit and overwrite the card index field; -7 would decode as 65529. Only
        // template 96 gets a per-card view type, so views for one parent card are never reused for
        // another.
        switch (templateId) {
            case -7:
                return encodeViewType(700);
            case 96:
                return encodeViewType(templateId, parentCardId);
            case -701:
                return encodeViewType(701);
            default:
                return encodeViewType(templateId);
        }
    }

    /**
     * Get the ViewBuilder for a given view type.
     * @param viewType The view type the builder will produce.
     * @param parent The parent view that will contain views built by the view builder.
     * @return A viewbuilder capable of building the view type.
     */
    public static ViewBuilder getViewBuilder(int viewType, ViewGroup parent) {
        // Splits a view type back into template id and layout state. Any card index bits are
        // dropped, so every card's 96 view type yields the same builder.
        return getViewBuilder(decodeTemplateId(viewType), parent, decodeDetailLayoutState(viewType));
    }

    /**
     * Get the ViewBuilder for a given template.
     * @param templateId The templateId the builder will produce.
     * @param parent The parent view that will contain views built by the view builder.
     * @param albumInfoState the state of the album info layout when in a detail view, otherwise HIDDEN.
     * @return A viewbuilder capable of building the view type.
     */
    public static ViewBuilder getViewBuilder(int templateId, ViewGroup parent, ViewBuilder.DetailLayoutState albumInfoState) {
        // Some ids share a builder: 50 and 71 (different shapes), 96 and 101, 128 and 129, -7 and
        // 700, -701 and 701. Ids 112 to 118 are delegated to the library factory.
        switch (templateId) {
            case 1: return new Template1ViewBuilder(parent);
            case 2: return new Template2ViewBuilder(parent);
            case 3: return new Template3ViewBuilder(parent, albumInfoState);
            case 4: return new Template4ViewBuilder(parent, albumInfoState);
            case 5: return new Template5ViewBuilder(parent);
            case 6: return new Template6ViewBuilder(parent);
            case 7: return new Template7ViewBuilder(parent);
            case 8: return new Template8ViewBuilder(parent);
            case 9: return new Template9ViewBuilder(parent);
            case 10: return new Template10ViewBuilder(parent);
            case 11: return new Template11ViewBuilder(parent);
            case 12: return new Template12ViewBuilder(parent, albumInfoState);
            case 13: return new Template13ViewBuilder(parent, albumInfoState);
            case 14: return new Template14ViewBuilder(parent, albumInfoState);
            case 15: return new Template15ViewBuilder(parent);
            case 16: return new Template16ViewBuilder(parent);
            case 17: return new Template17ViewBuilder(parent);
            case 18: return new Template18ViewBuilder(parent);
            case 19: return new Template19ViewBuilder(parent);
            case 20: return new Template20ViewBuilder(parent);
            case 21: return new Template21ViewBuilder(parent);
            case 22: return new Template22ViewBuilder(parent);
            case 23: return new Template23ViewBuilder(parent);
            case 24: return new Template24ViewBuilder(parent);
            case 25: return new Template25ViewBuilder(parent);
            case 26: return new Template26ViewBuilder(parent);
            case 27: return new Template27ViewBuilder(parent);
            case 28: return new Template28ViewBuilder(parent);
            case 29: return new Template29ViewBuilder(parent);
            case 30: return new Template30ViewBuilder(parent);
            case 31: return new Template31ViewBuilder(parent);
            case 32: return new Template32ViewBuilder(parent);
            case 33: return new Template33ViewBuilder(parent);
            case 34: return new Template34ViewBuilder(parent);
            case 35: return new Template35ViewBuilder(parent);
            case 36: return new Template36ViewBuilder(parent);
            case 37: return new Template37ViewBuilder(parent);
            case 38: return new Template38ViewBuilder(parent);
            case 39: return new Template39ViewBuilder(parent);
            case 40: return new Template40ViewBuilder(parent);
            case 41: return new Template41ViewBuilder(parent);
            case 42: return new Template42ViewBuilder(parent);
            case 43: return new Template43ViewBuilder(parent);
            case 44: return new Template44ViewBuilder(parent);
            case 45: return new Template45ViewBuilder(parent, albumInfoState);
            case 46: return new Template46ViewBuilder(parent);
            case 47: return new Template47ViewBuilder(parent);
            case 48: return new Template48ViewBuilder(parent);
            case 49: return new Template49ViewBuilder(parent);
            case 50: return new Template50ViewBuilder(parent, Template50ViewBuilder.Shape.RECTANGLE);
            case 51: return new Template51ViewBuilder(parent);
            case 52: return new Template52ViewBuilder(parent);
            case 53: return new Template53ViewBuilder(parent);
            case 54: return new Template54ViewBuilder(parent);
            case 55: return new Template55ViewBuilder(parent);
            case 56: return new Template56ViewBuilder(parent);
            case 57: return new Template57ViewBuilder(parent);
            case 59: return new Template59ViewBuilder(parent);
            case 60: return new Template60ViewBuilder(parent);
            case 61: return new Template61ViewBuilder(parent);
            case 62: return new Template62ViewBuilder(parent);
            case 63: return new Template63ViewBuilder(parent);
            case 64: return new Template64ViewBuilder(parent);
            case 65: return new Template65ViewBuilder(parent);
            case 68: return new Template68ViewBuilder(parent);
            case 69: return new Template69ViewBuilder(parent);
            case 70: return new Template70ViewBuilder(parent);
            case 71: return new Template50ViewBuilder(parent, Template50ViewBuilder.Shape.SQUARE);
            case 72: return new Template72ViewBuilder(parent);
            case 73: return new Template73ViewBuilder(parent);
            case 74: return new Template74ViewBuilder(parent);
            case 75: return new Template75ViewBuilder(parent);
            case 76: return new Template76ViewBuilder(parent);
            case 77: return new Template77ViewBuilder(parent);
            case 78: return new Template78ViewBuilder(parent);
            case 79: return new Template79ViewBuilder(parent);
            case 80: return new Template80ViewBuilder(parent);
            case 81: return new Template81ViewBuilder(parent);
            case 82: return new Template82ViewBuilder(parent);
            case 83: return new Template83ViewBuilder(parent);
            case 84: return new Template84ViewBuilder(parent);
            case 85: return new Template85ViewBuilder(parent);
            case 86: return new Template86ViewBuilder(parent);
            case 87: return new Template87ViewBuilder(parent);
            case 88: return new Template88ViewBuilder(parent,true);
            case 89: return new Template89ViewBuilder(parent);
            case 90: return new Template90ViewBuilder(parent);
            case 91: return new Template91ViewBuilder(parent);
            case 92: return new Template92ViewBuilder(parent);
            case 93: return new Template93ViewBuilder(parent);
            case 94: return new Template94ViewBuilder(parent);
            case 95: return new Template95ViewBuilder(parent);
            case 96: return new Template96ViewBuilder(parent);
            case 97: return new SectionRowViewBuilder(parent, R.layout.carousel_square_item_primary,
                    97, new TailItemAdapterFactory());
            case 98: return new SectionRowViewBuilder(parent, R.layout.carousel_square_3l_wrapping_item,
                    98, new TailItemAdapterFactory());
            case 99: return new SectionRowViewBuilder(parent, R.layout.carousel_square_1l_item_primary,
                    99, new TailItemAdapterFactory());
            case 101: return new Template96ViewBuilder(parent);
            case 102: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_tall_branded_item_primary, 102, new TailBrandedItemAdapterFactory());
            case 103: return new SectionRowViewBuilder(parent,
                    R.layout.icon_item_descriptive_view, 103);
            case 104: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_tall_item_primary, 104);
            case 105: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_round_image_item_primary, 105);
            case 106: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_square_3l_wrapping_item, 106);
            case 107: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_timed_headline_item, 107);
            case 108: return new SectionRowViewBuilder(parent, R.layout.silk_template_for_you_library,
                    R.layout.icon_item_primary, 108, new TailIconItemAdapterFactory());
            case 109: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_square_2l_item_primary, 109);
            case 110: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_square_1l_item_primary, 110);
            case 111: return new SectionRowViewBuilder(parent, R.layout.carousel_square_text_overlay_item,
                    111);
            case 112: // fall through
            case 113: // fall through
            case 114: // fall through
            case 115: // fall through
            case 116: // fall through
            case 117: // fall through
            case 118: // fall through
                return LibraryRecommendationViewBuilderFactory.getViewBuilder(templateId, parent);
            case 119: return new Template119ViewBuilder(parent);
            case 120: return new Template120ViewBuilder(parent);
            case 121: return new Template121ViewBuilder(parent);
            case 122: return new Template122ViewBuilder(parent);
            case 123: return new Template123ViewBuilder(parent, true);
            case 124: return new Template124ViewBuilder(parent);
            case 125: return new Template125ViewBuilder(parent);
            case 126: return new Template126ViewBuilder(parent);
            case 127: return new Template127ViewBuilder(parent, true);
            case 128: // fall through
            case 129: return new Template128and129ViewBuilder(parent, true);
            case 130: return new Template130ViewBuilder(parent);
            case 131: return new Template131ViewBuilder(parent);
            case 132: return new Template132ViewBuilder(parent);
            case 133: return new Template133ViewBuilder(parent);
            case 134: return new Template134ViewBuilder(parent);
            case 135: return new Template135ViewBuilder(parent);
            case 136: return new SectionRowViewBuilder(parent, R.layout.carousel_square_1l_item_primary,
                            136);
            case 137: return new SectionRowViewBuilder(parent,
                    R.layout.carousel_square_2l_wrapping_item_fyl_secondary, 137);
            case 138: return new SectionRowViewBuilder(parent, R.layout.carousel_square_2l_item_fyl_secondary,
                    138);
            case 139: return new SectionRowViewBuilder(parent, R.layout.carousel_square_item_fyl_secondary,
                    139);
            case 140: return new SectionRowViewBuilder(parent, R.layout.carousel_tall_branded_item_fyl_primary, 140);
            case 143: return new Template143ViewBuilder(parent);
            case 147: return new Template147ViewBuilder(parent, true);
            case 148: return new Template148ViewBuilder(parent, true);
            case 699: return new ExpandableTemplate1ViewBuilder(parent, albumInfoState);
            case 771: return new Template71ViewBuilder(parent);
            // Raw negative ids are also accepted here, even though getViewType encodes them as 700
            // and 701.
            case -7: // fall through
            case 700: return new TemplateGViewBuilder(parent);
            case -701: // fall through
            case 701: return new TemplateG1ViewBuilder(parent);
            default:
                // If warnOrDie returns, a NullViewBuilder is used so the caller still gets a
                // non-null builder.
                RuntimeUtils.warnOrDie(TAG, "Unknown template id: " + templateId);
                return new NullViewBuilder(parent);
        }
    }

    /**
     * Encodes the template id with no parent card and no detail layout state.
     *
     * @param templateId id of the template to get the view type for
     * @return encoded int
     */
    private static int encodeViewType(int templateId) {
        // Card index 0 and layout bits 0, so the result is simply templateId << 2.
        return encodeViewType(templateId, null, null);
    }

    /**
     * Encodes the template id together with the detail layout state.
     * For templates with their own album info layout for browsing, specify it
     *
     * @param templateId id of the template
     * @param albumLayoutState album info layout state, HIDDEN by default
     * @return encoded int
     */
    public static int encodeViewType(int templateId, ViewBuilder.DetailLayoutState albumLayoutState) {
        // Used for templates whose album info layout varies; the state ends up in the two low
        // bits.
        return encodeViewType(templateId, albumLayoutState, null);
    }

    /**
     * Encodes the template id together with an index for the parent card.
     *
     * @param templateId id of the template
     * @param parentCardId ID for the parent card to uniquely identify the template
     * @return encoded int
     */
    private static int encodeViewType(int templateId, String parentCardId) {
        // Only the card index varies; layout bits stay 0 (HIDDEN).
        return encodeViewType(templateId, null, parentCardId);
    }

    private static int encodeViewType(int templateId, ViewBuilder.DetailLayoutState albumLayoutState, String parentCardId) {
        // A new id gets the current map size as its index: null is 0, the first card is 1, the
        // next is 2. Indices depend on the order ids are first seen, so a card's view type can
        // differ between runs.
        if (!CARD_ID_COUNT_MAP.containsKey(parentCardId)) {
            CARD_ID_COUNT_MAP.put(parentCardId, CARD_ID_COUNT_MAP.size());
        }
        int disambiguationCardIndex = CARD_ID_COUNT_MAP.get(parentCardId);
        // A null state encodes as 0, the ordinal of HIDDEN.
        int albumInfoLayoutTypeOrdinal = (albumLayoutState == null) ? 0 : albumLayoutState.ordinal();

        // bits 0-1: layout state, bits 2-17: template id, bits 18 and up: card index
        return (templateId << 2) | Math.abs(disambiguationCardIndex << 18) | albumInfoLayoutTypeOrdinal;
    }

    /**
     * Decodes the given int.  This length of this method must match the encoding length above.
     *
     * @param encodedViewType to decode
     * @return DetailLayoutState ordinal
     */
    public static ViewBuilder.DetailLayoutState decodeDetailLayoutState(int encodedViewType) {
        // The mask yields 0 to 3; 3 has no constant and falls into the branch below.
        int decodedOrdinal = encodedViewType & 3;
        ViewBuilder.DetailLayoutState alternateLayoutFlavorType;

        if (decodedOrdinal >= ViewBuilder.DetailLayoutState.values().length || decodedOrdinal < 0) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Decoding a DetailLayoutState out of range from view type: " + encodedViewType);
            }
            alternateLayoutFlavorType = ViewBuilder.DetailLayoutState.HIDDEN;
        } else {
            alternateLayoutFlavorType = ViewBuilder.DetailLayoutState.values()[decodedOrdinal];
        }

        return alternateLayoutFlavorType;
    }

    /**
     * Decodes the given int.  This length of this method must match the encoding length above.
     *
     * @param encodedViewType to decode
     * @return template ID
     */
    public static int decodeTemplateId(int encodedViewType) {
        // Keeps bits 0 to 17 and drops the two layout bits. For example, 524672 masks to 384, and
        // 384 >> 2 gives 96.
        return (encodedViewType & 0x3FFFF) >> 2;
    }
}
