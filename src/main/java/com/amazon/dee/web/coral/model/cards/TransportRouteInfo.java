/*
 * Summary of a single route: cost, departure and arrival times, total commute duration and an
 * identifier, all kept as received with no parsing or checking. TransportRoute and
 * TransportRouteCard hold it as their route summary, and its hashCode and equals cover all five
 * fields, so an embedded summary takes part in the containing object's equality.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TransportRouteInfo {

    public TransportRouteInfo() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.TransportRouteInfo");

    /**
     * Kept as a String rather than a number, so any formatting stays as given and no arithmetic is
     * done here.
     */
    private String tripCost;

    private String departureTime;

    /**
     * Duration is held as a TransportDuration object, unlike the departure and arrival times,
     * which are plain strings.
     */
    private TransportDuration commuteTime;

    private String transportId;

    private String arrivalTime;



    public String getTripCost() {
        return tripCost;
    }

    public void setTripCost(String tripCost) {
        this.tripCost = tripCost;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public TransportDuration getCommuteTime() {
        return commuteTime;
    }

    public void setCommuteTime(TransportDuration commuteTime) {
        this.commuteTime = commuteTime;
    }

    public String getTransportId() {
        return transportId;
    }

    public void setTransportId(String transportId) {
        this.transportId = transportId;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
                classNameHashCode,
                tripCost,
                departureTime,
                commuteTime,
                transportId,
                arrivalTime
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransportRouteInfo)) return false;
        TransportRouteInfo target = (TransportRouteInfo) obj;
        // Times are compared as strings, so two values naming the same moment in different formats
        // are unequal.
        return (
                Helper.equals(tripCost, target.tripCost) &&
                Helper.equals(departureTime, target.departureTime) &&
                Helper.equals(commuteTime, target.commuteTime) &&
                Helper.equals(transportId, target.transportId) &&
                        Helper.equals(arrivalTime, target.arrivalTime)
        );
    }

}
