/*
 * Holds one route as an ordered list of segments plus one summary of that route, and gives the
 * pair value semantics so it can sit in TransportRouteCard's route list. Both fields start null
 * and change only through the setters, and hashCode and equals read the same two fields, so routes
 * with equal segment lists and equal summaries compare equal and hash alike.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class TransportRoute {

    public TransportRoute() {
    }

    /**
     * Hash of the fully qualified class name, computed once when the class loads and mixed into
     * every hash this type produces.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.TransportRoute");

    private List<TransportRouteSegment> transportRouteSegmentList;

    private TransportRouteInfo transportRouteInfo;



    public List<TransportRouteSegment> getTransportRouteSegmentList() {
        return transportRouteSegmentList;
    }

    public void setTransportRouteSegmentList(List<TransportRouteSegment> transportRouteSegmentList) {
        this.transportRouteSegmentList = transportRouteSegmentList;
    }

    public TransportRouteInfo getTransportRouteInfo() {
        return transportRouteInfo;
    }

    public void setTransportRouteInfo(TransportRouteInfo transportRouteInfo) {
        this.transportRouteInfo = transportRouteInfo;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
                classNameHashCode,
                transportRouteSegmentList,
                transportRouteInfo
        );
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test, so equals(null) returns false before any
        // field is read.
        if (!(obj instanceof TransportRoute)) return false;
        TransportRoute target = (TransportRoute) obj;
        return (
                Helper.equals(transportRouteSegmentList, target.transportRouteSegmentList) &&
                        Helper.equals(transportRouteInfo, target.transportRouteInfo)

        );
    }

}
