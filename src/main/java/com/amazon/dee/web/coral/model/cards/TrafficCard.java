/*
 * Holds a commute card as a mutable bean extending Card: origin and destination addresses, a
 * title, primary actions, a current-routes URL, the fastest route's image as both an
 * ImageReference and a URL string, and a list of TrafficRoute. Setters store the given references
 * unchanged, so nested lists and objects stay shared with the caller. hashCode and equals start
 * from Card and then cover the same eight fields, comparing nested types through their own equals
 * via Helper.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class TrafficCard extends Card {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.TrafficCard");
    /**
     * Origin and destination both use TrafficAddress, so equals compares them through that type's
     * comparison.
     */
    private TrafficAddress origin;
    private String currentRoutesUrl;
    /**
     * The image reference and the plain routeImageUrl string are separate fields; setting one does
     * not fill in the other.
     */
    private ImageReference fastestRouteImageReference;
    private String title;
    private List<CardAction> primaryActions;
    private String routeImageUrl;
    private TrafficAddress destination;
    private List<TrafficRoute> routeList;

    public TrafficAddress getOrigin() {
        return origin;
    }

    public void setOrigin(final TrafficAddress value) {
        origin = value;
    }

    public String getCurrentRoutesUrl() {
        return currentRoutesUrl;
    }

    public void setCurrentRoutesUrl(final String value) {
        currentRoutesUrl = value;
    }

    public ImageReference getFastestRouteImageReference() {
        return fastestRouteImageReference;
    }

    public void setFastestRouteImageReference(final ImageReference value) {
        fastestRouteImageReference = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String value) {
        title = value;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(final List<CardAction> value) {
        primaryActions = value;
    }

    public String getRouteImageUrl() {
        return routeImageUrl;
    }

    public void setRouteImageUrl(final String value) {
        routeImageUrl = value;
    }

    public TrafficAddress getDestination() {
        return destination;
    }

    public void setDestination(final TrafficAddress value) {
        destination = value;
    }

    public List<TrafficRoute> getRouteList() {
        return routeList;
    }

    public void setRouteList(final List<TrafficRoute> value) {
        routeList = value;
    }

    /**
     * Card's hash, the class-name hash, then all eight fields in declaration order; routeList
     * contributes through its TrafficRoute elements.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, origin, currentRoutesUrl, fastestRouteImageReference, title, primaryActions, routeImageUrl, destination, routeList);
    }

    /**
     * Returns false for null or a non-TrafficCard. Otherwise checks Card's state, then each field,
     * and stops at the first difference.
     */
    public boolean equals(final Object o) {
        if (!(o instanceof TrafficCard)) {
            return false;
        }

        final TrafficCard other = (TrafficCard) o;
        return super.equals(o) && Helper.equals(origin, other.origin) && Helper.equals(currentRoutesUrl, other.currentRoutesUrl) && Helper.equals(fastestRouteImageReference, other.fastestRouteImageReference) && Helper.equals(title, other.title) && Helper.equals(primaryActions, other.primaryActions) && Helper.equals(routeImageUrl, other.routeImageUrl) && Helper.equals(destination, other.destination) && Helper.equals(routeList, other.routeList);
    }
}
