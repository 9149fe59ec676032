/*
 * Describes one route with commute time and base time as TrafficDuration, a length as
 * TrafficDistance, an image as reference and URL, a list of TrafficSegment, a segment label and a
 * traffic-conditions string. TrafficCard holds a list of these. hashCode and equals cover all
 * eight fields without a super call, since the class extends Object directly.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class TrafficRoute {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.TrafficRoute");
    /**
     * commuteTime and baseTime share the TrafficDuration type and are set and compared
     * independently of each other.
     */
    private TrafficDuration commuteTime;
    private TrafficDuration baseTime;
    private ImageReference routeImageReference;
    /**
     * The list reference is stored as given. Its elements compare through TrafficSegment.equals,
     * which looks only at each segment's label.
     */
    private List<TrafficSegment> segmentList;
    private String segmentLabel;
    private String trafficConditions;
    /**
     * A TrafficDistance, so equal lengths require both meters and label to match.
     */
    private TrafficDistance routeLength;
    private String routeImageUrl;

    public TrafficDuration getCommuteTime() {
        return commuteTime;
    }

    public void setCommuteTime(final TrafficDuration value) {
        commuteTime = value;
    }

    public TrafficDuration getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(final TrafficDuration value) {
        baseTime = value;
    }

    public ImageReference getRouteImageReference() {
        return routeImageReference;
    }

    public void setRouteImageReference(final ImageReference value) {
        routeImageReference = value;
    }

    public List<TrafficSegment> getSegmentList() {
        return segmentList;
    }

    public void setSegmentList(final List<TrafficSegment> value) {
        segmentList = value;
    }

    public String getSegmentLabel() {
        return segmentLabel;
    }

    public void setSegmentLabel(final String value) {
        segmentLabel = value;
    }

    public String getTrafficConditions() {
        return trafficConditions;
    }

    public void setTrafficConditions(final String value) {
        trafficConditions = value;
    }

    public TrafficDistance getRouteLength() {
        return routeLength;
    }

    public void setRouteLength(final TrafficDistance value) {
        routeLength = value;
    }

    public String getRouteImageUrl() {
        return routeImageUrl;
    }

    public void setRouteImageUrl(final String value) {
        routeImageUrl = value;
    }

    /**
     * Starts from the class-name hash rather than super.hashCode(), so equal routes hash alike,
     * then adds all eight fields in declaration order.
     */
    public int hashCode() {
        return Helper.hash(classNameHashCode, commuteTime, baseTime, routeImageReference, segmentList, segmentLabel, trafficConditions, routeLength, routeImageUrl);
    }

    /**
     * Returns false for null or a non-TrafficRoute, then compares each field pairwise and stops at
     * the first mismatch.
     */
    public boolean equals(final Object o) {
        if (!(o instanceof TrafficRoute)) {
            return false;
        }

        final TrafficRoute other = (TrafficRoute) o;
        return Helper.equals(commuteTime, other.commuteTime) && Helper.equals(baseTime, other.baseTime) && Helper.equals(routeImageReference, other.routeImageReference) && Helper.equals(segmentList, other.segmentList) && Helper.equals(segmentLabel, other.segmentLabel) && Helper.equals(trafficConditions, other.trafficConditions) && Helper.equals(routeLength, other.routeLength) && Helper.equals(routeImageUrl, other.routeImageUrl);
    }
}
