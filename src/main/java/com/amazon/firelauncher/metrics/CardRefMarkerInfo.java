package com.amazon.firelauncher.metrics;

/**
 * This class holds all the RefMarker components constants that can be used
 * to generate RefTags. This class should be the only place to include the
 * component names that clients can use in tags.
 */
public interface CardRefMarkerInfo {
    //identify what template caused the action to be triggered
    RefMarkerInfo.RefMarkerComponent TEMPLATE_ID = RefMarkerInfo.refMarkerComponent("TEMPLATE_ID");
    //identify the row that the card is in
    RefMarkerInfo.RefMarkerComponent CARD_POSITION = RefMarkerInfo.refMarkerComponent("CARD_POSITION");
    //identify the position of the item within the parent card
    RefMarkerInfo.RefMarkerComponent ITEM_POSITION = RefMarkerInfo.refMarkerComponent("ITEM_POSITION");
    //identify the widget that the user clicked on
    RefMarkerInfo.RefMarkerComponent WIDGET_ID = RefMarkerInfo.refMarkerComponent("WIDGET_ID");
    //identify the furthest position that was seen during this viewing of firelauncher.
    RefMarkerInfo.RefMarkerComponent FURTHEST_SCROLLED_POSITION = RefMarkerInfo.refMarkerComponent("FURTHEST_SCROLLED_POSITION");
}
