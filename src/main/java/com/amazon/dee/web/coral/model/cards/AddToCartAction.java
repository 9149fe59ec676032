/*
 * Carries eight String fields on top of CardAction's three text fields for an add-to-cart action:
 * marketplaceId, transcribedItemName, prepurchaseActivityKey, program, baseUrl, asin, deviceType
 * and offerListingId. The type only stores values; nothing here checks a field or fills a default,
 * so each one stays null until its setter runs. equals and hashCode take all eight together with
 * the inherited CardAction state, so two actions match only when every field matches.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class AddToCartAction extends CardAction {

    /**
     * Constant hash of this class's qualified name, computed once at class load and mixed into
     * every hashCode.
     */
    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.AddToCartAction");


    private String marketplaceId;

    private String transcribedItemName;

    private String prepurchaseActivityKey;

    private String program;

    private String baseUrl;

    private String asin;

    private String deviceType;

    private String offerListingId;

    public String getMarketplaceId() {
        return marketplaceId;
    }

    public void setMarketplaceId(String marketplaceId) {
        this.marketplaceId = marketplaceId;
    }

    public String getTranscribedItemName() {
        return transcribedItemName;
    }

    public void setTranscribedItemName(String transcribedItemName) {
        this.transcribedItemName = transcribedItemName;
    }

    public String getPrepurchaseActivityKey() {
        return prepurchaseActivityKey;
    }

    public void setPrepurchaseActivityKey(String prepurchaseActivityKey) {
        this.prepurchaseActivityKey = prepurchaseActivityKey;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAsin() {
        return asin;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOfferListingId() {
        return offerListingId;
    }

    public void setOfferListingId(String offerListingId) {
        this.offerListingId = offerListingId;
    }

    @Override
    public int hashCode() {
        // Arguments run parent hash, class constant, then the eight fields in declaration order; a
        // field added to equals belongs in this list too, or equal actions could hash apart.
        return Helper.hash(
                super.hashCode(), classNameHashCode, marketplaceId, transcribedItemName, prepurchaseActivityKey, program, baseUrl, asin, deviceType, offerListingId);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AddToCartAction)) {
            return false;
        }
        AddToCartAction other = (AddToCartAction)object;
        // CardAction.equals runs first, so mainText, subText and subTextRoute must match before
        // any of the cart fields is looked at.
        return super.equals((CardAction)other) &&
            Helper.equals(this.marketplaceId, other.marketplaceId) &&
            Helper.equals(this.transcribedItemName, other.transcribedItemName) &&
            Helper.equals(this.prepurchaseActivityKey, other.prepurchaseActivityKey) &&
            Helper.equals(this.program, other.program) &&
            Helper.equals(this.baseUrl, other.baseUrl) &&
            Helper.equals(this.asin, other.asin) &&
            Helper.equals(this.deviceType, other.deviceType) &&
            Helper.equals(this.offerListingId, other.offerListingId);
    }
}
