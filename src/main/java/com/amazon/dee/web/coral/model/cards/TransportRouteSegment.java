/*
 * Describes one leg of a route: the transport used, where the leg starts and ends, its times and
 * duration, and how it is shown (color, image, boarding directions, movement type). TransportRoute
 * and TransportRouteCard keep these legs in lists. The class extends only Object, so hashCode and
 * equals have no parent state to include and cover just the ten fields declared here.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TransportRouteSegment {

    public TransportRouteSegment() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.TransportRouteSegment");

    private String transportName;

    /**
     * Same TransportDuration type as the route summary's commute time, so a leg's duration is held
     * the same way as a whole route's.
     */
    private TransportDuration commuteTime;

    private String sourceName;

    /**
     * Color and image are opaque strings that are not checked here; TransportStatus carries fields
     * with the same names and types.
     */
    private String transportColor;

    private String transportImage;

    private String boardingDirections;

    private String destinationName;

    /**
     * Free-form string; no set of allowed values is enforced in this class.
     */
    private String moveType;

    private String arrivalTime;

    /**
     * Set and read independently of arrivalTime; nothing here checks that departure comes before
     * arrival.
     */
    private String departureTime;

    public String getTransportName() {
        return transportName;
    }

    public void setTransportName(String transportName) {
        this.transportName = transportName;
    }

    public TransportDuration getCommuteTime() {
        return commuteTime;
    }

    public void setCommuteTime(TransportDuration commuteTime) {
        this.commuteTime = commuteTime;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getTransportColor() {
        return transportColor;
    }

    public void setTransportColor(String transportColor) {
        this.transportColor = transportColor;
    }

    public String getTransportImage() {
        return transportImage;
    }

    public void setTransportImage(String transportImage) {
        this.transportImage = transportImage;
    }

    public String getBoardingDirections() {
        return boardingDirections;
    }

    public void setBoardingDirections(String boardingDirections) {
        this.boardingDirections = boardingDirections;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getMoveType() {
        return moveType;
    }

    public void setMoveType(String moveType) {
        this.moveType = moveType;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    @Override
    public int hashCode() {
        // Lists the same ten fields that equals compares, which keeps equal segments hashing
        // alike; a field added to one method must be added to the other.
        return Helper.hash(
                classNameHashCode,
                transportName,
                commuteTime,
                sourceName,
                transportColor,
                transportImage,
                boardingDirections,
                destinationName,
                moveType,
                arrivalTime,
                departureTime
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransportRouteSegment)) return false;
        TransportRouteSegment target = (TransportRouteSegment) obj;
        // All ten fields are compared in declaration order, and the first mismatch ends the check.
        return (
                Helper.equals(transportName, target.transportName) &&
                Helper.equals(commuteTime, target.commuteTime) &&
                Helper.equals(sourceName, target.sourceName) &&
                Helper.equals(transportColor, target.transportColor) &&
                Helper.equals(transportImage, target.transportImage) &&
                Helper.equals(boardingDirections, target.boardingDirections) &&
                Helper.equals(destinationName, target.destinationName) &&
                Helper.equals(moveType, target.moveType) &&
                Helper.equals(arrivalTime, target.arrivalTime) &&
                Helper.equals(departureTime, target.departureTime)
        );
    }

}
