/*
 * Describes one point of interest as a mutable bean of nineteen fields, mixing plain strings with
 * nested model objects and lists, all null until set. Setters store references as given and do no
 * parsing of string fields such as travelTime or priceRange. hashCode and equals cover the same
 * nineteen fields, so two instances are equal only when every field matches, and the hash is
 * seeded with a constant computed from the class name.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class PointOfInterest {
    /**
     * Computed once from the fully qualified class name and used only as the first input to
     * hashCode.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.PointOfInterest");

    private String priceRange;

    private String offRouteTime;

    private Coordinate coordinate;

    private List<HoursOfOperation> hoursOfOperation;

    private String parkingType;

    private String address;

    private String provider;

    private String url;

    private POIRating rating;

    /**
     * Kept as a string, so any units or formatting come from whoever sets it; this class does no
     * arithmetic on it, nor on travelTime or offRouteTime.
     */
    private String travelDistance;

    private String phoneNumber;

    private String providerPlaceId;

    private String travelDirection;

    private List<ElectricVehicleCharger> electricVehicleChargers;

    private String travelTime;

    private Title title;

    /**
     * A free string; nothing in this class restricts it to a fixed set of values.
     */
    private String currentStatus;

    private AccessRestriction accessRestriction;

    private Image image;

    /**
     * accessRestriction is declared near the end but comes first among the accessors and first in
     * hashCode and equals; its position in equals only decides which mismatch ends the comparison
     * first.
     */
    public AccessRestriction getAccessRestriction() {
        return accessRestriction;
    }

    public void setAccessRestriction(AccessRestriction accessRestriction) {
        this.accessRestriction = accessRestriction;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getOffRouteTime() {
        return offRouteTime;
    }

    public void setOffRouteTime(String offRouteTime) {
        this.offRouteTime = offRouteTime;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public List<HoursOfOperation> getHoursOfOperation() {
        return hoursOfOperation;
    }

    /**
     * The list is stored by reference, so adding or removing entries later changes the results of
     * equals and hashCode for this object.
     */
    public void setHoursOfOperation(List<HoursOfOperation> hoursOfOperation) {
        this.hoursOfOperation = hoursOfOperation;
    }

    public String getParkingType() {
        return parkingType;
    }

    public void setParkingType(String parkingType) {
        this.parkingType = parkingType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public POIRating getRating() {
        return rating;
    }

    public void setRating(POIRating rating) {
        this.rating = rating;
    }

    public String getTravelDistance() {
        return travelDistance;
    }

    public void setTravelDistance(String travelDistance) {
        this.travelDistance = travelDistance;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProviderPlaceId() {
        return providerPlaceId;
    }

    public void setProviderPlaceId(String providerPlaceId) {
        this.providerPlaceId = providerPlaceId;
    }

    public String getTravelDirection() {
        return travelDirection;
    }

    public void setTravelDirection(String travelDirection) {
        this.travelDirection = travelDirection;
    }

    public List<ElectricVehicleCharger> getElectricVehicleChargers() {
        return electricVehicleChargers;
    }

    public void setElectricVehicleChargers(List<ElectricVehicleCharger> electricVehicleChargers) {
        // The charger list is kept by reference like hoursOfOperation, so changes made through the
        // caller's list show up here.
        this.electricVehicleChargers = electricVehicleChargers;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Lists exactly the nineteen fields that equals compares; a field added to the class must
        // go into both methods, or objects that equals treats as equal may hash differently.
        return Helper.hash(classNameHashCode, accessRestriction, priceRange, offRouteTime,
                coordinate, hoursOfOperation, parkingType, address, provider, url, rating, travelDistance,
                phoneNumber, providerPlaceId, travelDirection, electricVehicleChargers, travelTime,
                title, currentStatus, image);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false here, and subclass instances
        // also pass this check.
        if (!(obj instanceof PointOfInterest)) return false;
        PointOfInterest other = (PointOfInterest)obj;
        // accessRestriction is compared first, so a mismatch there returns false without reading
        // the other eighteen fields.
        return (Helper.equals(this.accessRestriction, other.accessRestriction) &&
            Helper.equals(this.priceRange, other.priceRange) &&
            Helper.equals(this.offRouteTime, other.offRouteTime) &&
            Helper.equals(this.coordinate, other.coordinate) &&
            Helper.equals(this.hoursOfOperation, other.hoursOfOperation) &&
            Helper.equals(this.parkingType, other.parkingType) &&
            Helper.equals(this.address, other.address) &&
            Helper.equals(this.provider, other.provider) &&
            Helper.equals(this.url, other.url) &&
            Helper.equals(this.rating, other.rating) &&
            Helper.equals(this.travelDistance, other.travelDistance) &&
            Helper.equals(this.phoneNumber, other.phoneNumber) &&
            Helper.equals(this.providerPlaceId, other.providerPlaceId) &&
            Helper.equals(this.travelDirection, other.travelDirection) &&
            Helper.equals(this.electricVehicleChargers, other.electricVehicleChargers) &&
            Helper.equals(this.travelTime, other.travelTime) &&
            Helper.equals(this.title, other.title) &&
            Helper.equals(this.currentStatus, other.currentStatus) &&
            Helper.equals(this.image, other.image));
    }
}
