/*
 * Card describing a road trip between an origin and a destination: its duration, its distance, a
 * traffic condition string, a type string and the major road segments along the way. Addresses,
 * duration and distance are held as TrafficAddress, TrafficDuration and TrafficDistance objects,
 * while the condition and the type stay plain strings. hashCode and equals extend Card's with all
 * seven fields, so both endpoints and the whole segment list count toward equality.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class TravelTimeDistanceCard extends Card {

    public TravelTimeDistanceCard() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.TravelTimeDistanceCard");

    /**
     * Trip end point; origin has a separate field of the same type, so swapping two different
     * addresses between the fields gives a card that is not equal to the first.
     */
    private TrafficAddress destination;

    /**
     * Road segments are TrafficSegment objects, a different type from the TransportRouteSegment
     * legs used by the transport route cards.
     */
    private List<TrafficSegment> majorRoadSegments;

    private String travelCardType;

    private TrafficDuration routeTime;

    private String trafficCondition;

    private TrafficAddress origin;

    /**
     * Distance and duration are separate objects, and nothing here keeps them consistent with each
     * other or with the segment list.
     */
    private TrafficDistance routeDistance;



    public TrafficAddress getDestination() {
        return destination;
    }

    public void setDestination(TrafficAddress destination) {
        this.destination = destination;
    }

    public List<TrafficSegment> getMajorRoadSegments() {
        return majorRoadSegments;
    }

    public void setMajorRoadSegments(List<TrafficSegment> majorRoadSegments) {
        this.majorRoadSegments = majorRoadSegments;
    }

    public String getTravelCardType() {
        return travelCardType;
    }

    public void setTravelCardType(String travelCardType) {
        this.travelCardType = travelCardType;
    }

    public TrafficDuration getRouteTime() {
        return routeTime;
    }

    public void setRouteTime(TrafficDuration routeTime) {
        this.routeTime = routeTime;
    }

    public String getTrafficCondition() {
        return trafficCondition;
    }

    public void setTrafficCondition(String trafficCondition) {
        this.trafficCondition = trafficCondition;
    }

    public TrafficAddress getOrigin() {
        return origin;
    }

    public void setOrigin(TrafficAddress origin) {
        this.origin = origin;
    }

    public TrafficDistance getRouteDistance() {
        return routeDistance;
    }

    public void setRouteDistance(TrafficDistance routeDistance) {
        this.routeDistance = routeDistance;
    }

    @Override
    public int hashCode() {
        // Covers the same seven fields that equals compares, after Card's hash and the class-name
        // hash, so equal cards hash alike.
        return Helper.hash(
                super.hashCode(),
                classNameHashCode,
                destination,
                majorRoadSegments,
                travelCardType,
                routeTime,
                trafficCondition,
                origin,
                routeDistance
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TravelTimeDistanceCard)) return false;
        TravelTimeDistanceCard target = (TravelTimeDistanceCard) obj;
        // Card's fields are checked first; among the fields declared here, destination is compared
        // before origin, in declaration order.
        return (
                super.equals(target) &&
                Helper.equals(destination, target.destination) &&
                Helper.equals(majorRoadSegments, target.majorRoadSegments) &&
                Helper.equals(travelCardType, target.travelCardType) &&
                Helper.equals(routeTime, target.routeTime) &&
                Helper.equals(trafficCondition, target.trafficCondition) &&
                Helper.equals(origin, target.origin) &&
                Helper.equals(routeDistance, target.routeDistance)
        );
    }

}
