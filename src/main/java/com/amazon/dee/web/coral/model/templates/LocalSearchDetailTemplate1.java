package com.amazon.dee.web.coral.model.templates;

import java.util.List;

/**
 * Detail view of one local search result as a Template subtype. It has twenty-one fields, all
 * nullable and unchecked. Setters store references as given, lists included.
 */
public class LocalSearchDetailTemplate1 extends Template {

    /**
     * Seed for hashCode, fixed by the literal class name.
     */
    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchDetailTemplate1");
    /**
     * The same type is used by LocalSearchListTemplate2. Equality here goes through
     * LocalSearchOemMetadata.equals.
     */
    private LocalSearchOemMetadata oemMetadata;
    /**
     * Plain text. No format is enforced.
     */
    private String phoneNumber;
    private LocalSearchQuery searchQuery;
    private String travelDirection;
    /**
     * Held by reference. Edits to the caller's list change this object's equals and hashCode.
     */
    private List<ElectricVehicleCharger> electricVehicleChargers;
    /**
     * travelTime, travelDistance and offRouteTime are text, not numbers, so no unit or arithmetic
     * applies to them here.
     */
    private String travelTime;
    /**
     * Both providerPlaceId and provider are free text, and nothing here ties one to the other.
     */
    private String providerPlaceId;
    private Image image;
    /**
     * A Title object here, while LocalSearchListTemplate2 keeps its title as a String.
     */
    private Title title;
    private Coordinate coordinate;
    private AccessRestriction accessRestriction;
    /**
     * Free text like the other String fields. Nothing maps it to a fixed set of values.
     */
    private String parkingType;
    private String offRouteTime;
    /**
     * A single string. No parts of the address are split out or checked.
     */
    private String address;
    private String provider;
    /**
     * Free text, and it is not checked against any list of states.
     */
    private String currentStatus;
    private String travelDistance;
    /**
     * Held by reference like the other lists. It may be null or empty.
     */
    private List<HoursOfOperation> hoursOfOperation;
    /**
     * Plain String, not parsed or validated as a URL here.
     */
    private String url;
    /**
     * Text, not a numeric range. No bounds are checked.
     */
    private String priceRange;
    private POIRating rating;


    /**
     * Gets the oemMetadata.
     *
     * @return a oemMetadata
     */
    public LocalSearchOemMetadata getOemMetadata() {
        return this.oemMetadata;
    }


    /**
     * Sets the oemMetadata.
     *
     * @param oemMetadata the oemMetadata to set
     */
    public void setOemMetadata(LocalSearchOemMetadata oemMetadata) {
        this.oemMetadata = oemMetadata;
    }


    /**
     * Gets the phoneNumber.
     *
     * @return a phoneNumber
     */
    public String getPhoneNumber() {
        return this.phoneNumber;
    }


    /**
     * Sets the phoneNumber.
     *
     * @param phoneNumber the phoneNumber to set
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    /**
     * Gets the searchQuery.
     *
     * @return a searchQuery
     */
    public LocalSearchQuery getSearchQuery() {
        return this.searchQuery;
    }


    /**
     * Sets the searchQuery.
     *
     * @param searchQuery the searchQuery to set
     */
    public void setSearchQuery(LocalSearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }


    /**
     * Gets the travelDirection.
     *
     * @return a travelDirection
     */
    public String getTravelDirection() {
        return this.travelDirection;
    }


    /**
     * Sets the travelDirection.
     *
     * @param travelDirection the travelDirection to set
     */
    public void setTravelDirection(String travelDirection) {
        this.travelDirection = travelDirection;
    }


    /**
     * Gets the electricVehicleChargers.
     *
     * @return a electricVehicleChargers
     */

    public List<ElectricVehicleCharger> getElectricVehicleChargers() {
        return this.electricVehicleChargers;
    }


    /**
     * Sets the electricVehicleChargers.
     *
     * @param electricVehicleChargers  the electricVehicleChargers to set
     */
    public void setElectricVehicleChargers(List<ElectricVehicleCharger> electricVehicleChargers) {
        this.electricVehicleChargers = electricVehicleChargers;
    }

    /**
     * Gets the travelTime.
     *
     * @return a travelTime
     */
    public String getTravelTime() {
        return this.travelTime;
    }


