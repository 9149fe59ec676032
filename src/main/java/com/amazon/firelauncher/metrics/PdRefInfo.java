package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.os.Bundle;

/**
 * This class manages the dynamic creation of PD Reference markers.
 */
public final class PdRefInfo extends RefMarkerInfo implements CardRefMarkerInfo {

    /**
     * The order here fixes the marker layout:
     * prefix_cardPosition_itemPosition_deviceType_orientation.
     */
    private static final RefMarkerComponent[] REF_MARKER_FORMAT = {
        PREFIX,
        CARD_POSITION,
        ITEM_POSITION,
        DEVICE_TYPE,
        ORIENTATION
    };

    private final String refMarker;

    /**
     * Inserts card position and item position into a given incoming refmarker. The resulting Reference marker is
     * built from the following components:
     * [prefix]_[card position]_[item position]_[device type]_[device orientation]
     *
     * @param context An android context object
     * @param page The page on which the card appears (i.e. HOME, APPS, or LIBRARY)
     * @param refMarker The original refmarker
     * @param cardPosition The position of the card
     * @param itemPosition The position of the item in the card
     */
    public PdRefInfo(final Context context,
                     final MetricsConfig page,
                     final String refMarker,
                     final int cardPosition,
                     final String itemPosition) {
        super(context, refMarker, page);

        // The card position is written as decimal text, e.g. 3 becomes "3".
        setComponent(CARD_POSITION, Integer.toString(cardPosition));
        setComponent(ITEM_POSITION, itemPosition);
        // The marker is built once here. Later component changes are not reflected in
        // getRefMarker.
        this.refMarker = buildRefMarker(REF_MARKER_FORMAT);
    }

    @Override
    protected Bundle toBundle() {
        return null;
    }

    @Override
    public String getRefMarker() {
        return refMarker;
    }
}
