/*
 * Card that carries a title, a type string, primary actions and route data, layered over the
 * fields of Card. Route data can be held two ways: the list of TransportRoute objects, each
 * pairing its own segments with its own summary, or the deprecated flat segment list with a single
 * summary. hashCode and equals start from Card's results and then cover all six fields declared
 * here, the deprecated ones included.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class TransportRouteCard extends Card {

    public TransportRouteCard() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.TransportRouteCard");

    private String title;

    private String transportRouteCardType;

    /**
     * Deprecated flat segment list; it still takes part in hashCode and equals, so two cards that
     * differ only here are unequal.
     */
    private List<TransportRouteSegment> transportRouteSegmentList;

    /**
     * Each TransportRoute bundles its own segments and summary, so more than one route can be held
     * on one card.
     */
    private List<TransportRoute> transportRouteList;

    /**
     * Deprecated single summary that goes with the flat segment list; it is still hashed and
     * compared like the other fields.
     */
    private TransportRouteInfo transportRouteInfo;

    private List<CardAction> primaryActions;



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTransportRouteCardType() {
        return transportRouteCardType;
    }

    public void setTransportRouteCardType(String transportRouteCardType) {
        this.transportRouteCardType = transportRouteCardType;
    }

    @Deprecated public List<TransportRouteSegment> getTransportRouteSegmentList() {
        return transportRouteSegmentList;
    }

    @Deprecated public void setTransportRouteSegmentList(List<TransportRouteSegment> transportRouteSegmentList) {
        this.transportRouteSegmentList = transportRouteSegmentList;
    }

    public List<TransportRoute> getTransportRouteList() {
        return transportRouteList;
    }

    public void setTransportRouteList(List<TransportRoute> transportRouteList) {
        this.transportRouteList = transportRouteList;
    }

    @Deprecated public TransportRouteInfo getTransportRouteInfo() {
        return transportRouteInfo;
    }

    @Deprecated public void setTransportRouteInfo(TransportRouteInfo transportRouteInfo) {
        this.transportRouteInfo = transportRouteInfo;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions) {
        this.primaryActions = primaryActions;
    }

    @Override
    public int hashCode() {
        // super.hashCode() comes first so the fields inherited from Card affect the result along
        // with the fields declared here.
        return Helper.hash(
                super.hashCode(),
                classNameHashCode,
                title,
                transportRouteCardType,
                transportRouteSegmentList,
                transportRouteList,
                transportRouteInfo,
                primaryActions
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransportRouteCard)) return false;
        TransportRouteCard target = (TransportRouteCard) obj;
        // super.equals runs first and the && chain stops at the first mismatch, so a field is
        // compared only when Card's fields and every earlier field here already match.
        return (
                super.equals(target) &&
                Helper.equals(title, target.title) &&
                Helper.equals(transportRouteCardType, target.transportRouteCardType) &&
                Helper.equals(transportRouteSegmentList, target.transportRouteSegmentList) &&
                Helper.equals(transportRouteList, target.transportRouteList) &&
                Helper.equals(transportRouteInfo, target.transportRouteInfo) &&
                Helper.equals(primaryActions, target.primaryActions)
        );
    }

}