    /**
     * Sets the travelTime.
     *
     * @param travelTime the travelTime to set
     */
    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }


    /**
     * Gets the providerPlaceId.
     *
     * @return a providerPlaceId
     */
    public String getProviderPlaceId() {
        return this.providerPlaceId;
    }


    /**
     * Sets the providerPlaceId.
     *
     * @param providerPlaceId the providerPlaceId to set
     */
    public void setProviderPlaceId(String providerPlaceId) {
        this.providerPlaceId = providerPlaceId;
    }


    /**
     * Gets the image.
     *
     * @return a image
     */
    public Image getImage() {
        return this.image;
    }


    /**
     * Sets the image.
     *
     * @param image the image to set
     */
    public void setImage(Image image) {
        this.image = image;
    }


    /**
     * Gets the title.
     *
     * @return a title
     */
    public Title getTitle() {
        return this.title;
    }


    /**
     * Sets the title.
     *
     * @param title the title to set
     */
    public void setTitle(Title title) {
        this.title = title;
    }


    /**
     * Gets the coordinate.
     *
     * @return a coordinate
     */
    public Coordinate getCoordinate() {
        return this.coordinate;
    }


    /**
     * Sets the coordinate.
     *
     * @param coordinate the coordinate to set
     */
    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }


    /**
     * Gets the accessRestriction.
     *
     * @return a accessRestriction
     */
    public AccessRestriction getAccessRestriction() {
        return this.accessRestriction;
    }


    /**
     * Sets the accessRestriction.
     *
     * @param accessRestriction the accessRestriction to set
     */
    public void setAccessRestriction(AccessRestriction accessRestriction) {
        this.accessRestriction = accessRestriction;
    }


    /**
     * Gets the parkingType.
     *
     * @return a parkingType
     */
    public String getParkingType() {
        return this.parkingType;
    }


    /**
     * Sets the parkingType.
     *
     * @param parkingType the parkingType to set
     */
    public void setParkingType(String parkingType) {
        this.parkingType = parkingType;
    }


    /**
     * Gets the offRouteTime.
     *
     * @return a offRouteTime
     */
    public String getOffRouteTime() {
        return this.offRouteTime;
    }


    /**
     * Sets the offRouteTime.
     *
     * @param offRouteTime the offRouteTime to set
     */
    public void setOffRouteTime(String offRouteTime) {
        this.offRouteTime = offRouteTime;
    }


    /**
     * Gets the address.
     *
     * @return a address
     */
    public String getAddress() {
        return this.address;
    }


    /**
     * Sets the address.
     *
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * Gets the provider.
     *
     * @return a provider
     */
    public String getProvider() {
        return this.provider;
    }


    /**
     * Sets the provider.
     *
     * @param provider the provider to set
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }


    /**
     * Gets the currentStatus.
     *
     * @return a currentStatus
     */
    public String getCurrentStatus() {
        return this.currentStatus;
    }


    /**
     * Sets the currentStatus.
     *
     * @param currentStatus the currentStatus to set
     */
    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }


    /**
     * Gets the travelDistance.
     *
     * @return a travelDistance
     */
    public String getTravelDistance() {
        return this.travelDistance;
    }


    /**
     * Sets the travelDistance.
     *
     * @param travelDistance the travelDistance to set
     */
    public void setTravelDistance(String travelDistance) {
        this.travelDistance = travelDistance;
    }


    /**
     * Gets the hoursOfOperation.
     *
     * @return a hoursOfOperation
     */

    public List<HoursOfOperation> getHoursOfOperation() {
        return this.hoursOfOperation;
    }


    /**
     * Sets the hoursOfOperation.
     *
     * @param hoursOfOperation  the hoursOfOperation to set
     */
    public void setHoursOfOperation(List<HoursOfOperation> hoursOfOperation) {
        this.hoursOfOperation = hoursOfOperation;
    }

    /**
     * Gets the url.
     *
     * @return a url
     */
    public String getUrl() {
        return this.url;
    }


    /**
     * Sets the url.
     *
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Gets the priceRange.
     *
     * @return a priceRange
     */
    public String getPriceRange() {
        return this.priceRange;
    }


    /**
     * Sets the priceRange.
     *
     * @param priceRange the priceRange to set
     */
    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }


    /**
     * Gets the rating.
     *
     * @return a rating
     */
    public POIRating getRating() {
        return this.rating;
    }


    /**
     * Sets the rating.
     *
     * @param rating the rating to set
     */
    public void setRating(POIRating rating) {
        this.rating = rating;
    }

    @Override
    public int hashCode() {
        // Mixes in the Template hash, the class seed and all twenty-one fields. The field list
        // here and in equals must stay the same, or equal objects may hash apart.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), LocalSearchDetailTemplate1.classNameHashCode, this.oemMetadata, this.phoneNumber, this.searchQuery, this.travelDirection, this.electricVehicleChargers, this.travelTime, this.providerPlaceId, this.image, this.title, this.coordinate, this.accessRestriction, this.parkingType, this.offRouteTime, this.address, this.provider, this.currentStatus, this.travelDistance, this.hoursOfOperation, this.url, this.priceRange, this.rating);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null argument fails instanceof and returns false. Subclasses pass this check.
        if (!(obj instanceof LocalSearchDetailTemplate1)) {
            return result;
        }
        LocalSearchDetailTemplate1 toCheck = ((LocalSearchDetailTemplate1)obj);
        // The Template part is compared first, and && stops at the first field that differs.
        result =  (super.equals(obj) &&
                com.amazon.CoralAndroidClient.ClientBase.Helper.equals(oemMetadata, toCheck.oemMetadata)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(phoneNumber, toCheck.phoneNumber)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(searchQuery, toCheck.searchQuery)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(travelDirection, toCheck.travelDirection)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(electricVehicleChargers, toCheck.electricVehicleChargers)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(travelTime, toCheck.travelTime)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(providerPlaceId, toCheck.providerPlaceId)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(image, toCheck.image)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(title, toCheck.title)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(coordinate, toCheck.coordinate)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(accessRestriction, toCheck.accessRestriction)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(parkingType, toCheck.parkingType)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(offRouteTime, toCheck.offRouteTime)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(address, toCheck.address)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(provider, toCheck.provider)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(currentStatus, toCheck.currentStatus)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(travelDistance, toCheck.travelDistance)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(hoursOfOperation, toCheck.hoursOfOperation)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(url, toCheck.url)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(priceRange, toCheck.priceRange)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(rating, toCheck.rating)
        );
        return result;
    }

}
