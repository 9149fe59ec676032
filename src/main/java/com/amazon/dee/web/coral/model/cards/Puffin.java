/*
 * Holds one Puffin entry as a mutable bean. Each of its 24 private fields has a plain getter and
 * setter, and nothing is derived or validated, so any field stays null until it is set. The entry
 * nests other model types (PuffinAddress, PuffinPriceRange, PuffinRatings, ImageReference and
 * CardAction) and holds lists of PuffinBusinessHours, PuffinElectricVehicleCharger, CardAction and
 * String. PuffinCard carries a list of these entries. hashCode and equals both walk every field in
 * the same declaration order through Helper, so adding a field means adding it to both methods in
 * the same place.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class Puffin {
    /**
     * Hash of the fully qualified class name, computed once when the class loads and passed as the
     * first input to hashCode, so the type itself feeds the hash. The name is a string literal, so
     * it does not follow a rename or a package move.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.Puffin");
    private String parkingType;
    private PuffinAddress address;
    private String distanceUnit;
    private String position;
    /**
     * Kept alongside the plain String priceRange. The two are set, hashed and compared
     * independently, and nothing here keeps them consistent with each other.
     */
    private PuffinPriceRange priceRangeWithSymbol;
    private String specialBusinessHoursDisplayType;
    private String phoneNumber;
    private List<PuffinBusinessHours> businessHoursList;
    private String priceRange;
    private String specialBusinessHoursDisplayMessage;
    private List<PuffinElectricVehicleCharger> electricVehicleChargerList;
    private String dataFromText;
    private String providerLogo;
    private String name;
    private List<String> categoryList;
    private PuffinRatings ratings;
    private CardAction goToAction;
    private String dataSource;
    private String accessRestriction;
    private ImageReference puffinImageReference;
    private String dataSourceListingURL;
    /**
     * distance and distanceUnit are separate Strings. Nothing here parses distance as a number or
     * checks the unit.
     */
    private String distance;
    private List<CardAction> dataFromActions;
    private String mergedProviderInfo;

    public String getParkingType() {
        return parkingType;
    }

    public void setParkingType(final String parkingType) {
        this.parkingType = parkingType;
    }

    public PuffinAddress getAddress() {
        return address;
    }

    public void setAddress(final PuffinAddress address) {
        this.address = address;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(final String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public PuffinPriceRange getPriceRangeWithSymbol() {
        return priceRangeWithSymbol;
    }

    public void setPriceRangeWithSymbol(final PuffinPriceRange priceRangeWithSymbol) {
        this.priceRangeWithSymbol = priceRangeWithSymbol;
    }

    public String getSpecialBusinessHoursDisplayType() {
        return specialBusinessHoursDisplayType;
    }

    public void setSpecialBusinessHoursDisplayType(final String specialBusinessHoursDisplayType) {
        this.specialBusinessHoursDisplayType = specialBusinessHoursDisplayType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<PuffinBusinessHours> getBusinessHoursList() {
        return businessHoursList;
    }

    /**
     * Stores the caller's list reference as given. Later changes made through that list show up in
     * this entry and in its hashCode.
     */
    public void setBusinessHoursList(final List<PuffinBusinessHours> businessHoursList) {
        this.businessHoursList = businessHoursList;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(final String priceRange) {
        this.priceRange = priceRange;
    }

    public String getSpecialBusinessHoursDisplayMessage() {
        return specialBusinessHoursDisplayMessage;
    }

    public void setSpecialBusinessHoursDisplayMessage(final String specialBusinessHoursDisplayMessage) {
        this.specialBusinessHoursDisplayMessage = specialBusinessHoursDisplayMessage;
    }

    public List<PuffinElectricVehicleCharger> getElectricVehicleChargerList() {
        return electricVehicleChargerList;
    }

    public void setElectricVehicleChargerList(final List<PuffinElectricVehicleCharger> electricVehicleChargerList) {
        this.electricVehicleChargerList = electricVehicleChargerList;
    }

    public String getDataFromText() {
        return dataFromText;
    }

    public void setDataFromText(final String dataFromText) {
        this.dataFromText = dataFromText;
    }

    public String getProviderLogo() {
        return providerLogo;
    }

    public void setProviderLogo(final String providerLogo) {
        this.providerLogo = providerLogo;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it edits this entry.
     */
    public List<String> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(final List<String> categoryList) {
        this.categoryList = categoryList;
    }

    public PuffinRatings getRatings() {
        return ratings;
    }

    public void setRatings(final PuffinRatings ratings) {
        this.ratings = ratings;
    }

    public CardAction getGoToAction() {
        return goToAction;
    }

    public void setGoToAction(final CardAction goToAction) {
        this.goToAction = goToAction;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(final String dataSource) {
        this.dataSource = dataSource;
    }

    public String getAccessRestriction() {
        return accessRestriction;
    }

    public void setAccessRestriction(final String accessRestriction) {
        this.accessRestriction = accessRestriction;
    }

    public ImageReference getPuffinImageReference() {
        return puffinImageReference;
    }

    public void setPuffinImageReference(final ImageReference puffinImageReference) {
        this.puffinImageReference = puffinImageReference;
    }

    public String getDataSourceListingURL() {
        return dataSourceListingURL;
    }

    public void setDataSourceListingURL(final String dataSourceListingURL) {
        this.dataSourceListingURL = dataSourceListingURL;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(final String distance) {
        this.distance = distance;
    }

    public List<CardAction> getDataFromActions() {
        return dataFromActions;
    }

    public void setDataFromActions(final List<CardAction> dataFromActions) {
        this.dataFromActions = dataFromActions;
    }

    public String getMergedProviderInfo() {
        return mergedProviderInfo;
    }

    public void setMergedProviderInfo(final String mergedProviderInfo) {
        this.mergedProviderInfo = mergedProviderInfo;
    }

    @Override
    public int hashCode() {
        // Combines classNameHashCode with all 24 fields in declaration order. Because every field
        // is mutable, changing one after the entry has gone into a hash-based collection changes
        // its hash and can leave it unfindable there.
        return Helper.hash(classNameHashCode,
                parkingType,
                address,
                distanceUnit,
                position,
                priceRangeWithSymbol,
                specialBusinessHoursDisplayType,
                phoneNumber,
                businessHoursList,
                priceRange,
                specialBusinessHoursDisplayMessage,
                electricVehicleChargerList,
                dataFromText,
                providerLogo,
                name,
                categoryList,
                ratings,
                goToAction,
                dataSource,
                accessRestriction,
                puffinImageReference,
                dataSourceListingURL,
                distance,
                dataFromActions,
                mergedProviderInfo);
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test returns false for a null argument and lets an instance of any
        // subclass through to the field comparison.
        if (!(o instanceof Puffin)) return false;
        Puffin that = (Puffin) o;
        // The leading true only starts the && chain. The result rests on the field comparisons,
        // which run in the same order as hashCode and stop at the first mismatch.
        return true
                && Helper.equals(parkingType, that.parkingType)
                && Helper.equals(address, that.address)
                && Helper.equals(distanceUnit, that.distanceUnit)
                && Helper.equals(position, that.position)
                && Helper.equals(priceRangeWithSymbol, that.priceRangeWithSymbol)
                && Helper.equals(specialBusinessHoursDisplayType, that.specialBusinessHoursDisplayType)
                && Helper.equals(phoneNumber, that.phoneNumber)
                && Helper.equals(businessHoursList, that.businessHoursList)
                && Helper.equals(priceRange, that.priceRange)
                && Helper.equals(specialBusinessHoursDisplayMessage, that.specialBusinessHoursDisplayMessage)
                && Helper.equals(electricVehicleChargerList, that.electricVehicleChargerList)
                && Helper.equals(dataFromText, that.dataFromText)
                && Helper.equals(providerLogo, that.providerLogo)
                && Helper.equals(name, that.name)
                && Helper.equals(categoryList, that.categoryList)
                && Helper.equals(ratings, that.ratings)
                && Helper.equals(goToAction, that.goToAction)
                && Helper.equals(dataSource, that.dataSource)
                && Helper.equals(accessRestriction, that.accessRestriction)
                && Helper.equals(puffinImageReference, that.puffinImageReference)
                && Helper.equals(dataSourceListingURL, that.dataSourceListingURL)
                && Helper.equals(distance, that.distance)
                && Helper.equals(dataFromActions, that.dataFromActions)
                && Helper.equals(mergedProviderInfo, that.mergedProviderInfo);
    }
}
